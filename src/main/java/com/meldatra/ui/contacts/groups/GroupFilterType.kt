package com.meldatra.ui.contacts.groups

/**
 * 群组筛选类型
 */
enum class GroupFilterType {
    /**
     * Only two filters exist, so a when over this type needs just these branches.
     */
    MY_CREATED,         // 我创建的
    MY_JOINED           // 我加入的
}
