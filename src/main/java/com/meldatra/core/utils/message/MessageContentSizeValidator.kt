/*
 * Checks whether message content fits a fixed byte limit before it is sent, by counting the UTF-8
 * bytes of the text plus the Gson JSON of any attached data. Each check returns Valid or an
 * Overflow that carries the actual and limit byte counts. The checks differ only in what they
 * measure.
 */
package com.meldatra.core.utils.message

import com.google.gson.Gson

/**
 * 消息内容大小验证工具类
 * 用于在提交后端前验证消息内容大小
 */
object MessageContentSizeValidator {
    
    // 最大允许字节数
    private const val MAX_CONTENT_BYTES = 14500 // 14.5KB
    
    /**
     * Built on first use and shared by every check.
     */
    private val gson: Gson by lazy { Gson() }
    
    /**
     * 验证文本消息大小
     * @param text 消息文本
     * @param additionalData 额外数据，按 JSON 计算字节数
     * @return SizeResult 验证结果
     */
    fun checkTextSize(text: String, additionalData: Any? = null): SizeResult {
        // Counts UTF-8 bytes, not characters: a CJK character costs 3 bytes, so 5000 of them make
        // 15000 bytes, which is over the limit.
        val textBytes = text.toByteArray(Charsets.UTF_8).size
        val additionalBytes = if (additionalData != null) {
            gson.toJson(additionalData).toByteArray(Charsets.UTF_8).size
        } else 0
        
        val totalBytes = textBytes + additionalBytes
        
        // The limit is inclusive, so exactly 14500 bytes is still Valid.
        return if (totalBytes <= MAX_CONTENT_BYTES) {
            SizeResult.Valid
        } else {
            SizeResult.Overflow(totalBytes, MAX_CONTENT_BYTES)
        }
    }
    
    /**
     * 验证@消息大小
     * @param text 消息文本
     * @param atUserIds @用户ID列表
     * @param atUsersInfo @用户详细信息列表
     * @return SizeResult 验证结果
     */
    fun checkAtTextSize(
        text: String,
        atUserIds: List<String>,
        atUsersInfo: List<Map<String, Any>>
    ): SizeResult {
        val textBytes = text.toByteArray(Charsets.UTF_8).size
        // atUserIds is not counted here. An empty info list adds 0 bytes rather than the 2 bytes
        // of "[]".
        val atDataBytes = if (atUsersInfo.isNotEmpty()) {
            gson.toJson(atUsersInfo).toByteArray(Charsets.UTF_8).size
        } else 0
        
        val totalBytes = textBytes + atDataBytes
        
        return if (totalBytes <= MAX_CONTENT_BYTES) {
            SizeResult.Valid
        } else {
            SizeResult.Overflow(totalBytes, MAX_CONTENT_BYTES)
        }
    }
    
    /**
     * 验证引用消息大小
     * @param text 消息文本
     * @param atUserIds @用户ID列表
     * @param atUsersInfo @用户详细信息列表
     * @param quoteMessage 引用的消息对象
     * @return SizeResult 验证结果
     */
    fun checkQuotedSize(
        text: String,
        atUserIds: List<String>,
        atUsersInfo: List<Map<String, Any>>,
        quoteMessage: Any
    ): SizeResult {
        // The text is measured inside the JSON, so its quotes, escapes and key names add to the
        // count.
        val messageData = mapOf(
            "text" to text,
            "atUserList" to atUserIds,
            "atUsersInfo" to atUsersInfo,
            "quoteMessage" to quoteMessage,
            "isAtSelf" to false
        )

        val totalJson = gson.toJson(messageData)
        val totalBytes = totalJson.toByteArray(Charsets.UTF_8).size
        
        return if (totalBytes <= MAX_CONTENT_BYTES) {
            SizeResult.Valid
        } else {
            SizeResult.Overflow(totalBytes, MAX_CONTENT_BYTES)
        }
    }
    
    /**
     * 验证结果类
     */
    sealed class SizeResult {
        object Valid : SizeResult()
        /**
         * Carries both counts so the caller can show how far over the limit the content is.
         */
        data class Overflow(val actualBytes: Int, val limitBytes: Int) : SizeResult()
    }
}
