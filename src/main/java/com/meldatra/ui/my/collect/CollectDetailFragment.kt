package com.meldatra.ui.my.collect

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import app.chat.util.hasVchatMigrationSource
import com.meldatra.core.entity.kotlin.Collect
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.core.utils.TimeFormatter
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.FragmentCollectDetailBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.share.UnifiedShareNavigationHelper
import com.meldatra.ui.utils.ChatFeature
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.PermissionHelper
import com.meldatra.ui.utils.SaveDownloadHelper
import com.meldatra.ui.utils.SaveDownloadHelper.Request as DownloadRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import timber.log.Timber

/**
 * Full-screen collect detail with horizontal swipe navigation.
 *
 * Displays a [ViewPager2] with one page per collect item of the same type.
 * The currently visible page's collect is used for all action buttons
 * (Delete, Save, Forward, Send). The progress indicator is shown when the
 * currently visible page's collect is being saved.
 *
 * Supports two modes:
 * - Normal: pager with all action buttons (delete, save, forward, send)
 * - Broadcast pick: pager with only send button; returns result to BroadcastMessageFragment
 *
 * Delete state is observed from ViewModel for errors and navigates back on success.
 * Permission is requested on-demand only when the user triggers a file save.
 */
class CollectDetailFragment : BaseFragment<FragmentCollectDetailBinding>() {

	private val viewModel: CollectDetailViewModel by viewModel()
	private val args: CollectDetailFragmentArgs by navArgs()
	/**
	 * Resolved on first access, which is a save click after the fragment is attached, so
	 * requireActivity is safe there.
	 */
	private val permissionHelper: PermissionHelper by inject {
		parametersOf(requireActivity(), this@CollectDetailFragment)
	}

	private lateinit var pagerAdapter: CollectDetailPagerAdapter
	private var collects: List<Collect> = emptyList()

	/** Set of collectIds currently being saved (supports concurrent saves). */
	private val downloadingCollectIds = MutableStateFlow<Set<String>>(emptySet())


