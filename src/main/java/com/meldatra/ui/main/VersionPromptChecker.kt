package com.meldatra.ui.main

/**
 * 版本更新弹窗决策器（纯函数）。
 *
 * 决策优先级（high → low）：
 *   1. currentVersion >= latestVersion        → NONE（已是最新）
 *   2. currentVersion <  minSupportedVersion  → FORCE（强制更新）
 *   3. skippedVersion 命中 candidate          → NONE（用户跳过该版本）
 *   4. 其余                                   → OPTIONAL（可选更新）
 *
 * 展示优先级：
 *   FORCE > OPTIONAL > none。FORCE 显示后防止被可选覆盖。
 */
object VersionPromptChecker {

    /**
     * @param currentVersion      本地版本号
     * @param minSupportedVersion 服务端最低支持版本
     * @param latestVersion       服务端最新版本
     * @param skippedVersion      用户已跳过的版本号字符串（null = 未跳过）
     * @param candidateVersion    待展示的版本号
     */
    fun resolvePrompt(
        currentVersion: Int,
        minSupportedVersion: Int,
        latestVersion: Int,
        skippedVersion: String?,
        candidateVersion: Int
    ): VersionPrompt = when {
        // Checked first, so an up-to-date client never gets FORCE, even if minSupportedVersion is
        // above latestVersion.
        currentVersion >= latestVersion -> VersionPrompt.NONE
        currentVersion <  minSupportedVersion -> VersionPrompt.FORCE
        // A skipped value that does not parse as Int counts as not skipped. A skip covers that
        // version and every older candidate: skipped "120" hides candidate 118, but candidate 121
        // is OPTIONAL again.
        skippedVersion != null && skippedVersion.toIntOrNull()?.let { candidateVersion <= it } == true -> VersionPrompt.NONE
        else -> VersionPrompt.OPTIONAL
    }

    /**
     * 展示优先级判断：FORCE > OPTIONAL > NONE。
     *
     * @param candidate 本次解析出的决策结果
     * @param showing   当前已展示的弹窗类型（VersionPrompt.NONE 表示未展示）
     * @return true = 可以展示该弹窗；false = 应跳过
     */
    fun shouldShow(candidate: VersionPrompt, showing: VersionPrompt): Boolean = when (candidate) {
        VersionPrompt.NONE -> false
        // A FORCE can replace an OPTIONAL that is already showing, but never stacks on another
        // FORCE.
        VersionPrompt.FORCE -> showing != VersionPrompt.FORCE        // FORCE 最优先，已显示则跳过
        VersionPrompt.OPTIONAL -> showing == VersionPrompt.NONE      // OPTIONAL 只在无弹窗时展示
    }
}
