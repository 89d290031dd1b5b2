// Stand-in for the IM server: one in-process, in-memory service shared by every account (users, sign-in, sessions).
package localserver

import com.google.gson.Gson
import io.openim.android.sdk.listener.OnAdvanceMsgListener
import io.openim.android.sdk.listener.OnConnListener
import io.openim.android.sdk.listener.OnConversationListener
import io.openim.android.sdk.listener.OnCustomBusinessListener
import io.openim.android.sdk.listener.OnFriendshipListener
import io.openim.android.sdk.listener.OnGroupListener
import io.openim.android.sdk.listener.OnSignalingListener
import io.openim.android.sdk.listener.OnUserListener
import io.openim.android.sdk.models.LastOnlineInfo
import io.openim.android.sdk.models.UserInfo
import io.openim.android.sdk.models.UserStatusInfo
import io.openim.android.sdk.models.UsersOnlineStatus
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/** An error the server answers with: the code, the message and a detail string. */
class ImError(val code: Int, message: String, val detail: String = "") : RuntimeException(message)

/**
 * One client connection: the user it is signed in as and the listeners it was given. The SDK
 * stand-in (io.openim.android.sdk.OpenIMClient) holds one; the server pushes each change to every
 * session signed in as the user it concerns.
 */
class ImSession {
    @Volatile var userID: String? = null
    @Volatile var token: String? = null
    @Volatile var connListener: OnConnListener? = null
    @Volatile var conversationListener: OnConversationListener? = null
    @Volatile var friendshipListener: OnFriendshipListener? = null
    @Volatile var groupListener: OnGroupListener? = null
    @Volatile var messageListener: OnAdvanceMsgListener? = null
    @Volatile var signalingListener: OnSignalingListener? = null
    @Volatile var userListener: OnUserListener? = null
    @Volatile var favoriteListener: open_im_sdk_callback.OnFavoriteListener? = null
    @Volatile var businessListener: OnCustomBusinessListener? = null
    /** Users whose online status this session follows. */
    val subscriptions: MutableSet<String> = java.util.Collections.synchronizedSet(LinkedHashSet())
}

internal class UserRec(val userID: String, var nickname: String, var faceURL: String, val createTime: Long) {
    var ex: String = ""
    var gender: Int = 0
    var userType: Int = 0
    var lastOnline: Long = 0L
}

object ImServer {
    const val ERR_ARGS = 1001
    const val ERR_NO_PERMISSION = 1002
    const val ERR_NOT_FOUND = 1004
    const val ERR_BLOCKED = 1302
    const val ERR_GROUP_DISMISSED = 1204
    const val ERR_NOT_IN_GROUP = 1205
    const val ERR_MUTED = 1207
    const val ERR_REVOKE_TIMEOUT = 1407
    const val ERR_NOT_LOGGED_IN = 10000
    const val ERR_TOKEN = 10009

    internal val gson = Gson()
    internal val lock = Any()
    internal val users = LinkedHashMap<String, UserRec>()
    private val tokens = HashMap<String, String>()
    internal val sessions = ArrayList<ImSession>()
    private val ids = AtomicLong(System.currentTimeMillis())
    private val events = ThreadLocal<ArrayList<() -> Unit>?>()

    // owner -> friend -> record; owner -> blocked user -> record
    internal val friends = HashMap<String, LinkedHashMap<String, FriendRec>>()
    internal val blacks = HashMap<String, LinkedHashMap<String, BlackRec>>()
    internal val friendRequests = ArrayList<FriendRequestRec>()
    internal val groups = LinkedHashMap<String, GroupRec>()
    internal val groupRequests = ArrayList<GroupRequestRec>()
    internal val conversations = HashMap<String, ConvRec>()
    // (owner, conversationID) -> that owner's view of it
    internal val conversationStates = HashMap<Pair<String, String>, ConvState>()
    // owner -> clientMsgIDs removed from that owner's view
    internal val removedFor = HashMap<String, MutableSet<String>>()
    internal val favorites = HashMap<String, ArrayList<io.openim.android.sdk.models.FavoriteInfo>>()
    internal val rooms = LinkedHashMap<String, CallRoom>()
    internal val purges = LinkedHashMap<String, io.openim.android.sdk.models.KickPurgeResult>()

    init {
        // The business server reads friends, groups and messages through this view.
        BusinessServer.im = ImBusinessView
    }

    internal fun newID(prefix: String = ""): String = prefix + ids.incrementAndGet().toString(36) + UUID.randomUUID().toString().take(6)

    /** How far the server's clock is set back: a test sets it while it sends a message the server holds from an earlier day. */
    @Volatile var clockBehind = 0L

    internal fun now(): Long = System.currentTimeMillis() - clockBehind

    /**
     * Runs one server operation under the lock; the pushes it queued go out after the lock is
     * released, in order, the way a server's notifications reach a client after its reply.
     */
    internal fun <R> tx(block: () -> R): R {
        if (events.get() != null) return synchronized(lock) { block() }
        val queued = ArrayList<() -> Unit>()
        events.set(queued)
        val result = try {
            synchronized(lock) { block() }
        } finally {
            events.set(null)
        }
        for (push in queued) {
            try {
                push()
            } catch (e: RuntimeException) {
                System.err.println("ImServer: listener failed: $e")
            }
        }
        return result
    }

