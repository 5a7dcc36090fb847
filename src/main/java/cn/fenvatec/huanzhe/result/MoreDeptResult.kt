/*
 * Models a response listing top-level departments, each holding its sub-departments in child.
 */
package cn.fenvatec.huanzhe.result

import cn.fenvatec.common.result.YLResult

data class MoreDeptResult(val data: List<DeptData>) : YLResult() {

    data class DeptData(
        val id: Int, val dept_name: String, val parent_id: Int,
        val child: List<SubDeptData>, val image: String
    ) {
        /**
         * Sub-departments keep parent_id but have no child list, so nesting stops at two levels.
         */
        data class SubDeptData(val id: Int, val dept_name: String,
                               val parent_id: Int)
    }
}
