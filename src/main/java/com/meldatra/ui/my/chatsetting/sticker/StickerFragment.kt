/*
 * Shows the user's custom stickers in a four-column grid and lets the user add new ones from the
 * system image picker, select and delete them, and drag them into a new order. onViewCreated wires
 * the title bar and delete button, builds the adapter and drag helper, starts three
 * lifecycle-bound collectors, and then asks the view model to load. A picked image has its real
 * type read from its header before being handed to viewModel.addFromUri, and upload outcomes come
 * back as toasts from stickerEvent. isSelectionMode and selectedStickers are the shared edit
 * state, and updateUIForSelectionMode mirrors them into the title bar, the delete button and the
 * adapter.
 */
package com.meldatra.ui.my.chatsetting.sticker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.config.CustomEmojiRules
import com.meldatra.core.utils.FileUtilsKt
import com.meldatra.core.utils.ImageMimeDetector
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentStickerBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiError
import com.meldatra.ui.base.UiEvent
import com.meldatra.ui.utils.extension.handleError
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/** 我的表情页；管理用户自建表情，支持选择、删除与排序。 */
class StickerFragment : BaseFragment<FragmentStickerBinding>() {

    private val viewModel: StickerViewModel by viewModel()
    /**
     * Ids of the stickers checked in selection mode. Being a set, a toggled id is either present
     * or absent, never duplicated. It is cleared whenever the mode is entered or left.
     */
    private val selectedStickers = mutableSetOf<String>()
    private lateinit var stickerAdapter: StickerAdapter
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Gates two things: whether a sticker tap toggles selection, and whether a long press starts a
     * drag.
     */
    private var isSelectionMode = false