    /** Queues a push to every session signed in as [userID]. */
    internal fun push(userID: String, deliver: (ImSession) -> Unit) {
        val targets = sessions.filter { it.userID == userID }
        if (targets.isEmpty()) return
        val queue = events.get() ?: return targets.forEach(deliver)
        queue.add { targets.forEach(deliver) }
    }

    internal fun user(userID: String): UserRec = users[userID] ?: throw ImError(ERR_NOT_FOUND, "user not found: $userID")

    /** The user a session is signed in as, or the not-signed-in error. */
    internal fun me(session: ImSession): String {
        val uid = session.userID
        if (uid.isNullOrEmpty() || session !in sessions) throw ImError(ERR_NOT_LOGGED_IN, "not logged in")
        return uid
    }

    // ---- accounts (called by the business server) ----

    fun registerUser(userID: String, nickname: String, faceURL: String) {
        tx {
            val existing = users[userID]
            if (existing == null) users[userID] = UserRec(userID, nickname, faceURL, now())
            else {
                existing.nickname = nickname
                existing.faceURL = faceURL
            }
        }
    }

    fun updateUser(userID: String, nickname: String?, faceURL: String?) {
        tx {
            val u = user(userID)
            if (nickname != null) u.nickname = nickname
            if (faceURL != null) u.faceURL = faceURL
            val info = userInfo(u, userID)
            push(userID) { it.userListener?.onSelfInfoUpdated(info) }
            friendsOf(userID).forEach { owner ->
                val f = friendInfo(owner, userID)
                push(owner) { s -> s.friendshipListener?.onFriendInfoChanged(f) }
            }
        }
    }

    fun issueToken(userID: String): String = tx {
        user(userID)
        val token = "imtk_" + UUID.randomUUID().toString().replace("-", "")
        tokens[token] = userID
        token
    }

    /** Marks an account as a business (2) or ordinary (0) account. */
    fun setUserType(userID: String, userType: Int) {
        tx { user(userID).userType = userType }
    }

    /** Per-account-type limits and switches, as the account config and "my limits" calls return them. */
    val memberLimits: MutableMap<String, Any> = linkedMapOf(
        "maxFriends" to 1000, "maxBlacklist" to 500, "maxOwnedGroups" to 20, "maxGroupMembers" to 500,
        "maxGroupAdmins" to 10, "maxForwardTargets" to 9, "maxFileSizeMB" to 100, "maxVideoSizeMB" to 100,
        "maxAudioSizeMB" to 20, "maxImageSizeMB" to 20, "maxHeadImageSizeMB" to 5, "voiceCallPrivate" to true,
        "voiceCallGroup" to true, "friendRequestRate" to 30, "commonGroupDisplayLimit" to 50,
    )
    val businessLimits: MutableMap<String, Any> = LinkedHashMap(memberLimits).apply {
        putAll(mapOf("maxFriends" to 5000, "maxOwnedGroups" to 100, "maxGroupMembers" to 2000, "maxGroupAdmins" to 50,
            "maxForwardTargets" to 50, "maxFileSizeMB" to 500, "maxVideoSizeMB" to 500, "friendRequestRate" to 100))
    }
    val accountSwitches: MutableMap<String, Any> = linkedMapOf("elevateInBusinessChat" to true, "allowVoiceCall" to true, "allowKickPurge" to true)

    fun accountConfigJson(session: ImSession): String = tx {
        me(session)
        gson.toJson(linkedMapOf<String, Any>("memberLimits" to memberLimits, "businessLimits" to businessLimits) + accountSwitches)
    }

    fun myLimitsJson(session: ImSession): String = tx {
        gson.toJson(if (user(me(session)).userType == 2) businessLimits else memberLimits)
    }

    fun userExists(userID: String): Boolean = tx { users.containsKey(userID) }

    /** The user an IM token was issued to, or null. */
    fun tokenOwner(token: String?): String? = tx { token?.let { tokens[it] } }

    // ---- sign-in ----

    fun login(session: ImSession, userID: String, token: String) {
        val listener = session.connListener
        listener?.onConnecting()
        try {
            tx {
                if (tokens[token] != userID) throw ImError(ERR_TOKEN, "token invalid")
                user(userID)
                // A second sign-in of the same account elsewhere drops the earlier session (kick reason 1: another device).
                sessions.filter { it !== session && it.userID == userID }.forEach { other ->
                    sessions.remove(other)
                    other.userID = null
                    other.connListener?.let { l -> queueOrRun { l.onKickedOffline("{\"reason\":1}") } }
                }
                session.userID = userID
                session.token = token
                if (session !in sessions) sessions.add(session)
                users.getValue(userID).lastOnline = now()
                statusChanged(userID)
                listener?.let { l -> queueOrRun { l.onConnectSuccess() } }
                syncConversations(session, userID)
            }
        } catch (e: ImError) {
            listener?.onConnectFailed(e.code, e.message)
            throw e
        }
    }

