/*
 * Runs a feedback screen that collects required text, optional contact details and an optional
 * cropped image, then hands them to the view model for submission. An image goes through two
 * activity-result launchers: the picked content Uri is passed to the crop contract along with a
 * fixed cache-file destination, and the crop output path is kept for the submit call. Text
 * watchers keep a character counter and the send button's enabled state and colours in step with
 * the input. Collected view-model state disables the button while loading, reports and consumes
 * errors, and shows a toast on success. The soft-input mode changed in onViewCreated is set back
 * in onDestroyView.
 */
package com.meldatra.ui.my.common.feedback

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.meldatra.core.utils.PictureUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentSettingFeedbackBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.utils.CropImageContract
import com.meldatra.ui.utils.extension.handleError
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.core.content.ContextCompat
import java.io.File

class SettingFeedbackFragment : BaseFragment<FragmentSettingFeedbackBinding>() {
    internal val viewModel by viewModel<FeedbackViewModel>()

    /**
     * Stays null until a crop succeeds and is passed unchanged to submitFeedback, so a submission
     * without an image sends null.
     */
    private var croppedImagePath: String? = null
    private var mediaStoreUri: Uri? = null
    /**
     * Assigned in onViewCreated before the click listeners exist, so every crop launch sees it
     * initialised.
     */
    private lateinit var destinationUri: Uri

    /**
     * A null result, as when the picker is cancelled, does nothing; otherwise the chosen Uri goes
     * straight to cropping.
     */
    private val pickImageLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { it?.let { startCropActivity(it) } }

    /**
     * Only a result with an outputUri updates the stored path and preview, so a cancelled crop
     * keeps any earlier image.
     */
    private val cropLauncher: ActivityResultLauncher<Pair<Uri, Uri>> = registerForActivityResult(
        CropImageContract()
    ) { result ->
        result?.outputUri?.let {
            croppedImagePath = it.path
            showBitmap(PictureUtils.loadBitmap(it, requireContext()))
        }
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentSettingFeedbackBinding {
        return FragmentSettingFeedbackBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stops the window from resizing when the keyboard opens.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // Every crop writes to this same cache file, so a new crop replaces the previous one at
        // the same path.
        destinationUri = Uri.fromFile(File(requireContext().cacheDir, "cropImage.jpeg"))

        setupUI()
        observeFeedbackText()
        observeUiEvent(viewModel.uiEvent)
        observeSubmitState()
    }

    private fun observeSubmitState() {
        val uiState = viewModel.uiState
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiState.collect { state ->
                    when {
                        state.loadingState == LoadingState.Loading -> {
                            bindings?.btSend?.isEnabled = false
                        }
                        state.error != null -> {
                            val error = state.error
                            // When the shared handler returns false, the error is turned into text
                            // through errCodeMapper and shown as an error toast.
                            if (!handleError(error)) {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    errCodeMapper.resolveError(requireContext(), error),
                                    SnackType.ERROR
                                )
                            }
                            // Once the error has been shown it is handed back to the view model,
                            // and the button is recomputed from the current text rather than
                            // simply enabled.
                            viewModel.consumeError(error)
                            // 请求失败后恢复按钮状态
                            updateSendButtonState()
                        }
                        // The button is not re-enabled here, so after a successful submit it stays
                        // disabled from the loading branch until either text field changes.
                        state.hasData -> {
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.submit_success),
                                SnackType.SUCCESS
                            )
                        }
                    }
                }
            }
        }
    }

    private fun observeFeedbackText() {
        bindings?.etFeedback?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as 0, so 37 characters shows "37/500"; the counter is not
                // capped, and the 500 limit is enforced only when sending.
                val feedbackLength = s?.length ?: 0
                bindings?.tvFeedbackCount?.text = "$feedbackLength/500"
                
                // 更新发送按钮状态
                updateSendButtonState()
            }
        })

        // 添加联系方式输入框监听
        bindings?.etContactType?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateSendButtonState()
            }
        })
    }

    /**
     * Enables the button as soon as the feedback has any non-whitespace character, even fewer than
     * the 10 needed at click time. Background and text colours switch together between the
     * primary/inverse pair and the disable pair.
     */
    internal fun updateSendButtonState() {
        bindings?.let { binding ->
            val hasFeedback = binding.etFeedback.text?.isNotBlank() == true
            
            // 只根据反馈内容决定是否可以发送，联系方式是可选的
            val canSubmit = hasFeedback

            binding.btSend.isEnabled = canSubmit
            
            // 更新按钮颜色
            binding.btSend.backgroundTintList = ColorStateList.valueOf(
                if (canSubmit) {
                    ContextCompat.getColor(requireContext(), ColorIds.button_primary)
                } else {
                    ContextCompat.getColor(requireContext(), ColorIds.button_disable)
                }
            )
            
            binding.btSend.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (canSubmit) ColorIds.foreground_inverse else ColorIds.foreground_disable
                )
            )
        }
    }

    private fun showBitmap(bitmap: Bitmap?) {
        // If the bitmap failed to load, the preview and the add placeholder stay as they were.
        bitmap ?: return
        bindings?.apply {
            ivChooseImage.setImageBitmap(bitmap)
            ivChooseImage.visibility = View.VISIBLE
            tvAdd.visibility = View.GONE
        }
    }

    private fun startCropActivity(sourceUri: Uri) {
        cropLauncher.launch(sourceUri to destinationUri)
    }

    private fun showImagePickerDialog() {
        // The MIME filter lets the picker return any image type.
        pickImageLauncher.launch("image/*")
    }

    private fun setupUI() {
        bindings?.apply {
            titleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }
            layoutAddImage.setOnClickListener {
                showImagePickerDialog()
            }
            btSend.setOnClickListener {
                bindings?.let { binding ->
                    val content = binding.etFeedback.text?.toString()?.trim().orEmpty()
                    if (content.isBlank()) {
                        SnackbarToaster.showToast(
                            requireContext(),
                            getString(StringResources.please_fill_in_the_feedback),
                            SnackType.ERROR
                        )
                        return@setOnClickListener
                    }
                    // The checks run in order (blank, under 10, over 500), and the first one that
                    // fails shows its toast and stops the submit.
                    if (content.length < 10) {
                        SnackbarToaster.showToast(
                            requireContext(),
                            getString(StringResources.feedback_content_min_length),
                            SnackType.ERROR
                        )
                        return@setOnClickListener
                    }
                    if (content.length > 500) {
                        SnackbarToaster.showToast(
                            requireContext(),
                            getString(StringResources.feedback_content_max_length),
                            SnackType.ERROR
                        )
                        return@setOnClickListener
                    }

                    // 获取联系方式（可选）
                    val contactInfo = binding.etContactType.text?.toString()?.trim()?.takeIf { it.isNotBlank() }

                    viewModel.submitFeedback(
                        content,
                        contactInfo,
                        croppedImagePath
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Sets ADJUST_RESIZE whatever the mode was before this screen changed it.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
