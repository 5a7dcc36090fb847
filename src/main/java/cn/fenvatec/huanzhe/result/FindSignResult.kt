/*
 * Models a response whose data holds a list of entries, each with an id, a name and a link.
 */
package cn.fenvatec.huanzhe.result

import cn.fenvatec.common.result.YLResult

data class FindSignResult(val data: DataBean) : YLResult() {
    data class DataBean(val list: List<Data>) {
        data class Data(val id: String, val name: String, val link: String)
    }
}
