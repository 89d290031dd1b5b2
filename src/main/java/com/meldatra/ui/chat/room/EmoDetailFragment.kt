package com.meldatra.ui.chat.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.meldatra.sdk.databinding.FragmentEmoDetailBinding
import com.meldatra.ui.base.BaseFragment

/**
 * Full view of a sticker (face message) opened from the chat room; argument "image_url" is the
 * sticker's image address.
 */
class EmoDetailFragment : BaseFragment<FragmentEmoDetailBinding>() {

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean
    ): FragmentEmoDetailBinding = FragmentEmoDetailBinding.inflate(inflater, container, attachToParent)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = bindings ?: return
        binding.titleBar.setOnBackClickListener { findNavController().popBackStack() }
        val imageUrl = arguments?.getString(ARG_IMAGE_URL).orEmpty()
        // No request is made without an address; the view stays empty.
        if (imageUrl.isNotEmpty()) {
            Glide.with(this).load(imageUrl).into(binding.ivEmo)
        }
    }

    companion object {
        const val ARG_IMAGE_URL = "image_url"
    }
}
