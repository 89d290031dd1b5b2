/*
 * Prepares collects for display. filterByType narrows the full list, and groupCollects buckets the
 * result by source conversation and then by local calendar day. flattenCollects turns the sorted
 * groups back into one list in display order. Timestamps are treated as seconds, and the newest
 * items and newest groups come first.
 */
package com.meldatra.ui.my.collect

import com.meldatra.core.entity.kotlin.Collect
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * 收藏数据分组器。
 *
 * 负责：
 * - 按筛选类型过滤收藏列表
 * - 按来源会话和日期分组
 * - 组内和组间时间倒序排列
 */
object CollectGrouper {

    /**
     * 根据筛选类型过滤收藏列表。
     *
     * @param allCollects 全量收藏列表
     * @param type        筛选类型：all 返回全部；pic 与 pic_or_video 返回图片和视频；其他类型按类型精确匹配
     * @return 过滤后的收藏列表
     */
    fun filterByType(allCollects: List<Collect>, type: String): List<Collect> {
        // For example, type "pic_or_video" keeps items of type pic and video, while type "file"
        // keeps only items whose type is exactly "file"; a type that matches nothing yields an
        // empty list.
        return when (type) {
            "all" -> allCollects
            "pic", "pic_or_video" -> allCollects.filter { it.type == "pic" || it.type == "video" }
            else -> allCollects.filter { it.type == type }
        }
    }

    /**
     * 将分组结构展平为单一列表。
     *
     * 顺序直接继承自 [groups]。
     *
     * @param groups 已分组、已排序的数据（来自 [groupCollects]）
     * @return 按分组顺序平铺的全量收藏
     */
    fun flattenCollects(groups: List<CollectGroup>): List<Collect> {
        val result = mutableListOf<Collect>()
        // Groups keep their given order, so output from groupCollects comes out newest group first
        // and newest item first within each group.
        groups.forEach { group -> result.addAll(group.collects) }
        return result
    }

    /**
     * 将收藏列表按来源会话和日期分组。
     *
     * - 组内收藏按时间倒序排列
     * - 组间按最新记录时间倒序排列
     *
     * @param collects 待分组的收藏列表
     * @return 按时间倒序排列的分组列表
     */
    fun groupCollects(collects: List<Collect>): List<CollectGroup> {
        // One Calendar in the device's default time zone is reused for every day computation
        // below, so day boundaries fall on local midnight.
        val calendar = Calendar.getInstance()
        // 当天 0 点的秒级时间戳
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val todayStartSeconds = calendar.timeInMillis / 1000
        val daySeconds = TimeUnit.DAYS.toMillis(1L) / 1000

        // 先按来源会话分组
        val sourceGroups = collects.groupBy { it.sourceConversationID }

        val groupedList = buildList {
            sourceGroups.values.forEach { sourceCollects ->

                // 按日期（天）分组
                val dateGroups = sourceCollects.groupBy { collect ->
                    calendar.timeInMillis = collect.timeStamp * 1000
                    // The key is the item's local midnight in seconds: timeStamp is scaled to
                    // milliseconds, truncated to 00:00:00.000 and scaled back. For example, items
                    // at 09:00 and 21:00 on the same local day share one key.
                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    calendar.timeInMillis / 1000
                }

                // 每天一组，组内按时间倒序
                dateGroups.forEach { (_, groupList) ->
                    val sortedGroup = groupList.sortedWith(CollectTimeDescComparator())
                    // chatName comes from the newest item's fromName, or an empty string if none.
                    // timestamp is the newest time in that day, the same as the first sorted
                    // item's.
                    add(
                        CollectGroup(
                            chatName = sortedGroup.getOrNull(0)?.fromName ?: "",
                            timestamp = groupList.maxOfOrNull { it.timeStamp } ?: 0L,
                            collects = sortedGroup
                        )
                    )
                }
            }
        }

        // Groups from different conversations are interleaved by their newest item; sortedWith is
        // stable, so groups with equal timestamps keep their build order.
        return groupedList
            .sortedWith(GroupTimeDescComparator())
    }

    /**
     * 组间倒序比较器：按最新记录时间从大到小排序。
     */
    private class GroupTimeDescComparator : Comparator<CollectGroup> {
        override fun compare(o1: CollectGroup, o2: CollectGroup): Int {
            // The arguments are swapped to give descending order: timestamps 200 and 100 compare
            // as compareValues(100, 200) < 0, so 200 sorts first.
            return compareValues(o2.timestamp, o1.timestamp)
        }
    }

    /**
     * 组内倒序比较器：按时间戳从大到小排序。
     */
    private class CollectTimeDescComparator : Comparator<Collect> {
        override fun compare(o1: Collect, o2: Collect): Int {
            // The same swap applies to items; equal timestamps compare as 0 and keep their input
            // order.
            return compareValues(o2.timeStamp, o1.timeStamp)
        }
    }
}
