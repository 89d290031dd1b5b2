package com.meldatra.openim.api.model

/**
 * 一次测速快照的客户端本地值对象。
 *
 * [entries] 为测速得到的 latency 行；[measuredTypes] 为本轮实际测量过的 type 集合，
 * 随快照一并保存。
 */
data class LatencyMeasurement(
    val entries: List<LatencyEntry>,
    /**
     * 本轮实际测量过的 type 集合。
     * 默认从 [entries] 的 type 推导，构造时可显式覆盖。
     */
    val measuredTypes: Set<String> = entries.map { it.type }.toSet(),
) {
    /** type 为 [TYPE_WS] 的第一行；没有则为 null。 */
    val ws: LatencyEntry? get() = entries.firstOrNull { it.type == TYPE_WS }

    // Only types present in entries land in the default measuredTypes; a probed type with no entry
    // is left out unless passed explicitly.
    companion object {
        /** WS 测速行的 type。 */
        const val TYPE_WS = "ws"

        /** 本端测速涉及的全部 type 名。 */
        val PROBED_TYPES: List<String> = listOf("api", "ws", "business", "fileDownload")
    }
}
