/*
 * Holds a mention message's raw text, mentioned user IDs and stored group nicknames, and turns
 * them into display text through MentionParser. Parcelable is implemented by hand, so
 * writeToParcel and Creator.createFromParcel must handle the fields in the same order. Each list
 * or map writes its size before its items, and nested AtUserInfoData entries use that class's own
 * parcel code.
 */
package com.meldatra.core.database.entity

import android.os.Parcel
import android.os.Parcelable

import com.meldatra.core.utils.message.MentionParser

// ============ @消息元素数据类（Parcelable支持）============
data class AtTextElemData(
    val text: String = "",
    val atUserList: List<String> = emptyList(),
    val atUsersInfo: List<AtUserInfoData> = emptyList(),
    val isAtSelf: Boolean = false,
    // 显示用缓存
    @Transient
    val displayNames: Map<String, String> = emptyMap(),
) : Parcelable {

    /**
     * 获取处理后的文本（包含格式化信息）
     */
    fun formatted(atAllTag: String = "", allLabel: String = "") =
        MentionParser.parse(
            text = text,
            userIDs = atUserList,
            storedNames = atUsersInfo.filter { it.atUserID.isNotBlank() && it.groupNickname.isNotBlank() }
                .associate { it.atUserID to it.groupNickname },
            displayNames = displayNames,
            atAllTag = atAllTag,
            allLabel = allLabel,
        )

    /**
     * 获取显示用的文本
     */
    fun getDisplayText(): String = formatted().text

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeStringList(atUserList)
        
        // 写入 atUsersInfo 列表
        dest.writeInt(atUsersInfo.size)
        // Entries are written back to back with no separator, so the count written just before is
        // the only thing telling the reader where the list ends.
        atUsersInfo.forEach { it.writeToParcel(dest, flags) }
        
        // The boolean is stored as the int 1 or 0, and the reader treats any non-zero value as
        // true.
        dest.writeInt(if (isAtSelf) 1 else 0)
        
        // 写入 displayNames Map
        dest.writeInt(displayNames.size)
        // Pairs are written in map iteration order; for example {u1→Ann, u2→Bo} becomes 2, u1,
        // Ann, u2, Bo.
        displayNames.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    class Creator : Parcelable.Creator<AtTextElemData> {
        override fun createFromParcel(source: Parcel): AtTextElemData {
            // The non-null assertion throws if the parcel holds a null string at this position.
            val text = source.readString()!!
            val atUserList = source.createStringArrayList()!!
            val atUsersInfo = ArrayList<AtUserInfoData>().apply {
                val size = source.readInt()
                for (i in 0 until size) {
                    // Uses AtUserInfoData's creator, so the layout of each entry is defined only
                    // in that class.
                    add(AtUserInfoData.CREATOR.createFromParcel(source))
                }
            }
            val isAtSelf = source.readInt() != 0
            
            // 读取 displayNames Map（保持写入顺序）
            val displayNames = LinkedHashMap<String, String>().apply {
                val size = source.readInt()
                for (i in 0 until size) {
                    // A null key or value reads back as an empty string instead of failing, and a
                    // repeated key overwrites the earlier value.
                    val key = source.readString() ?: ""
                    val value = source.readString() ?: ""
                    put(key, value)
                }
            }
            
            return AtTextElemData(
                text = text,
                atUserList = atUserList,
                atUsersInfo = atUsersInfo,
                isAtSelf = isAtSelf,
                displayNames = displayNames
            )
        }

        override fun newArray(size: Int): Array<AtTextElemData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AtTextElemData> = Creator()
    }
}
