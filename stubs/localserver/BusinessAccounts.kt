// Stand-in for the business server: accounts, sign-in, verification codes and user profiles, in memory.
package localserver

import android.util.Log
import com.google.gson.JsonObject
import java.security.MessageDigest
import localserver.BusinessServer.Call
import localserver.BusinessServer.Fail
import localserver.BusinessServer.now

internal class BusinessUser(val userID: String, val areaCode: String, val phone: String, val virtualId: String) {
    var passwordSalt = ""
    var passwordHash: String? = null
    var nickname = ""
    var faceURL = ""
    var signature = ""
    var gender = 0
    var birth = 0L
    var email = ""
    var ex = ""
    var globalRecvMsgOpt = 0
    var appNotOpenedNotification = 1
    var allowBeep = 1
    var allowVibration = 1
    var needFriendVerification = 1
    var needGroupInviteVerification = 1
    var allowVoiceCallInvitation = 1
    var showBusinessBadge = true
    var business = false
    /** When a verification code of this phone was last checked; lets a code stand in for the password. */
    var codeVerifiedAt = 0L
    var deletion: Deletion? = null

    class Deletion(val requestId: String, val reason: String, val requestTime: Long, val scheduledTime: Long)
}

internal object BusinessAccounts {
    private const val CODE_TTL_MS = 5 * 60_000L
    /** One code a phone per minute; the setting (read on each send) lets a test ask again sooner. */
    private val CODE_COOLDOWN_MS get() = BusinessServer.setting("codeCooldownMs", "60000").toLong()
    private const val CODE_MAX_ATTEMPTS = 5
    private const val REGISTRATION_TTL_MS = 10 * 60_000L
    private const val VERIFIED_TTL_MS = 10 * 60_000L
    private const val DELETION_GRACE_MS = 7 * 24 * 3_600_000L

    val users = LinkedHashMap<String, BusinessUser>()
    private val byPhone = HashMap<String, String>()
    private val chatTokens = HashMap<String, String>()
    private val codes = HashMap<String, Code>()
    private val registrationTokens = HashMap<String, Pair<String, Long>>()

    private class Code(val value: String, val sentAt: Long, val expiresAt: Long) {
        var attempts = 0
        var used = false
    }

    /** The organisation's allowed area codes, in the order the sign-in screen lists them. */
    private val allowedAreaCodes: List<String> =
        BusinessServer.setting("areaCodes", "+60,+65,+84,+852,+86,+886").split(',').map { normArea(it) }.filter { it.length > 1 }

    /** Invite (entry) codes and the organisation code each resolves to (666666: the code the sign-in screen fills in). */
    private val inviteCodes: Map<String, String> =
        BusinessServer.setting("inviteCodes", "666666=local").split(',').mapNotNull {
            val parts = it.split('=')
            if (parts.size == 2 && parts[0].isNotBlank()) parts[0].trim().uppercase() to parts[1].trim() else null
        }.toMap()

    init {
        for ((code, org) in inviteCodes) Log.i(BusinessServer.TAG, "invite code $code resolves to organisation $org")
    }

    private fun normArea(area: String?): String = "+" + (area ?: "").trim().trimStart('+')

    private fun phoneKey(area: String?, phone: String?) = normArea(area) + " " + (phone ?: "").trim()

    fun userForToken(token: String): String? = chatTokens[token]?.takeIf { users.containsKey(it) }

    private fun findUser(area: String?, phone: String?): BusinessUser? = byPhone[phoneKey(area, phone)]?.let(users::get)

    private fun hash(salt: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray())
            .joinToString("") { "%02x".format(it) }

    private fun setPassword(user: BusinessUser, password: String) {
        if (password.isBlank()) throw Fail(100, "password must be provided")
        user.passwordSalt = BusinessServer.randomToken(8)
        user.passwordHash = hash(user.passwordSalt, password)
    }

