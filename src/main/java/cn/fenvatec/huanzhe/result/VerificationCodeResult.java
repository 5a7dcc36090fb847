/*
 * Adds no fields or behavior to YLResult; it serves only as a distinct response type.
 */
package cn.fenvatec.huanzhe.result;

import cn.fenvatec.common.result.YLResult;

public class VerificationCodeResult extends YLResult {
}
