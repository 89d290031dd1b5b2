/*
 * Shows one chat message's media (an image, a video or a text file) on a pager page, picking the
 * message by its id from a list shared through the parent fragment's view model. Each emission of
 * that list drives rendering: the matching usable message is looked up, any old content is
 * cleared, and the content type decides which view is filled. A generation counter guards the
 * asynchronous work, which is the text loading and the zoom restore, so results that arrive after
 * the message was replaced are dropped. Zoom matrix and video position are saved to the shared
 * view model on pause and restored later. The player is released on pause and rebuilt on resume
 * from the pending URL.
 */
package com.meldatra.ui.chat.room.multimedia

import android.graphics.Matrix
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.database.entity.PictureElemData
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.openim.bridge.OpenIMMediaDataSource
import com.meldatra.openim.bridge.OpenIMMediaTransport
import com.meldatra.sdk.databinding.FragmentMultimediaFileDetailPagerBinding
import com.meldatra.ui.base.BaseFragment
import app.chat.util.isMigratedMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber
import java.io.File

class MultimediaFileDetailPagerFragment : BaseFragment<FragmentMultimediaFileDetailPagerBinding>() {

    /**
     * Scoped to the parent fragment, so every page shares one file list and one per-message detail
     * state map; requireParentFragment throws if this fragment is not hosted as a child.
     */
    private val viewModel: MultimediaFileViewModel by viewModels(
        ownerProducer = { requireParentFragment() },
        factoryProducer = { MultimediaFileViewModelFactory() }
    )

    companion object {
        private const val ARG_MSG_ID = "msg_id"

        // The id travels in the arguments bundle so it survives fragment recreation; onCreate
        // reads it back into msgId.
        fun newInstance(msgId: String): MultimediaFileDetailPagerFragment {
            val fragment = MultimediaFileDetailPagerFragment()
            val args = Bundle()
            args.putString(ARG_MSG_ID, msgId)
            fragment.arguments = args
            return fragment
        }
    }

    // Variables
    private var player: ExoPlayer? = null
    private var isPdfLoaded = false

    /**
     * The message currently rendered, or null when nothing is shown; contentCurrent treats null as
     * stale.
     */
    var message: ChatMessageEntity? = null

    /**
     * Kept after the player is released so onResume can rebuild it; the skip flag is passed on to
     * the media source.
     */
    private var pendingVideoUrl: String? = null
    private var pendingVideoSkipResolve = false

    var msgId = ""

    /**
     * Bumped on every clear; async work captures it at start and applies results only if it is
     * unchanged. Example: a text load starts at 3, a new list swaps the message and clear makes it
     * 4, so the load's result is dropped.
     */
    private var contentGeneration = 0L
    private var contentJob: kotlinx.coroutines.Job? = null

    private var playerGestureDetector: GestureDetector? = null