	override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): FragmentCollectDetailBinding {
		return FragmentCollectDetailBinding.inflate(inflater, container, attachToParent)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Args are copied into fields before any observer starts, so updateUiForCollect and the
		// send button already see the right mode on the first page bind.
		groupId = args.extraGroupId
		chatSessionId = args.extraChatSessionId
		roomName = args.extraRoomName
		broadcastPickMode = args.broadcastPickMode

		observeCollects()
		observeDownloadingIds()
		// The collectors are started before the load is requested.
		viewModel.loadCollects(args.collectType)
		observeDeleteState()

	}

	private fun observeCollects() {
		viewLifecycleOwner.lifecycleScope.launch {
			viewModel.collectsState.collect { state ->
				when (state) {
					is DataResult.SuccessResult -> {
						collects = state.data as List<Collect>
						if (collects.isEmpty()) {
							Timber.w("CollectDetailFragment: collects is empty after refetch")
							// An empty result leaves the screen, and returning here also keeps
							// initViewPager from indexing collects[0] on an empty list.
							findNavController().navigateUp()
							return@collect
						}
						// A null adapter means this is the first successful load. Later emissions
						// replace collects but keep the existing pager and its current index, so
						// only the progress indicator is refreshed.
						val pagerRef = bindings?.viewPager?.adapter
						if (pagerRef == null) {
							initViewPager()
							initButtons()
						}
						// else: pager already exists, keep current index
						updateProgressForCurrentPage()
					}
					is DataResult.ErrorResult -> {
						Timber.w("CollectDetailFragment: refetch failed: ${state.message}")
						findNavController().navigateUp()
					}
					else -> Unit
				}
			}
		}
	}

	private fun observeDeleteState() {
		viewLifecycleOwner.lifecycleScope.launch {
			viewModel.deleteState.collect { state ->
				when (state) {
					is DataResult.SuccessResult -> {
						SnackbarToaster.showToast(requireContext(), getString(R.string.delete_success), SnackType.SUCCESS)
						// A successful delete leaves the detail screen entirely rather than moving
						// to a neighbouring page.
						findNavController().popBackStack()
					}
					is DataResult.ErrorResult -> {
						val msg = errCodeMapper.resolve(requireContext(), state.errCode, state.message, state.source)
						SnackbarToaster.showToast(requireContext(), msg, SnackType.ERROR)
					}
					else -> Unit
				}
			}
		}
	}

	private var groupId: Long = 0L
	private var chatSessionId: Long = 0L
	private var roomName: String = ""
	private var broadcastPickMode: Boolean = false

	private fun observeDownloadingIds() {
		viewLifecycleOwner.lifecycleScope.launch {
			downloadingCollectIds.collectLatest {
				// Re-evaluate progress when downloading set changes
				updateProgressForCurrentPage()
			}
		}
	}

	/**
	 * Show/hide progress indicator based on whether the currently visible page's
	 * collect is being downloaded (supports concurrent saves from rapid swiping).
	 */
	private fun updateProgressForCurrentPage() {
		val current = currentCollect()
		val progressSaving = bindings?.progressSaving
		if (current == null) {
			progressSaving?.visibility = View.GONE
			return
		}
		// The indicator reflects only the visible page. Swiping away from an item that is still
		// saving hides the indicator, and swiping back shows it again.
		progressSaving?.visibility = if (current.id in downloadingCollectIds.value) View.VISIBLE else View.GONE
	}

	// region Private Setup

	private fun initViewPager() {
		pagerAdapter = CollectDetailPagerAdapter(this, collects)
		bindings?.viewPager?.adapter = pagerAdapter

		// Keep adjacent pages loaded
		bindings?.viewPager?.offscreenPageLimit = 1

		// Set initial position to the clicked collect
		val targetIndex = collects.indexOfFirst { it.id == args.clickedCollectId }
			.takeIf { it >= 0 }
			?: 0
		bindings?.viewPager?.setCurrentItem(targetIndex, false)
		// collects is known to be non-empty here because observeCollects returns early on an empty
		// list. If the clicked id is missing, targetIndex falls back to 0, so this index is always
		// valid.
		updateUiForCollect(collects[targetIndex])
		updateProgressForCurrentPage()

		bindings?.viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
			override fun onPageSelected(position: Int) {
				// Guards against a stale position if collects is replaced while the pager still
				// holds the old page count.
				if (position in collects.indices) {
					updateUiForCollect(collects[position])
					updateProgressForCurrentPage()
				}
			}
		})
	}

	private fun initButtons() {
		bindings?.ivBack?.setOnClickListener {
			findNavController().popBackStack()
		}

		bindings?.btnDelete?.setOnClickListener {
			val current = currentCollect() ?: return@setOnClickListener
			deleteCollect(current)
		}

		bindings?.btnSave?.setOnClickListener {
			val current = currentCollect() ?: return@setOnClickListener
			handleSaveClick(current)
		}

		bindings?.btnForward?.setOnClickListener {
			val current = currentCollect() ?: return@setOnClickListener
			handleForwardClick(current)
		}

		bindings?.btnSend?.setOnClickListener {
			val current = currentCollect() ?: return@setOnClickListener
			// Send has three outcomes. It returns the collect to the caller in broadcast pick
			// mode, sends to a chat when a positive session or group id is set, and otherwise does
			// nothing; in that last case updateUiForCollect also hides the button.
			if (broadcastPickMode) {
				// Broadcast pick: confirm then return the collect object to caller
				DialogUtils.showConfirmDialog(requireContext(),
					getString(R.string.broadcast_collect_send_confirm),
					onClickStr = { returnPickResult(current) }
				)
			} else if (chatSessionId > 0 || groupId > 0) {
				DialogUtils.showConfirmDialog(requireContext(),
					getString(R.string.confirm_send_to, roomName),
					onClickStr = {
						viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
							// This runs on IO, and handleSendClick switches back to Main itself
							// before touching any UI.
							handleSendClick(current)
						}
					}
				)
			}
		}
	}

	// endregion

	// region Buttons

	private fun handleForwardClick(item: Collect) {
		try {
			val ids = listOf(item.id)
			UnifiedShareNavigationHelper.navigateForCollects(findNavController(), ids)
		} catch (e: Exception) {
			Timber.d("Forward failed: ${e.message}")
		}
	}

	private fun handleSaveClick(item: Collect) {
		val context = safeContext ?: return
		// The same expiry flag from hasVchatMigrationSource(item.ex) goes into every request type.
		val isExpired = hasVchatMigrationSource(item.ex)

		// Extract download URL based on collect type
		val request = when (item.type) {
			"pic" -> DownloadRequest(item.filePath, "", "image", isExpired)
			"video" -> DownloadRequest(item.filePath, "", "video", isExpired)
			"file" -> {
				// File content is expected to hold at least two "|"-separated segments, and only
				// the first is passed on. For example, "a|b" gives items[0] = "a", while "a" alone
				// stops here with download_failed.
				val items = item.content.split("|")
				if (items.size < 2) {
					safeContext?.let { SnackbarToaster.showToast(it, it.getString(R.string.download_failed), SnackType.ERROR) }
					return
				}
				// For files, the source path is smallPicturePath rather than filePath.
				DownloadRequest(item.smallPicturePath, items[0], "file", isExpired)
			}
			else -> {
				safeContext?.let { SnackbarToaster.showToast(it, it.getString(R.string.download_failed), SnackType.ERROR) }
				return
			}
		}

		// Mark as downloading immediately (supports concurrent saves from rapid swiping)
		downloadingCollectIds.update { it + item.id }
		// The item is marked before the permission prompt, so the indicator covers the dialog too.
		// Every callback below removes the id again. Because this is a set, two saves of the same
		// item share one entry, and the first one to finish clears it.
		updateProgressForCurrentPage()

		// Request permission only when user wants to save, then start download
		SaveDownloadHelper.requestPermissionAndDownload(
			permissionHelper = permissionHelper,
			feature = ChatFeature.FILE,
			lifecycleScope = lifecycleScope,
			contextProvider = { context },
			request = request,
			onPermissionDenied = {
				// Permission denied — clear downloading state and show error
				downloadingCollectIds.update { it - item.id }
				updateProgressForCurrentPage()
				safeContext?.let {
					SnackbarToaster.showToast(
						it,
						it.getString(R.string.permission_denied),
						SnackType.ERROR
					)
				}
			},
			onSuccess = { _ ->
				downloadingCollectIds.update { it - item.id }
				updateProgressForCurrentPage()
				safeContext?.let {
					SnackbarToaster.showToast(
						it,
						it.getString(R.string.save_success),
						SnackType.SUCCESS
					)
					if (TextUtils.equals(item.type, "pic")) {
						// A saved picture shows a second toast naming the destination folder.
						SnackbarToaster.showToast(
							it,
							it.getString(R.string.save_success_to_pictures_folder, "YanChat"),
							SnackType.SUCCESS
						)
					}
					if (TextUtils.equals(item.type, "file")) {
						SnackbarToaster.showToast(
							it,
							it.getString(R.string.download_successful_open_file_tip),
							SnackType.INFO
						)
					}
				}
			},
			onFail = { _ ->
				downloadingCollectIds.update { it - item.id }
				updateProgressForCurrentPage()
				safeContext?.let {
					SnackbarToaster.showToast(
						it,
						it.getString(R.string.save_failed),
						SnackType.ERROR
					)
				}
			},
		)
	}

	/**
	 * The filter skips any emission that is neither SuccessResult nor ErrorResult, so this waits
	 * for the first terminal result after the send is started.
	 */
	private suspend fun handleSendClick(item: Collect) {
		viewModel.sendCollect(item, chatSessionId, groupId)

		// Wait for the single definitive result (SuccessResult or ErrorResult)
		val result = viewModel.sendState
			.filter { it is DataResult.SuccessResult || it is DataResult.ErrorResult }
			.first()

		// Toasts, resources and navigation must run on the main thread.
		withContext(Dispatchers.Main) {
			when (result) {
				is DataResult.SuccessResult -> {
					SnackbarToaster.showToast(
						requireContext(),
						getString(R.string.send_success),
						SnackType.SUCCESS
					)
					findNavController().popBackStack()
				}
				is DataResult.ErrorResult -> {
					val msg = errCodeMapper.resolve(requireContext(), result.errCode, result.message, result.source)
					SnackbarToaster.showToast(requireContext(), msg, SnackType.ERROR)
				}
				else -> Unit
			}
		}
	}

	// endregion

	// region Helpers

	private fun currentCollect(): Collect? {
		// Returns null once the view is gone, and getOrNull guards against an index outside the
		// current list.
		val index = bindings?.viewPager?.currentItem ?: return null
		return collects.getOrNull(index)
	}

	private fun deleteCollect(collect: Collect) {
		DialogUtils.showConfirmDialog(
			requireContext(),
			message = getString(R.string.confirm_delete_favorite),
			onClickStr = {
				viewModel.deleteCollect(collect)
			},
		)
	}

	/**
	 * Send the collect back to BroadcastMessageFragment via savedStateHandle.
	 */
	private fun returnPickResult(collect: Collect) {
		val navController = findNavController()
		// Write pick result to the BroadcastMessageFragment back stack entry
		val previousEntry = navController.getBackStackEntry(R.id.broadcastMessageFragment)
		// The result is written before popping, while the broadcast entry is still on the back
		// stack. getBackStackEntry throws if that destination is absent.
		previousEntry.savedStateHandle["broadcast_picked_collect"] = collect
		// Navigate back to the existing BroadcastMessageFragment
		navController.popBackStack(R.id.broadcastMessageFragment, false)
	}

	/**
	 * Bind UI (bottom bar buttons + colors + title) to the collect at [collect].
	 */
	private fun updateUiForCollect(collect: Collect) {
		// txt, file and audio get a foreground_inverse background with background_black text;
		// every other type gets the reverse. Note that backgroundBackColor is used for text and
		// foreColor for the background.
		val backgroundBackColor = if (collect.type == "txt" || collect.type == "file" || collect.type == "audio") {
			requireContext().getColor(R.color.background_black)
		} else {
			requireContext().getColor(R.color.foreground_inverse)
		}

		val foreColor = if (collect.type == "txt" || collect.type == "file" || collect.type == "audio") {
			requireContext().getColor(R.color.foreground_inverse)
		} else {
			requireContext().getColor(R.color.background_black)
		}

		bindings?.apply {
			clAll.setBackgroundColor(foreColor)
			tvTitle.setTextColor(backgroundBackColor)
			tvDate.setTextColor(backgroundBackColor)
			btnDelete.setTextColor(backgroundBackColor)
			btnSave.setTextColor(backgroundBackColor)
			btnForward.setTextColor(backgroundBackColor)
			btnSend.setTextColor(backgroundBackColor)

			// Set icon drawables based on background color
			if (collect.type == "txt" || collect.type == "file" || collect.type == "audio") {
				btnDelete.setImageResource(R.drawable.ic_trash_black)
				btnSave.setImageResource(R.drawable.ic_save_black)
				btnForward.setImageResource(R.drawable.ic_group_share_friend)
				btnSend.setImageResource(R.drawable.ic_send_black)
				ivBack.setImageResource(R.drawable.ic_arrow_left_black)
			} else {
				btnDelete.setImageResource(R.drawable.ic_trash_white)
				btnSave.setImageResource(R.drawable.ic_save_white)
				btnForward.setImageResource(R.drawable.ic_group_share_friend_white)
				btnSend.setImageResource(R.drawable.ic_send_white)
				ivBack.setImageResource(R.drawable.ic_arrow_left_white)
			}

			tvTitle.text = collect.fromName
			tvDate.text = TimeFormatter.formatDayWithClockMillis(requireContext(), collect.timeStamp)
			// Visibility based on mode
			if (broadcastPickMode) {
				btnDelete.visibility = View.GONE
				btnSave.visibility = View.GONE
				btnForward.visibility = View.GONE
				btnSend.visibility = View.VISIBLE
			} else if (chatSessionId > 0 || groupId > 0) {
				// Quote/forward session: opened from chat with user context → hide extras
				btnDelete.visibility = View.GONE
				btnSave.visibility = View.GONE
				btnForward.visibility = View.GONE
				btnSend.visibility = View.VISIBLE
			} else {
				// Independent collect browsing: full action set
				btnDelete.visibility = View.VISIBLE
				btnForward.visibility = View.VISIBLE
				btnSend.visibility = View.GONE
				// Save button: AUDIO and TXT don't support save to local storage
				btnSave.visibility = when (collect.type) {
					"audio", "txt" -> View.GONE
					else -> View.VISIBLE
				}
			}
		}
	}

	//endregion
}
