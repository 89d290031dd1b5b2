/*
 * Shows a swipeable pager of a chat's image, video and file messages and lets the user delete,
 * save, forward or share the page on screen. On view creation it starts loading messages for a
 * group or a one-to-one session and feeds the combined list and loaded flag to a collector.
 * setupViewPager builds the adapter from whatever `messages` holds. Page changes refresh the
 * header colours and a saving spinner driven by the `downloadingMsgIds` set. Save and share work
 * runs in per-message jobs tied to the view lifecycle, and `viewGeneration` lets late callbacks
 * detect that their view is gone.
 */
package com.meldatra.ui.chat.room.multimedia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.chat.util.isMigratedMessage
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.core.utils.TimeFormatter
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.FragmentMultimediaFileDetailBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.error.ErrorResolver
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.MessageDeletePolicy
import com.meldatra.ui.utils.SafeNavUtils
import com.meldatra.ui.utils.SaveDownloadHelper
import com.meldatra.ui.utils.ShareManager
import com.meldatra.ui.utils.extension.collectOnStarted
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Multimedia file detail fragment.
 * Shows a paged detail view with navigation and actions.
 */
class MultimediaFileDetailFragment : BaseFragment<FragmentMultimediaFileDetailBinding>() {

    /**
     * Turns a load error into the text shown in the load-failure snackbar.
     */
    internal val mediaErrCodeMapper: ErrorResolver by inject()
    internal val args: MultimediaFileDetailFragmentArgs by navArgs()
    /**
     * Running save jobs keyed by clientMsgID. A new save for the same message cancels and replaces
     * the earlier entry. Every entry is cancelled when the view is destroyed or the conversation
     * is invalidated.
     */
    internal val saveJobs = mutableMapOf<String, kotlinx.coroutines.Job>()
    /**
     * Running share coroutines keyed by clientMsgID, replaced and cancelled on the same rules as
     * saveJobs.
     */
    internal val shareJobs = mutableMapOf<String, kotlinx.coroutines.Job>()

    /**
     * Rebuilt from the current messages each time setupViewPager runs.
     */
    private lateinit var pagerAdapter: MultimediaFileDetailPagerAdapter
    /**
     * Null until set and again after the view is destroyed. Invalidation sets it to an empty list,
     * so every button handler then finds no page to act on.
     */
    internal var messages: List<ChatMessageEntity>? = null
    /**
     * Cleared when the view is destroyed so the flag does not carry over into the next view.
     */
    internal var isViewPagerInitialized = false
    /**
     * Incremented in both onViewCreated and onDestroyView, so a value captured during one view's
     * life never matches the value after that view is gone. Example: creation makes it 1, a save
     * captures 1, destruction makes it 2, and the save's callbacks then fail actionCurrent.
     */
    private var viewGeneration: Long = 0
    /**
     * Koin resolves this lazily on first use, passing the host activity and this fragment, so it
     * must not be touched before the fragment is attached.
     */
    private val permissionHelper: com.meldatra.ui.utils.PermissionHelper by inject {
        org.koin.core.parameter.parametersOf(
            requireActivity(),
            this
        )
    }

    internal val viewModel: MultimediaFileViewModel by viewModel()

    // Repository for deletion operations
    private val messageRepository: com.meldatra.core.repository.contract.IMessageRepository by inject()

    // clientMsgIDs of messages currently being saved
    internal val downloadingMsgIds = MutableStateFlow<Set<String>>(emptySet())

    /**
     * True only while the view that started an action is still alive. The captured generation must
     * match, the binding must exist and the view model must still accept the item. Save and share
     * callbacks check this before touching the UI.
     */
    internal fun actionCurrent(item: ChatMessageEntity, generation: Long): Boolean =
        generation == viewGeneration && bindings != null && viewModel.canUseItem(item)

