package com.meldatra.ui.my.privacy.black

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.entity.kotlin.BlackList
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentMyBlackListBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.utils.DialogUtils
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The blacklist: every blocked user, filtered by the search text, each with a remove action.
 */
class MyBlackListFragment : BaseFragment<FragmentMyBlackListBinding>() {

    private val viewModel by viewModel<MyBlackListViewModel>()

    private var allItems: List<BlackList> = emptyList()

    private val adapter = BlackListAdapter { _, item -> confirmRemove(item) }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentMyBlackListBinding = FragmentMyBlackListBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleBar.setOnBackClickListener { findNavController().popBackStack() }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.etSearch.doAfterTextChanged { showFiltered() }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.blackList.collect { list ->
                        allItems = list
                        showFiltered()
                    }
                }
                launch {
                    viewModel.onSuccessUI.collect { event ->
                        when (event) {
                            is MyBlackListViewModel.UiEvent.Success -> SnackbarToaster.showToast(
                                requireContext(), getString(StringResources.delete_success), SnackType.SUCCESS
                            )
                            is MyBlackListViewModel.UiEvent.Error -> SnackbarToaster.showToast(
                                requireContext(),
                                errCodeMapper.resolve(requireContext(), event.errCode, event.message, event.source),
                                SnackType.ERROR
                            )
                        }
                    }
                }
            }
        }
    }

    /** Matches the shown name (remark, else nickname) against the search text. */
    private fun showFiltered() {
        val key = bindings?.etSearch?.text?.toString()?.trim().orEmpty()
        adapter.submitList(
            if (key.isEmpty()) allItems
            else allItems.filter { item ->
                val name = if (item.remarkName.isNullOrEmpty()) item.blackUserNickName.orEmpty() else item.remarkName.orEmpty()
                name.contains(key, ignoreCase = true)
            }
        )
    }

    private fun confirmRemove(item: BlackList) {
        DialogUtils.showCommonDialog(
            requireContext(),
            title = getString(StringResources.are_you_sure_you_want_to_revoke_blacklist),
            onPositive = { viewModel.deleteBlackList(item) }
        )
    }
}
