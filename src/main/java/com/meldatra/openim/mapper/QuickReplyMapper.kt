/*
 * Converts the quick-reply list payload into a QuickReplySnapshot and maps server error detail
 * strings to QuickReplyInvalidReason. toSnapshot needs five fields and returns null if any is
 * missing, and it fills the optional limits with defaults. It passes each raw item through toItem,
 * which uses toAttachment to check media. Items that fail are logged and dropped, while the id
 * order lists still come from the raw lists.
 */
package com.meldatra.openim.mapper

import com.meldatra.core.repository.contract.QuickReplyAttachment
import com.meldatra.core.repository.contract.QuickReplyCategory
import com.meldatra.core.repository.contract.QuickReplyInvalidReason
import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.core.repository.contract.QuickReplySnapshot
import com.meldatra.core.repository.contract.QuickReplyType
import com.meldatra.openim.api.model.QuickReplyAttachmentDto
import com.meldatra.openim.api.model.QuickReplyItemDto
import com.meldatra.openim.api.model.QuickReplyListData
import timber.log.Timber

/**
 * Snapshot DTO -> repository-contract mapping for OpenAPI Quick Replies.
 */
object QuickReplyMapper {

    private const val BYTES_PER_MB = 1024L * 1024L
    const val DEFAULT_TEXT_MAX_LENGTH = 1000
    const val DEFAULT_NAME_MAX_LENGTH = 20

    /**
     * Keys are exact wire strings; invalidReason maps any other detail string to null.
     */
    private val INVALID_REASONS = mapOf(
        "invalid_revision" to QuickReplyInvalidReason.REVISION,
        "invalid_text" to QuickReplyInvalidReason.TEXT,
        "invalid_name" to QuickReplyInvalidReason.NAME,
        "invalid_category_name" to QuickReplyInvalidReason.CATEGORY_NAME,
        "not_found" to QuickReplyInvalidReason.NOT_FOUND,
        "invalid_order" to QuickReplyInvalidReason.ORDER,
        "invalid_content" to QuickReplyInvalidReason.CONTENT,
        "invalid_attachment" to QuickReplyInvalidReason.ATTACHMENT,
        "attachment_unavailable" to QuickReplyInvalidReason.ATTACHMENT_UNAVAILABLE,
        "file_too_large" to QuickReplyInvalidReason.FILE_TOO_LARGE
    )

    fun toSnapshot(dto: QuickReplyListData): QuickReplySnapshot? {
        // A missing revision, count, limit, categories or items list rejects the whole snapshot
        // rather than building a partial one.
        val revision = dto.revision ?: return null
        val count = dto.count ?: return null
        val limit = dto.limit ?: return null
        val categories = dto.categories ?: return null
        val items = dto.items ?: return null
        // A missing size limit becomes 0 bytes; 5 MB gives 5 × 1,048,576 = 5,242,880 bytes.
        val maxFileSizeBytes = (dto.maxFileSizeMB ?: 0).toLong() * BYTES_PER_MB
        val textMaxLength = dto.textMaxLength ?: DEFAULT_TEXT_MAX_LENGTH
        val categoryNameMaxLength = dto.categoryNameMaxLength ?: DEFAULT_NAME_MAX_LENGTH

        // The order lists come from the raw DTO lists, so allItemIds can include ids of items
        // that toItem dropped. Only missing or empty ids are left out.
        return QuickReplySnapshot(
            revision = revision,
            count = count,
            limit = limit,
            maxFileSizeBytes = maxFileSizeBytes,
            textMaxLength = textMaxLength,
            categoryNameMaxLength = categoryNameMaxLength,
            categories = categories.mapNotNull { it.id?.takeIf(String::isNotEmpty)?.let { id -> QuickReplyCategory(id, it.name.orEmpty()) } },
            items = items.mapNotNull { toItem(it) },
            allItemIds = items.mapNotNull { it.id?.takeIf(String::isNotEmpty) },
            allCategoryIds = categories.mapNotNull { it.id?.takeIf(String::isNotEmpty) }
        )
    }

    fun invalidReason(errDlt: String): QuickReplyInvalidReason? =
        INVALID_REASONS[errDlt]

    /**
     * Returns null for an item without a non-empty id, or with a type that fromWire does not
     * recognise. It also returns null for a non-text item whose attachment is missing or unusable.
     */
    private fun toItem(dto: QuickReplyItemDto): QuickReplyItem? {
        val id = dto.id?.takeIf(String::isNotEmpty)
        val type = QuickReplyType.fromWire(dto.type)
        if (id == null || type == null) {
            Timber.w("quick reply item dropped: hasId=%s type=%s", id != null, dto.type)
            return null
        }
        // Mapped before the type check, because media items are judged by whether this is null.
        val attachment = dto.attachment?.let(::toAttachment)
        if (type != QuickReplyType.TEXT && attachment == null) {
            Timber.w("quick reply media item dropped: id=%s has no usable attachment", id)
            return null
        }
        return QuickReplyItem(
            id = id,
            name = dto.name,
            categoryId = dto.categoryId,
            type = type,
            text = dto.text.orEmpty(),
            attachment = if (type == QuickReplyType.TEXT) null else attachment
        )
    }

    /**
     * Needs a non-empty URL and a positive size, or it returns null, which makes toItem drop a
     * media item. The file name defaults to empty, and width and height pass through unchanged.
     */
    private fun toAttachment(dto: QuickReplyAttachmentDto): QuickReplyAttachment? {
        val url = dto.fileUrl?.takeIf(String::isNotEmpty) ?: return null
        val size = dto.fileSize?.takeIf { it > 0 } ?: return null
        return QuickReplyAttachment(
            fileUrl = url,
            fileName = dto.fileName.orEmpty(),
            fileSize = size,
            width = dto.width,
            height = dto.height
        )
    }
}
