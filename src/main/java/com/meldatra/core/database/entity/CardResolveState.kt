/*
 * Marks card data progress; CardElemData defaults to LOADING.
 */
package com.meldatra.core.database.entity

enum class CardResolveState {
    /** 卡片数据加载中 */
    LOADING,

    /** 卡片数据已解析 */
    RESOLVED,

    /** 卡片数据解析失败 */
    FAILED,
}
