/*
 * Builds the dialogs used across the quick reply flow. createConfirmDialog wraps
 * DialogUtils.showCommonDialog and is the shared path that both createConfirmDialogWithDefaults
 * and createDiscardDialog use. createInfoDialog calls showCommonDialog directly with only a
 * positive button. createSendConfirmDialog instead inflates its own layout, wires its own buttons,
 * shows the dialog and then sizes its window.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import chat.support.ByteSizeFormatter
import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.core.repository.contract.QuickReplyType
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DimenIds
import com.meldatra.sdk.Id
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.DialogQuickReplySendConfirmBinding
import com.meldatra.ui.common.widget.CommonPrimaryButton
import com.meldatra.ui.utils.DialogUtils
import kotlin.math.min
import androidx.core.content.ContextCompat

internal object QuickReplyDialogs {
    /**
     * The message area is shown only for a non-empty message, and onDismiss is passed as the
     * negative-button action.
     */
    fun createConfirmDialog(
        context: Context,
        title: String,
        message: String?,
        positiveText: String,
        negativeText: String = context.getString(StringResources.quick_reply_cancel),
        isDanger: Boolean = false,
        onDismiss: (() -> Unit)? = null,
        onPositive: () -> Unit,
    ): AlertDialog {
        val dialog = DialogUtils.showCommonDialog(
            context = context,
            title = title,
            content = message,
            positiveText = positiveText,
            negativeText = negativeText,
            onPositive = onPositive,
            onNegative = onDismiss,
            showContent = message.isNullOrEmpty().not(),
        )
        // Danger styling is applied after the dialog is built by looking up the confirm button by
        // id. If no such view is found, the null check skips the styling.
        if (isDanger) {
            val btnCreate = dialog.findViewById<CommonPrimaryButton>(ResourceIds.tvConfirm)
            btnCreate?.tintErrorBackground()
        }
        return dialog
    }

    /**
     * One confirm dialog for the flow's pages: the button text is the neutral, action or confirm
     * text given (in that order), and the neutral action, when given, runs instead of onConfirm.
     */
    fun createConfirmDialogWithDefaults(
        context: Context,
        title: String,
        message: String? = null,
        content: String? = null,
        actionText: String? = null,
        confirmText: String? = null,
        cancelText: String = context.getString(StringResources.quick_reply_cancel),
        neutralText: String? = null,
        destructive: Boolean = false,
        onNeutral: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        onConfirm: () -> Unit = {},
    ): AlertDialog = createConfirmDialog(
        context = context,
        title = title,
        message = message ?: content,
        positiveText = neutralText ?: actionText ?: confirmText ?: context.getString(StringResources.quick_reply_confirm),
        negativeText = cancelText,
        isDanger = destructive,
        onDismiss = onCancel,
        onPositive = { if (onNeutral != null) onNeutral() else onConfirm() },
    )

    /**
     * Content is always shown and the negative button is hidden, so the positive button is the
     * only one.
     */
    fun createInfoDialog(
        context: Context,
        title: String,
        message: String,
        positiveText: String,
    ): AlertDialog {
        return DialogUtils.showCommonDialog(
            context = context,
            title = title,
            content = message,
            positiveText = positiveText,
            showContent = true,
            showNegative = false,
        )
    }

    /**
     * Uses fixed discard texts with danger styling and passes no cancel callback, so only
     * onDiscard reports the user's choice.
     */
    fun createDiscardDialog(
        context: Context,
        onDiscard: () -> Unit,
    ): AlertDialog {
        return createConfirmDialog(
            context = context,
            title = context.getString(StringResources.quick_reply_discard_title),
            message = context.getString(StringResources.quick_reply_discard_message),
            positiveText = context.getString(StringResources.quick_reply_discard),
            negativeText = context.getString(StringResources.quick_reply_keep_editing),
            isDanger = true,
            onPositive = onDiscard,
        )
    }

    fun createSendConfirmDialog(
        context: Context,
        targetName: String,
        item: QuickReplyItem,
        onSend: () -> Unit,
    ): AlertDialog {
        // The view is inflated without a parent because it is handed to the dialog through setView
        // below.
        val binding = DialogQuickReplySendConfirmBinding.inflate(LayoutInflater.from(context))
        val attachment = item.attachment
        binding.tvQuickReplyTarget.text = targetName
        binding.tvQuickReplyFileName.text = attachment?.fileName.orEmpty()

        // Images show a preview and hide the size row; every other type hides the preview and
        // shows the formatted size. The file name is muted only for images.
        val isImage = item.type == QuickReplyType.IMAGE
        if (isImage) {
            binding.tvQuickReplyFileName.setTextColor(
                ContextCompat.getColor(context, ColorIds.foreground_secondary),
            )
        }
        binding.ivQuickReplyPreview.clipToOutline = true
        binding.ivQuickReplyPreview.visibility = if (isImage) View.VISIBLE else View.GONE
        binding.tvQuickReplyFileSize.visibility = if (isImage) View.GONE else View.VISIBLE
        // With no attachment, no preview is loaded and no size is set. The file name is then empty
        // and the size text keeps whatever the layout defines.
        if (isImage && attachment != null) {
            GlideUtil.displayImage(
                context = context,
                url = attachment.fileUrl,
                imageView = binding.ivQuickReplyPreview,
                placeholderType = ImagePlaceholder.GENERAL,
            )
        } else if (attachment != null) {
            binding.tvQuickReplyFileSize.text = ByteSizeFormatter.format(attachment.fileSize)
        }

        // The dialog is created before the listeners are wired, because both click handlers need
        // it to dismiss.
        val dialog = AlertDialog.Builder(context, Id.CustomDialogStyle)
            .setView(binding.root)
            .create()
        binding.tvQuickReplyCancel.setOnClickListener {
            dialog.dismiss()
        }
        // The dialog is dismissed first, so it is already closing when the send action runs.
        binding.btnQuickReplySend.setOnButtonClickListener {
            dialog.dismiss()
            onSend()
        }
        dialog.show()
        // The window size is set after show() and overrides the style's default width, while the
        // height wraps the content.
        val resources = context.resources
        val maxWidth = resources.getDimensionPixelSize(DimenIds.quick_reply_dialog_max_width)
        val sideMargin = resources.getDimensionPixelSize(DimenIds.quick_reply_dialog_side_margin)
        // Width is capped by both the dimension and the screen minus two margins. For example,
        // with a 900px max and a 48px margin, a 1080px screen gives min(900, 984) = 900, while a
        // 720px screen gives min(900, 624) = 624.
        val width = min(maxWidth, resources.displayMetrics.widthPixels - sideMargin * 2)
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }
}
