/*
 * Models a nested result: ScienceHomeResult extends YLResult and wraps one Data, whose
 * hot_suggest_info lists groups, each pairing a type_name with its DataX entries.
 */
package cn.fenvatec.huanzhe.result

import cn.fenvatec.common.result.YLResult

data class ScienceHomeResult(
    val data: Data
) : YLResult() {
    data class Data(
        val hot_suggest_info: List<HotSuggestInfo>
    ) {
        /**
         * One group, where type_name labels the entries held in data.
         */
        data class HotSuggestInfo(
            val data: List<DataX>,
            val type_name: String
        ) {
            /**
             * Every property is non-null with no default, so each must be supplied on
             * construction; has_app_header is the only Int, and values such as sort stay strings.
             */
            data class DataX(
                val app_url: String,
                val content_type: String,
                val create_time: String,
                val has_app_header: Int,
                val id: String,
                val img_url: String,
                val img_url_new: String,
                val ios_url: String,
                val is_delete: String,
                val recommend_type: String,
                val small_word: String,
                val sort: String,
                val title: String,
                val update_time: String,
                val url: String,
                val url_type: String,
                val weapp_url: String,
                val anchor_point_key: String
            )
        }
    }
}
