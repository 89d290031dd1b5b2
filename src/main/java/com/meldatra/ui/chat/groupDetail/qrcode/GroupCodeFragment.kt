/*
 * Shows a group's invite QR code on a card and lets the user save it to the gallery, share it
 * inside the app after uploading a snapshot, send it to other apps, reset the invite or retry
 * loading. The view model's QR state is drawn into ivQrCode, and renderedContent records which
 * content string is actually on screen. ready() combines that field with the view model's own
 * check, and it gates every action and sets how the buttons look. Three collectors react to the QR
 * state, the busy flag and the upload result while the view is STARTED. All three funnel into
 * handleUploadResult, so a pending upload is handled whenever any of them changes.
 */
package com.meldatra.ui.chat.groupDetail.qrcode

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.zxing.WriterException
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.core.utils.FileUtilsKt
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.core.utils.QrCodeGenerator
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.ImageResources
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentGroupCodeBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.UiError
import com.meldatra.ui.share.UnifiedShareNavigationHelper
import com.meldatra.ui.utils.ChatFeature
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.PermissionHelper
import com.meldatra.ui.utils.extension.handleError
import com.meldatra.ui.utils.setThrottledClickListener
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import timber.log.Timber

/** 群組 QR Code Fragment */
class GroupCodeFragment : BaseFragment<FragmentGroupCodeBinding>() {

    private val viewModel: GroupCodeViewModel by viewModel()

    private val permissionHelper: PermissionHelper by inject { parametersOf(requireActivity(), this) }

    private val args: GroupCodeFragmentArgs by navArgs()

    /**
     * Content string of the code currently drawn, or null when nothing valid is shown; because it
     * is set only after a successful render, a failed render leaves every action disabled.
     */
    private var renderedContent: String? = null

    /**
     * Called before each new state is drawn and right after an invite reset, so ready() stays
     * false until a fresh code is on screen.
     */
    private fun clearRenderedCode() {
        renderedContent = null
        bindings?.ivQrCode?.setImageDrawable(null)
    }

    /**
     * Saves a snapshot of the whole clQrCode card, not just the code bitmap, under a name suffixed
     * with the current epoch millis.
     */
    private fun download() {
        if (!ready()) return

        bindings?.let { binding ->
            val bitmap = FileUtilsKt.viewToBitmap(binding.clQrCode)
            FileUtilsKt.saveBitmapToGallery(requireContext(), bitmap, "GroupQrCode_${System.currentTimeMillis()}")
            SnackbarToaster.showToast(requireContext(), getString(StringResources.save_success), SnackType.SUCCESS)
        }
    }

    /**
     * Runs the save only after the FILE feature permission is granted; a denial does nothing, and
     * download() checks ready() again because the grant can arrive after the state has changed.
     */
    private fun downloadCheck() {
        if (!ready()) return

        permissionHelper.requestPermissions(ChatFeature.FILE, object : PermissionHelper.PermissionCallback {
            override fun onGranted() {
                download()
            }

            override fun onDenied(deniedPermissions: List<String>) {
            }
        })
    }

