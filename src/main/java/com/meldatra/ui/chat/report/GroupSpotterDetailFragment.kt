/*
 * Lets the user write a report description, attach cropped images and send a report built from the
 * navigation arguments. A picked image goes through pickImageLauncher, then startCropActivity,
 * then cropLauncher, and is handed to viewModel.uploadImage. The view model's uploadedImageUrls
 * flow then refills the image adapter. Each text edit updates the counter and the send button.
 * submitReport passes the text and arguments to the view model, and a success on onReport shows a
 * toast and pops two back-stack entries. Every flow is collected only while the view is at least
 * STARTED.
 */
package com.meldatra.ui.chat.report

import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentGroupSpotterDetailBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.UiError
import com.meldatra.ui.utils.CropImageContract
import com.meldatra.ui.utils.extension.handleError

import androidx.activity.result.contract.ActivityResultContracts

import org.koin.androidx.viewmodel.ext.android.viewModel

import androidx.core.content.ContextCompat

import timber.log.Timber

import java.io.File

import kotlinx.coroutines.launch

class GroupSpotterDetailFragment : BaseFragment<FragmentGroupSpotterDetailBinding>() {

    private val viewModel : GroupSpotterViewModel by viewModel()
    private val args: GroupSpotterDetailFragmentArgs by navArgs()
    /**
     * Both launchers are registered as property initializers, so they exist before the fragment
     * starts. A null uri from a cancelled pick is ignored.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { startCropActivity(it) }
    }

    /**
     * Only a non-null outputUri leads to an upload, so a cancelled crop does nothing.
     */
    private val cropLauncher = registerForActivityResult(CropImageContract()) { result ->
        result?.outputUri?.let { croppedUri ->
            Timber.d("Image cropped, uploading: $croppedUri")
            viewModel.uploadImage(croppedUri)
        }
    }
    /**
     * Assigned in setupImageRecyclerView. The collector in observeUploadedImages reads it, so it
     * must be set before that collector runs.
     */
    lateinit var reportImageAdapter: ReportImageAdapter
    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentGroupSpotterDetailBinding {
        return FragmentGroupSpotterDetailBinding.inflate(inflater, container, attachToRoot)
    }

