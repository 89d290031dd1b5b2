/*
 * Displays a bottom sheet listing the recipients of a broadcast. newInstance packs the list into
 * the fragment arguments, onCreate reads it back, and onViewCreated fills the title with the count
 * and hands the list to a RecipientAdapter. The view binding lives only between onCreateView and
 * onDestroyView.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.BottomSheetRecipientListBinding

class RecipientListBottomSheet : BottomSheetDialogFragment() {

    private var _binding: BottomSheetRecipientListBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, so only touch it while the view
     * exists.
     */
    private val binding get() = _binding!!

    private var recipients: List<BroadcastTarget> = emptyList()
    private lateinit var adapter: RecipientAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogCircle)
        // With no arguments or no stored list this is empty, so the title shows 0 and the list
        // shows no rows.
        recipients = arguments?.let { BundleCompat.getParcelableArrayList(it, ARG_RECIPIENTS, BroadcastTarget::class.java) }.orEmpty()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = BottomSheetRecipientListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view be freed while the fragment itself is kept.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupRecyclerView()
    }

    private fun setupViews() {
        // 设置标题
        binding.tvTitle.text = getString(R.string.broadcast_recipients_title, recipients.size)

        // 关闭按钮
        binding.ivClose.setOnClickListener {
            dismiss()
        }
    }

    private fun setupRecyclerView() {
        adapter = RecipientAdapter()
        binding.rvRecipients.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualified this is needed because inside apply a bare adapter names the
            // RecyclerView's own property.
            adapter = this@RecipientListBottomSheet.adapter
        }

        // 提交数据
        this.adapter.submitList(recipients)
    }

    companion object {
        const val TAG = "RecipientListBottomSheet"
        private const val ARG_RECIPIENTS = "arg_recipients"

        fun newInstance(recipients: List<BroadcastTarget>): RecipientListBottomSheet {
            // The list is copied into an ArrayList because putParcelableArrayList only accepts
            // that type.
            return RecipientListBottomSheet().apply {
                // Stored as arguments, so an instance recreated by the system keeps the list.
                arguments = Bundle().apply { putParcelableArrayList(ARG_RECIPIENTS, ArrayList(recipients)) }
            }
        }
    }
}
