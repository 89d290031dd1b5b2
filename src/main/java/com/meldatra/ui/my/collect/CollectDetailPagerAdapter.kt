/*
 * Gives ViewPager2 one CollectDetailPageFragment per Collect, in list order. The list is fixed
 * when the adapter is built, so the page count only changes with a new adapter.
 */
package com.meldatra.ui.my.collect

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.meldatra.core.entity.kotlin.Collect

class CollectDetailPagerAdapter(
	fragment: Fragment,
	private val collects: List<Collect>
) : FragmentStateAdapter(fragment) {
	override fun getItemCount(): Int = collects.size

	override fun createFragment(position: Int): Fragment {
		// position always lies in 0 until collects.size, because getItemCount bounds it.
		return CollectDetailPageFragment.newInstance(collects[position])
	}
}
