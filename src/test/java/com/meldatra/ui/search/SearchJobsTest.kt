/*
 * Drives the search screens through the signed-in app. Accounts, friendships, a group and messages
 * go onto the local IM server first. The test then taps through the chat list and waits for the
 * result lists to fill. Result lists are read from their ListAdapter's current list rather than
 * from drawn rows, except where a drawn row is needed to check text on screen. Each test opens its
 * own AuthApp in a use block, so it is closed when the test ends.
 */
package com.meldatra.ui.search

import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.SearchAllResult
import com.meldatra.core.entity.kotlin.SearchResultType
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.chat.groupDetail.GroupDetailFragment
import com.meldatra.ui.chat.room.BaseChatFragment
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.news.NewsFragment
import com.meldatra.ui.search.all.SearchAllFragment
import com.meldatra.ui.search.chat.SearchChatHistoryFragment
import com.meldatra.ui.search.chat.SearchChatHistoryFragmentArgs
import com.meldatra.ui.search.chat.SearchChatMessageItem
import io.openim.android.sdk.models.GroupInfo
import localserver.ImServer
import localserver.createGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search from the chat list: a friend, a group and a message by one keyword; and a keyword inside one group chat, from its settings, or inside a private chat whose message lowercases to longer text. */
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {

    /**
     * Reads the list last submitted to the adapter. The cast holds only for a ListAdapter of T,
     * and a wrong T fails only when an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> RecyclerView.items(): List<T> = (adapter as ListAdapter<T, *>).currentList

    @Test
    fun searchFindsFriendGroupAndMessage() {
        val mia = Jobs.account("Mia"); val me = mia.id
        val kiwi = Jobs.account("Kiwi Ann").id
        Jobs.friends(me, kiwi)
        // Mia creates the group with Kiwi in it. Kiwi's name and the group's name both contain the
        // keyword, and Kiwi's group message is the third match.
        val group = ImServer.createGroup(me, listOf(kiwi), null, GroupInfo().apply { groupName = "Kiwi club" }, null).groupID
        Jobs.text(kiwi, "Kiwi pie at five", group = group)

        AuthApp().use { app ->
            app.signInAs(mia.phone)
            app.tap(app.screen<NewsFragment>().mBinding.clSearch)
            val search = app.screen<SearchAllFragment>().bindings!!
            search.searchBar.setSearchText("Kiwi")
            app.tap(search.tvSearch)
            // Header rows are left out of the count, and one entry per result type is expected.
            // Waiting on the count before reading keeps the assertions below from seeing a list
            // the search has not filled yet.
            app.await { search.rvAllResults.items<SearchAllResult>().count { it.type != SearchResultType.HEADER } == 3 }
            val found = search.rvAllResults.items<SearchAllResult>().filter { it.type != SearchResultType.HEADER }
            // Results must come in the order contact, group, then message; only the first two have
            // their titles checked.
            assertEquals(listOf(SearchResultType.CONTACT, SearchResultType.GROUP, SearchResultType.CHAT_MESSAGE), found.map { it.type })
            assertEquals(listOf("Kiwi Ann", "Kiwi club"), found.take(2).map { it.title })

            // the keyword inside the group chat, searched from the chat's settings
            app.controller.get().onBackPressedDispatcher.onBackPressed()
            // Back from search lands on the chat list, where the group's row appears only once the
            // list has loaded.
            val list = app.screen<NewsFragment>().mBinding.rvNewsFragmentList
            app.await { list.row("Kiwi club") != null }
            app.tap(list.row("Kiwi club")!!)
            val room = app.screen<BaseChatFragment>()
            // The title bar is tapped only after the message field is enabled, which the test
            // takes as the room being ready.
            app.await { room.bindings?.etMessage?.isEnabled == true }
            app.tap(room.bindings!!.clTitle)
            app.tap(app.screen<GroupDetailFragment>().requireView().findViewById(ResourceIds.cfb_group_search)!!)
            val inChat = app.screen<SearchChatHistoryFragment>().bindings!!
            inChat.etSearchKeyword.setText("pie")
            app.await { inChat.rvSearchResults.items<SearchChatMessageItem>().isNotEmpty() }
            // single() also requires exactly one match for "pie" in this group.
            assertEquals("Kiwi pie at five", inChat.rvSearchResults.items<SearchChatMessageItem>().single().messageContent)
            // the result shows the time it was sent (today: the clock time)
            app.await { inChat.rvSearchResults.row("Kiwi pie at five") != null }
            val time = inChat.rvSearchResults.row("Kiwi pie at five")!!.findViewById<TextView>(ResourceIds.tv_message_time)!!
            // The pattern accepts text like 09:05 and rejects a date. A message sent during the
            // test must therefore be shown as a clock time.
            assertTrue(time.text.matches(Regex("\\d{2}:\\d{2}")))
        }
    }

    @Test
    fun keywordInChatShowsAMessageWhoseLowercaseIsLonger() {
        val mia = Jobs.account("Mia"); val me = mia.id
        val ann = Jobs.account("Ann").id
        Jobs.friends(me, ann)
        // Lowercasing İ outside a Turkish locale gives two chars, i plus a combining dot. So "İİ
        // pie" (6 chars) becomes 8 chars, and "pie" starts at index 3 in the message but at index
        // 5 in its lowercase form.
        Jobs.text(ann, "İİ pie", to = me)

        AuthApp().use { app ->
            app.signInAs(mia.phone)
            // Opens the in-chat search directly for the private chat with Ann, passing her user id
            // as the chat session id, instead of tapping through chat settings.
            app.nav.navigate(ResourceIds.searchChatHistoryFragment, SearchChatHistoryFragmentArgs(chatSessionId = ann.toLong()).toBundle())
            val inChat = app.screen<SearchChatHistoryFragment>().bindings!!
            inChat.etSearchKeyword.setText("pie")
            // Passes once the message's row is drawn, so this checks that the result shows at all.
            app.await { inChat.rvSearchResults.row("İİ pie") != null }
        }
    }
}
