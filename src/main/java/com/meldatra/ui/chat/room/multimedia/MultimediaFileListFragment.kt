/*
 * Shows one category of a chat's media messages in a three-column grid and opens a detail screen
 * when an item is tapped. The values passed to newInstance are stored as fragment arguments and
 * read back in onCreate. onViewCreated then builds the grid and starts the collectors on the view
 * model. The file list is filtered by content type before it reaches the adapter. Separate flows
 * drive the error panel and, when the conversation is removed, clear the list and leave the
 * screen.
 */
package com.meldatra.ui.chat.room.multimedia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.MultimediaFileCategory
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.databinding.FragmentMultimediaFileListBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.error.ErrorResolver
import com.meldatra.ui.utils.SafeNavUtils
import com.meldatra.ui.utils.extension.GridSpacingItemDecoration
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * @Description: 多媒体文件列表页面
 */
class MultimediaFileListFragment : BaseFragment<FragmentMultimediaFileListBinding>() {

    companion object {
        private const val ARG_CATEGORY = "category"
        private const val ARG_SESSION_ID = "session_id"
        private const val ARG_GROUP_ID = "group_id"
        private const val ARG_OWNER_ID = "owner_id"
        private const val ARG_SELF_ROLE = "arg_self_role"

        /**
         * @Description: 创建 MultimediaFileListFragment 实例
         * @Param: category: 文件分类
         * @Param: sessionId: 会话ID
         * @Param: groupId: 群组ID
         * @Param: ownerId: 用户id
         * @Return: MultimediaFileListFragment
         */
        fun newInstance(
            category: MultimediaFileCategory,
            sessionId: Long,
            groupId: Long,
            ownerId: Long,
            selfRole: Int
        ): MultimediaFileListFragment {
            // Values go into the arguments bundle rather than constructor parameters, because the
            // framework recreates fragments with the no-argument constructor and restores only the
            // arguments.
            val fragment = MultimediaFileListFragment()
            val args = Bundle().apply {
                putParcelable(ARG_CATEGORY, category)
                putLong(ARG_SESSION_ID, sessionId)
                putLong(ARG_GROUP_ID, groupId)
                putLong(ARG_OWNER_ID, ownerId)
                putInt(ARG_SELF_ROLE, selfRole)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var adapter: MultimediaFileAdapter
    /**
     * Each of these fields keeps its default (null or 0) when the fragment has no arguments; a
     * null category means no load is ever requested.
     */
    private var category: MultimediaFileCategory? = null
    private var sessionId: Long = 0L
    private var ownerId: Long = 0L
    private var selfRole: Int = 0
    private var groupId: Long = 0L
    private val viewModel: MultimediaFileViewModel by viewModel()
    private val mediaErrCodeMapper: ErrorResolver by inject()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentMultimediaFileListBinding {
        return FragmentMultimediaFileListBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getLong and getInt fall back to 0 for missing keys, so an absent group id reads as 0 and
        // selects the session path later.
        arguments?.let {
            category = it.getParcelable(ARG_CATEGORY)
            sessionId = it.getLong(ARG_SESSION_ID, 0L)
            groupId = it.getLong(ARG_GROUP_ID, 0L)
            ownerId = it.getLong(ARG_OWNER_ID, 0L)
            selfRole = it.getInt(ARG_SELF_ROLE, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before observeViewModel, because the collectors call adapter.submitList on the
        // lateinit adapter and would throw if it were not yet assigned.
        setupRecyclerView()
        observeViewModel()
    }

    /**
     * @Description: 初始化RecyclerView
     * @Param: 无
     * @Return: Unit
     */
    private fun setupRecyclerView() {
        // A new adapter is built each time a view is created, so it is never shared across view
        // lifecycles.
        adapter = MultimediaFileAdapter { message ->
            onFileItemClick(message)
        }
        bindings?.recyclerView?.apply {
            // 使用3列的网格布局来展示媒体文件
            layoutManager = GridLayoutManager(requireContext(), 3)
            // The qualified this is needed because inside apply a bare adapter would mean the
            // RecyclerView's own adapter property.
            adapter = this@MultimediaFileListFragment.adapter
            // The span count of 3 here must match the GridLayoutManager's column count, or the
            // spacing is computed for the wrong number of columns.
            addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    SafeNavUtils.dpToPxSystem(4), // 间距设置为 4dp
                    true
                )
            )
        }
    }

    /**
     * @Description: 监听数据变化
     * @Param: 无
     * @Return: Unit
     */
    private fun observeViewModel() {
        observeMediaLoadState()
        category?.let {
            // The group id wins whenever it is positive; for example, groupId 0 with sessionId 42
            // loads session 42's messages instead.
            if (groupId > 0) {
                viewModel.getGroupMessages(groupId, ownerId, it)
            } else {
                viewModel.getSessionMessages(sessionId, ownerId, it)
            }
        }
        val removedFlow = viewModel.privateConversationRemoved
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view reaches STARTED and is cancelled when it
            // stops.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                removedFlow.collect { removed ->
                    if (removed) {
                        adapter.submitList(emptyList())
                        val destination = findNavController().currentDestination
                        // The stack is popped only while the multimedia screen is the current
                        // destination, so a removal seen while another screen is on top does not
                        // pop that screen. The false argument keeps the news destination on the
                        // stack.
                        if (destination?.id == ResourceIds.multimediaFileFragment) {
                            findNavController().popBackStack(ResourceIds.newsFragment, false)
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Unlike the other two collectors, this one is not wrapped in repeatOnLifecycle, so it
            // keeps collecting while the view is stopped until the view is destroyed.
            viewModel.multimediaFiles.collect { files ->
                // 如果不是查看所有文件，则按照文件类型过滤
                val filteredList = if (category?.fileType != MultimediaFileCategory.FileType.ALL) {
                    files.filter {
                        when (category?.fileType) {
                            MultimediaFileCategory.FileType.IMAGE -> it.contentType == 102
                            MultimediaFileCategory.FileType.VIDEO -> it.contentType == 104
                            MultimediaFileCategory.FileType.DOCUMENT -> {
                                it.contentType == 105
                            }

                            else -> true
                        }
                    }
                } else {
                    files
                }
                adapter.submitList(filteredList)
            }
        }
    }

    private fun observeMediaLoadState() {
        binding.mediaRetry.setOnClickListener {
            viewModel.retry()
        }
        val loadStateFlow = viewModel.loadState
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A null error hides the panel and resets the text to an empty string, so no stale
                // message remains once loading succeeds.
                loadStateFlow.collect { state ->
                    binding.mediaErrorPanel.visibility =
                        if (state.error != null) View.VISIBLE else View.GONE
                    binding.mediaErrorText.text = state.error?.let {
                        mediaErrCodeMapper.resolveError(requireContext(), it)
                    } ?: ""
                }
            }
        }
    }

    /**
     * @Description: 文件项点击处理
     * @Param: message: 点击的消息对象
     * @Return: Unit
     */
    private fun onFileItemClick(message: ChatMessageEntity) {
            // Items the view model rejects are ignored, so nothing happens on the tap.
            if (!viewModel.canUseItem(message)) return
            // The detail screen receives the same owner, session, group and role values that this
            // list was opened with. The category falls back to ALL when the argument was missing.
            val msgId = message.clientMsgID
            // 构建安全参数，传递当前文件所在的"原始浏览队列"信息
            val direction = MultimediaFileFragmentDirections
                .actionMultimediaToDetail(
                    ownerId,
                    category ?: MultimediaFileCategory.ALL,
                    msgId,
                    sessionId,
                    groupId,
                    selfRole,
                    true
                )
            // 安全跳转到文件详情页
            findNavController().navigateSafely(direction)
    }
}
