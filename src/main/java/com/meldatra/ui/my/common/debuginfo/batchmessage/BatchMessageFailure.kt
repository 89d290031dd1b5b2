/*
 * Records one failed send by iteration, index, target name, error code and message.
 */
package com.meldatra.ui.my.common.debuginfo.batchmessage

data class BatchMessageFailure(
    val iteration: Int,
    val index: Int,
    val targetName: String,
    val errCode: Int,
    val errMsg: String
)