    /**
     * Removes the message from local storage only. It is skipped when the view model rejects the
     * item or the clientMsgID is blank, and a repository exception is logged, not thrown.
     */
    internal suspend fun deleteMessagesLocalOnly(item: ChatMessageEntity) {
        if (!viewModel.canUseItem(item)) return
        val clientMsgID = item.clientMsgID.takeIf { it.isNotBlank() } ?: return
        val conversationID = item.conversationID

        try {
            messageRepository.deleteMessageLocally(conversationID, clientMsgID)
        } catch (e: Exception) {
            Timber.e(e, "deleteMessagesLocalOnly failed")
        }
    }

    // 删除消息（同时删除本地和远程）
    private fun deleteMessagesWithRemote(item: ChatMessageEntity) {
        if (!viewModel.canUseItem(item)) return
        val clientMsgID = item.clientMsgID.takeIf { it.isNotBlank() } ?: return
        // Runs in the activity's scope because the caller navigates up right after starting it,
        // which destroys this view. canUseItem is checked again inside, since the item may become
        // unusable before the coroutine starts.
        requireActivity().lifecycleScope.launch {
            try {
                if (!viewModel.canUseItem(item)) return@launch
                messageRepository.deleteMessageForEveryone(item.conversationID, clientMsgID)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e, "deleteMessagesWithRemote failed")
                // The snackbar is skipped when the fragment no longer has a context.
                safeContext?.let { context ->
                    SnackbarToaster.show(
                        context,
                        context.getString(R.string.delete_failed),
                        SnackType.ERROR
                    )
                }
            }
        }
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentMultimediaFileDetailBinding {
        return FragmentMultimediaFileDetailBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bumped before any observer starts, so work captured from the previous view is already
        // stale.
        viewGeneration += 1

        // A removed private conversation makes this screen's content unusable, so all work is torn
        // down and the screen is left.
        viewModel.privateConversationRemoved.collectOnStarted(this@MultimediaFileDetailFragment) { removed ->
            if (removed) {
                navigateAfterInvalidation()
            }
        }

        // Load-state observation, the toolbar, the buttons and the spinner observer are all set up
        // before loadMessagesAndSetupUI triggers the load.
        observeMediaLoadState()

        setupToolbar()
        setupButtons()
        observeDownloadingIds()

        loadMessagesAndSetupUI()

        // Tapping the media icon opens the multimedia file list for the same session, group and
        // role. navigateSafely wraps the navigation call.
        bindings?.ivMultimedia?.setOnClickListener {
            SafeNavUtils.navigateSafely(
                findNavController(),
                MultimediaFileDetailFragmentDirections.actionMultimediaFileDetailFragmentToMultimediaFileFragment(
                    args.sessionId,
                    args.groupId,
                    args.role
                )
            )
        }
    }

    override fun onDestroyView() {
        // Bumped first so any callback arriving during or after teardown fails actionCurrent.
        viewGeneration += 1
        // Jobs are cancelled before the maps are cleared, because clearing the maps alone would
        // leave the jobs running.
        saveJobs.values.forEach { it.cancel() }
        saveJobs.clear()
        shareJobs.values.forEach { it.cancel() }
        shareJobs.clear()
        // Dropping the list and the pager flag makes the next view build its pager from new data.
        messages = null
        isViewPagerInitialized = false
        super.onDestroyView()
    }

    private fun loadMessagesAndSetupUI() {
        // A positive groupId selects the group history. Zero or a negative value falls back to the
        // session identified by sessionId. Both paths also pass ownerId and category.
        if (args.groupId > 0) {
            viewModel.getGroupMessages(args.groupId, args.ownerId, args.category)
        } else {
            viewModel.getSessionMessages(args.sessionId, args.ownerId, args.category)
        }

        // combine emits a new pair whenever either flow emits, once both have produced a value.
        // The collector therefore sees every list change and every change of the loaded flag.
        combine(
            viewModel.multimediaFiles,
            viewModel.hasLoaded,
        ) { files, loaded ->
            Pair(files, loaded)
        }.collectOnStarted(this@MultimediaFileDetailFragment) { MessageListCollector(this@MultimediaFileDetailFragment).emit(it) }
    }