    private fun passwordMatches(user: BusinessUser, password: String?): Boolean =
        password != null && user.passwordHash != null && hash(user.passwordSalt, password) == user.passwordHash

    /** Accounts whose deletion date has passed are removed, freeing the phone number. */
    fun purgeDeleted() {
        val due = users.values.filter { (it.deletion?.scheduledTime ?: Long.MAX_VALUE) <= now() }
        for (user in due) {
            users.remove(user.userID)
            byPhone.remove(phoneKey(user.areaCode, user.phone))
            chatTokens.values.removeAll { it == user.userID }
            BusinessTags.forget(user.userID)
        }
    }

    // ---- organisation ----

    fun areaCodes(call: Call): Any = obj("areaCodes" to allowedAreaCodes)

    fun resolveInvite(code: String): Any {
        if (!Regex("[A-Za-z0-9_-]{1,64}").matches(code)) throw Fail(40401, "invalid invite code")
        val org = inviteCodes[code.uppercase()] ?: throw Fail(40407, "invite code not found")
        return obj("orgCode" to org)
    }

    // ---- verification codes ----

    private fun checkPhone(area: String?, phone: String?) {
        if (normArea(area) !in allowedAreaCodes) throw Fail(20018, "area code not supported")
        if (phone == null || !Regex("\\d{4,15}").matches(phone.trim())) throw Fail(20016, "phone number format invalid")
    }

    fun sendCode(call: Call): Any? {
        val area = call.body.str("areaCode")
        val phone = call.body.str("phoneNumber")
        val usedFor = call.body.int("usedFor") ?: throw Fail(100, "usedFor must be provided")
        checkPhone(area, phone)
        val key = phoneKey(area, phone)
        if (usedFor == 1 && byPhone.containsKey(key)) throw Fail(20014, "phone already registered")
        val last = codes[key]
        if (last != null && now() < last.sentAt + CODE_COOLDOWN_MS) throw Fail(20003, "code sent too often")
        val value = (0 until 6).joinToString("") { BusinessServer.random.nextInt(10).toString() }
        codes[key] = Code(value, now(), now() + CODE_TTL_MS)
        // No SMS can be sent from here: the code is logged for the user of this build to read.
        val line = "verification code for $key (usedFor=$usedFor): $value"
        Log.i(BusinessServer.TAG, line)
        println("$TAG_PREFIX$line")
        return null
    }

    private const val TAG_PREFIX = "[BusinessServer] "

    /** Checks [value] against the code sent to the phone; [spend] makes it unusable afterwards. */
    private fun checkCode(area: String?, phone: String?, value: String?, spend: Boolean) {
        val code = codes[phoneKey(area, phone)] ?: throw Fail(20004, "verification code mismatch")
        if (code.used) throw Fail(20007, "verification code already used")
        if (now() > code.expiresAt) throw Fail(20005, "verification code expired")
        if (code.attempts >= CODE_MAX_ATTEMPTS) throw Fail(20006, "too many attempts")
        if (value == null || value.trim() != code.value) {
            code.attempts++
            throw Fail(20004, "verification code mismatch")
        }
        if (spend) code.used = true
    }

    private fun registrationHandoff(area: String?, phone: String?): Any {
        val token = BusinessServer.randomToken()
        val expiresAt = now() + REGISTRATION_TTL_MS
        registrationTokens[token] = phoneKey(area, phone) to expiresAt
        return obj("nextStep" to "register", "registrationToken" to token, "registrationTokenExpiresAt" to expiresAt)
    }

    fun verifyCode(call: Call): Any {
        val area = call.body.str("areaCode")
        val phone = call.body.str("phoneNumber")
        val usedFor = call.body.int("usedFor") ?: throw Fail(100, "usedFor must be provided")
        val user = findUser(area, phone)
        if (usedFor == 1 && user != null) throw Fail(20014, "phone already registered")
        if (user == null) {
            checkCode(area, phone, call.body.str("verifyCode"), spend = true)
            return registrationHandoff(area, phone)
        }
        // The code stays usable for the password reset that follows.
        checkCode(area, phone, call.body.str("verifyCode"), spend = false)
        user.codeVerifiedAt = now()
        return obj("nextStep" to "reset_password")
    }

