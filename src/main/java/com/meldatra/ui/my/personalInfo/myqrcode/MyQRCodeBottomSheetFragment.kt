/*
 * Shows a bottom sheet with the user's nickname, avatar, app icon and a QR code drawn from the
 * view model's myQRCode flow. Its three share actions each capture the sheet's root view as a
 * bitmap, with the close button and the screenshot group hidden. Saving writes that bitmap to the
 * gallery. Sharing to a friend uploads it through the view model and then navigates with the
 * returned URL. External sharing passes the view to ShareManager. The binding exists only between
 * onCreateView and onDestroyView, so asynchronous collectors and callbacks read _binding and stop
 * when it is null; hasSaved is the one piece of state shared across the save path.
 */
package com.meldatra.ui.my.personalInfo.myqrcode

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
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.zxing.WriterException
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.core.upload.UploadResult
import com.meldatra.core.utils.FileUtilsKt
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.QrCodeGenerator
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.BottomSheetFragmentMyQrCodeBinding
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.UiError
import com.meldatra.ui.error.ErrorResolver
import com.meldatra.ui.my.MyViewModel
import com.meldatra.ui.share.UnifiedShareNavigationHelper
import com.meldatra.ui.utils.ChatFeature
import com.meldatra.ui.utils.PermissionHelper
import com.meldatra.ui.utils.ShareManager
import com.meldatra.ui.utils.extension.handleError
import com.meldatra.ui.utils.setThrottledClickListener
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import timber.log.Timber

class MyQRCodeBottomSheetFragment : BottomSheetDialogFragment() {
    private val viewModel: MyViewModel by viewModel()
    private val args: MyQRCodeBottomSheetFragmentArgs by navArgs()
    private var _binding: BottomSheetFragmentMyQrCodeBinding? = null
    /**
     * Koin's inject is lazy, so the helper is built with the activity and this fragment on first
     * use; that first use must come while the fragment is attached, because requireActivity throws
     * otherwise.
     */
    private val permissionHelper: PermissionHelper by inject {
        parametersOf(requireActivity(), this)
    }
    private val errCodeMapper: ErrorResolver by inject()

    /** 当前应该隐藏的View列表 */
    private fun currentViewsToHide(binding: BottomSheetFragmentMyQrCodeBinding): List<View> =
        listOf(binding.isScreenshotGroup, binding.ivClose)

    /**
     * Throws if read outside the view's lifetime, so it is only used synchronously from view
     * setup; later callbacks read _binding instead.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, or the rounded bottom sheet
        // theme does not apply.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogCircle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BottomSheetFragmentMyQrCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the views; the collectors and the save and share paths
        // check _binding for null and skip their work after this point.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        observer()
    }

    /**
     * Set only after a successful gallery save and never reset, so each fragment instance saves at
     * most once; later taps on save do nothing.
     */
    private var hasSaved = false

    private fun initUI() {
        val bind = binding
        //加载应用图标并设置圆角
        try {
            // RoundedCorners takes its radius in pixels. A failure to read or load the icon is
            // only logged, and the icon view keeps its layout default.
            Glide.with(requireContext()).load(
                requireContext().packageManager.getApplicationIcon(requireContext().applicationInfo.packageName)
            ).apply(RequestOptions.bitmapTransform(RoundedCorners(16))).into(binding.ivAppIcon)
        } catch (e: Exception) {
            Timber.d(e, "Failed to load app icon")
        }
        bind.tvNickName.text = args.nickName
        if (args.avatar.isNotEmpty()) {
            GlideUtil.displayImage(requireContext(), args.avatar, bind.ivAvatar)
        } else {
            // With no avatar URL, the default head image is set as the background and no Glide
            // request is made.
            bind.ivAvatar.setBackgroundResource(R.drawable.headimg)
        }
        // 保存二维码为图片
        bind.ivSave.setThrottledClickListener {
            downloadCheck()
        }
        //分享到好友
        bind.ivShareToFriend.setThrottledClickListener {
            val bitmap = FileUtilsKt.captureViewBitmap(binding.root, currentViewsToHide(binding))
            // The upload result arrives later through responseUploadBimap, whose collector in
            // observer() drives the progress bar and the navigation.
            viewModel.uploadBitmap(bitmap)
        }
        bind.ivClose.setOnClickListener {
            dismiss()
        }
        //分享外部
        bind.ivShareExternally.setOnClickListener {
            shareToExternal()
        }
    }