    private fun observeMediaLoadState() {
        // Retry asks the view model to repeat the load. The button's visibility is set by the
        // branches below.
        binding.mediaRetry.setOnClickListener { viewModel.retry() }

        viewModel.loadState.collectOnStarted(this@MultimediaFileDetailFragment) { state ->
            when {
                // Idle with no error means the pager shows content. Retry is offered only if the
                // view model reports that a retry is possible.
                state.error == null && state.loadingState == LoadingState.Idle -> {
                    // The ViewPager2 keeps owning the visual area; the state view stays hidden.
                    binding.llMediaState.visibility = View.GONE
                    // Retry is only shown when there is something to retry against.
                    binding.mediaRetry.visibility = if (viewModel.isRetryAvailable()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                // Loading without an error keeps the state panel hidden and leaves retry
                // visibility as it was.
                state.error == null -> {
                    binding.llMediaState.visibility = View.GONE
                }
                else -> {
                    // Reached only when the error is non-null, since the previous branch takes
                    // every null error. Retry is forced visible here.
                    binding.llMediaState.visibility = View.GONE
                    binding.mediaRetry.visibility = View.VISIBLE
                    // The error text is resolved from the load error and shown as a snackbar. It
                    // is skipped when the fragment has no context.
                    context?.let { ctx ->
                        val mappedMsg = mediaErrCodeMapper.resolveError(ctx, state.error!!)
                        SnackbarToaster.show(
                            ctx,
                            ctx.getString(R.string.media_load_error, mappedMsg),
                            SnackType.ERROR
                        )
                    }
                }
            }
        }
    }

    private fun setupToolbar() {
        bindings?.layoutBack?.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    internal fun setupViewPager() {
        // Does nothing until messages has been set. The adapter then receives that same list.
        if (messages == null) return
        pagerAdapter = MultimediaFileDetailPagerAdapter(this, messages!!)
        bindings?.viewPage?.apply {
            // Pager state is not saved; the adapter is always rebuilt from the current messages.
            isSaveEnabled = false
            adapter = pagerAdapter
            // Keeps one page on each side of the current page alive, so neighbouring media are
            // ready before a swipe.
            offscreenPageLimit = 1

            // Each page selection updates, in order, the view model's index and clientMsgID, then
            // the header, then the saving spinner.
            registerOnPageChangeCallback(object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    viewModel.setDetailCurrentIndex(position)
                    // 记录当前 item 的 msgId
                    messages?.getOrNull(position)?.clientMsgID?.let { msgId ->
                        viewModel.setDetailCurrentMsgId(msgId)
                    }
                    updateHeaderInfo(position)
                    updateProgressForCurrentPage()
                }
            })
        }
    }

    /**
     * 统一权限处理：图片/视频/文件的保存全部交由 [SaveDownloadHelper]。
     */
    private fun handleSaveClick(item: ChatMessageEntity) {
        // A rejected item or a missing context ends the save before any state changes.
        if (!viewModel.canUseItem(item)) return
        val context = safeContext ?: return
        val targetUrl: String
        val targetFileName: String
        val mediaType: String
        val isMigrated = item.isMigratedMessage
        // contentType: 102 图片, 104 视频, 105 文件
        when (item.contentType) {
            // Images and videos are passed with an empty file name, and with an empty URL when the
            // element or its URL is missing.
            102 -> {
                targetUrl = item.pictureElem?.sourceUrl.orEmpty()
                targetFileName = ""
                mediaType = "image"
            }
            104 -> {
                targetUrl = item.videoElem?.videoUrl.orEmpty()
                targetFileName = ""
                mediaType = "video"
            }
            // Files need both a source URL and a file name. If either is null the save fails at
            // once with a download-failed snackbar, and no download state is recorded.
            105 -> {
                val sourceUrl = item.fileElem?.sourceUrl
                val fileName = item.fileElem?.fileName
                if (sourceUrl == null || fileName == null) {
                    SnackbarToaster.show(
                        context,
                        context.getString(R.string.download_failed),
                        SnackType.ERROR
                    )
                    return
                }
                targetUrl = sourceUrl
                targetFileName = fileName
                mediaType = "file"
            }
            else -> {
                // Any other content type cannot be saved.
                SnackbarToaster.show(
                    context,
                    context.getString(R.string.download_failed),
                    SnackType.ERROR
                )
                return
            }
        }

        // 标记正在下载
        while (true) {
            // This compare-and-set loop writes the new set only if no other update replaced the
            // value in between, and retries otherwise. Adding an ID that is already present leaves
            // the set unchanged.
            val current = downloadingMsgIds.value
            if (downloadingMsgIds.compareAndSet(current, current + item.clientMsgID)) break
        }
        // Shows the spinner at once if this message is on the current page.
        updateProgressForCurrentPage()

        // Captured now so the callbacks below can tell whether this view still exists when they
        // run.
        val generation = viewGeneration
        // The save job is a child of the view lifecycle's job, so destroying the view cancels the
        // save. Putting it into saveJobs cancels any earlier save for the same clientMsgID.
        val saveJob = Job(viewLifecycleOwner.lifecycleScope.coroutineContext[Job]).also {
            val previous = saveJobs.put(item.clientMsgID, it)
            previous?.cancel()
        }
        // This scope has the view scope's context with saveJob replacing its Job, so coroutines
        // the helper starts here are children of saveJob and end with it.
        val saveScope = CoroutineScope(viewLifecycleOwner.lifecycleScope.coroutineContext + saveJob)

        // 统一走 SaveDownloadHelper
        SaveDownloadHelper.requestPermissionAndDownload(
            permissionHelper = permissionHelper,
            feature = com.meldatra.ui.utils.ChatFeature.FILE,
            lifecycleScope = saveScope,
            contextProvider = { context },
            request = SaveDownloadHelper.Request(
                fileUrl = targetUrl,
                fileName = targetFileName,
                prefix = mediaType,
                skipUrlResolve = isMigrated
            ),
            onPermissionDenied = {
                finishSave(item, saveJob)
                while (true) {
                    // Each terminal callback first finishes the job, then removes the message from
                    // the downloading set and refreshes the spinner. Only after that does it check
                    // actionCurrent before showing a snackbar, so state is cleaned up even for a
                    // stale view.
                    val current = downloadingMsgIds.value
                    if (downloadingMsgIds.compareAndSet(current, current - item.clientMsgID)) break
                }
                updateProgressForCurrentPage()
                if (!actionCurrent(item, generation)) return@requestPermissionAndDownload
                safeContext?.let { ctx ->
                    SnackbarToaster.show(
                        ctx,
                        ctx.getString(R.string.permission_denied),
                        SnackType.ERROR
                    )
                }
            },
            onSuccess = {
                finishSave(item, saveJob)
                while (true) {
                    val current = downloadingMsgIds.value
                    if (downloadingMsgIds.compareAndSet(current, current - item.clientMsgID)) break
                }
                updateProgressForCurrentPage()
                if (!actionCurrent(item, generation)) return@requestPermissionAndDownload
                safeContext?.let { ctx ->
                    SnackbarToaster.show(
                        ctx,
                        ctx.getString(R.string.save_success),
                        SnackType.SUCCESS
                    )
                    // Images get a second message naming the pictures folder. Videos and files get
                    // a tip about opening the downloaded file.
                    if (item.contentType == 102) {
                        SnackbarToaster.show(
                            ctx,
                            ctx.getString(R.string.save_success_to_pictures_folder, "ExampleApp"),
                            SnackType.SUCCESS
                        )
                    } else {
                        SnackbarToaster.show(
                            ctx,
                            ctx.getString(R.string.download_successful_open_file_tip),
                            SnackType.WARNING
                        )
                    }
                }
            },
            onFail = {
                finishSave(item, saveJob)
                while (true) {
                    val current = downloadingMsgIds.value
                    if (downloadingMsgIds.compareAndSet(current, current - item.clientMsgID)) break
                }
                updateProgressForCurrentPage()
                if (!actionCurrent(item, generation)) return@requestPermissionAndDownload
                safeContext?.let { ctx ->
                    SnackbarToaster.show(
                        ctx,
                        ctx.getString(R.string.save_failed),
                        SnackType.ERROR
                    )
                }
            },
            isRequestCurrent = IsSaveRequestCurrent(saveJob, this, item, generation),
            onComplete = {
                finishSave(item, saveJob)
                while (true) {
                    // finishSave and the set removal can both repeat without effect. Running
                    // onComplete after onSuccess or onFail therefore changes nothing further.
                    val current = downloadingMsgIds.value
                    if (downloadingMsgIds.compareAndSet(current, current - item.clientMsgID)) break
                }
                if (actionCurrent(item, generation)) updateProgressForCurrentPage()
            }
        )
    }

    private fun finishSave(item: ChatMessageEntity, saveJob: CompletableJob) {
        // The entry is removed only if it is still this job, so a newer save for the same message
        // that replaced it stays tracked. The job is completed either way.
        if (saveJobs[item.clientMsgID] == saveJob) {
            saveJobs.remove(item.clientMsgID)
        }
        saveJob.complete()
    }

    private fun handleShareExternallyClick(item: ChatMessageEntity) {
        if (!viewModel.canUseItem(item)) return
        val generation = viewGeneration
        // A second share of the same message cancels the first before starting.
        shareJobs.remove(item.clientMsgID)?.cancel()
        shareJobs[item.clientMsgID] = viewLifecycleOwner.lifecycleScope.launch {
            // Checked inside the coroutine because it may start after the view or the item has
            // become unusable.
            if (!actionCurrent(item, generation)) return@launch
            val context = safeContext ?: return@launch
            Timber.d("Share externally: message=$item, contentType=${item.contentType}")

            when (item.contentType) {
                // Images are shared as JPEG from their source URL. A blank URL gives a
                // no-shareable-content snackbar instead.
                102 -> {
                    val imageUrl = item.pictureElem?.sourceUrl.orEmpty()

                    Timber.d("Share image: $imageUrl")
                    if (imageUrl.isNotBlank()) {
                        val isMigrated = item.isMigratedMessage
                        // The save-to-local option calls back into handleSaveClick, guarded by
                        // actionCurrent because the share UI can outlive this view.
                        ShareManager.shareFiles(
                            context = context,
                            items = listOf(
                                com.meldatra.ui.utils.ShareItem(
                                    sourceUrl = imageUrl,
                                    mimeType = "image/jpeg",
                                    isMigrated = isMigrated
                                )
                            ),
                            showSaveToLocalOption = true,
                            callback = {
                                if (actionCurrent(item, generation)) handleSaveClick(item)
                            }
                        )
                    } else {
                        SnackbarToaster.show(
                            context,
                            context.getString(R.string.no_shareable_content),
                            SnackType.ERROR
                        )
                    }
                }
                // Videos follow the image path but use the MP4 MIME type.
                104 -> {
                    val videoUrl = item.videoElem?.videoUrl.orEmpty()

                    Timber.d("Share video: $videoUrl")
                    if (videoUrl.isNotBlank()) {
                        val isMigrated = item.isMigratedMessage
                        ShareManager.shareFiles(
                            context = context,
                            items = listOf(
                                com.meldatra.ui.utils.ShareItem(
                                    sourceUrl = videoUrl,
                                    mimeType = "video/mp4",
                                    isMigrated = isMigrated
                                )
                            ),
                            showSaveToLocalOption = true,
                            callback = {
                                if (actionCurrent(item, generation)) handleSaveClick(item)
                            }
                        )
                    } else {
                        SnackbarToaster.show(
                            context,
                            context.getString(R.string.no_shareable_content),
                            SnackType.ERROR
                        )
                    }
                }
                105 -> {
                    val fileUrl = item.fileElem?.sourceUrl
                    val fileName = item.fileElem?.fileName

                    // Files need a non-blank URL, while the file name may be null.
                    if (!fileUrl.isNullOrBlank()) {
                        // 根据文件类型获取 MIME type
                        val fileType = ShareManager.getFileTypeFromName(fileName ?: fileUrl)
                        val mimeType = ShareManager.getMimeTypeForFileType(fileType)

                        val isMigrated = item.isMigratedMessage
                        ShareManager.shareFiles(
                            context = context,
                            items = listOf(
                                com.meldatra.ui.utils.ShareItem(
                                    sourceUrl = fileUrl,
                                    mimeType = mimeType,
                                    fileName = fileName,
                                    isMigrated = isMigrated
                                )
                            ),
                            showSaveToLocalOption = true,
                            callback = {
                                if (actionCurrent(item, generation)) handleSaveClick(item)
                            }
                        )
                    } else {
                        SnackbarToaster.show(
                            context,
                            context.getString(R.string.no_shareable_content),
                            SnackType.ERROR
                        )
                    }
                }
                else -> {
                    // Other content types have nothing to share.
                    SnackbarToaster.show(
                        context,
                        context.getString(R.string.no_shareable_content),
                        SnackType.ERROR
                    )
                }
            }
        }
    }

    private fun observeDownloadingIds() {
        // Runs in the view lifecycle scope, so it stops when the view is destroyed. collectLatest
        // refreshes the spinner on every set change, for example when a save started on another
        // page finishes.
        viewLifecycleOwner.lifecycleScope.launch {
            downloadingMsgIds.collectLatest {
                updateProgressForCurrentPage()
            }
        }
    }

    internal fun updateProgressForCurrentPage() {
        // The spinner shows only if the current page's clientMsgID is in the downloading set. An
        // empty or missing list, or an index past its end, hides it.
        val b = bindings ?: return
        val currentItem = messages
            ?.takeIf { it.isNotEmpty() }
            ?.getOrNull(b.viewPage.currentItem)
        val msgId = currentItem?.clientMsgID

        b.progressSaving.visibility =
            if (msgId != null && downloadingMsgIds.value.contains(msgId)) View.VISIBLE else View.GONE
    }

    private fun setupButtons() {
        bindings?.let { binding ->
            // Delete button
            binding.btnDelete.setOnClickListener {
                Timber.d("Delete clicked")
                val list = messages ?: return@setOnClickListener
                // Each button acts on the page currently shown. A missing list or an index outside
                // it, such as currentItem 0 with an empty list, makes the tap do nothing.
                val currentIndex = binding.viewPage.currentItem

                if (currentIndex < 0 || currentIndex >= list.size) return@setOnClickListener

                val currentItem = list[currentIndex]
                Timber.d("Delete clicked: ${currentItem.displayContent}")
                handleDeleteClick(currentItem)
            }

            // Save button
            binding.btnSave.setOnClickListener {
                val list = messages ?: return@setOnClickListener
                val currentIndex = binding.viewPage.currentItem

                if (currentIndex < 0 || currentIndex >= list.size) return@setOnClickListener

                val currentItem = list[currentIndex]
                Timber.d("Save clicked: ${currentItem.displayContent}")
                handleSaveClick(currentItem)
            }

            // Forward button
            binding.btnForward.setOnClickListener {
                val list = messages ?: return@setOnClickListener
                val currentIndex = binding.viewPage.currentItem

                if (currentIndex < 0 || currentIndex >= list.size) return@setOnClickListener

                val currentItem = list[currentIndex]
                Timber.d("Forward clicked: ${currentItem.clientMsgID}")
                handleForwardClick(currentItem)
            }

            // Share externally button
            binding.ivShareExternally.setOnClickListener {
                val list = messages ?: return@setOnClickListener
                val currentIndex = binding.viewPage.currentItem

                if (currentIndex < 0 || currentIndex >= list.size) return@setOnClickListener

                val currentItem = list[currentIndex]
                Timber.d("Share externally clicked: ${currentItem.clientMsgID}")
                handleShareExternallyClick(currentItem)
            }
        }
    }

    private fun handleDeleteClick(item: ChatMessageEntity) {
        if (!viewModel.canUseItem(item)) return
        val context = safeContext ?: return

        // Recall depends on group versus direct chat, on whether the user sent the message, on its
        // creation time and on the role from the navigation arguments. The last argument is passed
        // as null.
        val canRecall = MessageDeletePolicy.canRecall(
            isGroupChat = item.isGroupMessage,
            isSelfMessage = item.isSelfMessage,
            sendTime = item.createTime,
            groupRole = args.role,
            null,
        )

        // When recall is allowed, the dialog offers both delete-for-me and delete-for-everyone;
        // otherwise it offers only delete-for-me. Deletions run in the activity's scope because
        // safeNavigateUp follows at once and would cancel a coroutine tied to this view.
        if (canRecall) {
            // 显示删除确认对话框（为我 + 为所有人）
            DialogUtils.showDeleteConfirmDialog(
                context = context,
                onDeleteLocal = {
                    // 为我：只删本地，然后退出详情页
                    requireActivity().lifecycleScope.launch { deleteMessagesLocalOnly(item) }
                    safeNavigateUp()
                },
                onDeleteRemote = {
                    // 为所有人：删除远程和本地，然后退出详情页
                    deleteMessagesWithRemote(item)
                    safeNavigateUp()
                }
            )
        } else {
            // 显示普通删除确认对话框
            DialogUtils.showDeleteMessageDialog(
                context = context,
                title = context.getString(R.string.confirm_delete),
                positiveText = context.getString(R.string.delete_for_myself),
                negativeText = context.getString(R.string.cancel),
                onPositive = {
                    // 为我：只删本地，然后退出详情页
                    requireActivity().lifecycleScope.launch { deleteMessagesLocalOnly(item) }
                    safeNavigateUp()
                }
            )
        }
    }

    private fun handleForwardClick(item: ChatMessageEntity) {
        // Only the message and conversation IDs are sent to the navigation helper, as a one-item
        // list. Any exception is logged and the tap has no further effect.
        if (!viewModel.canUseItem(item)) return
        try {
            Timber.d("handleForwardClick ChatMessageEntity id = ${item.clientMsgID}")
            val forwardItem = ForwardMessageItem(
                clientMsgID = item.clientMsgID,
                conversationID = item.conversationID
            )
            // Use unified share navigation helper
            com.meldatra.ui.share.UnifiedShareNavigationHelper.navigateForMessages(
                navController = findNavController(),
                messages = listOf(forwardItem)
            )
        } catch (e: Exception) {
            Timber.e("Forward failed: ${e.message}")
        }
    }

    internal fun navigateAfterInvalidation() {
        // The list is set to empty rather than null so button taps find no page. Pending saves and
        // shares are cancelled, child pager pages drop their content, and the adapter is detached
        // before any navigation.
        messages = emptyList()
        saveJobs.values.forEach { it.cancel() }
        saveJobs.clear()
        shareJobs.values.forEach { it.cancel() }
        shareJobs.clear()
        childFragmentManager.fragments
            .filterIsInstance<MultimediaFileDetailPagerFragment>()
            .forEach { it.discardUnreadableContent() }
        bindings?.viewPage?.adapter = null
        // Navigation happens only while the fragment is attached, not being removed and still the
        // current destination. After one pop the destination changes, so a repeated invalidation
        // does not pop again.
        if (!isAdded || isRemoving) return
        if (findNavController().currentDestination?.id !=
            com.meldatra.sdk.R.id.multimediaFileDetailFragment
        ) return
        // Passing false keeps newsFragment itself on the stack.
        findNavController().popBackStack(R.id.newsFragment, false)
    }

    /**
     * Safely navigate up with state check
     */
    internal fun safeNavigateUp() {
        try {
            // Navigates up only when this fragment is attached, not being removed and still the
            // current destination, so a delete confirmed after navigation moved on does not pop
            // another screen. Failures are only logged.
            if (isAdded && !isDetached && !isRemoving) {
                // Check if current destination is this fragment before navigating up
                val currentDest = findNavController().currentDestination
                if (currentDest?.id == com.meldatra.sdk.R.id.multimediaFileDetailFragment) {
                    findNavController().navigateUp()
                }
            }
        } catch (e: Exception) {
            Timber.d("safeNavigateUp failed: ${e.message}, trying activity.onBackPressed")
        }
    }

    internal fun updateHeaderInfo(position: Int) {
        val list = messages ?: return
        val context = safeContext ?: return
        // A missing list, context or binding, or an out-of-range position, leaves the header
        // unchanged.
        if (position < 0 || position >= list.size) return

        val item = list[position]
        val binding = bindings ?: return

        // A missing nickname shows as blank, and the date is formatted from sendTime.
        binding.tvTitle.text = item.senderNickname ?: ""
        binding.tvDate.text = TimeFormatter.formatMessageTime(context, item.sendTime)

        // 统一文件/图片/视频：根据是否是文件设置背景色和文字颜色
        val isFileType = item.contentType == 105

        // 对于文件类型，使用黑色文字；对于图片/视频类型，使用白色文字
        val textColor = if (isFileType) {
            // File pages (contentType 105) swap the two colours used on image and video pages. On
            // file pages the text takes background_black and the screen takes background_base;
            // media pages use the reverse.
            ContextCompat.getColor(context, com.meldatra.sdk.R.color.background_black)
        } else {
            ContextCompat.getColor(context, com.meldatra.sdk.R.color.background_base)
        }
        val backgroundColor = if (isFileType) {
            ContextCompat.getColor(context, com.meldatra.sdk.R.color.background_base)
        } else {
            ContextCompat.getColor(context, com.meldatra.sdk.R.color.background_black)
        }

        // 设置背景色
        binding.clAll.setBackgroundColor(backgroundColor)

        binding.tvTitle.setTextColor(textColor)
        binding.tvDate.setTextColor(textColor)
        binding.btnDelete.setTextColor(textColor)
        binding.btnSave.setTextColor(textColor)
        binding.btnForward.setTextColor(textColor)

        // 统一文件/图片/视频图标颜色
        if (isFileType) {
            // Icons follow the same split: black variants on file pages and white variants on
            // media pages, with the media icon tinted to match.
            binding.btnDelete.setImageResource(R.drawable.ic_trash_black)
            binding.btnSave.setImageResource(R.drawable.ic_save_black)
            binding.btnForward.setImageResource(R.drawable.ic_group_share_friend)
            binding.ivBack.setImageResource(R.drawable.ic_arrow_left_black)
            binding.ivShareExternally.setImageResource(R.drawable.ic_share_externally)
            // Update ivMultimedia color to black for file
            val iconColor = ContextCompat.getColor(context, com.meldatra.sdk.R.color.color_000000)
            binding.ivMultimedia.imageTintList =
                android.content.res.ColorStateList.valueOf(iconColor)
        } else {
            binding.btnDelete.setImageResource(R.drawable.ic_trash_white)
            binding.btnSave.setImageResource(R.drawable.ic_save_white)
            binding.btnForward.setImageResource(R.drawable.ic_group_share_friend_white)
            binding.ivBack.setImageResource(R.drawable.ic_arrow_left_white)
            binding.ivShareExternally.setImageResource(R.drawable.ic_share_externally_white)
            // Update ivMultimedia color to white for image/video
            val iconColor = ContextCompat.getColor(context, com.meldatra.sdk.R.color.color_ffffff)
            binding.ivMultimedia.imageTintList =
                android.content.res.ColorStateList.valueOf(iconColor)
        }
    }

}
