package com.meldatra.ui.chat.room.multimedia

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.meldatra.core.entity.kotlin.MultimediaFileCategory

class MultimediaFileCategoryPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val categories: List<MultimediaFileCategory>,
    private val sessionId: Long,
    private val groupId: Long,
    private val ownerId: Long,
    private val role: Int
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = categories.size

    override fun createFragment(position: Int): Fragment {
        // Every page shares the same session, group, owner and role, and only the category
        // differs. Page order follows the categories list.
        return MultimediaFileListFragment.newInstance(categories[position], sessionId, groupId, ownerId, role)
    }
}
