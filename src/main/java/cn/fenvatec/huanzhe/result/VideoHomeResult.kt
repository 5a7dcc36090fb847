/*
 * Models a result whose single payload holds a list of short-video entries, each pairing video and
 * text fields with a doctor's profile, hospital details and links.
 */
package cn.fenvatec.huanzhe.result

import cn.fenvatec.common.result.YLResult

data class VideoHomeResult(val data: Data) : YLResult() {

    /**
     * The list may be empty but cannot be null.
     */
    data class Data(
        val small_video_list: List<SmallVideo>
    ) {
        /**
         * All nineteen fields are non-nullable, and the Int flags carry no range check here.
         */
        data class SmallVideo(
            val answerauth_contain_7: Int,
            val content: String,
            val direction: Int,
            val doctor_id: String,
            val head_image: String,
            val hospital_fudan_rank: String,
            val hospital_grade: String,
            val hospital_name: String,
            val id: String,
            val is_booking: Int,
            val litpic: String,
            val medical_title: String,
            val name: String,
            val no_html_content: String,
            val online_ask_url: String,
            val register_url: String,
            val title: String,
            val video_url: String,
            val doctor_index_url: String
        )
    }
}
