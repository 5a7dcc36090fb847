package cn.fenvatec.huanzhe.result

import cn.fenvatec.common.result.YLResult

/**
 * 查找医生
 * Result
 */
data class FindDoctorResult(val data: List<DoctorData>) : YLResult()
