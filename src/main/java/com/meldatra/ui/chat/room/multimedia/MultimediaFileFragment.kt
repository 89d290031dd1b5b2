/*
 * Shows a title bar above a tabbed pager of media categories for one chat session. onViewCreated
 * first makes the back button pop the navigation stack, then builds the pager adapter from the
 * navigation arguments and the cached user id, then attaches the tabs. The adapter has to be on
 * the pager before TabLayoutMediator.attach runs, because the mediator reads the pager's adapter
 * to create its tabs. Tab titles are looked up by position in the same categories list the adapter
 * receives, which keeps each tab label in line with its page.
 */
package com.meldatra.ui.chat.room.multimedia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.meldatra.core.entity.kotlin.MultimediaFileCategory
import com.meldatra.core.utils.CacheUtils
import com.meldatra.sdk.databinding.FragmentMultimediaFileBinding
import com.meldatra.ui.base.BaseFragment

class MultimediaFileFragment : BaseFragment<FragmentMultimediaFileBinding>() {
    private val args by navArgs<MultimediaFileFragmentArgs>()
    private val categories = MultimediaFileCategory.DEFAULT_CATEGORIES
    private lateinit var pagerAdapter: MultimediaFileCategoryPagerAdapter
    /**
     * Read once from CacheUtils when the fragment is constructed. It is not re-read if the cached
     * user changes later.
     */
    private var ownerId: Long = CacheUtils.getUID()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindings?.titleBar?.setOnBackClickListener {
            findNavController().popBackStack()
        }
        setupViewPager()
        setupTabLayout()
    }

    private fun setupViewPager() {
        pagerAdapter = MultimediaFileCategoryPagerAdapter(
            fragmentActivity = requireActivity(),
            categories = categories,
            sessionId = args.sessionId,
            groupId = args.groupId,
            ownerId = ownerId,
            role = args.role
        )
        // If bindings is null, the adapter is still built but is never put on a pager.
        bindings?.viewPager?.adapter = pagerAdapter
    }

    private fun setupTabLayout() {
        // When bindings is null, neither the tabs nor the page callback are set up, and nothing
        // reports it.
        bindings?.let { binding ->
            val tabLayoutMediator = TabLayoutMediator(binding.tabLayout, binding.viewPager, { tab, position ->
                tab.setText(getString(categories[position].nameResId))
            })
            tabLayoutMediator.attach()
            binding.viewPager.registerOnPageChangeCallback(PageChangeListener())
        }
    }

    class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
        }
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ) = FragmentMultimediaFileBinding.inflate(
        inflater,
        container, attachToRoot
    )
}
