/*
 * Shows the user's saved items in a filterable, paged list and turns row actions into opening,
 * copying, sending, forwarding, downloading or deleting an item. onViewCreated first reads the
 * chat session, group, room name and pick mode from the navigation args. It then wires the tabs
 * and list, starts two view-lifecycle coroutines that collect the view model's list state and its
 * one-off events, and finally asks for the first load. Tab positions map to type strings in
 * onTabSelected and back again in selectTabByType, so the two mappings must stay in step. In
 * broadcast pick mode, Send hands the chosen item back to the broadcast screen instead of sending
 * it to a chat.
 */
package com.meldatra.ui.my.collect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.util.hasVchatMigrationSource
import com.google.android.material.tabs.TabLayout
import com.meldatra.core.entity.kotlin.Collect
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentMyCollectBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.share.UnifiedShareNavigationHelper
import com.meldatra.ui.utils.ChatFeature
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.PermissionHelper
import com.meldatra.ui.utils.SafeNavUtils
import com.meldatra.ui.utils.SaveDownloadHelper
import com.meldatra.ui.utils.copyToClipboard
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class MyCollectFragment : BaseFragment<FragmentMyCollectBinding>() {
    companion object {
        /**
         * Key under which returnBroadcastPickResult stores the picked Collect in the broadcast
         * screen's savedStateHandle. The receiving screen must read the same key.
         */
        const val KEY_PICKED_COLLECT = "broadcast_picked_collect"
    }
    private val args: MyCollectFragmentArgs by navArgs()
    private val viewModel: MyCollectViewModel by viewModel()
    /**
     * Created in initView. It must exist before any SuccessResult reaches observeData, and the
     * call order in onViewCreated makes sure of that.
     */
    private lateinit var adapter: CollectGroupAdapter

    /**
     * These four hold placeholder values until onViewCreated copies the navigation args. They are
     * passed on to the adapter, the send dialog and the detail navigation.
     */
    private var chatSessionId = 0L
    private var groupId = 0L
    private var roomName = ""
    private var broadcastPickMode = false
    /**
     * Type of the last list handed to the adapter. It starts as null, so the first successful
     * result always scrolls to the top.
     */
    private var lastListType: String? = null

    // Permission handler for file operations
    private val permissionHelper: PermissionHelper by inject { parametersOf(requireActivity(), this) }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentMyCollectBinding =
        FragmentMyCollectBinding.inflate(inflater, container, attachToRoot)

    /**
     * Args must be read before initView because the adapter is built from them. loadCollects runs
     * last, so both collectors are already running when results arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        chatSessionId = args.chatSessionId
        groupId = args.groupId
        roomName = args.roomName
        broadcastPickMode = args.broadcastPickMode
        initView()
        observeData()
        observeEvents()
        viewModel.loadCollects()
    }

    private fun initView() {
        val binding = bindings ?: return
        binding.titleBar.setOnBackClickListener {
            findNavController().navigateUp()
        }

        val tabLayout = binding.tabLayout
        // The order of these labels fixes tab positions 0 to 4, which both type mappings rely on.
        val tabs = listOf(
            StringResources.all,
            StringResources.text,
            StringResources.picture_and_video,
            StringResources.file,
            StringResources.audio
        )
        tabs.forEach { labelRes ->
            tabLayout.addTab(tabLayout.newTab().setText(labelRes))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // For example, tapping the fourth tab (position 3) sends "file". Position 0 and
                // anything unexpected fall back to "all".
                val type = when (tab.position) {
                    1 -> "txt"
                    2 -> "pic_or_video"
                    3 -> "file"
                    4 -> "audio"
                    else -> "all"
                }
                viewModel.updateType(type)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })

        // The view model can already hold a type when the view is rebuilt. The listener is
        // attached above, so selecting a different tab here also calls updateType. A stored "pic"
        // selects tab 2, which then sends "pic_or_video".
        selectTabByType(viewModel.currentType)

        // Row taps come back as CollectAction values and are handled by handleCollectAction.
        adapter = CollectGroupAdapter(
            chatSessionId = chatSessionId,
            groupId = groupId,
            broadcastPickMode = broadcastPickMode,
            onAction = { action ->
                handleCollectAction(action)
            }
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                val totalCount = layoutManager.itemCount
                // Prefetches near the end of the list. With 20 items and the last visible position
                // at 17, 20 - 17 = 3, so loadMore is called. It can fire on every scroll callback
                // while the list is inside that window.
                if (totalCount - lastVisible <= 3) {
                    viewModel.loadMore()
                }
            }
        })
    }

    private fun observeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.collectsState.collect { state ->
                when (state) {
                    // Loading leaves the screen untouched. Only Idle shows the progress bar.
                    DataResult.Loading -> Unit
                    is DataResult.Idle -> {
                        bindings?.progressBar?.visibility = View.VISIBLE
                    }

                    is DataResult.SuccessResult -> {
                        bindings?.progressBar?.visibility = View.GONE
                        // Drives the empty hint below. The list is still submitted when it is
                        // empty, which clears old rows.
                        val isEmpty = state.data.isEmpty()
                        bindings?.tvTagEmpty?.apply {
                            visibility = if (isEmpty) View.VISIBLE else View.GONE
                            // Empty hint depends on the current filter
                            text = getString(
                                if (viewModel.currentType == "all") {
                                    StringResources.empty_favorites_all
                                } else {
                                    StringResources.empty_favorites_filtered
                                }
                            )
                        }
                        // `toList()` hands the adapter a new list instance, because ListAdapter
                        // skips a submit when it gets the same instance. The scroll runs in the
                        // commit callback, so it happens after the diff is applied, and only when
                        // the filter type has changed.
                        val listType = viewModel.currentType
                        val scrollToTop = listType != lastListType
                        lastListType = listType
                        adapter.submitList(state.data.toList()) {
                            if (scrollToTop) {
                                bindings?.recyclerView?.scrollToPosition(0)
                            }
                        }
                    }

                    is DataResult.ErrorResult -> {
                        // An error only hides the spinner. Rows already submitted stay on screen.
                        bindings?.progressBar?.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun observeEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.event.collect { event ->
                when (event) {
                    is CollectEvent.SendSucceeded -> {
                        // The message text comes from the resource id carried by the event.
                        SnackbarToaster.showToast(requireContext(), getString(event.messageResId), SnackType.SUCCESS)
                    }
                    CollectEvent.SendRejected -> {
                        SnackbarToaster.showToast(requireContext(), getString(StringResources.error_collect_unsupported_type), SnackType.ERROR)
                    }
                    is CollectEvent.ForwardRequested -> {
                        UnifiedShareNavigationHelper.navigateForCollects(findNavController(), listOf(event.collectId))
                    }
                    is CollectEvent.DownloadRequested -> {
                        // If no context is available, this event is dropped. return@collect only
                        // ends handling of this event, and collection goes on.
                        val context = safeContext ?: return@collect
                        val collect = event.collect
                        // Passed unchanged as the last argument of every Request built below.
                        val hasProtectedWatermark = hasVchatMigrationSource(collect.ex)
                        // Pictures and videos save filePath. A "file" item splits content on "|":
                        // content "a|b" gives parts ["a", "b"], and "a" becomes the second Request
                        // argument, with smallPicturePath as the source. Content without "|", and
                        // any other type, gives null.
                        val request = when (collect.type) {
                            "pic" -> SaveDownloadHelper.Request(collect.filePath, "", "image", hasProtectedWatermark)
                            "video" -> SaveDownloadHelper.Request(collect.filePath, "", "video", hasProtectedWatermark)
                            "file" -> {
                                val parts = collect.content.split("|")
                                if (parts.size < 2) null else SaveDownloadHelper.Request(collect.smallPicturePath, parts[0], "file", hasProtectedWatermark)
                            }
                            else -> null
                        }
                        // A null request means the item cannot be saved, so the user gets
                        // download_failed and nothing else runs.
                        if (request == null) {
                            safeContext?.let { ctx ->
                                SnackbarToaster.showToast(ctx, ctx.getString(StringResources.download_failed), SnackType.ERROR)
                            }
                            return@collect
                        }
                        // This uses the fragment's lifecycleScope, not the view's. Each callback
                        // looks up safeContext again because it can run after the view is gone.
                        SaveDownloadHelper.requestPermissionAndDownload(
                            permissionHelper = permissionHelper,
                            feature = ChatFeature.FILE,
                            lifecycleScope = lifecycleScope,
                            contextProvider = { context },
                            request = request,
                            onPermissionDenied = {
                                safeContext?.let { ctx ->
                                    SnackbarToaster.showToast(ctx, ctx.getString(StringResources.permission_denied), SnackType.ERROR)
                                }
                            },
                            onSuccess = { outputPath ->
                                safeContext?.let { ctx ->
                                    SnackbarToaster.showToast(ctx, ctx.getString(StringResources.save_success), SnackType.SUCCESS)
                                    // Saved pictures get a second toast naming the folder.
                                    if (collect.type == "pic") {
                                        SnackbarToaster.showToast(ctx, ctx.getString(StringResources.save_success_to_pictures_folder, "YanChat"), SnackType.SUCCESS)
                                    }
                                }
                            },
                            onFail = {
                                safeContext?.let { ctx ->
                                    SnackbarToaster.showToast(ctx, ctx.getString(StringResources.save_failed), SnackType.ERROR)
                                }
                            }
                        )
                    }
                    is CollectEvent.ShowError -> {
                    }
                }
            }
        }
    }

    private fun handleCollectAction(action: CollectAction) {
        when (action) {
            is CollectAction.Open -> {
                // currentType is passed along so the detail screen opens on the same filter.
                SafeNavUtils.navigateSafely(
                    findNavController(),
            MyCollectFragmentDirections.actionMyCollectFragmentToCollectDetailFragment(
                        extraGroupId = groupId,
                        extraChatSessionId = chatSessionId,
                        extraRoomName = roomName,
                        clickedCollectId = action.collect.id,
                        collectType = viewModel.currentType,
                        broadcastPickMode = broadcastPickMode
                    )
                )
            }

            is CollectAction.Copy -> {
                // Copying happens at once, with no confirmation.
                action.text.copyToClipboard(requireContext())
            }

            is CollectAction.Send -> {
                // Both branches ask for confirmation first. Pick mode returns the item to the
                // broadcast screen, while normal mode sends it to this session and group, naming
                // roomName in the prompt.
                if (broadcastPickMode) {
                    DialogUtils.showConfirmDialog(
                        requireContext(),
                        getString(StringResources.broadcast_collect_send_confirm),
                        confirmCallback = { returnBroadcastPickResult(action.collect) }
                    )
                } else {
                    DialogUtils.showConfirmDialog(
                        requireContext(),
                        getString(StringResources.confirm_send_to, roomName),
                        confirmCallback = { viewModel.sendCollect(action.collect, chatSessionId, groupId) }
                    )
                }
            }

            is CollectAction.Forward -> viewModel.forwardCollect(action.collect)

            is CollectAction.DownloadCollect -> viewModel.requestDownload(action.collect)

            is CollectAction.Delete -> {
                // The item is deleted only from the confirm callback. showCancel lets the user
                // back out.
                DialogUtils.showConfirmDialog(
                    requireContext(),
                    getString(StringResources.delete_favorite_title),
                    getString(StringResources.confirm_delete_favorite),
                    showCancel = true,
                    confirmCallback = { viewModel.deleteCollect(action.collect) }
                )
            }
        }
    }

    /**
     * getBackStackEntry throws IllegalArgumentException if the broadcast destination is not on the
     * back stack, so this path depends on pick mode having been entered from there.
     */
    private fun returnBroadcastPickResult(collect: Collect) {
        val navController = findNavController()
        val previousEntry = navController.getBackStackEntry(ResourceIds.broadcastMessageFragment)
        // The Collect must be a type that SavedStateHandle accepts.
        previousEntry.savedStateHandle[KEY_PICKED_COLLECT] = collect
        // With inclusive set to false, the broadcast screen stays and becomes the top entry, where
        // it can read the stored result.
        navController.popBackStack(ResourceIds.broadcastMessageFragment, false)
    }

    private fun selectTabByType(type: String) {
        // The reverse of the mapping in onTabSelected. The extra "video" and "pic" values also
        // land on tab 2.
        val position = when (type) {
            "txt" -> 1
            "pic_or_video", "video", "pic" -> 2
            "file" -> 3
            "audio" -> 4
            else -> 0
        }
        bindings?.tabLayout?.let { tabLayout ->
            if (tabLayout.selectedTabPosition != position) {
                tabLayout.getTabAt(position)?.select()
            }
        }
    }
}
