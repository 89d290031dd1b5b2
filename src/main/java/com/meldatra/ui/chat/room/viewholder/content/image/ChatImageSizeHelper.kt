/*
 * Sizes and loads chat images. bind first gives the ImageView a box fitted to the picture's known
 * pixel size, or to 4:3, and then starts a Glide load. The current user's own pictures may load
 * through a ChatImageLocalRef; all others load from the remote URL. When the size is unknown, a
 * listener resizes the box after decoding, and a message-ID tag guards against recycled views.
 */
package com.meldatra.ui.chat.room.viewholder.content.image

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.openim.bridge.ChatImageLocalRef
import com.meldatra.openim.bridge.OpenIMGlideMedia
import com.meldatra.sdk.DimenIds
import com.meldatra.sdk.ResourceIds

import app.chat.util.isMigratedMessage

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Sizes chat image views before Glide loads them.
 */
object ChatImageSizeHelper {

    /**
     * Used as the source size when the picture has no usable width or height, so the first box is
     * 4:3.
     */
    private const val DEFAULT_RATIO_W = 4
    private const val DEFAULT_RATIO_H = 3
    /**
     * On a 1080 px wide screen, maxW = (1080 × 0.62).toInt() = 669.
     */
    private const val MAX_WIDTH_FRACTION = 0.62f

    fun bind(view: ImageView, message: ChatMessageEntity) {
        val pic = message.pictureElem
        val pixelWidth = pic?.width ?: 0
        val pixelHeight = pic?.height ?: 0
        val senderRef = senderLocalRef(message)
        val remoteUrl = pic?.sourceUrl.orEmpty()
        val msgId = message.clientMsgID

        // The async size listener compares against this tag, since RecyclerView may rebind the
        // view to another message before Glide finishes.
        view.setTag(ResourceIds.chat_image_bound_msg_id, msgId)

        val hasIntrinsicSize = pixelWidth > 0 && pixelHeight > 0
        val initialW: Int
        val initialH: Int
        if (hasIntrinsicSize) {
            initialW = pixelWidth
            initialH = pixelHeight
        } else {
            initialW = DEFAULT_RATIO_W
            initialH = DEFAULT_RATIO_H
        }
        applyBox(view, initialW, initialH)

        // Nothing to load: clear any pending request and drawable so a recycled view shows no
        // stale image, while the box keeps the size set above.
        if (senderRef == null && remoteUrl.isEmpty()) {
            clearRecycledImage(view)
            return
        }

        // Only attached when the size was unknown up front. Both callbacks return false, so Glide
        // still shows the drawable or its failure handling as usual.
        val sizeListener: RequestListener<Drawable>? = if (hasIntrinsicSize) null else
            object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ) = false

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // The view may have been rebound to another message meanwhile.
                    if (view.getTag(ResourceIds.chat_image_bound_msg_id) == msgId) {
                        applyBox(
                            view,
                            resource.intrinsicWidth,
                            resource.intrinsicHeight,
                        )
                    }
                    return false
                }
            }

        when {
            senderRef != null -> GlideUtil.displayLocalImage(view, senderRef, sizeListener)
            else -> GlideUtil.displayImage(
                context = view.context,
                url = remoteUrl,
                imageView = view,
                placeholderType = ImagePlaceholder.GENERAL,
                requestListener = sizeListener,
                localCache = message.isMigratedMessage,
            )
        }
    }

    /**
     * Only the current user's own messages with a non-empty sendID can load locally; every other
     * message returns null and loads by URL.
     */
    private fun senderLocalRef(message: ChatMessageEntity): ChatImageLocalRef? {
        if (message.sendID.isEmpty() || !message.isSelfMessage) return null
        val path = message.pictureElem?.sourcePath?.takeIf { it.isNotEmpty() }
        val url = message.pictureElem?.sourceUrl?.takeIf { it.isNotEmpty() }
        // && binds tighter than ||: a local ref is built when there is a path but no URL, or
        // whenever OpenIMGlideMedia reports the picture preheated.
        return if (url == null && path != null || OpenIMGlideMedia.isChatPicturePreheated(
                sendID = message.sendID,
                clientMsgID = message.clientMsgID,
            )
        ) {
            ChatImageLocalRef(
                userID = message.sendID,
                clientMsgID = message.clientMsgID,
                sourcePath = path,
                remoteUrl = url,
                skipUrlResolve = message.isMigratedMessage,
            )
        } else {
            null
        }
    }

    private fun clearRecycledImage(imageView: ImageView) {
        Glide.with(imageView.context).clear(imageView)
        imageView.setImageDrawable(null)
    }

    private fun ImageView.dimenPx(resId: Int): Int = resources.getDimensionPixelSize(resId)

    private fun applyBox(imageView: ImageView, srcW: Int, srcH: Int) {
        val maxW = (imageView.resources.displayMetrics.widthPixels * MAX_WIDTH_FRACTION).toInt()
        val maxH = imageView.dimenPx(DimenIds.chat_image_max_height)
        val minW = imageView.dimenPx(DimenIds.chat_image_min_width)
        val minH = imageView.dimenPx(DimenIds.chat_image_min_height)
        val (width, height) = calculateBox(
            srcW = srcW,
            srcH = srcH,
            maxW = maxW,
            maxH = maxH,
            minW = minW,
            minH = minH,
        )
        val layoutParams = imageView.layoutParams ?: return
        layoutParams.width = width
        layoutParams.height = height
        imageView.layoutParams = layoutParams
    }

    /**
     * Fits the source into maxW×maxH keeping its ratio, then grows toward the minimums only where
     * no maximum breaks. For example, 1000×500 with max 620×400 gives 620×310.
     */
    fun calculateBox(
        srcW: Int,
        srcH: Int,
        maxW: Int,
        maxH: Int,
        minW: Int,
        minH: Int,
    ): Pair<Int, Int> {
        // An invalid source size gives a square of the smaller maximum, e.g. 400×400 for max
        // 620×400.
        if (srcW <= 0 || srcH <= 0) {
            val size = min(maxW, maxH)
            return size to size
        }
        val aspect = srcW.toFloat() / srcH.toFloat()
        var width = maxW.toFloat()
        var height = width / aspect
        if (height > maxH.toFloat()) {
            height = maxH.toFloat()
            width = height * aspect
        }
        // The minimum is applied only if the other side still fits. For example, 100×1000 with max
        // 620×400 first becomes 40×400, but minW 100 would need height 1000, so it stays 40 wide.
        if (width < minW) {
            val scaledH = minW / aspect
            if (scaledH <= maxH) {
                width = minW.toFloat()
                height = scaledH
            }
        }
        if (height < minH) {
            val scaledW = minH * aspect
            if (scaledW <= maxW) {
                height = minH.toFloat()
                width = scaledW
            }
        }
        return width.roundToInt() to height.roundToInt()
    }
}
