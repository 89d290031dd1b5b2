/*
 * Shows a bottom sheet for a URL received through navigation arguments, with a cancel button and
 * two actions. The first action opens the URL with an ACTION_VIEW intent. The second copies the
 * URL to the clipboard and confirms with a toast. Each action closes the sheet once it is done.
 */
package com.meldatra.ui.chat.room.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.Id
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.BottomSheetChooseIosUiStyleBinding
import com.meldatra.ui.utils.UiExtensions

class URLBottomSheetFragment : BottomSheetDialogFragment() {

    // View binding for the fragment
    private var _binding: BottomSheetChooseIosUiStyleBinding? = null
    /**
     * Non-null access is valid only while the view exists, from onCreateView to onDestroyView.
     */
    private val binding get() = _binding!!
    /**
     * Parsed lazily from the fragment's arguments through URLBottomSheetFragmentArgs.fromBundle.
     */
    private val args: URLBottomSheetFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply circular corner shape
        setStyle(STYLE_NORMAL, Id.BottomSheetDialogCircle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment using View Binding
        _binding = BottomSheetChooseIosUiStyleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clear the binding reference to avoid memory leaks
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set close button click handler to dismiss the bottom sheet
        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        // The layout's buttons get their labels here, so the same layout can serve different
        // choices.
        binding.btnChooseItemOne.text = getString(StringResources.open_link)
        binding.btnChooseItemOne.setOnClickListener {
            // The try covers both parsing and launching. For example, if no installed app handles
            // the intent, startActivity throws, and an error toast naming the URL is shown instead
            // of a crash.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(args.URL))
                requireActivity().startActivity(intent)
            } catch (ex: Exception) {
                SnackbarToaster.showToast(
                    requireActivity(),
                    "fail to open: ${args.URL}",
                    SnackType.ERROR
                )
            }

            // This runs after both a successful launch and a caught failure, so the sheet always
            // closes.
            dismiss()
        }

        binding.btnChooseItemTwo.text = getString(StringResources.copy)
        binding.btnChooseItemTwo.setOnClickListener {
            // The raw argument string is copied as given, with no parsing or checks.
            val url = args.URL
            UiExtensions.copyToClipboard(url, requireContext())

            val s = getString(StringResources.copy_short_success)
            SnackbarToaster.showToast(requireContext(), s, SnackType.SUCCESS)

            dismiss()
        }
    }

}