    // ---- register / login ----

    private fun certificate(user: BusinessUser, nextStep: String): Any {
        val chatToken = BusinessServer.randomToken()
        chatTokens[chatToken] = user.userID
        return obj(
            "userID" to user.userID,
            "imToken" to ImServer.issueToken(user.userID),
            "chatToken" to chatToken,
            "nickname" to user.nickname,
            "faceURL" to user.faceURL,
            "nextStep" to nextStep,
        )
    }

    fun register(call: Call): Any {
        val u = call.body.field("user")?.takeIf { it.isJsonObject }?.asJsonObject ?: throw Fail(100, "user must be provided")
        val area = u.str("areaCode")
        val phone = u.str("phoneNumber")
        checkPhone(area, phone)
        val key = phoneKey(area, phone)
        if (byPhone.containsKey(key)) throw Fail(20014, "phone already registered")
        call.body.str("inviteCode", "invitationCode")?.takeIf { it.isNotBlank() }?.let { resolveInvite(it.trim()) }
        val registrationToken = call.body.str("registrationToken")?.takeIf { it.isNotBlank() }
        if (registrationToken != null) {
            val (tokenPhone, expiresAt) = registrationTokens[registrationToken] ?: throw Fail(20051, "registration token invalid")
            if (tokenPhone != key || now() > expiresAt) throw Fail(20051, "registration token invalid")
            registrationTokens.remove(registrationToken)
        } else {
            checkCode(area, phone, call.body.str("verifyCode"), spend = true)
        }
        var userID: String
        do userID = BusinessServer.randomDigits(10) while (users.containsKey(userID) || ImServer.userExists(userID))
        var virtualId: String
        do virtualId = BusinessServer.randomDigits(8) while (users.values.any { it.virtualId == virtualId })
        val user = BusinessUser(userID, normArea(area), phone!!.trim(), virtualId)
        user.nickname = u.str("nickname")?.trim()?.takeIf { it.isNotEmpty() } ?: user.phone
        u.str("password")?.takeIf { it.isNotEmpty() }?.let { setPassword(user, it) }
        users[userID] = user
        byPhone[key] = userID
        ImServer.registerUser(userID, user.nickname, user.faceURL)
        return certificate(user, if (user.passwordHash == null) "profile_setup" else "chat")
    }

    fun login(call: Call): Any {
        val area = call.body.str("areaCode")
        val phone = call.body.str("phoneNumber")
        val password = call.body.str("password")
        val code = call.body.str("verifyCode")
        val user = findUser(area, phone) ?: throw Fail(20002, "account not registered")
        if (code != null) {
            checkCode(area, phone, code, spend = true)
        } else if (!passwordMatches(user, password)) {
            throw Fail(20001, "incorrect password")
        }
        if (user.deletion != null) throw Fail(20300, "account deletion pending")
        return certificate(user, "chat")
    }

    // ---- passwords ----

    fun resetPassword(call: Call): Any? {
        val area = call.body.str("areaCode")
        val phone = call.body.str("phoneNumber")
        val code = call.body.str("verifyCode", "verifyToken")
        val password = call.body.str("password", "newPassword") ?: throw Fail(100, "password must be provided")
        val user = findUser(area, phone)
        checkCode(area, phone, code, spend = true)
        if (user == null) return registrationHandoff(area, phone)
        setPassword(user, password)
        return null
    }

    fun setInitialPassword(call: Call): Any? {
        val user = call.me()
        if (user.passwordHash != null) throw Fail(100, "password already set")
        setPassword(user, call.body.str("newPassword") ?: "")
        return null
    }

