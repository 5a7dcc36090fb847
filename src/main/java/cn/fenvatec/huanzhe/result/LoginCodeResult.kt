/*
 * Models a response that carries a token, a cookie value, an Int cuid and an is_new flag.
 */
package cn.fenvatec.huanzhe.result

import cn.fenvatec.common.result.YLResult

data class LoginCodeResult(val data: Data) : YLResult() {

    data class Data(val cookie_val: String, val cuid: Int, val is_new: Boolean, val token: String)
}
