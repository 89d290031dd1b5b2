/*
 * Shows the user's QR code screen: the nickname and avatar from navigation arguments, the app
 * icon, and a QR image generated from a string the view model emits. The QR card view is drawn
 * into a bitmap on a white background. That bitmap can be saved to storage, shared through a
 * system chooser, or uploaded so the returned URL goes to in-app share navigation. onViewCreated
 * runs initUI to wire the clicks, then observer to collect the two view-model flows while the view
 * is at least STARTED.
 */
package com.meldatra.ui.my.personalInfo.myqrcode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.core.upload.UploadResult
import com.meldatra.core.utils.FileUtilsKt
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.QrCodeGenerator
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.Drawable2
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentMyQrcodeBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.UiError
import com.meldatra.ui.my.MyViewModel
import com.meldatra.ui.share.UnifiedShareNavigationHelper
import com.meldatra.ui.utils.ChatFeature
import com.meldatra.ui.utils.PermissionHelper
import com.meldatra.ui.utils.SafeNavUtils
import com.meldatra.ui.utils.ShareManager
import com.meldatra.ui.utils.setThrottledClickListener
import com.meldatra.ui.utils.extension.handleError

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import timber.log.Timber

class MyQRCodeFragment :
    BaseFragment<FragmentMyQrcodeBinding>() {

    /**
     * Koin-provided view model that exposes the myQRCode and responseUploadBimap flows and accepts
     * uploadBitmap calls.
     */
    private val viewModel: MyViewModel by viewModel()
    private val args: MyQRCodeFragmentArgs by navArgs()
    /**
     * Set only after a successful save; once true, downloadCheck returns at once, so later save
     * taps do nothing for this fragment instance.
     */
    private var hasSaved = false
    /**
     * Lazy injection, so requireActivity is evaluated on first use; that first use must happen
     * while the fragment is attached.
     */
    private val permissionHelper: PermissionHelper by inject { parametersOf(requireActivity(), this@MyQRCodeFragment) }

    /**
     * Needs a laid-out view, since createBitmap throws for a zero width or height. A 600x800 view
     * gives a 600x800 ARGB_8888 bitmap of 1,920,000 bytes. White is painted before the view so
     * transparent areas come out white.
     */
    private fun captureView(view: View): Bitmap {
        val bitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Returns false if the binding is gone or saveBitmap yields null; hasSaved and the success
     * toast happen only after the file is written.
     */
    private fun download(): Boolean {
        val clQrCode = bindings?.clQrCode ?: return false
        val bitmap = captureView(clQrCode) ?: return false
        FileUtilsKt.saveBitmap(
            requireContext(),
            bitmap,
            "QrCode_${System.currentTimeMillis()}"
        ) ?: return false
        hasSaved = true
        SnackbarToaster
            .showToast(
                requireActivity(),
                getString(StringResources.save_success),
                SnackType.SUCCESS
            )
        return true
    }

    /**
     * Chooses between saving at once and asking for storage permission, depending on the API
     * level.
     */
    private fun downloadCheck() {
        if (hasSaved) return
        // On API 29+ try saving directly and only ask for permission if that fails
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!download()) {
                requestStoragePermission()
            }
        } else {
            // Below API 29 permission is always requested first, and the save then runs only from
            // the grant callback.
            requestStoragePermission()
        }
    }

    /**
     * Does nothing if the binding is already gone; otherwise binds arguments, images and all click
     * handlers.
     */
    private fun initUI() {
        val bindings = bindings ?: return
        bindings.viewTitleBar.setOnBackClickListener { findNavController().popBackStack() }
        
        // Failure to read or load the app icon is only logged, so the rest of the setup still
        // runs.
        try {
            val icon = requireContext().packageManager.getApplicationIcon(
                requireContext().applicationInfo.packageName
            )
            Glide.with(requireContext())
                .load(icon)
                .apply(
                    RequestOptions.bitmapTransform(RoundedCorners(16)))
                .into(bindings.ivAppIcon)
        } catch (e: Exception) {
            Timber.d(e, "Failed to load app icon")
        }
        bindings.viewTitleBar.setRightButtonEnabled(true)
        // Handle 2 right buttons
        bindings.viewTitleBar.setOnRightClickListener {
            // The first right button shares the captured QR card through the system chooser.
            shareToExternal()
        }

        bindings.viewTitleBar.setRightTwoButtonEnabled(true)
        // The second right button opens the scan screen; navigateSafely wraps the navigation call.
        bindings.viewTitleBar.setOnRightTwoClickListener {
            SafeNavUtils.navigateSafely(
                findNavController(),
                MyQRCodeFragmentDirections.actionMyQRCodeFragmentToScanQRCodeFragment()
            )
        }
        bindings.tvNickName.text = args.nickName
        // An empty avatar string falls back to the default head image, set as the background
        // rather than loaded by Glide.
        if (args.avatar.isNotEmpty()) {
            GlideUtil.displayImage(
                context = requireContext(),
                url = args.avatar,
                imageView = bindings.ivAvatar
            )
        } else {
            bindings.ivAvatar.setBackgroundResource(Drawable2.headimg)
        }
        bindings.ivSave.setThrottledClickListener {
            downloadCheck()
        }

        // The upload result is not handled here; it arrives through responseUploadBimap in
        // observer, which hides the progress bar and navigates to sharing.
        bindings.ivShareToFriend.setThrottledClickListener {
            val clQrCode = this@MyQRCodeFragment.bindings?.clQrCode
            if (clQrCode != null) {
                val bitmap = captureView(clQrCode)
                viewModel.uploadBitmap(bitmap)
            }
        }

    }

    private fun observer() {
        // Both collectors are bound to viewLifecycleOwner, so they stop below STARTED and end when
        // the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.myQRCode.collect {
                    when (it) {
                        DataResult.Loading -> Unit
                        is DataResult.ErrorResult, is DataResult.Idle -> {
                        }

                        is DataResult.SuccessResult -> {
                            // Empty data is skipped; a generation or load error is only printed,
                            // leaving the QR image unchanged.
                            if (!Utils.isStringEmpty(it.data)) {
                                try {
                                    val bitmap = QrCodeGenerator.generate(it.data)
                                    Glide.with(requireContext())
                                        .load(bitmap)
                                        .into(bindings?.ivQrCode ?: return@collect)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Drives the progress bar and the outcome of the share-to-friend upload.
                viewModel.responseUploadBimap.collect {
                    when (it) {
                        DataResult.Loading -> Unit
                        is DataResult.ErrorResult -> {
                            bindings?.progressBar?.visibility = View.GONE

                            // handleError gets the first chance at the error. If it returns false,
                            // the code is resolved to a message, with the server message as
                            // fallback, and shown as an error toast.
                            if (!handleError(
                                    UiError(
                                        errCode = it.errCode,
                                        errMsg = it.message,
                                        source = it.source
                                    )
                                )
                            ) {
                                val msg =
                                    errCodeMapper.resolve(
                                        context = requireContext(),
                                        errCode = it.errCode,
                                        fallbackMsg = it.message,
                                        source = it.source
                                    )
                                SnackbarToaster
                                    .showToast(requireContext(), msg, SnackType.ERROR)
                            }
                        }

                        is DataResult.Idle -> {
                            // Idle is the state that shows the progress bar here; both ErrorResult
                            // and SuccessResult hide it.
                            bindings?.progressBar?.visibility = View.VISIBLE
                        }

                        is DataResult.SuccessResult -> {
                            bindings?.progressBar?.visibility = View.GONE
                            UnifiedShareNavigationHelper.navigateForUrls(
                                findNavController(),
                                listOf(UrlItem((it.data as UploadResult).fileUrl, "pic"))
                            )
                        }
                    }
                }
            }
        }

    }

    private fun requestStoragePermission() {
        // On grant the save runs; on denial nothing happens and no message is shown.
        permissionHelper.requestPermissions(ChatFeature.FILE, object : PermissionHelper.PermissionCallback2 {
            override fun onPermissionGranted() {
                download()
            }
            override fun onPermissionDenied(deniedPermissions: List<String>) {
            }
        })
    }

    /**
     * Runs initUI before observer, so the click handlers and views are ready before any flow value
     * arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initUI()
        observer()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentMyQrcodeBinding {
        return FragmentMyQrcodeBinding.inflate(inflater, container, attachToRoot)
    }

    /**
     * Runs in the view lifecycle scope; any exception from capture or sharing shows the
     * share_failed toast instead of crashing.
     */
    private fun shareToExternal() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val clQrCode = bindings?.clQrCode ?: return@launch
                val bitmap = captureView(clQrCode)
                ShareManager.shareBitmap(
                    context = requireContext(),
                    bitmap = bitmap,
                    text = getString(StringResources.share_qr_code),
                    chooserTitle = getString(StringResources.share_qr_code)
                )
            } catch (e: Exception) {
                SnackbarToaster.showToast(
                    requireContext(),
                    getString(StringResources.share_failed),
                    SnackType.ERROR
                )
            }
        }
    }
}
