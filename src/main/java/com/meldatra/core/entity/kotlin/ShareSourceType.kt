package com.meldatra.core.entity.kotlin

/**
 * 分享来源类型常量
 * 用于指定分享请求的类型标识
 */
object ShareSourceType {
    /** 从聊天记录分享 */
    const val CHAT_MESSAGE = 1
    /** 从收藏夹分享 */
    const val COLLECTION = 2
    /** 从外部文件分享 */
    const val EXTERNAL_FILE = 3
    /** 从URL项目分享 */
    const val URL_ITEM = 4
}
