package cn.fenvatec.huanzhe.result

/**
 * 查找医生
 * 结果实体类
 */
data class DoctorData(
        val adept_introduction: String,
        val service_arr: List<AnswerAuthArr>,
        val answerauth_contain_17: Int,
        val answerauth_contain_18: Int,
        val answerauth_contain_7: Int,
        val button_show: Int,
        val dept_name: String,
        val doctor_id: Int,
        val doctor_name: String,
        val praise_rate: String,
        val head_image: String,
        val hospital_grade: String,
        val hospital_id: Int,
        val hospital_name: String,
        val hospital_short_name: String,
        val id: Int,
        val is_better: Int,
        val is_booking: Int,
        val is_fast: Int,
        val jump_url: String,
        val medical_title: String,
        val name: String,
        val phone_service_amount: String,
        val phone_service_amount_int: Int,
        val recent_ask: String,
        val service_amount: String,
        val service_amount_int: Int,
        val video_service_amount: String,
        val video_service_amount_int: Int,
        val visit_fee: String,
        val visit_fee_int: Int,
        val buy_num:String
)
