/*
 * Drives @mention suggestions and mention spans for a chat input. bindToEditText stores the views
 * and, for group chats, collects the member map and name state while the owner is STARTED,
 * re-running the draft name check and onTextChanged on each emission. onTextChanged reads the text
 * up to the cursor, finds the last '@', and fills the tag list with an @all row and matching
 * members; it tracks that token so a close tap keeps the list hidden while the same token stays
 * unchanged. insertMention swaps the partial token for a span-wrapped "@name " tag. restoreDraft
 * and checkDraftNames parse stored MentionInfo JSON, rewrite stale names through
 * adjustMentionRanges, save the changed draft and re-apply spans, while detach drops every view
 * reference and token.
 */
package com.meldatra.ui.chat.room.controller

import taglist.TagListAdapter
import android.content.Context
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.MentionInfo
import com.meldatra.openim.bridge.OpenIMMentionBridge
import com.meldatra.sdk.StringResources
import com.meldatra.ui.chat.room.BaseChatViewModel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import ui.chat.span.UserNameSpan
import timber.log.Timber
import java.util.Locale

/**
 * Manages @mention functionality for a chat room.
 *
 * Call [bindToEditText] to attach the views and [detach] to release them.
 */
class MentionController(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: BaseChatViewModel,
    private val friendCacheService: FriendCacheService,
) {
    /**
     * View references are set by bindToEditText and nulled by detach; each method returns early or
     * uses safe calls while they are null.
     */
    private var editText: EditText? = null
    private var tagRecycler: RecyclerView? = null
    private var tagCloseView: View? = null
    private var tagListAdapter: TagListAdapter? = null
    /**
     * The '@' token under the cursor from the last onTextChanged that reached the token step, or
     * null when the text has no qualifying token.
     */
    private var currentToken: MentionToken? = null
    /**
     * Token whose list the user closed; while a token with the same start and text sits at that
     * index, the list stays hidden.
     */
    private var dismissedToken: MentionToken? = null

    fun bindToEditText(
        editText: EditText,
        recyclerTag: RecyclerView,
        ivTagClose: View,
        tagListAdapter: TagListAdapter,
    ) {
        this.editText = editText
        tagRecycler = recyclerTag
        tagCloseView = ivTagClose
        this.tagListAdapter = tagListAdapter

        // Acts only while the list is shown, recording the current token so later onTextChanged
        // calls for that same token keep the list hidden.
        ivTagClose.setOnClickListener {
            if (recyclerTag.visibility == View.VISIBLE) {
                dismissedToken = currentToken
                recyclerTag.visibility = View.GONE
                ivTagClose.visibility = View.GONE
            }
        }

        // Only observe groupMembers for group chats
        if (viewModel.isGroupChat()) {
            // repeatOnLifecycle starts collecting each time the owner reaches STARTED and cancels
            // it when the owner drops below, so no updates reach a stopped screen.
            lifecycleOwner.lifecycleScope.launch {
                lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // combine emits once both flows have a value and then on every change of
                    // either; only the member map is passed on, so a name-state change just
                    // triggers a rerun.
                    viewModel.groupMembersMap
                        .combine(viewModel.memberNameState) { members, _ -> members }
                        .collect { members ->
                            if (members.isNotEmpty()) {
                                val currentSession = viewModel.messageSessionInfo.value
                                if (currentSession != null) {
                                    // checkDraftNames does nothing unless the editor still shows
                                    // exactly the stored draft text.
                                    checkDraftNames(currentSession.draftText, currentSession.draftTagName)
                                }
                            }
                            // Re-runs filtering on the current text so an open list reflects the
                            // new member data; selectionStart can be -1 without a selection, hence
                            // the clamp.
                            this@MentionController.editText?.let { input ->
                                onTextChanged(input.text, input.selectionStart.coerceIn(0, input.length()))
                            }
                        }
                }
            }
        } else {
            Timber.d(
                "[MentionController][AC-8] skip groupMembers observer " +
                    "(not group chat, roomGroupId=${viewModel.roomGroupId})",
            )
        }
    }

    fun onTextChanged(text: CharSequence?, selectionStart: Int) {
        // Null text returns before any state is touched, so currentToken keeps its previous value.
        val s = text?.toString() ?: return
        // Reset dismissal if user edited text structure
        dismissedToken?.let {
            // If the token at the dismissed index changed, e.g. dismissed (3,"bo") and the user
            // typed to make "bob", or the '@' was removed so null comes back, the dismissal is
            // cleared.
            val tokenAtDismissal = findMentionToken(s, it.start)
            if (tokenAtDismissal != it) dismissedToken = null
        }

        // Cleared first so every early return below leaves no stale token behind.
        currentToken = null

        // Guard: RecyclerView and adapter must be initialized
        val rv = tagRecycler ?: return
        val closeView = tagCloseView ?: return
        val adapter = tagListAdapter ?: return

        // Only proceed for group chats
        if (viewModel.roomGroupId <= 0) {
            rv.visibility = View.GONE
            closeView.visibility = View.GONE
            return
        }

        // Example: "hi @al|ice" with the cursor at 6 gives slice "hi @al", atPos 3 and keyword
        // "al".
        val slice = s.substring(0, selectionStart.coerceIn(0, s.length))
        // This is the last '@' before the cursor, and everything after it up to the cursor
        // becomes the keyword. Any character outside letters, marks, digits and underscore in that
        // stretch hides the list.
        val atPos = slice.lastIndexOf('@')

        if (atPos < 0) {
            rv.visibility = View.GONE
            closeView.visibility = View.GONE
            return
        }

        val afterAt = slice.substring(atPos + 1)
        // The lowercased keyword is used for matching and is also what the adapter receives.
        val keyword = afterAt.lowercase(Locale.ROOT)

        // Keyword must contain only valid characters (letters, marks, digits, underscore)
        if (!Regex("[\\p{L}\\p{M}\\p{N}_]*").matches(keyword)) {
            rv.visibility = View.GONE
            closeView.visibility = View.GONE
            return
        }

        // Track current token for dismissal comparison
        currentToken = findMentionToken(s, atPos)

        // If dismissed for same token, don't show
        if (currentToken == dismissedToken && dismissedToken != null) {
            rv.visibility = View.GONE
            closeView.visibility = View.GONE
            return
        }

        // Build candidate list
        val candidates = mutableListOf<GroupUser>()
        // The @all row uses userId 0 and the bridge's at-all tag as its ID, with the localized
        // label as its nickname.
        val allPeopleNick = context.getString(StringResources.all_people)
        val allPeopleLower = allPeopleNick.lowercase(Locale.ROOT)
        val isKeywordEmpty = keyword.isEmpty()

        if (isKeywordEmpty) {
            // Empty keyword: list all — @all first, then all members
            candidates += GroupUser().apply {
                userId = 0
                openIMUserID = OpenIMMentionBridge.getAtAllTag()
                userNickName = allPeopleNick
                userHeadImg = null
            }
            // Each copy gets a non-null groupMemberName, falling back to the nickname and then to
            // "", so the adapter always has a name to show.
            candidates += viewModel.groupMembersMap.value.values.map { member ->
                member.copy(
                    groupMemberName = member.groupMemberName.takeIf { !it.isNullOrEmpty() }
                        ?: member.userNickName ?: "",
                )
            }
        } else {
            // Non empty: filter by subsequence match, @all first
            val filtered = filterGroupMembers(keyword)
            // @all is offered only when the keyword is a contiguous substring of the label, while
            // members use the looser subsequence match.
            if (allPeopleLower.contains(keyword)) {
                candidates += GroupUser().apply {
                    userId = 0
                    openIMUserID = OpenIMMentionBridge.getAtAllTag()
                    userNickName = allPeopleNick
                    userHeadImg = null
                }
            }
            candidates += filtered.map { member ->
                member.copy(
                    groupMemberName = member.groupMemberName.takeIf { !it.isNullOrEmpty() }
                        ?: member.userNickName ?: "",
                )
            }
        }

        // Filter out current user (self) in all branches
        val currentUserID = VChatCore.openIMClientManager.currentUserID
        // The current user is removed by comparing openIM user IDs.
        val finalCandidates = candidates.filter { it.openIMUserID != currentUserID }

        // Both views follow whether any candidate remains after removing the current user.
        rv.visibility = if (finalCandidates.isNotEmpty()) View.VISIBLE else View.GONE
        closeView.visibility = if (finalCandidates.isNotEmpty()) View.VISIBLE else View.GONE

        adapter.setKeyword(keyword)
        // The callback runs once the list is committed; the full rebind redraws rows whose items
        // are equal but whose keyword changed.
        adapter.submitList(finalCandidates) {
            adapter.notifyDataSetChanged()
        }
        Timber.d("[MentionController][AC-2] keyword='$keyword', candidates=${finalCandidates.map { it.userNickName }}")
    }

    fun onEditableChanged(editable: Editable) {
        // No-op.
    }

    fun insertMention(user: GroupUser) {
        Timber.d("[MentionController][AC-3] insertMention uid=${user.userId}, openIMUserID=${user.openIMUserID}, nickname='${user.userNickName}'")
        val editText = this.editText ?: return
        val tagRecycler = this.tagRecycler
        val tagCloseView = this.tagCloseView

        // Falls back to the numeric userId as text when the openIM ID is empty, matching the
        // lookup key used elsewhere.
        val openIMUserID = user.openIMUserID.takeIf { it.isNotEmpty() } ?: user.userId.toString()

        // wireNickname: 群名片 -> 昵称 -> openIM昵称
        val wireNickname = user.groupMemberName?.takeIf { it.isNotBlank() }
            ?: user.userNickName?.takeIf { it.isNotBlank() }
            ?: viewModel.mentionNickname(openIMUserID)
            ?: ""
        // 显示名: 好友备注 -> 备注名 -> wireNickname -> openIMUserID
        val displayName = friendCacheService.getRemark(user.userId).takeIf { !it.isNullOrBlank() }
            ?: user.remarkName?.takeIf { it.isNotBlank() }
            ?: wireNickname.ifEmpty { openIMUserID }

        // With no name known, resolution is requested; its result arrives through memberNameState,
        // which reruns the group-chat collector.
        if (wireNickname.isEmpty()) {
            viewModel.resolveMentionNames(listOf(openIMUserID))
        }

        // The trailing space makes the next keyword check fail, so the list stays closed after
        // insertion.
        val tag = "@$displayName "
        val text = editText.text ?: return
        val startPos = editText.selectionStart.coerceIn(0, text.length)
        val beforeCursor = text.subSequence(0, startPos).toString()

        // Remove existing mention token before cursor if present
        val atIndex = beforeCursor.lastIndexOf('@')
        // Example: "hi @al|" deletes "@al" and leaves the cursor at 3; if anything other than name
        // characters sits between '@' and the cursor, nothing is deleted and the tag goes in at
        // the cursor.
        if (atIndex >= 0) {
            val potential = beforeCursor.substring(atIndex, startPos)
            if (potential.matches(Regex("@[\\p{L}\\p{M}\\p{N}_]*"))) {
                text.delete(atIndex, startPos)
                // Moving the cursor to the deletion point lets insertPos below pick it up.
                editText.setSelection(atIndex.coerceIn(0, text.length))
            }
        }

        val tagText = SpannableString(tag)
        // The span covers the whole tag including the space; EXCLUSIVE_EXCLUSIVE keeps text typed
        // at either edge out of it.
        tagText.setSpan(
            UserNameSpan(
                context = this.context,
                rowId = user.userId,
                username = displayName,
                openIMUserID = openIMUserID,
                wireNickname = wireNickname,
            ),
            0,
            tag.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        // Read again because the deletion above may have moved the cursor.
        val insertPos = editText.selectionStart.coerceIn(0, text.length)
        text.insert(insertPos, tagText)

        tagRecycler?.visibility = View.GONE
        tagCloseView?.visibility = View.GONE
        Timber.d("[MentionController][AC-3] inserted uid=${user.userId}, openIMUserID=${user.openIMUserID}")
    }

    /**
     * Restores a saved draft with mention spans, refreshing stale names; shouldCache decides
     * whether a rewritten draft is saved back.
     */
    fun restoreDraft(draftText: String?, tagNamesJson: String?, shouldCache: Boolean) {
        Timber.d("[MentionController][AC-1] restoreDraft draftLen=${draftText?.length ?: 0}, mentionJson=${tagNamesJson}, shouldSave=$shouldCache")
        // A null or empty draft clears the editor and ignores any mention JSON.
        if (draftText.isNullOrEmpty()) {
            editText?.setText("")
            Timber.d("[MentionController][AC-1] empty draft, cleared EditText")
            return
        }

        val mentions = parseMentionInfo(tagNamesJson)
        // Resolve stale names for mentions that don't have wireNickname yet
        val unresolvedMentions = mentions.filter { it.wireNickname.isBlank() }
        // Called even when the list is empty; each ID uses the openIM ID, or the userId text when
        // that is empty.
        viewModel.resolveMentionNames(
            unresolvedMentions.map { it.openIMUserID.takeIf { s -> s.isNotEmpty() } ?: it.userId.toString() },
        )
        val updatedResult = adjustMentionRanges(draftText, mentions)
        val updatedText = updatedResult.first
        val updatedMentions = updatedResult.second
        // Saved only when a name rewrite changed the text and the caller allows caching.
        if (updatedText != draftText && shouldCache) {
            persistMentions(updatedText, updatedMentions)
        }
        applyMentionSpans(updatedText, updatedMentions)
        Timber.d("[MentionController][AC-1] restored, mentionCount=${updatedMentions.size}")
    }

    /**
     * Replaces the whole editor content and puts the cursor at the end; every range must lie
     * inside text or setSpan throws.
     */
    fun applyMentionSpans(text: String, mentions: List<MentionInfo>) {
        val spannable = SpannableString(text)
        mentions.forEach {
            spannable.setSpan(
                UserNameSpan(
                    context = context,
                    rowId = it.userId,
                    username = it.username,
                    openIMUserID = it.openIMUserID,
                    wireNickname = it.wireNickname,
                ),
                it.start,
                it.end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        editText?.setText(spannable)
        editText?.setSelection(spannable.length)
    }

    fun clearAfterSend() {
        Timber.d("[MentionController][AC-6] clearAfterSend")
    }

    /**
     * After this the controller holds no views, and onTextChanged and insertMention return early
     * until bindToEditText runs again.
     */
    fun detach() {
        Timber.d("[MentionController][AC-7] detach")
        editText = null
        tagRecycler = null
        tagCloseView = null
        tagListAdapter = null
        currentToken = null
        dismissedToken = null
    }

    // --- Private helpers ---

    private data class MentionToken(val start: Int, val text: String)

    private fun findMentionToken(text: String, position: Int): MentionToken? {
        if (position < 0 || position >= text.length || text[position] != '@') return null
        val regex = """^[\p{L}\p{M}\p{N}_]*""".toRegex()
        val match = regex.find(text.substring(position + 1))!!
        return MentionToken(position, match.value)
    }

    /**
     * A member matches when the keyword is a subsequence of the remark (the member's own
     * remarkName, else the friend cache), the group name or the nickname; blank names are skipped.
     */
    private fun filterGroupMembers(query: String): List<GroupUser> {
        val keyword = query.lowercase(Locale.ROOT)
        return viewModel.groupMembersMap.value.values.filter { user ->
            val nameKey = (user.remarkName ?: friendCacheService.getRemark(user.userId))
                ?.lowercase(Locale.ROOT)
            val memberKey = user.groupMemberName?.lowercase(Locale.ROOT)
            val userNickKey = user.userNickName?.lowercase(Locale.ROOT)
            (nameKey != null && nameKey.isNotBlank() && isSubsequence(keyword, nameKey)) ||
                (memberKey != null && memberKey.isNotBlank() && isSubsequence(keyword, memberKey)) ||
                (userNickKey != null && userNickKey.isNotBlank() && isSubsequence(keyword, userNickKey))
        }
    }

    /**
     * Greedy scan: keyword "al" against "daniel" matches 'a' at index 1 and 'l' at index 5, so
     * true; an empty keyword is true for any target.
     */
    private fun isSubsequence(keyword: String, target: String): Boolean {
        var index = 0
        for (char in target) {
            if (index < keyword.length && keyword[index] == char) {
                index++
            }
        }
        return index == keyword.length
    }

    /**
     * If encoding fails the draft text is still saved, with null mention JSON.
     */
    private fun persistMentions(text: String, mentions: List<MentionInfo>) {
        val json = try {
            Json.encodeToString(ListSerializer(MentionInfo.serializer()), mentions)
        } catch (e: Exception) {
            Timber.e(e, "Failed to encode updated mention info")
            null
        }
        viewModel.saveDraft(text = text, mentionJson = json)
    }

    /**
     * Null or malformed JSON yields an empty list, so the draft is restored without spans.
     */
    private fun parseMentionInfo(mentionJson: String?): List<MentionInfo> {
        return try {
            if (mentionJson != null) Json.decodeFromString(
                ListSerializer(MentionInfo.serializer()),
                mentionJson,
            ) else emptyList()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse mention info")
            emptyList()
        }
    }

    private fun adjustMentionRanges(
        text: String,
        mentions: List<MentionInfo>,
    ): Pair<String, List<MentionInfo>> {
        var content = text
        var delta = 0
        val updated = mutableListOf<MentionInfo>()
        mentions.sortedWith(StartComparator()).forEach { mention ->
            val groupUser = if (viewModel.roomGroupId > 0L) {
                val lookupKey =
                    mention.openIMUserID.takeIf { it.isNotEmpty() } ?: mention.userId.toString()
                viewModel.groupMembersMap.value[lookupKey]
            } else {
                null
            }
            // Fill in wireNickname from the group member when it is missing
            val wireNickname = mention.wireNickname.takeIf { it.isNotBlank() }
                ?: groupUser?.groupMemberName.takeIf { !it.isNullOrBlank() }
                ?: groupUser?.userNickName.takeIf { !it.isNullOrBlank() }
                ?: ""

            // Display name: 好友备注 -> groupMemberName -> 昵称 -> username
            val friendName = friendCacheService.getRemark(mention.userId).takeIf { !it.isNullOrBlank() }
            // The stored range includes the '@', so comparing against mention.username decides
            // whether the visible text must change.
            val displayName = friendName.takeIf { !it.isNullOrBlank() }
                ?: groupUser?.groupMemberName.takeIf { !it.isNullOrBlank() }
                ?: groupUser?.userNickName.takeIf { !it.isNullOrBlank() }
                ?: mention.username
            var start = mention.start + delta
            var end = mention.end + delta
            // Rewrites only when the name changed and the shifted range still fits the current
            // content.
            if (displayName != mention.username && start in content.indices && end <= content.length) {
                val replacement = "@$displayName"
                content = content.replaceRange(start, end, replacement)
                // Grows or shrinks delta by the length difference so later mentions shift
                // accordingly.
                delta += replacement.length - (end - start)
                end = start + replacement.length
                updated.add(
                    mention.copy(
                        username = displayName,
                        start = start,
                        end = end,
                        wireNickname = wireNickname,
                    ),
                )
            } else if (start in content.indices && end <= content.length) {
                updated.add(
                    mention.copy(
                        start = start,
                        end = end,
                        wireNickname = wireNickname,
                    ),
                )
            }
        }
        return content to updated
    }

    /**
     * Skips unless both draft and JSON exist and the editor still shows exactly the draft, so text
     * the user has edited is never overwritten.
     */
    private fun checkDraftNames(draftText: String?, tagNamesJson: String?) {
        if (draftText.isNullOrEmpty() || tagNamesJson.isNullOrEmpty()) return
        val currentText = editText?.text?.toString() ?: return
        if (currentText != draftText) return

        Timber.d("[MentionController][AC-4] check draft names, before='$draftText'")
        val originalMentions = parseMentionInfo(tagNamesJson)
        val updatedResult = adjustMentionRanges(draftText, originalMentions)
        val newText = updatedResult.first
        val newMentions = updatedResult.second
        if (newText != draftText) {
            // The changed list only feeds the log line below.
            val changed = newMentions.filter { updated ->
                originalMentions.any { original ->
                    original.userId == updated.userId && original.username != updated.username
                }
            }
            Timber.d(
                "[MentionController][AC-4] draft updated: after='$newText', " +
                    "changedUids=${changed.map { it.userId }}",
            )
            persistMentions(newText, newMentions)
            applyMentionSpans(newText, newMentions)
        } else {
            Timber.d("[MentionController][AC-4] no name change, skip update")
        }
    }

    /**
     * Orders mentions by ascending start, which the delta bookkeeping in adjustMentionRanges
     * relies on.
     */
    private class StartComparator : Comparator<MentionInfo> {
        override fun compare(o1: MentionInfo, o2: MentionInfo): Int = o1.start.compareTo(o2.start)
    }
}
