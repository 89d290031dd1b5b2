/*
 * Holds one chat message as an immutable record and derives from its fields the values the rest of
 * the app reads: a preview text, a media URL, send state, whether it can be selected, and the
 * burn-after-read countdown. The message body is carried by whichever nullable element object
 * matches contentType, and the getters pick that element through a when on contentType. The class
 * implements Parcelable by hand: writeToParcel and CREATOR.createFromParcel must read and write
 * the same fields in the same order. Merged messages nest further ChatMessageEntity instances,
 * which are parcelled by recursion.
 */
package com.meldatra.core.database.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * Fields without defaults (IDs, contentType, times, sessionType, ownerId) must be non-null, and
 * createFromParcel asserts this with !!. status defaults to 2, which the getters below treat as
 * sent successfully.
 */
data class ChatMessageEntity(
    val clientMsgID: String,
    val serverMsgID: String? = null,
    val sendID: String,
    val recvID: String = "",
    val groupID: String? = null,
    val conversationID: String,
    val contentType: Int,
    val sendTime: Long,
    val createTime: Long,
    val senderNickname: String? = null,
    val senderFaceUrl: String? = null,
    val sessionType: Int,
    val isRead: Boolean = false,
    val status: Int = 2,
    val seq: Long = 0,
    val textElem: TextElemData? = null,
    val pictureElem: PictureElemData? = null,
    val soundElem: SoundElemData? = null,
    val videoElem: VideoElemData? = null,
    val fileElem: FileElemData? = null,
    val cardElem: CardElemData? = null,
    val atTextElem: AtTextElemData? = null,
    val quoteElem: QuoteElemData? = null,
    val faceElem: FaceElemData? = null,
    val ownerId: String,
    val localFilePath: String? = null,
    val readDelete: Int = 0,
    val autoDeleteTime: Int = 0,
    val readStamp: Long = 0,
    val notificationContent: String? = null,
    val ex: String? = null,
    val senderRole: Int? = null,
    val isGroupAnnouncementCleared: Boolean = false,
    val sendFailedLocally: Boolean = false,
    val mergeTitle: String? = null,
    val mergeAbstract: List<String> = emptyList(),
    val mergedMessages: List<ChatMessageEntity> = emptyList(),
    val messageRateLimit: MessageRateLimitData? = null
) : Parcelable {
    /**
     * 计算当前消息的阅后即焚倒计时
     */
    val burnRemainingTime: Long
        get() = getBurnRemainingTime(System.currentTimeMillis())

    /**
     * Returns the URL only for the four media content types, each read from its own element. For
     * any other type, or when the matching element is null, it returns null.
     */
    val mediaUrl: String?
        get() = when (contentType) {
            102 -> pictureElem?.sourceUrl
            103 -> soundElem?.sourceUrl
            104 -> videoElem?.videoUrl
            105 -> fileElem?.sourceUrl
            else -> null
        }

    /**
     * Builds a one-line preview for each contentType. Text and notification types fall back to an
     * empty string, and media types show a fixed placeholder.
     */
    val displayContent: String
        get() = when (contentType) {
            101 -> textElem?.content ?: ""
            102 -> "[圖片]"
            103 -> "[語音]"
            104 -> "[影片]"
            105 -> fileElem?.fileName ?: "[檔案]"
            106 -> atTextElem?.getDisplayText() ?: ""
            // For contentType 107, a blank or null mergeTitle is dropped, and the abstract lines
            // follow. For example, title "Chat" with abstract ["a: hi"] gives "Chat\na: hi", and
            // an empty title with an empty abstract gives "".
            107 -> listOfNotNull(
                mergeTitle?.takeIf { it.isNotBlank() }
            ).plus(mergeAbstract).joinToString("\n")
            108 -> "[名片] ${cardElem?.nickname ?: ""}"
            114 -> quoteElem?.text ?: ""
            115 -> "[表情]"
            1701 -> notificationContent ?: ""
            2101 -> notificationContent ?: ""
            1400 -> textElem?.content ?: ""
            in 1401 until 1600 -> notificationContent?.takeIf { it.isNotBlank() } ?: "[通知]"
            else -> notificationContent?.takeIf { it.isNotBlank() } ?: ""
        }

    /**
     * Any sessionType other than 1 counts as a group, so an unknown type is treated as group.
     */
    val isGroupMessage: Boolean
        get() = sessionType != 1

    val isMessageBurn: Boolean
        get() = readDelete == 1

    val isMessageRead: Boolean
        get() = isRead

    /**
     * If readStamp is 0, the remaining time is Long.MAX_VALUE, so an unread or unstamped burn
     * message never counts as expired here.
     */
    val isBurnExpired: Boolean
        get() = readDelete == 1 && isMessageRead && burnRemainingTime <= 0L

    val isSelfMessage: Boolean
        get() = sendID == ownerId

    /**
     * Status 3, or a local failure flag on any status other than 2, counts as failed. For example,
     * status 1 with sendFailedLocally true gives isSendFailed true and isSending false.
     */
    val isSendFailed: Boolean
        get() = status != 2 && (status == 3 || sendFailedLocally)

    val isSendSuccess: Boolean
        get() = status == 2

    val isSending: Boolean
        get() = status == 1 && !sendFailedLocally

    val isSelectableForDelete: Boolean
        get() = status == 2

    /**
     * contentType < 1400 excludes 1400 and every higher notification-range type. Burn-after-read
     * messages are never forwardable.
     */
    val isSelectableForForward: Boolean
        get() = status == 2 && contentType < 1400 && !isMessageBurn

    fun shouldBurnAfterRead(): Boolean = readDelete == 1

    /**
     * Only a received burn message that has no readStamp yet should start a countdown. After
     * readStamp is set, this returns false, so the countdown is not restarted.
     */
    fun shouldStartBurnCountdownOnRead(): Boolean = readDelete == 1 && readStamp == 0L && !isSelfMessage

    /**
     * 计算当前消息的阅后即焚倒计时
     */
    fun getBurnRemainingTime(now: Long): Long {
        // autoDeleteTime is taken as seconds, while now and readStamp are milliseconds. The
        // countdown applies only when all three burn fields are set.
        if (readDelete == 1 && readStamp != 0L && autoDeleteTime != 0) {
            // Integer division truncates the elapsed seconds. For example, autoDeleteTime 10,
            // readStamp 1000 and now 4500 give 10 - 3 = 7. The result goes negative once the time
            // has passed.
            return autoDeleteTime - ((now - readStamp) / 1000)
        }
        // Long.MAX_VALUE keeps a message with no countdown from ever satisfying the <= 0 expiry
        // check.
        return Long.MAX_VALUE // Infinity
    }

    override fun describeContents(): Int = 0

    /**
     * The write order here is the read order in createFromParcel. Adding, removing or reordering a
     * field in one of them without the other shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clientMsgID)
        parcel.writeString(serverMsgID)
        parcel.writeString(sendID)
        parcel.writeString(recvID)
        parcel.writeString(groupID)
        parcel.writeString(conversationID)
        parcel.writeInt(contentType)
        parcel.writeLong(sendTime)
        parcel.writeLong(createTime)
        parcel.writeString(senderNickname)
        parcel.writeString(senderFaceUrl)
        parcel.writeInt(sessionType)
        parcel.writeInt(if (isRead) 1 else 0)
        parcel.writeInt(status)
        parcel.writeLong(seq)
        // Each nullable element is written as a presence int (0 or 1), followed by its own parcel
        // data only when present. createFromParcel reads the int first to decide whether to call
        // the element's creator.
        if (textElem == null) parcel.writeInt(0) else { parcel.writeInt(1); textElem.writeToParcel(parcel, flags) }
        if (pictureElem == null) parcel.writeInt(0) else { parcel.writeInt(1); pictureElem.writeToParcel(parcel, flags) }
        if (soundElem == null) parcel.writeInt(0) else { parcel.writeInt(1); soundElem.writeToParcel(parcel, flags) }
        if (videoElem == null) parcel.writeInt(0) else { parcel.writeInt(1); videoElem.writeToParcel(parcel, flags) }
        if (fileElem == null) parcel.writeInt(0) else { parcel.writeInt(1); fileElem.writeToParcel(parcel, flags) }
        if (cardElem == null) parcel.writeInt(0) else { parcel.writeInt(1); cardElem.writeToParcel(parcel, flags) }
        if (atTextElem == null) parcel.writeInt(0) else { parcel.writeInt(1); atTextElem.writeToParcel(parcel, flags) }
        if (quoteElem == null) parcel.writeInt(0) else { parcel.writeInt(1); quoteElem.writeToParcel(parcel, flags) }
        if (faceElem == null) parcel.writeInt(0) else { parcel.writeInt(1); faceElem.writeToParcel(parcel, flags) }
        parcel.writeString(ownerId)
        parcel.writeString(localFilePath)
        parcel.writeInt(readDelete)
        parcel.writeInt(autoDeleteTime)
        parcel.writeLong(readStamp)
        parcel.writeString(notificationContent)
        parcel.writeString(ex)
        // A nullable Int uses the same presence-flag scheme, because a bare writeInt cannot encode
        // null.
        if (senderRole == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(senderRole) }
        parcel.writeInt(if (isGroupAnnouncementCleared) 1 else 0)
        parcel.writeInt(if (sendFailedLocally) 1 else 0)
        parcel.writeString(mergeTitle)
        // createFromParcel reads this back with createStringArrayList()!!. A non-null list,
        // including an empty one, is expected there.
        parcel.writeStringList(mergeAbstract)
        // The count is written first, so the reader knows how many nested messages to rebuild.
        // Each nested message writes its full field sequence in turn.
        parcel.writeInt(mergedMessages.size)
        mergedMessages.forEach { it.writeToParcel(parcel, flags) }
        if (messageRateLimit == null) parcel.writeInt(0) else { parcel.writeInt(1); messageRateLimit.writeToParcel(parcel, flags) }
    }

    /**
     * The companion object is named CREATOR, as the Android Parcelable contract requires, so
     * ChatMessageEntity.CREATOR resolves to it.
     */
    companion object CREATOR : Parcelable.Creator<ChatMessageEntity> {
        /**
         * Named arguments are evaluated in the order written, so the reads consume the parcel in
         * exactly the order writeToParcel wrote it. The non-null String fields throw if a null was
         * read.
         */
        override fun createFromParcel(parcel: Parcel): ChatMessageEntity = ChatMessageEntity(
            clientMsgID = parcel.readString()!!, serverMsgID = parcel.readString(), sendID = parcel.readString()!!,
            recvID = parcel.readString()!!, groupID = parcel.readString(), conversationID = parcel.readString()!!,
            contentType = parcel.readInt(), sendTime = parcel.readLong(), createTime = parcel.readLong(),
            senderNickname = parcel.readString(), senderFaceUrl = parcel.readString(), sessionType = parcel.readInt(),
            isRead = parcel.readInt() != 0, status = parcel.readInt(), seq = parcel.readLong(),
            textElem = if (parcel.readInt() == 0) null else TextElemData.CREATOR.createFromParcel(parcel),
            pictureElem = if (parcel.readInt() == 0) null else PictureElemData.CREATOR.createFromParcel(parcel),
            soundElem = if (parcel.readInt() == 0) null else SoundElemData.CREATOR.createFromParcel(parcel),
            videoElem = if (parcel.readInt() == 0) null else VideoElemData.CREATOR.createFromParcel(parcel),
            fileElem = if (parcel.readInt() == 0) null else parcelableCreator<FileElemData>().createFromParcel(parcel),
            cardElem = if (parcel.readInt() == 0) null else parcelableCreator<CardElemData>().createFromParcel(parcel),
            atTextElem = if (parcel.readInt() == 0) null else AtTextElemData.CREATOR.createFromParcel(parcel),
            quoteElem = if (parcel.readInt() == 0) null else QuoteElemData.CREATOR.createFromParcel(parcel),
            faceElem = if (parcel.readInt() == 0) null else parcelableCreator<FaceElemData>().createFromParcel(parcel),
            ownerId = parcel.readString()!!, localFilePath = parcel.readString(), readDelete = parcel.readInt(),
            autoDeleteTime = parcel.readInt(), readStamp = parcel.readLong(), notificationContent = parcel.readString(),
            ex = parcel.readString(), senderRole = if (parcel.readInt() == 0) null else parcel.readInt(),
            isGroupAnnouncementCleared = parcel.readInt() != 0, sendFailedLocally = parcel.readInt() != 0,
            mergeTitle = parcel.readString(), mergeAbstract = parcel.createStringArrayList()!!,
            mergedMessages = mutableListOf<ChatMessageEntity>().apply { repeat(parcel.readInt()) { add(createFromParcel(parcel)) } },
            messageRateLimit = if (parcel.readInt() == 0) null else MessageRateLimitData.CREATOR.createFromParcel(parcel)
        )
        /**
         * Returns an array of nulls of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<ChatMessageEntity?> = arrayOfNulls(size)
    }
}