    // QUAN TRỌNG: Reset window về adjustResize khi rời fragment này
    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the mode set in onViewCreated. If the fragment is no longer attached to an
        // activity, nothing is reset.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    // ⭐ OVERRIDE TO DISABLE ADJUST_RESIZE
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stays in force only from here until onDestroyView.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )

        bindings?.titleBar?.setOnBackClickListener {
            findNavController().navigateUp()
        }

        // setupImageRecyclerView runs before observeUploadedImages, so reportImageAdapter is
        // already assigned when the first image list arrives.
        setupUI()
        setupImageRecyclerView()
        observeFeedbackText()
        observeReportResult()
        observeUploadResult()
        observeToastEvents()
        observeUploadedImages()
    }

    /**
     * Observe changes in feedback text and update UI accordingly
     */
    private  fun observeFeedbackText(){
        bindings?.etFeedback?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Do nothing
            }
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Do nothing
            }
            // The counter counts characters after all whitespace is removed, so "ab cd" shows
            // 4/200.
            override fun afterTextChanged(s: Editable?) {
                bindings?.let { binding ->
                    val text = s?.toString()?.replace("\\s+".toRegex(), "") ?: ""
                    val count = text.length
                    binding.tvFeedbackCount.text = "$count/200"
                    // The button state is read again from the field on every edit and uses the
                    // same five-character rule that submitReport checks.
                    updateSendButtonState()
                }
            }
        })
    }

    /**
     * Observe changes in report result and update UI accordingly
     */
    private fun observeReportResult(){
        val state = viewModel.onReport
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                state.collect {
                    Timber.d("Report result: $it")
                    when(it) {
                        is DataResult.Idle -> {}
                        is DataResult.Loading -> {}
                        is DataResult.SuccessResult<*> -> {
                            SnackbarToaster.showToast(requireContext(), getString(StringResources.report_submitted_success), SnackType.SUCCESS)
                            // The first pop removes this screen and the second removes the
                            // destination beneath it, so the user returns two steps back.
                            findNavController().popBackStack()
                            findNavController().popBackStack()
                        }
                        is DataResult.ErrorResult -> {
                            // The error code, message and source are turned into the displayed
                            // text.
                            SnackbarToaster.showToast(requireContext(), errCodeMapper.resolve(requireContext(), it.errCode, it.message, it.source), SnackType.ERROR)
                        }
                    }
                }
            }
        }
    }

    private fun observeToastEvents() {
        val toastFlow = viewModel.toastEvent
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                toastFlow.collect { message ->
                    SnackbarToaster.showToast(requireContext(), getString(message), SnackType.WARNING)
                }
            }
        }
    }

    /**
     * Observe changes in image upload result and update UI accordingly
     */
    private fun observeUploadResult(){
        val state = viewModel.onUploadImage
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                state.collect { result ->
                    when(result) {
                        is DataResult.Idle -> {}
                        is DataResult.Loading -> {}
                        is DataResult.SuccessResult<*> -> {
                            Timber.d("Image uploaded: ${result.data}")
                        }
                        is DataResult.ErrorResult -> {
                            val error = UiError(
                                errCode = result.errCode,
                                errMsg = result.message,
                                source = result.source
                            )
                            // handleError gets the first chance at the error, and the toast
                            // appears only when it reports the error as unhandled.
                            val handled = this@GroupSpotterDetailFragment.handleError(error)
                            if (!handled) {
                                val errorMsg = errCodeMapper.resolve(requireContext(), result.errCode, result.message, result.source)
                                SnackbarToaster.showToast(requireContext(), errorMsg, SnackType.ERROR)
                            }
                            // Runs after every upload error, whether handleError took it or not.
                            viewModel.consumeUploadError(result)
                        }
                    }
                }
            }
        }
    }

    private fun observeUploadedImages() {
        val state = viewModel.uploadedImageUrls
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                state.collect { uploadImages ->
                    val isMultiSelect = uploadImages.size < 4
                    reportImageAdapter.updateItems(uploadImages, isMultiSelect)
                }
            }
        }
    }

    private fun setupImageRecyclerView() {
        // Add opens the picker for any image MIME type, and the chosen image then goes through
        // cropping. Remove passes the item position to the view model, and the list is redrawn
        // when uploadedImageUrls emits again.
        reportImageAdapter = ReportImageAdapter(
            onAddClick = {
                pickImageLauncher.launch("image/*")
            },
            onRemoveClick = { position ->
                viewModel.removeImage(position)
            }
        )
        bindings?.rvImages?.let { rvImages ->
            rvImages.adapter = reportImageAdapter
            // Horizontal and not reversed, so images run left to right.
            rvImages.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        }
    }

    private fun setupUI() {
        bindings?.let { binding ->
            binding.tvContact.text = args.reasonText

            // Tapping send calls submitReport, which does nothing unless the text passes its
            // length check.
            binding.btSend.setOnClickListener {
                submitReport()
            }
        }
    }

    private fun startCropActivity(sourceUri: Uri) {
        // The millisecond timestamp makes each crop destination a new file in the cache directory,
        // so a later crop does not reuse an earlier file name.
        val destinationUri = Uri.fromFile(File(requireContext().cacheDir, "cropImage_${System.currentTimeMillis()}.jpeg"))
        Timber.d("Starting crop: source=$sourceUri, destination=$destinationUri")
        cropLauncher.launch(Pair(sourceUri, destinationUri))
    }

    private fun submitReport() {
        bindings?.let { binding ->
            val feedbackText = binding.etFeedback.text?.toString()?.trim() ?: ""
            // Returns silently unless the text has at least five non-whitespace characters. The
            // trimmed text, with its inner spaces kept, is what gets sent. For example, "  a b c d
            // e " becomes "a b c d e", whose stripped length is 5, so it is submitted.
            if (feedbackText.isEmpty() || feedbackText.replace("\\s+".toRegex(), "").length < 5) return

            val reportType = args.reportType
            // Empty string arguments become null, so only ids that were actually supplied reach
            // the view model.
            val reportedUserId = args.reportedUserId.takeIf { it.isNotEmpty() }
            val groupId = args.groupId.takeIf { it.isNotEmpty() }
            val conversationId = args.conversationId.takeIf { it.isNotEmpty() }
            val clientMessageId = args.clientMsgId.takeIf { it.isNotEmpty() }

            // The result comes back through onReport, which observeReportResult collects.
            viewModel.submitReport(
                reportType = reportType,
                reportedUserId = reportedUserId,
                groupId = groupId,
                conversationId = conversationId,
                clientMessageId = clientMessageId,
                reasonCode = args.reasonId,
                description = feedbackText,
            )
        }
    }

    private fun updateSendButtonState() {
        bindings?.let { binding ->
            val text = binding.etFeedback.text?.toString()?.replace("\\s+".toRegex(), "") ?: ""
            val count = text.length
            // For example, "a b c d" strips to "abcd", which has length 4, so the button stays
            // disabled.
            val len = count >= 5
            val isEnabled = text.isNotEmpty() && len
            binding.btSend.isEnabled = isEnabled
            // The enabled state picks the background tint: background_primary when enabled and
            // color_E2E4EB when disabled.
            binding.btSend.backgroundTintList = ColorStateList.valueOf(
                if (isEnabled) ContextCompat.getColor(requireContext(), ColorIds.background_primary) else ContextCompat.getColor(requireContext(), ColorIds.color_E2E4EB)
            )
            // The text color switches the same way, between background_base and color_828DA9.
            binding.btSend.setTextColor(
                ContextCompat.getColor(requireContext(),if (isEnabled) ColorIds.background_base else ColorIds.color_828DA9)
            )
        }
    }
}
