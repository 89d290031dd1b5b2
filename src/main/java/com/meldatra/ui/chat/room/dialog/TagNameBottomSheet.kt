/*
 * Reads the user ID from TagNameBottomSheetArgs and offers one tag button and one cancel button.
 * Tagging stores the ID in the saved state of the destination below this sheet, then closes the
 * sheet; cancelling closes it without storing anything.
 */
package com.meldatra.ui.chat.room.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.meldatra.sdk.Id
import com.meldatra.sdk.databinding.BottomSheetTagNameBinding

/**
 * A bottom sheet offering to tag a user; the chosen user ID is handed back
 * to the previous back stack entry under "TAG_RESULT".
 */
class TagNameBottomSheet : BottomSheetDialogFragment() {

    private var _binding: BottomSheetTagNameBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Filled lazily from the fragment's arguments, so a missing tagUserID fails with an
     * IllegalArgumentException on first access.
     */
    val args: TagNameBottomSheetArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply circular corner shape
        setStyle(STYLE_NORMAL, Id.BottomSheetDialogCircle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BottomSheetTagNameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnTagName.setText("@TA")
        binding.btnTagName.setOnClickListener {
            // The result is written before dismiss. If there is no previous entry, the safe calls
            // skip the write and the sheet still closes.
            findNavController().previousBackStackEntry?.savedStateHandle?.set("TAG_RESULT", args.tagUserID)
            dismiss()
        }

        // Set up cancel button
        binding.btnCancel.setOnClickListener {
            dismiss()
        }

    }

}
