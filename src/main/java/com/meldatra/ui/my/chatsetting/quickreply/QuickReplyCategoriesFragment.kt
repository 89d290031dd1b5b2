/*
 * Shows the quick reply categories as a list and sends each tap, the add button and the sort link
 * to the matching screen. Rows are rebuilt from the view model's state flow. The flow is collected
 * only while the view is at least STARTED. Each emission maps the snapshot's categories to rows
 * and appends a fixed system row with a null id. The same emission toggles the sort link and the
 * add button. `adapter` must be assigned before collection begins, because the collector writes
 * rows into it.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import chat.support.QuickReplyTab

import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentQuickReplyListPageBinding
import com.meldatra.ui.utils.SafeNavUtils

import kotlinx.coroutines.launch

/**
 * Quick Reply — 分類管理頁。
 *
 * 結構：
 *  - 返回 + 標題
 *  - 中段分類列表（系統分類 uncategorized 置底）
 *  - 「分類排序」(`tv_secondary_action`) 僅 >1 個分類時 visible
 *  - 全寬 CTA「新增分類」（忙碌中停用）
 *
 * 互動：
 *  - 點擊系統分類 → selectTab(uncategorized) 後 pop 回上一頁
 *  - 點擊一般分類 → 進入「分類動作」頁
 *  - 「分類排序」→ 進入「排序」頁（mode = categories）
 *  - 「新增分類」→ 進入「分類名稱」頁（不帶 categoryId）
 */
class QuickReplyCategoriesFragment : QuickReplyFlowFragment<FragmentQuickReplyListPageBinding>() {

    /**
     * Inflates the list-page binding with the inflater, container and attach flag it is passed.
     */
    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean,
    ): FragmentQuickReplyListPageBinding = FragmentQuickReplyListPageBinding.inflate(inflater, container, attachToRoot)

    /**
     * Assigned in onViewCreated before the state collector is launched, so every setRows call
     * reaches an initialised adapter.
     */
    private lateinit var adapter: CategoryAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.titleBar.setTitle(StringResources.quick_reply_categories_title)
        binding.titleBar.setOnBackClickListener { requestBack() }
        binding.btnPrimary.setText(StringResources.quick_reply_add_category)
        binding.tvSecondaryAction.setText(StringResources.quick_reply_category_sort)

        // A null row id is what marks the system row, because the collector builds only that row
        // without an id.
        adapter = CategoryAdapter(
            selectable = false,
            onClick = { row ->
                val id = row.id
                if (id == null) {
                    // 系統分類 —— 切到未分類 tab 並返回
                    viewModel.selectTab(QuickReplyTab.QuickReplyTabUncategorized)
                    // selectTab runs before the pop, so the uncategorised tab is already set on
                    // the view model when this page leaves the back stack.
                    findNavController().popBackStack()
                } else {
                    // 一般分類 —— 進入「分類動作」頁
                    SafeNavUtils.navigateSafely(
                        findNavController(),
                        QuickReplyCategoriesFragmentDirections
                            .actionQuickReplyCategoriesToActions(categoryId = id),
                    )
                }
            },
        )
        // The adapter and layout manager are attached once; later emissions only replace the rows.
        binding.rvList.layoutManager = LinearLayoutManager(requireContext())
        binding.rvList.adapter = adapter

        // Passes a null categoryId to the name page rather than an existing id.
        binding.btnPrimary.setOnButtonClickListener {
            SafeNavUtils.navigateSafely(
                findNavController(),
                QuickReplyCategoriesFragmentDirections.actionQuickReplyCategoriesToName(categoryId = null),
            )
        }
        // The sort page receives the literal mode "categories" as a string argument.
        binding.tvSecondaryAction.setOnClickListener {
            SafeNavUtils.navigateSafely(
                findNavController(),
                QuickReplyCategoriesFragmentDirections.actionQuickReplyCategoriesToSort(
                    mode = "categories",
                ),
            )
        }

        val stateFlow = viewModel.state
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and begins again on
            // return, so a hidden view is never updated.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                stateFlow.collect { state ->
                    val snapshot = state.snapshot
                    // A null snapshot gives an empty list, so only the system row shows and the
                    // sort link is hidden.
                    val realCategories = snapshot?.categories ?: emptyList()
                    val rows = realCategories.map { c ->
                        QuickReplyCategoryRow(id = c.id, name = c.name)
                    }
                    val uncategorizedRow = QuickReplyCategoryRow(
                        id = null,
                        name = getString(StringResources.quick_reply_uncategorized),
                        value = getString(StringResources.quick_reply_system_category),
                    )
                    // 系統分類永遠置底
                    adapter.setRows(rows + uncategorizedRow)
                    // 分類數 > 1（不算系統分類）才顯示排序
                    binding.tvSecondaryAction.isVisible = realCategories.size > 1
                    // While state.busy is true the add button is disabled.
                    binding.btnPrimary.isEnabled = !state.busy
                }
            }
        }
    }
}
