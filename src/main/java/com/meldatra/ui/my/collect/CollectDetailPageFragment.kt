/*
 * Shows one saved item full screen and picks a panel by the item's type string: picture, text,
 * file preview, audio or video. The item comes from the arguments bundle written by newInstance
 * and is read once in onViewCreated, which then starts a file preview, syncs the audio icon and
 * builds the panels. File previews arrive as states from the view model and swap the visible
 * panel; any failure ends on a panel with the file name and a link that opens the file in another
 * app. Audio goes through the AudioPlayerManager instance with a callback that updates icon and
 * progress, while video uses an ExoPlayer built on resume and released on pause.
 */
package com.meldatra.ui.my.collect

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.meldatra.core.entity.kotlin.Collect
import com.meldatra.core.utils.AudioPlayerManager
import com.meldatra.openim.bridge.OpenIMFileUrlResolver
import com.meldatra.openim.bridge.OpenIMMediaDataSource
import com.meldatra.openim.bridge.OpenIMMediaTransport
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.databinding.FragmentCollectDetailPageBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.room.viewholder.formatDuration
import com.meldatra.ui.chat.room.viewholder.getAudioDurationFromUrl
import app.chat.util.hasVchatMigrationSource
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *   收藏详情
 */
class CollectDetailPageFragment : BaseFragment<FragmentCollectDetailPageBinding>() {

    /**
     * Koin supplies the view model; handleFilePreview starts a preview whose results arrive
     * through filePreviewState in observeViewModel.
     */
    private val viewModel: CollectDetailViewModel by viewModel()

    /**
     * Exists only between onResume (or initView when already resumed) and onPause; releasePlayer
     * sets it back to null.
     */
    private var player: ExoPlayer? = null
    /**
     * Set only for "video" items, so a non-null value means the page has a video that onResume
     * must rebuild the player for.
     */
    private var pendingVideoUrl: String? = null
    /**
     * Passed to OpenIMMediaDataSource in initPlayer; it comes from hasVchatMigrationSource applied
     * to the item's ex field.
     */
    private var pendingVideoSkipResolve: Boolean = false

    companion object {
        private const val ARG_COLLECT = "arg_collect"
        /**
         * The item travels as a Parcelable under ARG_COLLECT; a fragment made without this leaves
         * collect null, and initView then shows nothing.
         */
        fun newInstance(collect: Collect): CollectDetailPageFragment =
            CollectDetailPageFragment().apply {
                arguments = Bundle().apply { putParcelable(ARG_COLLECT, collect) }
            }
    }

    /**
     * Readable from outside but assigned only in onViewCreated.
     */
    var collect: Collect? = null
        private set

    private val audioPlayerManager: AudioPlayerManager = AudioPlayerManager.getInstance()

    override fun inflateBinding(
        inflater: android.view.LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentCollectDetailPageBinding {
        return FragmentCollectDetailPageBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // API 33 and later use the typed getParcelable overload; older releases fall back to the
        // untyped one.
        collect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(ARG_COLLECT, Collect::class.java)
        } else {
            arguments?.getParcelable(ARG_COLLECT)
        }
        collect?.let {
            // A "file" item gets no content from initView; its panel appears only once the view
            // model emits a preview state.
            if (it.type == "file") {
                viewModel.handleFilePreview(requireContext(), it)
            }
            if (it.type == "audio") {
                // The id is hashed to a number so it can be compared with the manager's current
                // message id, letting a reopened page show pause if this item is already playing.
                setupInitialState(it.id.hashCode().toLong())
            }
        }

        // Initialized on every view creation, before initView attaches the play click listener
        // that uses the manager.
        audioPlayerManager.init(requireContext())
        initView()
        observeViewModel()
    }

    /**
     *   初始化音频播放的状态
     */
    private fun setupInitialState(messageId: Long) {
        val currentPlayId = audioPlayerManager.getCurrentMessageId()

        // The pause icon appears only when this item is the current one and its state is PLAYING;
        // a different item, no item, or any other state shows the play icon.
        if (currentPlayId == null || currentPlayId != messageId) {
            bindings?.ivAudioStatus?.setImageResource(DrawableResourceIds.ic_play_black)
        } else {
            val currentState = audioPlayerManager.getPlaybackState()
            when (currentState) {
                AudioPlayerManager.PlaybackState.PLAYING -> {
                    bindings?.ivAudioStatus?.setImageResource(DrawableResourceIds.ic_pause)
                }
                else -> {
                    bindings?.ivAudioStatus?.setImageResource(DrawableResourceIds.ic_play_black)
                }
            }
        }
    }