    fun changePassword(call: Call): Any? {
        val user = call.me()
        val newPassword = call.body.str("newPassword") ?: throw Fail(100, "newPassword must be provided")
        if (newPassword != call.body.str("confirmPassword")) throw Fail(100, "confirmPassword does not match")
        val current = call.body.str("currentPassword")
        val authorised = when {
            user.passwordHash == null -> true
            current != null -> passwordMatches(user, current)
            else -> now() - user.codeVerifiedAt < VERIFIED_TTL_MS
        }
        if (!authorised) throw Fail(20001, "incorrect password")
        setPassword(user, newPassword)
        user.codeVerifiedAt = 0L
        return null
    }

    fun passwordStatus(call: Call): Any = obj("isPasswordSet" to (call.me().passwordHash != null))

    fun logout(call: Call): Any? {
        chatTokens.values.removeAll { it == call.me().userID }
        return null
    }

    // ---- deletion ----

    fun deleteAccount(call: Call): Any {
        val user = call.me()
        if (user.deletion != null) throw Fail(20300, "account deletion pending")
        val password = call.body.str("password")?.takeIf { it.isNotEmpty() }
        val code = call.body.str("verifyCode", "verifyToken")?.takeIf { it.isNotEmpty() }
        // The signed-in session alone may ask for deletion; a password or code, when sent, must match.
        val authorised = when {
            password != null -> passwordMatches(user, password)
            code != null -> runCatching { checkCode(user.areaCode, user.phone, code, spend = true) }.isSuccess
            else -> true
        }
        if (!authorised) throw Fail(20305, "authentication failed")
        val deletion = BusinessUser.Deletion(
            BusinessServer.randomToken(8), call.body.str("reason") ?: "", now(), now() + DELETION_GRACE_MS,
        )
        user.deletion = deletion
        return obj("requestId" to deletion.requestId, "scheduledTime" to deletion.scheduledTime)
    }

    fun deleteStatus(call: Call): Any {
        val d = call.me().deletion ?: return obj("hasPending" to false)
        return obj(
            "hasPending" to true, "requestId" to d.requestId, "reason" to d.reason,
            "requestTime" to d.requestTime, "scheduledTime" to d.scheduledTime,
        )
    }

    fun cancelDelete(call: Call): Any? {
        val user = call.me()
        if (user.deletion == null) throw Fail(20301, "no deletion request")
        user.deletion = null
        return null
    }

    // ---- user profile ----

    fun updateUser(call: Call): Any? {
        val user = call.me()
        val b = call.body
        b.str("userID")?.takeIf { it.isNotEmpty() && it != user.userID }?.let { throw Fail(1002, "no permission") }
        val nickname = b.str("nickname")?.trim()
        if (nickname != null && (nickname.isEmpty() || nickname.length > 32)) throw Fail(20401, "nickname invalid")
        val signature = b.str("signature")
        if (signature != null && signature.length > 200) throw Fail(20402, "signature invalid")
        val faceURL = b.str("faceURL")
        nickname?.let { user.nickname = it }
        faceURL?.let { user.faceURL = it }
        signature?.let { user.signature = it }
        b.int("gender")?.let { user.gender = it }
        b.str("phoneNumber")?.let { if (it.trim() != user.phone) throw Fail(1002, "phone number is the account") }
        b.long("birth")?.let { user.birth = it }
        b.str("email")?.let { user.email = it }
        b.str("ex")?.let { user.ex = it }
        b.int("globalRecvMsgOpt")?.let { user.globalRecvMsgOpt = it }
        b.int("appNotOpenedNotification")?.let { user.appNotOpenedNotification = it }
        b.int("allowBeep")?.let { user.allowBeep = it }
        b.int("allowVibration")?.let { user.allowVibration = it }
        b.int("needFriendVerification")?.let { user.needFriendVerification = it }
        b.int("needGroupInviteVerification")?.let { user.needGroupInviteVerification = it }
        b.int("allowVoiceCallInvitation")?.let { user.allowVoiceCallInvitation = it }
        b.bool("showBusinessBadge")?.let { user.showBusinessBadge = it }
        if (nickname != null || faceURL != null) ImServer.updateUser(user.userID, nickname, faceURL)
        return null
    }

