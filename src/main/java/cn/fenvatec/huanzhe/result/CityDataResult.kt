/*
 * Extends YLResult with a two-level list: each DataBean can hold ChildBean entries in its nullable
 * child list.
 */
package cn.fenvatec.huanzhe.result

import cn.fenvatec.common.result.YLResult

data class CityDataResult(val data: MutableList<DataBean>) : YLResult() {

    class DataBean {
        var child: MutableList<ChildBean>? = null

        var id: Int = 0

        var name: String? = null

        var pid: Int = 0

        class ChildBean {
            var name: String? = null
            var pid: Int = 0
            /**
             * Unlike the Int ids above, this id is a String that defaults to "0".
             */
            var id: String = "0"
        }

    }
}
