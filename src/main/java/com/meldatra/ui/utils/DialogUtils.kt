/*
 * Builds the app's dialogs on AlertDialog with one shared custom style. Each inflates its layout,
 * wires its buttons, shows the dialog, and only after show sizes the window to 80% of screen width
 * with wrap-content height. Most prompts funnel into showCommonDialog, with wrappers mapping their
 * own parameter names onto it; the text prompts go through showEditTextDialog. The version update
 * dialog is the stateful one: its update button may launch a coroutine that picks a download URL.
 * A job holder shared with the dismiss listener lets closing the dialog cancel that pick, and the
 * chosen URL is opened through openUpdateUrl and openUrl.
 */
package com.meldatra.ui.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.DialogEditextBinding
import com.meldatra.ui.common.widget.CommonPrimaryButton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds no fields; each call keeps its dialog's state in local values captured by that dialog's
 * listeners.
 */
object DialogUtils {

    /**
     * 版本更新弹窗
     * @param pickUpdateUrl 从下载地址集合中挑出本次要打开的地址，返回null时使用第一条
     * @param showNotToday 是否显示"今日不再提示"复选框
     * @param showLater 是否显示"稍后提醒"按钮
     * @param cancelable 弹窗是否可取消(点击返回键或其他区域取消),外部点击及返回键触发
     * @param onLater 点击稍后后的回调，复选框逻辑已由弹窗内置处理
     */
    fun showVersionUpdateDialog(
        context: Context,
        versionName: String,
        downloadUrls: List<String>,
        pickUpdateUrl: suspend (List<String>) -> String?,
        showNotToday: Boolean = false,
        showLater: Boolean = false,
        cancelable: Boolean = false,
        onLater: (() -> Unit)? = null,
    ): AlertDialog {
        // Inflated with a null parent, so the view gets its container from the dialog's setView.
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null)
        // Each lookup is forced with !!, so a layout lacking any of these ids throws here, before
        // the dialog is built.
        val tvVersionVersionName = dialogView.findViewById<TextView>(R.id.tv_version_name)!!
        val btUpdateNow = dialogView.findViewById<TextView>(R.id.bt_version_update_now)!!
        val btUpdateLater = dialogView.findViewById<TextView>(R.id.bt_version_update_late)!!
        val cbNotToday = dialogView.findViewById<CheckBox>(R.id.cb_not_today)!!
        cbNotToday.isVisible = showNotToday
        cbNotToday.text = context.resources.getString(R.string.no_longer_shown_today)
        btUpdateLater.isVisible = showLater

        tvVersionVersionName.text = versionName

        // setCancelable covers both back press and outside touch; with the default false the user
        // can leave only through the buttons.
        val dialog = AlertDialog.Builder(context, R.style.CustomDialogStyle)
            .setView(dialogView)
            .setCancelable(cancelable)
            .create()
        //保存按钮原文字，挑选地址结束后恢复
        val originalText = btUpdateNow.text
        //挑选下载地址协程的句柄：点击时赋值，弹窗关闭时取消
        val probeJob = Ref.ObjectRef<Job?>()
            // One listener per dialog, given the same job holder the dismiss listener reads, so
            // both see the running pick.
            btUpdateNow.setOnClickListener(
                DialogButtonClickListener(
                    probeJob,
                    cbNotToday,
                    context,
                    downloadUrls,
                    btUpdateNow,
                    showLater,
                    dialog,
                    pickUpdateUrl,
                    originalText
                )
            )

