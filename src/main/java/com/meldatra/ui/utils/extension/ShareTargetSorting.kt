/*
 * Sorts share targets by display name, which is the remark name unless it is blank. Names starting
 * with an ASCII letter come first, CJK ideographs second, and everything else last.
 */
package com.meldatra.ui.utils.extension

import com.meldatra.core.entity.kotlin.ShareTarget

/**
 * 按名称排序：以英文字母开头的排在最前，其次是中文字符，其余排在最后，
 * 同组内按显示名称（不区分大小写）排列
 */
fun List<ShareTarget>.sortTargets(): List<ShareTarget> {
    return this.sortedWith(comparator)
}

val comparator = Comparator<ShareTarget> { a, b ->
    // 先按分组：英文优先，中文其次，其他最后
    val groupA = sortGroup(a)
    val groupB = sortGroup(b)
    // Group order decides first, so "bob", "Alice", "张三" and "#x" sort as Alice, bob, 张三, #x.
    if (groupA != groupB) return@Comparator groupA.compareTo(groupB)
    // 同组内按显示名称（忽略大小写，中文保留）
    val nameA = a.displayNameOf().lowercase()
    val nameB = b.displayNameOf().lowercase()
    // Lowercased names compare by UTF-16 code unit, so CJK names are ordered by code value rather
    // than by pronunciation.
    nameA.compareTo(nameB)
}

private fun sortGroup(target: ShareTarget): Int {
    // Blank or empty names fall into the last group.
    val firstChar = target.displayNameOf().trim().firstOrNull() ?: return 2
    return when {
        firstChar.isLatinChar() -> 0
        firstChar.isCjkChar() -> 1
        else -> 2
    }
}

fun ShareTarget.displayNameOf(): String = remarkName.ifBlank { name }

private fun Char.isLatinChar(): Boolean = this in 'A'..'Z' || this in 'a'..'z'

private fun Char.isCjkChar(): Boolean {
    val code = this.code
    return code in 0x4E00..0x9FFF ||     // CJK Unified Ideographs
            code in 0x3400..0x4DBF ||   // Extension A
            code in 0x20000..0x2A6DF || // Extension B
            code in 0x2A700..0x2B73F || // Extension C
            code in 0x2B740..0x2B81F || // Extension D
            code in 0x2B820..0x2CEAF || // Extension E
            code in 0xF900..0xFAFF ||   // Compatibility Ideographs
            code in 0x2F800..0x2FA1F    // Compatibility Ideographs Supplement
}