    private fun fullInfo(user: BusinessUser, self: Boolean): JsonObject = obj(
        "userID" to user.userID,
        "account" to if (self) user.areaCode + user.phone else null,
        "phoneNumber" to if (self) user.phone else null,
        "areaCode" to if (self) user.areaCode else null,
        "email" to if (self) user.email else null,
        "nickname" to user.nickname,
        "faceURL" to user.faceURL,
        "signature" to user.signature,
        "gender" to user.gender,
        "birth" to user.birth,
        "level" to 1,
        "allowVibration" to user.allowVibration,
        "allowBeep" to user.allowBeep,
        "allowAddFriend" to 1,
        "globalRecvMsgOpt" to user.globalRecvMsgOpt,
        "registerType" to 1,
        "virtualId" to user.virtualId,
        "appNotOpenedNotification" to if (self) user.appNotOpenedNotification else null,
        "needFriendVerification" to user.needFriendVerification,
        "needGroupInviteVerification" to user.needGroupInviteVerification,
        "allowVoiceCallInvitation" to user.allowVoiceCallInvitation,
    )

    fun findFull(call: Call): Any {
        val me = call.me()
        val ids = call.body.strings("userIDs") ?: throw Fail(100, "userIDs must be provided")
        return obj("users" to ids.distinct().mapNotNull { users[it] }.map { fullInfo(it, it === me) })
    }

    fun disabledStatus(call: Call): Any {
        val ids = call.body.strings("userIDs") ?: throw Fail(100, "userIDs must be provided")
        return obj("disabledUserIDs" to ids.filter { users[it]?.deletion != null })
    }

    fun searchUser(call: Call): Any {
        val me = call.me()
        val keyword = call.body.str("keyword")?.trim().orEmpty()
        if (keyword.isEmpty()) throw Fail(100, "keyword must be provided")
        val page = (call.body.int("page") ?: 1).coerceAtLeast(1)
        val size = (call.body.int("pageSize") ?: 20).coerceIn(1, 100)
        val found = users.values.filter {
            it !== me && it.deletion == null &&
                (it.virtualId == keyword || it.userID == keyword || it.phone == keyword || it.areaCode + it.phone == keyword)
        }
        return obj(
            "users" to found.drop((page - 1) * size).take(size).map {
                obj(
                    "userID" to it.userID, "nickname" to it.nickname, "faceURL" to it.faceURL,
                    "virtualId" to it.virtualId, "gender" to it.gender,
                    "friendRequestToken" to BusinessSocial.friendRequestToken(me.userID, it.userID),
                )
            },
            "total" to found.size,
        )
    }

    // ---- business account ----

    fun businessStatus(call: Call): Any {
        val user = call.me()
        return if (user.business) {
            obj(
                "enabled" to true, "isBusiness" to true, "tierId" to "business", "tierName" to "Business",
                "period" to "permanent", "enabledFeatures" to listOf("quickReplies", "burnAfterReading"),
            )
        } else {
            obj("enabled" to true, "isBusiness" to false, "enabledFeatures" to emptyList<String>())
        }
    }

    fun badgePreference(call: Call): Any {
        val user = call.me()
        return obj(
            "showBusinessBadge" to user.showBusinessBadge,
            "canSetBusinessBadge" to user.business,
            "businessBadgeVisible" to (user.business && user.showBusinessBadge),
        )
    }

    fun badgeQuery(call: Call): Any {
        val ids = call.body.strings("userIDs") ?: throw Fail(100, "userIDs must be provided")
        return obj("users" to ids.distinct().map { id ->
            val user = users[id]
            obj("userID" to id, "businessBadgeVisible" to (user != null && user.business && user.showBusinessBadge))
        })
    }
}