    // Override
    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentMultimediaFileDetailPagerBinding {
        return FragmentMultimediaFileDetailPagerBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to "" when the argument is missing; saveCurrentPageState then does nothing.
        msgId = arguments?.getString(ARG_MSG_ID, "") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Collected in the view lifecycle scope, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.multimediaFiles.collectLatest { list ->
                val currentMessage = list.firstOrNull { it.clientMsgID == msgId && viewModel.canUseItem(it) }
                // The same message compared with == is left alone so zoom and playback are not
                // reset by unrelated list changes; a message that changed in any field is rendered
                // again.
                if (currentMessage == message && currentMessage != null) return@collectLatest
                // Clearing also happens when no usable match exists, leaving the page blank.
                clearRenderedContent()
                if (currentMessage != null) {
                    message = currentMessage
                    displayContent(currentMessage)
                }
            }
        }
    }

    private fun clearRenderedContent() {
        // Incremented before anything else so pending posts and coroutines see themselves as
        // stale.
        contentGeneration++
        contentJob?.cancel()
        contentJob = null
        message = null
        pendingVideoUrl = null
        releasePlayer()
        bindings?.let {
            Glide.with(it.ivContent).clear(it.ivContent)
            it.ivContent.setImageDrawable(null)
            it.ivContent.isVisible = false
            it.playerView.isVisible = false
            it.svTextContent.isVisible = false
            it.tvContent.text = ""
            it.clLoadFail.isVisible = false
            it.tvFileName.text = ""
            it.progressBar.isVisible = false
        }
    }

    /**
     * Async results may land only if this generation is still current, the view exists and the
     * view model still allows the message.
     */
    private fun contentCurrent(generation: Long): Boolean {
        val currentMessage = message ?: return false
        return generation == contentGeneration && bindings != null && viewModel.canUseItem(currentMessage)
    }

    /**
     * Drops the rendered content once the shown message is missing or no longer usable; a usable
     * message is kept.
     */
    internal fun discardUnreadableContent() {
        val currentMessage = message
        if (currentMessage == null || !viewModel.canUseItem(currentMessage)) {
            clearRenderedContent()
        }
    }

    override fun onDestroyView() {
        // Resets state, player and views while the bindings are still reachable.
        clearRenderedContent()

        // 清除 PhotoView 的 Glide 請求
        try {
            bindings?.let {
                Glide.with(this).clear(it.ivContent)
            }
        } catch (e: Exception) {
            // Binding might already be destroyed
        }

        // 清除 PhotoView 的所有監聽器
        try {
            bindings?.let {
                it.ivContent.setOnViewTapListener(null)
                it.ivContent.setOnViewDragListener(null)
                it.playerView.setOnTouchListener(null)
            }
        } catch (e: Exception) {
            // Binding might already be destroyed
        }

        playerGestureDetector = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Saving has to come before releasing, because it reads the player's current position.
        saveCurrentPageState()  // 保存當前頁面狀態
        releasePlayer()
    }

    /**
     * Rebuilds a player released in onPause and seeks to the saved position; if the player still
     * exists, playback just resumes. A message that became unusable clears the page instead.
     */
    override fun onResume() {
        super.onResume()
        val currentMessage = message
        if (currentMessage != null && viewModel.canUseItem(currentMessage)) {
            pendingVideoUrl?.let {
                if (player == null) {
                    initPlayer(it)
                    restoreVideoState()
                } else {
                    player?.playWhenReady = true
                }
            }
        } else {
            clearRenderedContent()
        }
    }

    // Private Methods
    private fun displayContent(message: ChatMessageEntity) {
        bindings?.let { binding ->
            // 隱藏所有內容佈局
            binding.ivContent.isVisible = false
            binding.playerView.isVisible = false
            binding.svTextContent.isVisible = false
            binding.progressBar.isVisible = false
            binding.clLoadFail.isVisible = false

            // Dispatches on content type, with 102 for images, 104 for video and 105 for files;
            // any other type shows the failure view.
            when (message.contentType) {
                // 圖片
                102 -> {
                    displayImage(message)
                }

                // 影片
                104 -> {
                    displayVideo(message)
                }

                // 檔案
                105 -> {
                    displayFile(message)
                }

                else -> {
                    // 未知類型
                    showLoadFailView(message)
                }
            }
        }
    }

    // 顯示檔案
    private fun displayFile(message: ChatMessageEntity) {
        Timber.d("displayFile: $message")
        val sourceUrl = message.fileElem?.sourceUrl
        val fileName = message.fileElem?.fileName
        if (sourceUrl == null || fileName == null) {
            // 檔案訊息數據不完整
            showLoadFailView(message)
            return
        }
        // Takes the text after the last dot, or "" if there is none. For "a.mytxt" the extension
        // is "mytxt", which ends with "txt", so it reaches the text branch even without a
        // text/plain MIME type.
        val extension = fileName.substringAfterLast(".", "")
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

        bindings?.let { binding ->
            when {
                mimeType?.startsWith("image/") == true -> {
                    // PNG、JPG、GIF、WebP 等圖片格式
                    displayImage(message.copy(contentType = 102, pictureElem = PictureElemData(sourceUrl = sourceUrl)))
                }

                mimeType == "application/pdf" -> {
                    // PDFs are shown as a failure here rather than rendered.
                    Timber.d("PDF preview is unavailable in the media pager")
                    showLoadFailView(message)
                }

                mimeType == "text/plain" || extension.endsWith("txt", true) -> {
                    displayTextFile(sourceUrl, message.isMigratedMessage)
                }

                else -> {
                    // 其他檔案類型
                    showLoadFailView(message)
                }
            }
        }
    }

    // 顯示圖片
    private fun displayImage(message: ChatMessageEntity) {
        bindings?.let { binding ->
            binding.ivContent.isVisible = true
            binding.progressBar.isVisible = true

            // 重置 PhotoView 到初始狀態（初次載入時會被 restorePhotoViewState 覆蓋）
            try {
                // Resets zoom without animation so a reused view does not keep the previous
                // message's scale.
                binding.ivContent.setScale(binding.ivContent.minimumScale, false)
            } catch (e: Exception) {
                // PhotoView might not be initialized yet
            }

            GlideUtil.displayImage(
                context = requireContext(),
                url = message.pictureElem?.sourceUrl ?: "",
                imageView = binding.ivContent,
                localCache = message.isMigratedMessage,
                placeholderType = ImagePlaceholder.GENERAL
            )
            // Hidden right after the load is started, not when Glide finishes.
            binding.progressBar.isVisible = false

            // 設置手勢
            setupPhotoViewGestures()
            // 恢復 PhotoView 狀態
            restorePhotoViewState()
        }
    }

    // 顯示文字檔案
    private fun displayTextFile(fileUrl: String, skipUrlResolve: Boolean) {
        bindings?.let { binding ->
            binding.svTextContent.isVisible = true
            binding.progressBar.isVisible = true
            // Captured before launching so the result can be checked against later clears.
            val generation = contentGeneration
            contentJob?.cancel()

            // 讀取文字檔案
            contentJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // Reads the whole stream into one string on the IO dispatcher; migrated
                    // messages skip URL resolution.
                    val content = OpenIMMediaTransport.withStream(fileUrl, skipUrlResolve) { inputStream ->
                        inputStream.bufferedReader().readText()
                    }

                    withContext(Dispatchers.Main) {
                        // Switches to the main thread and drops the text if the page moved on
                        // meanwhile.
                        if (!contentCurrent(generation)) return@withContext
                        bindings?.let {
                            it.tvContent.text = content
                            it.progressBar.isVisible = false
                        }
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so a cancelled load is not shown as a failure.
                    if (e is CancellationException) throw e
                    withContext(Dispatchers.Main) {
                        if (!contentCurrent(generation)) return@withContext
                        bindings?.let {
                            it.progressBar.isVisible = false
                            it.tvContent.text = "載入失敗"
                        }
                    }
                }
            }
        }
    }

    // 顯示影片
    private fun displayVideo(message: ChatMessageEntity) {
        Timber.d("displayVideo: $message")
        bindings?.let { binding ->
            binding.playerView.isVisible = true

            // A local path is used only if it is non-empty and the file exists; otherwise the
            // remote URL is used, and "" if both are missing.
            val videoUrl = message.videoElem?.videoPath?.takeIf {
                it.isNotEmpty() && File(it).exists()
            } ?: message.videoElem?.videoUrl ?: ""

            // Stored so onResume can build the player later if the page is not resumed yet.
            pendingVideoUrl = videoUrl
            pendingVideoSkipResolve = message.isMigratedMessage

            // 設置手勢監聽器
            setupPlayerViewGestures()
            // Off-screen or paused pages only record the URL; onResume starts playback.
            if (this.isResumed) {
                initPlayer(videoUrl)
                restoreVideoState()
            }
        }
    }

    private fun initPlayer(videoUrl: String) {
        val currentMessage = message
        // Without a usable message no player is built, so player stays null.
        if (currentMessage == null || !viewModel.canUseItem(currentMessage)) return
        player = ExoPlayer.Builder(requireContext())
            .build()
            .apply {
                // The media source gets the skip flag saved by displayVideo.
                val mediaSource = OpenIMMediaDataSource.mediaSource(requireContext(), videoUrl, pendingVideoSkipResolve)
                setMediaSource(mediaSource)
                prepare()
                playWhenReady = true
            }
        bindings?.playerView?.player = player
    }

    private fun navigateBack() {
        try {
            // Tries navigateUp first and falls back to popBackStack; if both throw, nothing
            // happens.
            requireParentFragment().findNavController().navigateUp()
        } catch (e: Exception) {
            try {
                requireParentFragment().findNavController().popBackStack()
            } catch (e2: Exception) {
                // 如果都失敗，就不做任何操作
            }
        }
    }

    /**
     * Releases the player and detaches it from the view; detaching is guarded because the bindings
     * may already be gone.
     */
    private fun releasePlayer() {
        player?.release()
        player = null
        try {
            bindings?.playerView?.player = null
        } catch (e: Exception) {
            // Binding might already be destroyed
        }
    }

    private fun restorePhotoViewState() {
        // 從父 Fragment 共用的 ViewModel 獲取狀態
        val state = viewModel.getDetailPageState(msgId) ?: return
        // A missing matrix or one without exactly nine values is ignored.
        val matrixValues = state.photoMatrixValues ?: return
        // Validate matrix values array size
        if (matrixValues.size != 9) return

        // 從保存的 matrix 恢復縮放狀態
        val savedMatrix = Matrix().apply {
            setValues(matrixValues)
        }

        // 在圖片載入後應用保存的 matrix，最多重試 10 次
        applyWhenReady(this, contentGeneration, savedMatrix, 10)
    }

    private fun applyWhenReady(
        fragment: MultimediaFileDetailPagerFragment,
        generation: Long,
        matrix: Matrix,
        attemptsLeft: Int
    ) {
        // Stops once the retries run out or the content has been replaced.
        if (attemptsLeft <= 0 || !fragment.contentCurrent(generation)) return
        val imageView = fragment.bindings?.ivContent ?: return
        // No drawable yet means Glide has not delivered; retries on the next post with one fewer
        // attempt.
        if (imageView.drawable == null) {
            imageView.post { applyWhenReady(fragment, generation, matrix, attemptsLeft - 1) }
            return
        }
        // The matrix is applied one post later and the generation is checked again, since the
        // message may change in between.
        imageView.post {
            if (!fragment.contentCurrent(generation)) return@post
            try {
                imageView.setDisplayMatrix(matrix)
            } catch (e: Exception) {
                // Falls back to setting the plain image matrix if the display matrix call throws.
                imageView.imageMatrix = matrix
            }
        }
    }

    private fun restoreVideoState() {
        // Seeks only if a position was saved, so a first playback starts at the beginning.
        val state = viewModel.getDetailPageState(msgId) ?: return
        state.videoPositionMs?.let { position ->
            player?.seekTo(position)
        }
    }

    private fun saveCurrentPageState() {
        // Without an id there is no state key.
        if (msgId.isEmpty()) return

        viewModel.updateDetailPageState(msgId) { currentState ->
            var newState = currentState

            // 保存影片播放進度
            player?.let {
                // Position is saved only while a player exists.
                newState = newState.copy(videoPositionMs = it.currentPosition)
            }

            // 保存 PhotoView 狀態
            bindings?.let { binding ->
                // 只有當 PhotoView 可見時才保存狀態
                if (binding.ivContent.isVisible) {
                    // Scale reads are wrapped because PhotoView may throw before it is ready; a
                    // null result skips saving.
                    val currentScale = try {
                        binding.ivContent.scale
                    } catch (e: Exception) {
                        null
                    }

                    val minimumScale = try {
                        binding.ivContent.minimumScale
                    } catch (e: Exception) {
                        null
                    }

                    try {
                        // 只有當圖片被放大超過初始狀態時才保存
                        if (currentScale != null && minimumScale != null && currentScale > minimumScale + 0.01f) {
                            // 保存完整的 matrix
                            val matrix = binding.ivContent.imageMatrix
                            // Copies all nine matrix values into a new array for the state.
                            val matrixValues = FloatArray(9)
                            matrix.getValues(matrixValues)

                            newState = newState.copy(photoMatrixValues = matrixValues)
                        } else {
                            // 如果沒有放大，清除保存的狀態
                            newState = newState.copy(photoMatrixValues = null)
                        }
                    } catch (e: Exception) {
                        // PhotoView 未準備好或已銷毀
                    }
                }
            }

            // The returned state replaces the stored one; the parts not updated here are carried
            // over unchanged.
            newState
        }
    }

    private fun setupPhotoViewGestures() {
        bindings?.ivContent?.let { photoView ->
            // 單擊返回
            photoView.setOnViewTapListener { _, _, _ ->
                navigateBack()
            }

            photoView.setOnViewDragListener { _, _ ->
                // 拖曳時不做額外處理
            }
        }
    }

    private fun setupPlayerViewGestures() {
        playerGestureDetector = GestureDetector(requireContext(), SingleTapListener())
        // Each touch goes to the detector, and returning false lets the player view handle the
        // event too.
        bindings?.playerView?.setOnTouchListener { _, event ->
            playerGestureDetector?.onTouchEvent(event)
            false
        }
    }

    private fun showLoadFailView(message: ChatMessageEntity) {
        bindings?.let {
            it.clLoadFail.isVisible = true
            // Uses the file name, then non-empty display text, then a fixed fallback label.
            it.tvFileName.text = message.fileElem?.fileName
                ?: message.displayContent.takeIf { c -> c.isNotEmpty() } ?: "未知檔案"
        }
    }

    /**
     * Returns true for every confirmed single tap and does nothing else.
     */
    class SingleTapListener : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return true
        }
    }

}