        //弹窗消失时如果有正在挂起等待的协程，取消掉
        dialog.setOnDismissListener {
            // A null or completed job makes this a no-op; the coroutine also checks isShowing
            // after the pick, so a pick that still returns opens nothing.
            probeJob.element?.cancel()
        }
        //稍后更新：勾选了今日不再提示时记录日期，再回调并关闭弹窗
        btUpdateLater.setOnClickListener {
            // Writes the same key and today's value as the update button does when the box is
            // ticked.
            if (cbNotToday.isChecked) {
                CacheUtils.putString("versionNotTipDate", Utils.getTodayYMD().toString())
            }
            // onLater runs before dismiss, and the dismiss then fires the listener above.
            onLater?.invoke()
            dialog.dismiss()
        }
        dialog.show()
        // -2 is the wrap-content height; the width is 80% of screen pixels, e.g. 1080 px wide
        // gives 864 px.
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8).toInt(), -2)
        return dialog
    }

    /**
     * 版本更新弹窗"立即更新"按钮的点击监听器
     */
    private class DialogButtonClickListener(
        private val probeJob: Ref.ObjectRef<Job?>,
        private val cbNotToday: CheckBox,
        private val context: Context,
        private val downloadUrls: List<String>,
        private val btUpdateNow: TextView,
        private val showLater: Boolean,
        private val dialog: AlertDialog,
        private val pickUpdateUrl: suspend (List<String>) -> String?,
        private val originalText: CharSequence,
        ) : View.OnClickListener {
        /**
         * Ignores taps while a pick runs and records today's date if the box is ticked. It then
         * either picks a URL asynchronously (when there are several URLs and a lifecycle-aware
         * context) or opens the first URL at once.
         */
        override fun onClick(it: View) {
            // 上一轮挑选下载地址还未返回时忽略重复点击
            if (probeJob.element?.isActive == true) return
            if (cbNotToday.isChecked) {
                CacheUtils.putString("versionNotTipDate", Utils.getTodayYMD().toString())
            }
            // Only a LifecycleOwner context can host the pick coroutine; any other context skips
            // picking even with several URLs and uses the first.
            val owner = context as? LifecycleOwner
            if (downloadUrls.size > 1 && owner != null) {
                // 有多条下载地址时才去挑选：显示加载中并禁用按钮
                btUpdateNow.isEnabled = false
                btUpdateNow.text = context.getString(R.string.loading)
                // Runs in the owner's lifecycleScope, so it also ends when the owner is destroyed;
                // storing the Job lets the guard above and the dismiss listener see it.
                probeJob.element = owner.lifecycleScope.launch {
                    // A null pick falls back to the first URL, e.g. URLs [a, b] with a null pick
                    // opens a.
                    val pickedUrl = pickUpdateUrl(downloadUrls) ?: downloadUrls.first()
                    // 挑选期间弹窗已关闭或宿主Activity正在结束，则不再处理
                    if (!dialog.isShowing || (context as? Activity)?.isFinishing == true) {
                        // Leaves the button in its loading state, since the dialog is gone or its
                        // Activity is finishing.
                        return@launch
                    }
                    // Restored before the foreground check, so if the app went to the background
                    // the user can come back and tap again.
                    btUpdateNow.isEnabled = true
                    btUpdateNow.text = originalText
                    // 挑选期间应用已退到后台，则不打开更新地址
                    if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        timber.log.Timber.d("[VersionCheck] app left foreground while probing, not opening update url")
                        return@launch
                    }
                    // Reached only while the dialog is showing and the owner is at least RESUMED.
                    openUpdateUrl(context, showLater, dialog, pickedUrl)
                }
                // Returns so the direct open below does not also run while the pick is pending.
                return
            }
            // 无需挑选时直接打开第一条地址
            openUpdateUrl(context, showLater, dialog, downloadUrls.firstOrNull())
        }
    }

    /**
     * 打开选中的更新地址：可稍后更新时关闭弹窗；否则打开成功则退出应用，打开失败则提示
     */
    private fun openUpdateUrl(
        context: Context,
        showLater: Boolean,
        dialog: AlertDialog,
        url: String?,
    ) {
        // An empty URL list reaches here as null, so opened is false.
        val opened = openUrl(context, url)
        // Without a later option the update is mandatory and the dialog is left open. A successful
        // launch calls finishAffinity when the context is an Activity, closing it and the
        // activities below it with the same affinity. A failed launch shows an error toast so the
        // user can tap again.
        if (!showLater) {
            if (opened) {
                (context as? Activity)?.finishAffinity()
            } else {
                SnackbarToaster.showToast(
                    context,
                    context.getString(R.string.version_update_link_unavailable),
                    SnackType.ERROR
                )
            }
        } else {
            // With a later option the dialog closes whether or not the URL opened, and a failure
            // shows no toast.
            dialog.dismiss()
        }
    }

    /**
     * 以ACTION_VIEW打开地址：成功返回true；地址为空或没有可处理的Activity时记录日志并返回false
     */
    private fun openUrl(context: Context, url: String?): Boolean {
        // Null or whitespace-only URLs never reach startActivity.
        if (url.isNullOrBlank()) return false
        return try {
            // Only ActivityNotFoundException is caught below; any other exception from
            // startActivity propagates to the caller.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No activity to open update url: %s", url)
            false
        }
    }

    /**
     * 显示请求添加好友弹窗
     * @param title 弹窗标题
     * @param hint 输入框提示文字
     * @param maxLength 最大输入字数
     * @param defaultText 默认输入文字
     * @param onConfirm 确定回调，传入去除首尾空白的输入框文字；点确定不会关闭弹窗
     * @param onCancel 取消回调
     * @param cancelable 弹窗是否可取消(点击返回键或其他区域取消),外部点击及返回键触发
     */
    fun showAddFriendRequestDialog(
        context: Context,
        title: String = context.getString(R.string.friend_request),
        hint: String = "",
        maxLength: Int = 30,
        defaultText: String = "",
        onConfirm: (String) -> Unit,
        onCancel: (() -> Unit)? = null,
        cancelable: Boolean = true
    ): AlertDialog {
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_add_friend_request, null)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tv_title)!!
        val etMessage = dialogView.findViewById<EditText>(R.id.et_message)!!
        val tvCounter = dialogView.findViewById<TextView>(R.id.tv_counter)!!
        val tvConfirm = dialogView.findViewById<TextView>(R.id.tv_confirm)!!
        val tvCancel = dialogView.findViewById<TextView>(R.id.tv_cancel)!!

        tvTitle.text = title
        // The default text is set before the counter watcher is attached, so it does not pass
        // through that watcher.
        etMessage.setText(defaultText)
        etMessage.hint = hint
        // The initial counter comes from the default text, e.g. a 2-character default with limit
        // 30 shows 2/30; later values come from the watcher.
        tvCounter.text = "${defaultText.length}/$maxLength"

        // From here on, every edit past maxLength is cut back and the counter refreshed.
        etMessage.addTextChangedListener(CharCounterWatcher(maxLength, etMessage, tvCounter))

        val dialog = AlertDialog.Builder(context, R.style.CustomDialogStyle)
            .setView(dialogView)
            .setCancelable(cancelable)
            .create()

        // Dismisses before onCancel; back press or an outside touch closes the dialog without
        // calling onCancel.
        tvCancel.setOnClickListener {
            dialog.dismiss()
            onCancel?.invoke()
        }

        // The caller keeps the returned AlertDialog to close it; an empty trimmed string is still
        // passed on.
        tvConfirm.setOnClickListener {
            onConfirm(etMessage.text.toString().trim())
        }

        dialog.show()
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8).toInt(), -2)
        return dialog
    }


    /**
     * 显示删除本地消息或删除远程消息弹窗
     */
    fun showDeleteConfirmDialog(
        context: Context,
        onDeleteLocal: (() -> Unit)? = null,
        onDeleteRemote: (() -> Unit)? = null,
        cancelable: Boolean = true
    ) {
        val dialog = AlertDialog.Builder(context, R.style.CustomDialogStyle).create()
        val dialogView = View.inflate(context, R.layout.dialog_confirm_delete, null)
        dialog.setView(dialogView)

        // Each action dismisses first and then calls its optional callback; a null callback just
        // closes the dialog.
        dialogView.findViewById<TextView>(R.id.tvDeleteLocal)!!.setOnClickListener {
            dialog.dismiss()
            onDeleteLocal?.invoke()
        }

        dialogView.findViewById<TextView>(R.id.tvDeleteRemote)!!.setOnClickListener {
            dialog.dismiss()
            onDeleteRemote?.invoke()
        }

        // Cancel only dismisses and has no callback.
        dialogView.findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setCancelable(cancelable)
        dialog.show()
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8).toInt(), -2)
    }

    /**
     * A prompt with a title, an optional message, an optional positive (or destructive) action and a cancel button.
     */
    fun showDialog(
        context: Context,
        titleText: String,
        message: String? = null,
        onPositiveButton: (() -> Unit)? = null,
        positiveButtonText: String = context.getString(R.string.confirm),
        negativeButtonText: String = context.getString(R.string.cancel),
        hidePositiveButton: Boolean = false,
        onDestructiveBtnClick: (() -> Unit)? = null,
        hideTitle: Boolean = false,
    ): AlertDialog = showCommonDialog(
        context = context,
        title = titleText,
        content = message,
        positiveText = positiveButtonText,
        negativeText = negativeButtonText,
        onPositive = onPositiveButton ?: onDestructiveBtnClick,
        showTitle = !hideTitle,
        showContent = message != null,
        showPositive = !hidePositiveButton,
    )

    /**
     * 显示通用提示弹窗
     * @param title 弹窗标题
     * @param content 弹窗内容
     * @param positiveText 确定按钮文字
     * @param negativeText 取消按钮文字
     * @param onPositive 确定点击回调
     * @param onNegative 取消点击回调
     * @param cancelable 弹窗是否可取消(点击返回键或其他区域取消),外部点击及返回键触发
     * @param showTitle 是否显示标题
     * @param showContent 是否显示内容
     * @param showPositive 是否显示确定按钮
     * @param showNegative 是否显示取消按钮
     * @param dismissOnPositive 点击正按钮后是否自动关闭弹窗
     * @param dismissOnNegative 点击负按钮后是否自动关闭弹窗
     */
    fun showCommonDialog(
        context: Context,
        title: String? = "",
        content: String? = "",
        positiveText: String = context.getString(R.string.confirm),
        negativeText: String = context.getString(R.string.cancel),
        onPositive: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null,
        cancelable: Boolean = true,
        showTitle: Boolean = true,
        showContent: Boolean = false,
        showPositive: Boolean = true,
        showNegative: Boolean = true,
        dismissOnPositive: Boolean = true,
        dismissOnNegative: Boolean = true
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context, R.style.CustomDialogStyle).create()
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_common, null)
        dialog.setView(dialogView)

        // Visibility and text are set separately: a hidden title still gets its text, and a null
        // title or content leaves the TextView empty.
        dialogView.findViewById<TextView>(R.id.tvTitle)!!.run {
            isVisible = showTitle
            text = title
        }

        dialogView.findViewById<TextView>(R.id.tvContent)!!.run {
            isVisible = showContent
            text = content
        }

        // This button takes clicks through setOnButtonClickListener rather than
        // setOnClickListener.
        val tvConfirm = dialogView.findViewById<CommonPrimaryButton>(R.id.tvConfirm)!!
        tvConfirm.run {
            isVisible = showPositive
            setText(positiveText)

            // 设置按钮点击回调：先显示加载状态
            setOnButtonClickListener {
                // Steps run in order: showLoading, the optional dismiss, then onPositive; with
                // dismissOnPositive false the dialog stays open after showLoading for the caller
                // to close.
                tvConfirm.showLoading()
                if (dismissOnPositive) {
                    dialog.dismiss()
                }
                onPositive?.invoke()
            }
        }

        dialogView.findViewById<TextView>(R.id.tvCancel)!!.run {
            isVisible = showNegative
            text = negativeText
            // The negative button has no loading step; onNegative runs after the optional dismiss
            // and is not called on back press or outside touch.
            setOnClickListener {
                if (dismissOnNegative) {
                    dialog.dismiss()
                }
                onNegative?.invoke()
            }
        }

        // Covers back press and outside touch; showAlertDialog narrows outside touch afterwards on
        // the returned dialog.
        dialog.setCancelable(cancelable)
        dialog.show()
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8).toInt(), -2)
        // Returned after show, so callers work on a live dialog, as showConfirmDialog does when it
        // recolours the confirm button.
        return dialog
    }

    /**
     * 显示编辑文本弹窗
     * @param title 弹窗标题
     * @param inputContentType 输入类型
     * @param onConfirm 确定点击回调
     * @param onCancel 取消点击回调
     * @param cancelable 弹窗是否可取消(点击返回键或其他区域取消),外部点击及返回键触发
     * @param maxLength 最大长度
     */
    fun showEditTextDialog(
        context: Context,
        title: String? = "",
        inputContentType: String? = "",
        onConfirm: (String) -> Unit,
        onCancel: (() -> Unit)? = null,
        cancelable: Boolean = true,
        maxLength: Int = 0,
        inputType: Int? = null,
        hint: String? = null,
    ) {
        // The dialog is created first and the binding's root attached afterwards.
        val dialog = AlertDialog.Builder(context, R.style.CustomDialogStyle).create()
        val binding = DialogEditextBinding.inflate(LayoutInflater.from(context))
        dialog.setView(binding.root)

        //根据输入内容是否为空控制确定按钮的可点状态
        val isEmpty = binding.editText.getText().isBlank()
        binding.tvConfirm.backgroundTintList = ColorStateList.valueOf(
            if (!isEmpty) {
                ContextCompat.getColor(context, R.color.background_primary)
            } else {
                ContextCompat.getColor(context, R.color.button_disable)
            }
        )
        binding.tvConfirm.isEnabled = !isEmpty
        binding.tvConfirm.setTextColor(
            context.getColor(
                if (!isEmpty) {
                    R.color.background_base
                } else {
                    R.color.foreground_disable
                }
            )
        )

        // After the initial state set above, each text change recomputes the button's tint,
        // enabled flag and text colour.
        binding.editText.addTextChangedListener(ConfirmButtonWatcher(binding, context))

        binding.tvTitle.text = title
        binding.editText.setMaxLength(maxLength)
        binding.editText.setInputContentType(inputContentType)
        // inputType and hint are applied only when given; null leaves the layout's own values.
        if (inputType != null) {
            binding.editText.setInputType(inputType)
        }
        if (hint != null) {
            binding.editText.setHint(hint)
        }
        binding.tvConfirm.setOnClickListener {
            // Goes through onEditConfirmClick, which trims the text and always closes the dialog.
            onEditConfirmClick(binding, onConfirm, dialog, it)
        }
        binding.tvCancel.setOnClickListener {
            onEditCancelClick(dialog, onCancel, it)
        }

        dialog.setCancelable(cancelable)
        dialog.show()
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8).toInt(), -2)
    }

    /**
     * A confirm prompt over [showCommonDialog]: the title, an optional message and a confirm and a
     * cancel button. Callers name the message, the confirm callback and the flags in several ways
     * (message/msg/subtitle, onConfirm/onPositiveClick/onPrimary/...), all taken here.
     */
    fun showConfirmDialog(
        context: Context,
        title: String? = null,
        message: String? = null,
        confirmText: String = context.getString(R.string.confirm),
        cancelText: String = context.getString(R.string.cancel),
        onConfirm: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        cancelable: Boolean = true,
        msg: String? = null,
        subtitle: String? = null,
        onClickStr: (() -> Unit)? = null,
        confirmCallback: (() -> Unit)? = null,
        onPositiveClick: (() -> Unit)? = null,
        onPrimary: (() -> Unit)? = null,
        onPrimaryClick: (() -> Unit)? = null,
        confirmBtnCallback: (() -> Unit)? = null,
        sureAction: (() -> Unit)? = null,
        showCancel: Boolean = true,
        showCancelButton: Boolean = showCancel,
        isDanger: Boolean = false,
        isDestructive: Boolean = isDanger,
        isDestructivePrimary: Boolean = isDestructive,
        isForceEndConfirm: Boolean = isDestructivePrimary,
        dismissOnPrimary: Boolean = true,
        cancelOnBackPressed: Boolean = cancelable,
        disableBackEventCloseDialog: Boolean = !cancelOnBackPressed,
    ): AlertDialog {
        // The first non-null alias wins, e.g. message null and msg set gives msg; an empty message
        // still wins over msg, since only null falls through.
        val content = message ?: msg ?: subtitle
        // Callback aliases resolve in this order. If all are null, the confirm button only shows
        // loading and closes the dialog when dismissOnPrimary is true.
        val confirm = onConfirm ?: onClickStr ?: confirmCallback ?: onPositiveClick ?: onPrimary
            ?: onPrimaryClick ?: confirmBtnCallback ?: sureAction
        // Back-press handling chains through defaults: cancelable false makes cancelOnBackPressed
        // false, disableBackEventCloseDialog true, and so cancelable false here; passing
        // disableBackEventCloseDialog directly overrides both.
        val dialog = showCommonDialog(
            context = context,
            title = title,
            content = content,
            positiveText = confirmText,
            negativeText = cancelText,
            onPositive = confirm,
            onNegative = onCancel,
            cancelable = !disableBackEventCloseDialog,
            showContent = !content.isNullOrEmpty(),
            showNegative = showCancelButton,
            dismissOnPositive = dismissOnPrimary,
        )
        // isForceEndConfirm defaults through isDestructivePrimary, isDestructive and isDanger, so
        // setting any one of them turns the confirm button red unless a later one is passed
        // explicitly.
        if (isForceEndConfirm) {
            // Looked up on the shown dialog; a null result just skips the colour change.
            dialog.findViewById<CommonPrimaryButton>(R.id.tvConfirm)
                ?.setButtonBackgroundColorResource(R.color.foreground_red)
        }
        return dialog
    }

    /** A prompt that explains a missing permission, with a button to act on it. */
    fun showPermissionDialog(
        context: Context,
        title: String,
        message: String,
        positiveText: String = context.getString(R.string.confirm),
        negativeText: String = context.getString(R.string.cancel),
        onPositiveClick: (() -> Unit)? = null,
        onNegativeClick: (() -> Unit)? = null,
        isCancelable: Boolean = true,
        showNegativeButton: Boolean = true,
    ): AlertDialog = showCommonDialog(
        context = context,
        title = title,
        content = message,
        positiveText = positiveText,
        negativeText = negativeText,
        onPositive = onPositiveClick,
        onNegative = onNegativeClick,
        cancelable = isCancelable,
        showContent = true,
        showNegative = showNegativeButton,
    )

    /** A text input prompt over [showEditTextDialog]; the confirm callback gets the trimmed text. */
    fun showInputDialog(
        context: Context,
        title: String? = "",
        hint: String? = null,
        maxLength: Int = 0,
        onConfirm: ((String) -> Unit)? = null,
        positiveButtonCallback: ((String) -> Unit)? = null,
    ) = showEditTextDialog(
        context = context,
        title = title,
        onConfirm = onConfirm ?: positiveButtonCallback ?: {},
        maxLength = maxLength,
        hint = hint,
    )

    /** A notice with a title, a message and one button. */
    fun showAlertDialog(
        context: Context,
        title: String,
        message: String,
        cancelable: Boolean = true,
        canceledOnTouchOutside: Boolean = true,
    ): AlertDialog = showCommonDialog(
        context = context,
        title = title,
        content = message,
        cancelable = cancelable,
        showContent = true,
        showNegative = false,
    ).also { it.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside) }

    /** Asks whether to retry loading a quoted media file. */
    fun showMediaRetryDialog(
        context: Context,
        title: String,
        confirmText: String,
        onConfirm: () -> Unit,
        onCancel: () -> Unit,
        cancelable: Boolean = true,
    ): AlertDialog = showCommonDialog(
        context = context,
        title = title,
        positiveText = confirmText,
        onPositive = onConfirm,
        onNegative = onCancel,
        cancelable = cancelable,
    )

    /** Asks to delete a message, with the given button texts. */
    fun showDeleteMessageDialog(
        context: Context,
        title: String,
        positiveText: String,
        negativeText: String,
        onPositive: () -> Unit,
    ): AlertDialog = showCommonDialog(
        context = context,
        title = title,
        positiveText = positiveText,
        negativeText = negativeText,
        onPositive = onPositive,
    )

    /**
     * Uses the default snack type, unlike the error type openUpdateUrl uses.
     */
    fun showToast(context: Context, message: String) =
        SnackbarToaster.showToast(context, message, SnackType.DEFAULT)

    private fun onEditConfirmClick(
        binding: DialogEditextBinding,
        onConfirm: (String) -> Unit,
        dialog: AlertDialog,
        clickView: View,
    ) {
        // Trims before the empty check, so whitespace-only input never reaches onConfirm; the
        // dialog closes either way.
        val text = binding.editText.getText().trim().toString()
        if (text.isNotEmpty()) {
            onConfirm(text)
        }
        dialog.dismiss()
    }

    private fun onEditCancelClick(
        dialog: AlertDialog,
        onCancel: (() -> Unit)?,
        clickView: View,
    ) {
        // Dismisses before onCancel, like the other cancel buttons; back press closes the dialog
        // without calling onCancel.
        dialog.dismiss()
        onCancel?.invoke()
    }
}