    /**
     *   初始化视图显示
     */
    private fun initView() {
        // Without an item there is nothing to render, so the underline on tvMore is skipped as
        // well.
        val collect = collect ?: return
        // Light background for txt, file and audio; any other type, including pic and video, gets
        // black.
        bindings?.clPageRoot?.setBackgroundColor(
            if (collect.type == "txt" ||
                collect.type == "file" ||
                collect.type == "audio"
            ) requireContext().getColor(ColorIds.foreground_inverse)
            else requireContext().getColor(ColorIds.background_black)
        )

        // 默认隐藏所有，按类型显示
        bindings?.svTextContent?.visibility = View.GONE
        // Every panel is hidden first so that only the branch below makes one visible.
        bindings?.ivContent?.visibility = View.GONE
        bindings?.playerView?.visibility = View.GONE
        bindings?.clAudioContent?.visibility = View.GONE
        bindings?.clLoadFail?.visibility = View.GONE

        when (collect.type) {
            "pic" -> {
                bindings?.ivContent?.visibility = View.VISIBLE
                // If the binding is gone, the elvis return leaves initView early and skips the
                // underline step.
                com.meldatra.core.utils.GlideUtil.displayImage(
                    requireContext(), collect.smallPicturePath,
                    bindings?.ivContent ?: return,
                    placeholderType = com.meldatra.core.utils.ImagePlaceholder.GENERAL
                )
            }
            "txt" -> {
                bindings?.svTextContent?.visibility = View.VISIBLE
                bindings?.tvContent?.text = collect.content
            }
            "file" -> {
                // 文件加载成则显示图片或文字，加载失败显示失败界面
            }
            "audio" -> {
                bindings?.clAudioContent?.visibility = View.VISIBLE

                // 1. 尝试从 URL 提取秒数
                val durationFromUrl = collect.content.getAudioDurationFromUrl()

                // 2. 时长决策：优先用收藏自带的 duration，没有再用 URL 的
                val displaySeconds = when {
                    // Example: duration 12 shows 12 s; duration 0 with 7 parsed from the URL shows
                    // 7 s; neither gives 0.
                    collect.duration > 0 -> collect.duration.toInt()
                    durationFromUrl != null -> durationFromUrl
                    else -> 0
                }

                // 3. 格式化时长并显示
                bindings?.tvAudioSeconds?.text =
                    com.meldatra.core.utils.DurationFormatter.formatMinutesSeconds(displaySeconds)

                bindings?.ivAudioStatus?.setOnClickListener {
                    // The same id hash used in setupInitialState is passed here, together with the
                    // content URL and audioCallback, which receives state and progress updates.
                    audioPlayerManager.play(
                        collect.id.hashCode(),
                        collect.content,
                        this.audioCallback
                    )
                }
            }
            "video" -> {
                bindings?.playerView?.visibility = View.VISIBLE
                // The player is built right away only if the fragment is already resumed; normally
                // onViewCreated runs earlier and onResume builds it from pendingVideoUrl.
                pendingVideoUrl = collect.filePath
                pendingVideoSkipResolve = hasVchatMigrationSource(collect.ex)
                if (isResumed) initPlayer(pendingVideoUrl!!)
            }
            else -> { }
        }

        // ORs the underline flag into the existing paint flags; if tvMore is null, the assignment
        // is skipped.
        bindings?.tvMore?.paintFlags = bindings?.tvMore?.paintFlags?.or(
            android.graphics.Paint.UNDERLINE_TEXT_FLAG
        ) ?: 0
    }