    /**
     * Registered as a property initializer so it exists before the fragment starts, as the
     * Activity Result API needs. A cancelled pick or a result without a data Uri is ignored
     * without any message.
     */
    private val imagePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.data?.let { handlePickedImage(it) }
            }
        }

    /**
     * Drag is allowed in all four directions because items sit in a grid, and swipe flags are 0,
     * so onSwiped is never reached.
     */
    private fun buildItemTouchHelper() = ItemTouchHelper(
        object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                val position = viewHolder.bindingAdapterPosition
                // The cell at adapter position 0 gets no movement flags, so it can never be picked
                // up for a drag.
                return if (position == 0) {
                    0
                } else {
                    super.getMovementFlags(recyclerView, viewHolder)
                }
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // The Boolean from moveItem tells the helper whether the move happened, which
                // decides whether the drag continues from the new position.
                return stickerAdapter.moveItem(
                    viewHolder.bindingAdapterPosition,
                    target.bindingAdapterPosition
                )
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Not used
            }

            override fun isLongPressDragEnabled(): Boolean {
                return isSelectionMode // Only allow dragging in selection mode
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // clearView runs when a drag or press interaction ends, so the view model receives
                // whatever id list getSelectedStickerIds returns at that moment. This happens even
                // when the item did not change place.
                viewModel.reorder(stickerAdapter.getSelectedStickerIds())
            }
        }
    )

    private fun enterSelectionMode() {
        isSelectionMode = true
        selectedStickers.clear()
        updateUIForSelectionMode()
    }

    private fun exitSelectionMode() {
        isSelectionMode = false
        selectedStickers.clear()
        updateUIForSelectionMode()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentStickerBinding {
        return FragmentStickerBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initRecyclerView must run before observeViewModel, because the collectors call
        // submitEmojis on the lateinit stickerAdapter. load comes last so its first emission finds
        // the adapter ready.
        initUI()
        initRecyclerView()
        observeViewModel()

        viewModel.load()
    }

    /**
     * Opens the Uri and maps a null stream or an exception to the "unreadable" message. It then
     * reads the header (use closes the stream) and forwards the image only if the detected type is
     * in SUPPORTED_MIME_TYPES. A null detection or an unsupported type ends in the format error.
     */
    private fun handlePickedImage(uri: Uri) {
        val context = requireContext()
        val stream = try {
            context.contentResolver.openInputStream(uri)
        } catch (e: Exception) {
            Timber.w(e, "open picked custom emoji failed")
            null
        }

        if (stream == null) {
            showPickedImageError(StringResources.error_custom_emoji_source_unreadable)
            return
        }

        // Detect the real MIME type from the file header
        val mimeType = try {
            stream.use { ImageMimeDetector.detectFromStream(it) }
        } catch (e: Exception) {
            Timber.w(e, "read picked custom emoji header failed")
            showPickedImageError(StringResources.error_custom_emoji_source_unreadable)
            return
        }

        if (mimeType != null && CustomEmojiRules.SUPPORTED_MIME_TYPES.contains(mimeType)) {
            viewModel.addFromUri(
                uri = uri,
                size = FileUtilsKt.fileSizeOf(context, uri).coerceAtLeast(0L),
                contentType = mimeType,
            )
            return
        }

        showPickedImageError(StringResources.error_custom_emoji_format)
    }

    private fun initRecyclerView() {
        // Outside selection mode a sticker tap does nothing. The add callback goes through
        // onAddClick in either mode, so the count limit is always checked.
        stickerAdapter = StickerAdapter(
            onStickerClick = { sticker ->
                if (isSelectionMode) {
                    toggleStickerSelection(sticker.id)
                }
            },
            onAddStickerClick = {
                onAddClick()
            }
        )
        bindings?.rvStickers?.run {
            layoutManager = GridLayoutManager(requireContext(), 4)
            adapter = stickerAdapter
            itemTouchHelper = buildItemTouchHelper().also { it.attachToRecyclerView(this) }
        }
        
        // Pushes the initial empty selection and the off state into the adapter, so its first bind
        // matches the fragment.
        stickerAdapter.setSelection(selectedStickers, isSelectionMode)
    }

    private fun initUI() {
        // Setup Title bar
        bindings?.viewTitleBar?.setOnBackClickListener {
            findNavController().popBackStack()
        }
        
        bindings?.viewTitleBar?.setRightTextColor(ColorIds.button_primary)
        bindings?.viewTitleBar?.setOnRightClickListener {
            // With zero stickers, edit mode cannot be entered and a warning toast is shown
            // instead. Tapping again while in the mode leaves it.
            if (viewModel.currentCount() > 0) {
                if (!isSelectionMode) {
                    enterSelectionMode()
                } else {
                    exitSelectionMode()
                }
            } else {
                SnackbarToaster.showToast(
                    requireContext(),
                    getString(StringResources.custom_emoji_empty_title),
                    SnackType.WARNING
                )
            }
        }

        // Setup Delete button
        bindings?.btnDelete?.isEnabled = false
        bindings?.btnDelete?.setOnButtonClickListener {
            if (selectedStickers.isNotEmpty()) {
                // toList takes a snapshot before exitSelectionMode clears the same set. Without
                // it, the view model could receive a list that empties under it.
                viewModel.deleteSelected(selectedStickers.toList())
                exitSelectionMode()
            }
        }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The progress bar shows only for a load with no data yet, so reloading over an
                // existing list keeps the grid visible.
                viewModel.uiState.collect { state ->
                    bindings?.pbSticker?.isVisible =
                        state.loadingState == LoadingState.Loading && state.data.isNullOrEmpty()

                    state.data?.let { stickers ->
                        stickerAdapter.submitEmojis(stickers)
                        // The empty view needs both an empty list and a finished load. This keeps
                        // it hidden during the first fetch.
                        bindings?.llEmpty?.isVisible =
                            stickers.isEmpty() && state.loadingState != LoadingState.Loading
                    }

                    // Every state emission that still carries an error produces another error
                    // toast.
                    state.error?.let { err ->
                        SnackbarToaster.showToast(
                            requireContext(),
                            errCodeMapper.resolveError(requireContext(), err),
                            SnackType.ERROR
                        )
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each UploadState maps to exactly one message and toast type. TooLarge fills the
                // size-limit string with event.limitMb, for example a limitMb of 2 yields the
                // limit text for 2 MB.
                viewModel.stickerEvent.collect { event ->
                    val (message, type) = when (event) {
                        is UploadState.Completed -> getString(StringResources.add_success) to SnackType.SUCCESS
                        is UploadState.Failed -> getString(StringResources.operation_failed) to SnackType.ERROR
                        is UploadState.TooLarge -> getString(StringResources.error_custom_emoji_size_limit, event.limitMb) to SnackType.ERROR
                        is UploadState.Cancelled -> getString(StringResources.error_custom_emoji_source_unreadable) to SnackType.ERROR
                        is UploadState.Uploading -> getString(StringResources.delete_success) to SnackType.SUCCESS
                        is UploadState.Idle -> getString(StringResources.error_custom_emoji_format) to SnackType.ERROR
                    }

                    SnackbarToaster.showToast(requireContext(), message, type)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiEvent.collect { event ->
                    when (event) {
                        is UiEvent.ToastEvent -> {
                            // A toast appears only when errCode is not -1 and handleError did not
                            // already take the error. handleError is consulted only when
                            // allowPartnershipQuota is true. For example, errCode 5 with
                            // allowPartnershipQuota false always toasts, and an UNKNOWN source is
                            // reported as CHAT_PORTAL.
                            if (event.errCode != -1 &&
                                !(event.allowPartnershipQuota &&
                                    this@StickerFragment.handleError(
                                        UiError(
                                            errCode = event.errCode,
                                            errMsg = event.message,
                                            source = event.source,
                                        ),
                                    ))
                            ) {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    errCodeMapper.resolve(
                                        requireContext(),
                                        event.errCode,
                                        event.message,
                                        event.source.takeIf { it != ErrSource.UNKNOWN } ?: ErrSource.CHAT_PORTAL
                                    ),
                                    SnackType.ERROR
                                )
                            }
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    private fun onAddClick() {
        val currentCount = viewModel.currentCount()
        when {
            // The limit is checked before the picker opens, and the warning shows the current
            // limit.value. The picker opens only below the limit.
            viewModel.isAtLimit(currentCount) -> {
                SnackbarToaster.showToast(
                    requireContext(),
                    getString(StringResources.error_custom_emoji_limit_count, viewModel.limit.value),
                    SnackType.WARNING
                )
            }
            else -> {
                openImagePicker()
            }
        }
    }

    private fun openImagePicker() {
        // The Intent limits the picker to SUPPORTED_MIME_TYPES, yet the header check in
        // handlePickedImage runs on every result anyway.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
            type = "image/*"
            putExtra(
                Intent.EXTRA_MIME_TYPES,
                CustomEmojiRules.SUPPORTED_MIME_TYPES.toTypedArray(),
            )
        }
        imagePickerLauncher.launch(intent)
    }

    private fun showPickedImageError(messageRes: Int) {
        SnackbarToaster.showToast(
            requireContext(),
            getString(messageRes),
            SnackType.ERROR
        )
    }

    /**
     * Each toggle refreshes the whole selection UI, so the delete count and enabled state follow
     * every tap.
     */
    private fun toggleStickerSelection(stickerId: String) {
        if (selectedStickers.contains(stickerId)) {
            selectedStickers.remove(stickerId)
        } else {
            selectedStickers.add(stickerId)
        }
        updateUIForSelectionMode()
    }

    private fun updateUIForSelectionMode() {
        // Update right button text in TitleBar
        bindings?.viewTitleBar?.setRightText(
            resources.getString(
                if (isSelectionMode) {
                    StringResources.cancel
                } else {
                    StringResources.edit
                }
            )
        )
        
        // Show/hide delete button
        bindings?.btnDelete?.isVisible = isSelectionMode

        // Update delete button state and text
        val selectedCount = selectedStickers.size
        // The button is disabled at zero selections, which makes the delete handler's isNotEmpty
        // check a second guard.
        bindings?.btnDelete?.isEnabled = selectedCount > 0

        // With 3 stickers selected the label reads Delete(3). At 0 it is just the plain delete
        // text.
        val deleteText = if (selectedCount > 0) {
            "${getString(StringResources.delete)}($selectedCount)"
        } else {
            getString(StringResources.delete)
        }
        bindings?.btnDelete?.setText(deleteText)

        // Update adapter's selection state
        stickerAdapter.setSelection(selectedStickers, isSelectionMode)
    }

    override fun onResume() {
        super.onResume()
        // Returning to the page, including back from the image picker, always drops selection mode
        // and its selection.
        if (isSelectionMode) {
            exitSelectionMode()
        }
    }
}
