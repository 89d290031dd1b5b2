/*
 * Gives each message in the list its own detail page, passing the page only the message's
 * clientMsgID.
 */
package com.meldatra.ui.chat.room.multimedia

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.meldatra.core.database.entity.ChatMessageEntity

class MultimediaFileDetailPagerAdapter(
    fragment: Fragment,
    private val messages: List<ChatMessageEntity>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = messages.size

    override fun createFragment(position: Int): Fragment {
        // Page count and order follow the messages list exactly, and position indexes into it
        // directly.
        return MultimediaFileDetailPagerFragment.newInstance(messages[position].clientMsgID)
    }
}