    /**
     *   观察 ViewModel 的状态变化，显示文件的详情
     */
    private fun observeViewModel() {
        // Collection runs in the view lifecycle scope, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.filePreviewState.collect { state ->
                when (state) {
                    is CollectDetailViewModel.PreviewState.Idle -> Unit

                    is CollectDetailViewModel.PreviewState.Loading -> {
                        // While loading, every panel is hidden until a result state arrives.
                        bindings?.svTextContent?.visibility = View.GONE
                        bindings?.ivContent?.visibility = View.GONE
                        bindings?.playerView?.visibility = View.GONE
                        bindings?.clLoadFail?.visibility = View.GONE
                        bindings?.clAudioContent?.visibility = View.GONE
                    }

                    is CollectDetailViewModel.PreviewState.Image -> {
                        bindings?.svTextContent?.visibility = View.GONE
                        bindings?.ivContent?.visibility = View.VISIBLE
                        bindings?.playerView?.visibility = View.GONE
                        bindings?.clLoadFail?.visibility = View.GONE
                        bindings?.clAudioContent?.visibility = View.GONE
                        // If loading fails, the listener switches to the load-fail panel; it
                        // returns false in both callbacks, so Glide still handles the target
                        // itself.
                        com.meldatra.core.utils.GlideUtil.displayImage(
                            requireContext(), state.url,
                            bindings?.ivContent ?: return@collect,
                            requestListener = object : com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable> {
                                override fun onLoadFailed(
                                    e: com.bumptech.glide.load.engine.GlideException?,
                                    model: Any?,
                                    target: com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // A callback that arrives after the fragment is detached does
                                    // nothing.
                                    if (!isAdded) return false
                                    showLoadFailView(collect)
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: android.graphics.drawable.Drawable,
                                    model: Any,
                                    target: com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable>?,
                                    dataSource: com.bumptech.glide.load.DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // 图片加载成功
                                    if (!isAdded) return false
                                    return false
                                }
                            },
                            placeholderType = com.meldatra.core.utils.ImagePlaceholder.GENERAL
                        )
                    }

                    is CollectDetailViewModel.PreviewState.Pdf -> {
                        // A PDF always ends on the load-fail panel, whose tvMore link can open it
                        // in another app.
                        bindings?.svTextContent?.visibility = View.GONE
                        bindings?.ivContent?.visibility = View.GONE
                        bindings?.playerView?.visibility = View.GONE
                        bindings?.clLoadFail?.visibility = View.GONE
                        bindings?.clAudioContent?.visibility = View.GONE
                        // PDF 不在应用内展示，直接显示加载失败界面
                        showLoadFailView(collect)
                    }

                    is CollectDetailViewModel.PreviewState.Text -> {
                        bindings?.svTextContent?.visibility = View.VISIBLE
                        bindings?.ivContent?.visibility = View.GONE
                        bindings?.playerView?.visibility = View.GONE
                        bindings?.clLoadFail?.visibility = View.GONE
                        bindings?.clAudioContent?.visibility = View.GONE
                        // The text is read off the main thread: the stream at state.url is decoded
                        // whole as UTF-8, then set on the main thread; any exception shows the
                        // load-fail panel instead.
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            try {
                                // A null ex is treated as an empty string when deciding whether to
                                // skip URL resolution.
                                val text = hasVchatMigrationSource(collect?.ex ?: "").let { skip ->
                                    OpenIMMediaTransport.withStream(
                                        state.url,
                                        skipUrlResolve = skip
                                    ) { input ->
                                        input.bufferedReader(Charsets.UTF_8)
                                            .readText()
                                    }
                                }
                                withContext(Dispatchers.Main) {
                                    bindings?.tvContent?.text = text
                                }
                            } catch (e: Exception) {
                                withContext(Dispatchers.Main) {
                                    showLoadFailView(collect)
                                }
                            }
                        }
                    }

                    is CollectDetailViewModel.PreviewState.LoadFail -> {
                        // Uses the item carried by the state rather than the fragment's own field.
                        showLoadFailView(state.collect)
                    }
                }
            }
        }
    }

    private fun initPlayer(url: String) {
        // Builds the media source with the same skip flag as the item, prepares it, attaches the
        // end listener, and starts playback once ready.
        player = ExoPlayer.Builder(requireContext()).build().apply {
            setMediaSource(
                OpenIMMediaDataSource.mediaSource(requireContext(), url, pendingVideoSkipResolve)
            )
            prepare()
            addListener(playerListener)
        }
        bindings?.playerView?.player = player
        player?.playWhenReady = true
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // When playback ends, the video rewinds to the start and pauses instead of looping.
            if (playbackState == Player.STATE_ENDED) restartPlayer()
        }
    }

    private fun releasePlayer() {
        // Releasing frees the player's resources; nulling the field makes onResume build a fresh
        // one.
        player?.release()
        player = null
        // 切断 PlayerView 跟已释放 player 的绑定
        try { bindings?.playerView?.player = null } catch (_: Exception) {}
    }

    private fun restartPlayer() {
        // Seeking to 0 and clearing playWhenReady leaves the player prepared at the first frame.
        player?.seekTo(0)
        player?.playWhenReady = false
    }

    private fun resolveUrl(url: String, ex: String = ""): String {
        // The item's ex field decides whether OpenIMFileUrlResolver skips resolution; the default
        // empty ex goes through the same check.
        return OpenIMFileUrlResolver.resolve(url, hasVchatMigrationSource(ex))
    }

    /**
     * Hides every other panel and shows the failure panel, which renders the file name and wires
     * the "more" link.
     */
    private fun showLoadFailView(collect: Collect?) {
        bindings?.svTextContent?.visibility = View.GONE
        bindings?.ivContent?.visibility = View.GONE
        bindings?.playerView?.visibility = View.GONE
        bindings?.clAudioContent?.visibility = View.GONE
        bindings?.clLoadFail?.visibility = View.VISIBLE
        // 解析名称渲染
        collect?.let {
            // Content is split on "|" and the first part is used as the name, for example
            // "report.pdf|2048" gives "report.pdf"; content without "|" is shown whole.
            val nameSizeList = it.content.split("|")
            if (nameSizeList.isNotEmpty()) bindings?.tvFileName?.text = nameSizeList[0]
        }

        // 更多按钮点击事件，调用外部应用查看
        bindings?.tvMore?.setOnClickListener {
            collect?.let {
                // Opens the resolved smallPicturePath in any app that handles ACTION_VIEW for that
                // URI.
                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW)
                intent.data = android.net.Uri.parse(
                    resolveUrl(
                        it.smallPicturePath,
                        it.ex
                    )
                )
                // If no app can handle the URI, a warning is logged and nothing else happens.
                try {
                    startActivity(intent)
                } catch (e: android.content.ActivityNotFoundException) {
                    Timber.w(e, "No activity to view collected file")
                }
            }
        }
    }

    /**
     * 音频回调
     */
    private val audioCallback = object : AudioPlayerManager.PlaybackCallback {
        // During playback the seconds label shows the manager's count instead of the static
        // duration set in initView.
        override fun onProgressChanged(progress: Float, seconds: Int) {
            bindings?.apply {
                viewAudioWave.setProgress(progress)
                tvAudioSeconds.text = seconds.formatDuration()
            }
        }

        override fun onStateChanged(state: AudioPlayerManager.PlaybackState) {
            Timber.d("onStateChanged state:$state")
            // Each state first hides the spinner and shows the icon; only LOADING swaps them back.
            bindings?.apply {
                lottieView.visibility = View.INVISIBLE
                ivAudioStatus.visibility = View.VISIBLE
            }
            when (state) {
                AudioPlayerManager.PlaybackState.PLAYING -> {
                    bindings?.ivAudioStatus?.setImageResource(DrawableResourceIds.ic_pause)
                }

                AudioPlayerManager.PlaybackState.PAUSED,
                AudioPlayerManager.PlaybackState.STOPPED,
                AudioPlayerManager.PlaybackState.COMPLETED -> {
                    bindings?.ivAudioStatus?.setImageResource(DrawableResourceIds.ic_play_black)
                }

                AudioPlayerManager.PlaybackState.LOADING -> {
                    bindings?.lottieView?.visibility = View.VISIBLE
                    bindings?.ivAudioStatus?.visibility = View.INVISIBLE
                }

                AudioPlayerManager.PlaybackState.ERROR -> {
                    // After an error, the icon changes to resend, and tapping it again calls play
                    // through the same listener.
                    bindings?.ivAudioStatus?.setImageResource(DrawableResourceIds.ic_resend_black)
                }
                else -> Unit
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The player is released on pause but pendingVideoUrl is kept, so onResume can rebuild it;
        // audio is only paused here, not stopped.
        releasePlayer()
        // 切出详情页时暂停音频播放
        audioPlayerManager.pause()
    }

    override fun onResume() {
        super.onResume()
        // 视频逻辑：恢复播放
        pendingVideoUrl?.let {
            // After onPause the player is null, so a new one is built; the else branch covers a
            // player that is still alive.
            if (player == null) initPlayer(it)
            else player?.playWhenReady = true
        }
    }

    override fun onDestroyView() {
        // On view teardown audio is fully stopped, not just paused, and the player is released
        // before the superclass call.
        releasePlayer()

        audioPlayerManager.stop()

        // 清理 Glide 对图片控件的加载
        try {
            bindings?.ivContent?.let {
                // Any exception from Glide.with or clear is swallowed, so view teardown still
                // reaches super.onDestroyView.
                com.bumptech.glide.Glide.with(this).clear(it)
            }
        } catch (e: Exception) {}

        super.onDestroyView()
    }
}
