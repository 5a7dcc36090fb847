/*
 * Holds one priced service entry that DoctorData lists in service_arr.
 */
package cn.fenvatec.huanzhe.result

data class AnswerAuthArr(
        val amount: String,
        val is_free: Int,
        val title: String
)