    private fun handleUploadResult() {
        // While the view model is busy the result is left unconsumed, so the next emission of any
        // of the three flows tries again.
        if (viewModel.isBusy.value) return

        val result = viewModel.responseUploadBitmap.value ?: return
        val isSuccess = result is DataResult.SuccessResult<*>
        // A success that arrives before its code is rendered is held back: if the current state
        // already carries the same content, the render is about to happen, and the result must
        // survive until ready() becomes true.
        if (isSuccess && !ready()) {
            val currentState = viewModel.groupQRCodeState.value as? DataResult.SuccessResult<*>
            val currentContent = currentState?.data as String?
            val uploadedContent = (result as DataResult.SuccessResult<*>).data as GroupQrUploadResult
            if (currentContent == uploadedContent.qrContent) return
        }
        // Everything past this point is consumed exactly once, including successes for content
        // that no longer matches.
        viewModel.consumeUploadResult()

        if (result is DataResult.ErrorResult) {
            // handleError gets the first chance, and a toast is shown only when it does not handle
            // the error.
            if (!handleError(UiError(result.errCode, result.message, result.source))) {
                showError(result)
            }
        } else if (isSuccess && ready()) {
            val uploadResult = (result as DataResult.SuccessResult<*>).data as GroupQrUploadResult
            // Navigates only when the uploaded snapshot belongs to the code on screen; a result
            // for an older code, for example one from before a reset, is dropped silently.
            if (uploadResult.qrContent == renderedContent) {
                UnifiedShareNavigationHelper.navigateForUrls(
                    navController = findNavController(),
                    urlItems = listOf(UrlItem(uploadResult.upload.fileUrl, "pic")),
                )
            }
        }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view lifecycle and stops below STARTED, so no view is
            // touched after it is gone.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.groupQRCodeState.collect { state ->
                    clearRenderedCode()
                    when (state) {
                        is DataResult.SuccessResult<*> -> {
                            try {
                                val bitmap = QrCodeGenerator.generateQrBitmap(state.data as String)
                                bindings?.ivQrCode?.setImageBitmap(bitmap)
                                // Assigned only after generation and display succeed, because
                                // ready() treats a non-null value as a drawn code.
                                renderedContent = state.data as String
                            } catch (e: WriterException) {
                                Timber.e(e, "Unable to render group QR")
                                // A render failure is reported with a blank message, which
                                // showError replaces with the generic operation_failed text.
                                showError(DataResult.ErrorResult(""))
                            }

                        }

                        is DataResult.ErrorResult -> {
                            showError(state)
                        }

                        else -> {}
                    }
                    // Buttons and any held upload result are re-evaluated after every state,
                    // including states that are neither success nor error.
                    updateActions()
                    handleUploadResult()
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.isBusy.collect {
                    // Busy changes toggle the progress bar and the retry button and may release an
                    // upload result held while busy.
                    updateActions()
                    handleUploadResult()
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.responseUploadBitmap.collect {
                    handleUploadResult()
                }
            }
        }
    }

    /**
     * Requires a live binding and delegates the content check to the view model.
     */
    private fun ready(): Boolean = bindings != null && viewModel.isReady(renderedContent)

    /** 保存 Bitmap 到 Cache 目錄 */
    private fun saveBitmapToCache(bitmap: Bitmap, filename: String): Uri {
        val cacheDir = requireContext().cacheDir
        val file = File(cacheDir, filename)

        try {
            // The stream is wrapped for Sentry file instrumentation and closed by use; PNG is
            // lossless, so the quality value of 100 does not change the output.
            SentryFileOutputStream.Factory.create(FileOutputStream(file), file)
                .use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                }

            // The authority is the package name plus .fileProvider and must match a FileProvider
            // declared in the manifest, or getUriForFile throws.
            return FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().packageName}.fileProvider",
                file
            )
        } catch (e: Exception) {
            // Any failure is rethrown unchecked; shareToExternal catches it and shows the
            // share_failed toast.
            throw RuntimeException("Failed to save bitmap to cache", e)
        }
    }

    private fun setupViews() {
        bindings?.apply {
            // 加载圆角应用图标
            try {
                // Loads the launcher icon through the package manager; a failure only logs and
                // leaves ivAppIcon as inflated.
                val appIcon = requireContext().packageManager.getApplicationIcon(requireContext().applicationInfo.packageName)
                Glide.with(requireContext())
                    .load(appIcon)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(16)))
                    .into(ivAppIcon)
            } catch (e: Exception) {
                Timber.d(e, "Failed to load app icon")
            }

            viewTitleBar.setOnBackClickListener {
                findNavController().navigateUp()
            }
            viewTitleBar.setTitle(getString(StringResources.group_qr_code))
            viewTitleBar.setRightIcon(DrawableResourceIds.ic_share_externally, true)
            // Starts enabled here, but the updateActions call below immediately resets it from
            // ready().
            viewTitleBar.setRightButtonEnabled(true)
            tvOpenScanJoinGroup.text = getString(StringResources.open_scan_join_group)

            tvGroupName.text = args.groupName
            // 使用 GlideUtil 加载群组头像
            if (args.groupImage.isNotEmpty()) {
                // An empty groupImage argument skips Glide and shows the bundled default group
                // head instead.
                GlideUtil.displayImage(
                    context = requireContext(),
                    url = args.groupImage,
                    imageView = ivGroupAvatar,
                    placeholderType = ImagePlaceholder.GROUP
                )
            } else {
                ivGroupAvatar.setImageResource(ImageResources.default_group_head)
            }

            // 保存到相册
            ivSave.setThrottledClickListener {
                downloadCheck()
            }

            // 分享 QR Code
            ivShareToFriend.setThrottledClickListener {
                if (!ready()) return@setThrottledClickListener
                bindings?.let { bindings ->
                    val content = renderedContent ?: return@let
                    // Sends the card snapshot together with the content it shows; when the result
                    // arrives, handleUploadResult compares that content with renderedContent
                    // before navigating.
                    viewModel.uploadBitmap(FileUtilsKt.viewToBitmap(bindings.clQrCode), content)
                    // Refreshes the buttons at once instead of waiting for the busy flow to emit.
                    updateActions()
                }
            }

            // 重置邀请按钮
            btnResetInvite.isVisible = args.canResetInvite
            btnResetInvite.setThrottledClickListener {
                if (args.canResetInvite && ready()) {
                    DialogUtils.showConfirmDialog(
                        requireContext(),
                        getString(StringResources.group_invite_reset),
                        getString(StringResources.group_invite_reset_confirmation),
                        getString(StringResources.group_invite_reset_action),
                        getString(StringResources.cancel),
                        {
                            // The conditions are checked again because the state can change while
                            // the dialog is open.
                            if (args.canResetInvite && ready()) {
                                viewModel.resetGroupInvite(args.groupId)
                                // The old code is cleared at once, so save and share stay blocked
                                // until the new invite's code is rendered.
                                clearRenderedCode()
                                updateActions()
                            }
                        },
                        cancelable = true,
                    )
                }
            }

            btnRetryQr.setThrottledClickListener {
                // Retry is not gated by ready(); updateActions shows the button only when the
                // screen is neither busy nor ready.
                viewModel.retryGroupQRCode(args.groupId)
                updateActions()
            }

            updateActions()

            // 外部分享按钮
            viewTitleBar.setOnRightClickListener {
                shareToExternal()
            }
        }
    }

    /** 分享到外部應用（如讯息、邮件等） */
    private fun shareToExternal() {
        if (!ready()) return

        try {
            // 生成 QR Code Bitmap
            val bindings = bindings ?: return
            // The chooser receives the same card snapshot as the gallery save, written to the
            // cache as a PNG.
            val qrBitmap = FileUtilsKt.viewToBitmap(bindings.clQrCode)
            val uri = saveBitmapToCache(qrBitmap, "GroupQRCode_${System.currentTimeMillis()}.png")

            // 創建外部分享 Intent
            val shareIntent =
                Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "image/png"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    putExtra(Intent.EXTRA_TEXT, "群組 QR Code: ${args.groupName}")
                    // Grants the receiving app read access to the content URI; without it the
                    // target cannot open the image.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

            // 啟動外部分享
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    getString(StringResources.share_group_qr_code),
                ),
            )
        } catch (e: Exception) {
            Timber.e(e, "分享群組 QR Code 失敗")
            SnackbarToaster.showToast(
                requireContext(),
                getString(StringResources.share_failed),
                SnackType.ERROR
            )
        }
    }

    /**
     * Turns the error into display text through errCodeMapper, replacing a blank message with
     * operation_failed first.
     */
    private fun showError(state: DataResult.ErrorResult) {
        SnackbarToaster.showToast(
            requireContext(),
            errCodeMapper.resolve(
                requireContext(),
                state.errCode,
                state.message.ifBlank { getString(StringResources.operation_failed) },
                state.source,
            ),
            SnackType.ERROR,
        )
    }

    private fun updateActions() {
        // Maps ready() and isBusy to the controls: save, share, external share and reset are
        // enabled only when ready and dimmed to alpha 0.4 otherwise, and the progress bar follows
        // isBusy.
        bindings?.let { bindings ->
            val ready = ready()
            bindings.ivSave.isEnabled = ready
            bindings.ivShareToFriend.isEnabled = ready
            bindings.ivSave.alpha = if (ready) 1f else 0.4f
            bindings.ivShareToFriend.alpha = if (ready) 1f else 0.4f
            bindings.viewTitleBar.setRightIcon(DrawableResourceIds.ic_share_externally, true)
            bindings.viewTitleBar.setRightButtonEnabled(ready)
            bindings.btnResetInvite.isEnabled = ready
            bindings.btnResetInvite.alpha = if (ready) 1f else 0.4f
            bindings.btnRetryQr.isVisible = !viewModel.isBusy.value && !ready
            bindings.progressBar.isVisible = viewModel.isBusy.value
        }
    }

    override fun onDestroyView() {
        // Cleared together with the view, so a recreated view cannot treat the old code as
        // rendered before its collector draws it again.
        renderedContent = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
        // A non-positive group id skips the initial request, so no code is loaded until retry is
        // pressed.
        if (args.groupId > 0) {
            viewModel.getGroupQRCode(args.groupId)
        }
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentGroupCodeBinding {
        return FragmentGroupCodeBinding.inflate(inflater, container, attachToRoot)
    }
}