    private fun observer() {
        val myQRCode = viewModel.myQRCode
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts each time it returns
            // to STARTED, so whatever the flow emits after a restart is rendered again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                myQRCode.collect {
                    if (it is DataResult.SuccessResult) {
                        val content = it.data
                        // Empty content leaves the QR view with whatever image it already showed.
                        if (Utils.isStringEmpty(content)) {
                            return@collect
                        }
                        try {
                            // Only encoding failures (WriterException) are caught here; any other
                            // exception from the generator is not handled in this block.
                            val qrBitmap = QrCodeGenerator.generate(content)
                            _binding?.ivQrCode?.let { it1 ->
                                Glide.with(requireContext()).load(qrBitmap).into(it1)
                            }
                        } catch (e: WriterException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        val responseUploadBimap = viewModel.responseUploadBimap
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                responseUploadBimap.collect {
                    _binding?.let { binding ->
                        when (it) {
                            // Loading leaves the progress bar as it is. Idle makes it visible, and
                            // Error or Success hide it.
                            DataResult.Loading -> Unit
                            is DataResult.ErrorResult -> {
                                binding.progressBar.visibility = View.GONE
                                val uiError = UiError(it.errCode, it.message, it.source)
                                // If handleError reports the error as handled, nothing more is
                                // shown; otherwise the resolver turns the code, message and source
                                // into text for an error toast.
                                if(!handleError(uiError)) {
                                    val message = errCodeMapper.resolve(
                                        requireContext(), it.errCode, it.message, it.source
                                    )
                                    SnackbarToaster.showToast(
                                        requireContext(), message, SnackType.ERROR
                                    )
                                }
                            }

                            is DataResult.Idle -> binding.progressBar.visibility = View.VISIBLE

                            is DataResult.SuccessResult -> {
                                binding.progressBar.visibility = View.GONE
                                // The success data is cast to UploadResult, so any other payload
                                // type would throw here; its file URL is sent as a single item
                                // labelled "pic".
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
    }

    private fun downloadCheck() {
        if (hasSaved) {
            return
        }
        // From Android 10 on, the gallery save is tried without asking for permission first, and
        // permission is requested only if that save returns no URI. On older versions, permission
        // is always requested before any save.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10+
            if (!download()) {
                requestStoragePermission()
            }
        } else { // Android 9及以下
            requestStoragePermission()
        }
    }

    private fun requestStoragePermission() {
        permissionHelper.requestPermission(ChatFeature.FILE,
            object : PermissionHelper.PermissionCallback2 {
                override fun onPermissionDenied(deniedPermissions: List<String>) {
                }

                override fun onPermissionGranted() {
                    // The result of this retry is ignored, so a second failure after the grant
                    // passes silently.
                    download()
                }
            })
    }

    private fun download(): Boolean {
        // With the view already destroyed this returns false, which on Android 10+ still leads to
        // a permission request.
        val bind = _binding ?: return false
        // 截取View生成Bitmap
        val bitmap = FileUtilsKt.captureViewBitmap(bind.root, currentViewsToHide(bind))

        // 生成文件名
        val fileName = "QrCode_${System.currentTimeMillis()}"

        // 保存到相册
        val uri = FileUtilsKt.saveBitmapToGallery(requireContext(), bitmap, fileName)

        // A null URI counts as failure and leaves hasSaved false, so the user can try again.
        return if (uri != null) {
            hasSaved = true
            SnackbarToaster.showToast(
                requireActivity(),
                getString(R.string.picture_save_success),
                SnackType.SUCCESS
            )
            true
        } else {
            false
        }
    }

    private fun shareToExternal() {
        // The coroutine is tied to the view's lifecycle and is cancelled with it. Any exception
        // thrown by shareQRCode inside the try is reported as a generic share-failed toast.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val bind = _binding ?: return@launch
                ShareManager.shareQRCode(
                    requireContext(),
                    bind.root, currentViewsToHide(bind), getString(R.string.share_qr_code),
                    getString(R.string.share_qr_code)
                )
            } catch (e: Exception) {
                SnackbarToaster.showToast(
                    requireContext(), getString(R.string.share_failed),
                    SnackType.ERROR
                )
            }
        }
    }
}