    /**
     * The sign-in sync for a conversation listener set once the session is signed in: the SDK syncs in
     * the background after sign-in, so a listener registered right after it still hears that sync.
     */
    fun syncForListener(session: ImSession) {
        tx { session.userID?.let { syncConversations(session, it) } }
    }

    /** The sign-in sync: the user's conversations (new ones as new), then the unread total. */
    private fun syncConversations(session: ImSession, userID: String) {
        val all = allConversations(userID)
        val fresh = all.filter { !state(userID, it.conversationID).announced }
        fresh.forEach { state(userID, it.conversationID).announced = true }
        val known = all - fresh.toSet()
        val total = totalUnread(userID)
        queueOrRun {
            val l = session.conversationListener ?: return@queueOrRun
            l.onSyncServerStart(false)
            if (fresh.isNotEmpty()) l.onNewConversation(ArrayList(fresh))
            if (known.isNotEmpty()) l.onConversationChanged(ArrayList(known))
            l.onSyncServerProgress(100)
            l.onSyncServerFinish(false)
            l.onTotalUnreadMessageCountChanged(total)
        }
    }

    fun logout(session: ImSession) {
        tx {
            val uid = session.userID ?: return@tx
            sessions.remove(session)
            session.userID = null
            session.token = null
            session.subscriptions.clear()
            users[uid]?.lastOnline = now()
            statusChanged(uid)
        }
    }

    /** 3 when the session is signed in, 1 when not. */
    fun loginStatus(session: ImSession): Int = tx { if (session.userID != null && session in sessions) 3 else 1 }

    private fun queueOrRun(block: () -> Unit) {
        val queue = events.get()
        if (queue != null) queue.add(block) else block()
    }

    // ---- users ----

    internal fun isOnline(userID: String): Boolean = sessions.any { it.userID == userID }

    internal fun userInfo(u: UserRec, viewer: String?): UserInfo = UserInfo().apply {
        userID = u.userID
        nickname = u.nickname
        faceURL = u.faceURL
        createTime = u.createTime
        ex = u.ex
        gender = u.gender
        userType = u.userType
        if (viewer != null && viewer != u.userID) {
            if (friends[viewer]?.containsKey(u.userID) == true) {
                friendInfo = friendInfo(viewer, u.userID)
                remark = friendInfo.remark
            }
            if (blacks[viewer]?.containsKey(u.userID) == true) blackInfo = blackInfo(viewer, u.userID)
        }
    }

    fun selfInfo(session: ImSession): UserInfo = tx { val me = me(session); userInfo(user(me), me) }

    fun usersInfo(session: ImSession, userIDs: List<String>?): List<UserInfo> = tx {
        val me = me(session)
        userIDs.orEmpty().mapNotNull { users[it] }.map { userInfo(it, me) }
    }

    private fun status(userID: String): UserStatusInfo = UserStatusInfo().apply {
        this.userID = userID
        status = if (isOnline(userID)) 1 else 0
        platformIDs = if (isOnline(userID)) listOf(2) else emptyList()
    }

    private fun onlineStatus(userID: String): UsersOnlineStatus = UsersOnlineStatus().apply {
        this.userID = userID
        status = if (isOnline(userID)) 1 else 0
        platformIDs = if (isOnline(userID)) listOf(2) else emptyList()
        lastOnlineCategory = if (isOnline(userID)) 1 else 0
    }

    private fun statusChanged(userID: String) {
        val s = onlineStatus(userID)
        sessions.filter { userID in it.subscriptions }.forEach { session ->
            queueOrRun { session.userListener?.onUserStatusChanged(s) }
        }
    }

    fun userStatus(session: ImSession, userIDs: List<String>?): List<UserStatusInfo> = tx {
        me(session)
        userIDs.orEmpty().filter { users.containsKey(it) }.map { status(it) }
    }

    fun subscribe(session: ImSession, userIDs: List<String>?): List<UsersOnlineStatus> = tx {
        me(session)
        session.subscriptions.addAll(userIDs.orEmpty())
        userIDs.orEmpty().filter { users.containsKey(it) }.map { onlineStatus(it) }
    }

    fun unsubscribe(session: ImSession, userIDs: List<String>?) {
        tx {
            me(session)
            session.subscriptions.removeAll(userIDs.orEmpty().toSet())
        }
    }

    fun lastOnline(session: ImSession, userIDs: List<String>?): List<LastOnlineInfo> = tx {
        me(session)
        userIDs.orEmpty().mapNotNull { users[it] }.map { u ->
            LastOnlineInfo().apply {
                userID = u.userID
                onlineStatus = if (isOnline(u.userID)) 1 else 0
                lastOnlineTime = u.lastOnline
                isShowLastOnlineTime = true
                lastOnlineCategory = if (isOnline(u.userID)) 1 else 0
            }
        }
    }

    /** Tells [userID]'s sessions of a business event, as the server's custom-business push. */
    fun pushBusinessMessage(userID: String, payload: String) {
        tx { push(userID) { it.businessListener?.onRecvCustomBusinessMessage(payload) } }
    }
}
