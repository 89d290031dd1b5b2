/*
 * Lets the user pick a gallery image or take a camera photo, crops it, and hands the cropped
 * image's URI back to the previous navigation destination. Gallery picks go through
 * pickImageLauncher, which checks the image format before cropping. The camera path asks for
 * permission, creates a MediaStore URI in mediaStoreUri, and then starts takePhotoLauncher. Both
 * paths end in startCropActivity, which sends the source and a cache-file destination to
 * cropLauncher. When cropping succeeds, the result is written under "cropUri" in the previous back
 * stack entry's saved state and the sheet closes.
 */
package com.meldatra.ui.common

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.core.utils.fileUtils
import com.meldatra.sdk.Id
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.BottomSheetChooseIosUiStyleBinding
import com.meldatra.ui.utils.ChatFeature
import com.meldatra.ui.utils.CropImageContract
import com.meldatra.ui.utils.PermissionHelper
import app.chat.util.isValidImageUri
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import timber.log.Timber
import java.io.File

class ChooseCameraPhotosBottomSheet : BottomSheetDialogFragment() {

    private var _binding: BottomSheetChooseIosUiStyleBinding? = null
    /**
     * Only usable between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Crop output target in the app cache; every crop writes to the same cropImage.jpeg file.
     */
    private var mDestinationUri: Uri? = null
    /**
     * The camera writes its photo here, and takePhotoLauncher reads it back, so it must survive
     * recreation while the camera app is in front.
     */
    private var mediaStoreUri: Uri? = null

    private val permissionHelper: PermissionHelper by inject { parametersOf(requireActivity(), this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, Id.BottomSheetDialogCircle)
        // Restores the camera target after recreation; with no saved state, the current value is
        // kept.
        mediaStoreUri = savedInstanceState?.getParcelable<Uri>("mediaStoreUri") ?: mediaStoreUri
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mediaStoreUri?.let { outState.putParcelable("mediaStoreUri", it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BottomSheetChooseIosUiStyleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the destroyed view hierarchy is not held by the fragment.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDestinationUri = Uri.fromFile(File(requireActivity().cacheDir, "cropImage.jpeg"))
        binding.btnCancel.setOnClickListener { dismiss() }
        binding.btnChooseItemOne.setOnClickListener { chooseImage() }  
        binding.btnChooseItemTwo.setOnClickListener { takePhoto() }
    }

    private fun chooseImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13+, the image picker is launched without a permission request
            pickImageLauncher.launch("image/*")
        } else {
            // On API 32 and below, request FILE permission for reading media
            permissionHelper.requestPermission(ChatFeature.FILE, object : PermissionHelper.PermissionCallback2 {
                override fun onGranted() {
                    pickImageLauncher.launch("image/*") // Launch the image picker after permission is granted
                }
                override fun onDenied(deniedPermissions: List<String>) {
                }
            })
        }
    }

    /**
     * A null uri means the user cancelled; nothing happens and the sheet stays open.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let {
            Timber.d("chooseCameraPhotosBottomSheet pickImageLauncher: $uri")
            
            // The result can arrive after the sheet is detached, and getString and dismiss both
            // need an attached fragment.
            if (!isAdded) return@registerForActivityResult

            // Validate image format
            val context = context ?: return@registerForActivityResult
            
            // Check if file is valid for cropping using shared utility function
            if (!uri.isValidImageUri(context)) {
                // Get error message from resources
                val errorMessage = getString(StringResources.unsupported_image_format)
                
                // Show error toast
                SnackbarToaster.showToast(context, errorMessage, SnackType.ERROR)
                
                Timber.d("chooseCameraPhotosBottomSheet: Invalid image format, not starting crop")
                
                // Don't proceed with crop activity for unsupported formats
                dismiss()
                // Unsupported formats close the sheet after the toast instead of reaching the
                // cropper.
                return@registerForActivityResult
            }
            
            // Validation passed, start crop activity
            startCropActivity(uri)
        }
    }

    private val takePhotoLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            Timber.d("chooseCameraPhotosBottomSheet: takePhotoLauncher callback received, success=$success, mediaStoreUri=$mediaStoreUri")

            // Needs both the camera's success flag and the stored target; otherwise the failure is
            // only logged and the sheet stays open.
            if (success && mediaStoreUri != null) {
                Timber.d("chooseCameraPhotosBottomSheet: Photo taken successfully, starting crop activity")
                startCropActivity(mediaStoreUri!!)
            } else {
                if (!success) {
                    Timber.e("chooseCameraPhotosBottomSheet: Photo capture failed (success=false)")
                }
                if (mediaStoreUri == null) {
                    Timber.e("chooseCameraPhotosBottomSheet: Photo capture failed (mediaStoreUri is null)")
                }
            }
        }

    private fun startCropActivity(uri: Uri) {
        mDestinationUri?.let {
            try {
                // The pair is the source image and the cache destination that CropImageContract
                // writes to.
                cropLauncher.launch(uri to it)
            } catch (e: Exception) {
                Timber.d("startCropActivity: Crop Exception: $e")
            }
        } ?: run {
            Timber.e("startCropActivity: Destination URI is null. Unable to start crop activity.")
        }
    }

    private fun takePhoto() {
        permissionHelper.requestPermission(ChatFeature.PHOTO, object : PermissionHelper.PermissionCallback2 {
            override fun onGranted() {
                // The permission answer can arrive after the sheet is detached, and the MediaStore
                // URI needs a live context.
                if (!isAdded) return
                context?.let { ctx ->
                    mediaStoreUri = fileUtils.createMediaStoreUri(ctx)
                    takePhotoLauncher.launch(mediaStoreUri)
                }
            }
            override fun onDenied(deniedPermissions: List<String>) {
            }
        })
    }



    /**
     * A null result, or one with neither an output nor an error, does nothing.
     */
    private val cropLauncher = registerForActivityResult(CropImageContract()) { result ->
        result?.let {
            when {
                result.outputUri != null -> {
                    val croppedImageUri = result.outputUri
                    Timber.d("chooseCameraPhotosBottomSheet: Crop success with URI: $croppedImageUri")

                    // 获取上一级的 NavBackStackEntry 并设置结果数据
                    val previousBackStackEntry = findNavController().previousBackStackEntry
                    Timber.d("chooseCameraPhotosBottomSheet: previousBackStackEntry = $previousBackStackEntry")
                    // The caller reads "cropUri" from its own SavedStateHandle as a string. If
                    // there is no previous entry, nothing is delivered, but the sheet still
                    // closes.
                    previousBackStackEntry?.savedStateHandle?.set("cropUri", croppedImageUri.toString())

                    dismiss()
                }

                result.error != null -> {
                    // Crop errors are only printed, and the sheet stays open.
                    result.error?.printStackTrace()
                }
            }
        }
    }

}
