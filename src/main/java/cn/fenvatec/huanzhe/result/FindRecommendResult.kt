/*
 * Models a response that carries a list of entries plus a total, nested under data and extending
 * YLResult.
 */
package cn.fenvatec.huanzhe.result

import cn.fenvatec.common.result.YLResult

data class FindRecommendResult(val data: DataBean) : YLResult() {
    data class DataBean(val data: List<Data>, val total: Int) {
        /**
         * Ids, sort and views_num are held as String, so any numeric use needs parsing; only
         * has_app_header is an Int.
         */
        data class Data(val content: String, val cover: String, val doctor_id: String,
                       val has_app_header: Int, val head_image: String, val id: String, val litpic: String,
                       val medical_title: String, val module1_id: String, val module2_id: String, val name: String,
                       val posttime: String, val sort: String, val status: String, val title: String,
                       val url: String, val views_num: String)
    }
}
