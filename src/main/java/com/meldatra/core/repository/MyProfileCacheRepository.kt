/*
 * Keeps the signed-in user's profile in a StateFlow, mirrors it as JSON in preferences and
 * refreshes it from the chat server. getMyProfile first emits the in-memory copy, or else the
 * preferences copy, but only when its userID matches the current user; it then fetches from the
 * server and emits the fresh profile. refreshProfile skips those cached emits. Each successful
 * fetch goes through buildProfile and then updates memory, preferences and CacheUtils, in that
 * order. The patch methods and onLogout change the same two stores without a network call.
 */
package com.meldatra.core.repository

import com.google.gson.Gson
import com.meldatra.core.entity.kotlin.ResponseUserInfo
import com.meldatra.core.entity.kotlin.UserInfo
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.api.model.FullUserInfo
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.repository.ChatServerRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import timber.log.Timber

class MyProfileCacheRepository(
    private val chatServerRepository: ChatServerRepository,
    private val openIMClientManager: OpenIMClientManager,
    private val preferencesManager: PreferencesManager
) {
    companion object {
        /**
         * Preferences key for the gson-serialized MyProfile; loadFromSP, saveToSP and onLogout all
         * use it.
         */
        private const val SP_KEY_MY_PROFILE = "MY_PROFILE_CACHE_JSON"
    }

    private val gson = Gson()

    /** In-process profile cache */
    private val _profileCache = MutableStateFlow<MyProfile?>(null)
    /**
     * Read-only view for collectors; it changes on every successful fetch, on a preferences
     * back-fill, on a patch and on logout.
     */
    val profileCache: StateFlow<MyProfile?> = _profileCache.asStateFlow()

    /**
     * Maps the server's FullUserInfo field by field onto MyProfile, passing faceURL through
     * normalizeFaceURL so that a JSON-wrapped avatar is stored as a plain URL string.
     */
    private fun buildProfile(fullUser: FullUserInfo): MyProfile = MyProfile(
        userID             = fullUser.userID,
        account            = fullUser.account,
        nickname           = fullUser.nickname,
        faceURL            = normalizeFaceURL(fullUser.faceURL),
        gender             = fullUser.gender,
        phoneNumber        = fullUser.phoneNumber,
        areaCode           = fullUser.areaCode,
        email              = fullUser.email,
        birth              = fullUser.birth,
        level              = fullUser.level,
        allowVibration     = fullUser.allowVibration,
        allowBeep          = fullUser.allowBeep,
        allowAddFriend     = fullUser.allowAddFriend,
        globalRecvMsgOpt   = fullUser.globalRecvMsgOpt,
        registerType       = fullUser.registerType,
        virtualId          = fullUser.virtualId,
        signature          = fullUser.signature,
        // Use backend value directly; fall back to a default only when backend returns null
        appNotOpenedNotification  = fullUser.appNotOpenedNotification ?: 1,
        needFriendVerification    = fullUser.needFriendVerification ?: 0,
        needGroupInviteVerification = fullUser.needGroupInviteVerification ?: 0,
        allowVoiceCallInvitation  = fullUser.allowVoiceCallInvitation ?: 1
    )

    /**
     * If faceURL is a JSON object, extract its "url" field before caching.
     */
    private fun normalizeFaceURL(raw: String?): String? {
        // An empty string becomes null, so the cached faceURL is never empty, and syncToCacheUtils
        // then leaves headImage unchanged.
        if (raw.isNullOrEmpty()) return null
        // For example, raw {"url":"a.png"} returns a.png; if there is no string "url" key, or the
        // JSON fails to parse, raw is returned unchanged.
        if (raw.startsWith("{")) {
            return try {
                @Suppress("UNCHECKED_CAST")
                val map = gson.fromJson(raw, Map::class.java) as? Map<String, Any?>
                (map?.get("url") as? String) ?: raw
            } catch (e: Exception) {
                raw
            }
        }
        return raw
    }

    /**
     * Converts the profile to the UserInfo shape: a missing or non-numeric userID becomes id 0,
     * areaCode "+86" becomes "86", birth is turned into text and a missing gender becomes sex 2.
     */
    private fun profileToResponse(profile: MyProfile): ResponseUserInfo =
        ResponseUserInfo(
            UserInfo(
                id          = profile.userID?.toLongOrNull() ?: 0L,
                email       = profile.email,
                areaCode    = profile.areaCode?.removePrefix("+"),
                phone       = profile.phoneNumber,
                nickname    = profile.nickname,
                avatarUrl   = profile.faceURL,
                birthDay    = profile.birth?.toString(),
                sex         = profile.gender ?: 2,
                signature   = profile.signature,
                virtualId   = profile.virtualId
            )
        )

    // MARK: - SharedPreferences persistence

    private fun loadFromSP(): MyProfile? = try {
        val json = preferencesManager.getStringOrDefault(SP_KEY_MY_PROFILE)
        // An empty stored value means there is no snapshot and is not parsed.
        if (json.isNotEmpty()) gson.fromJson(json, MyProfile::class.java) else null
    } catch (e: Exception) {
        null
    }

    private fun saveToSP(profile: MyProfile) {
        try {
            preferencesManager.setString(SP_KEY_MY_PROFILE, gson.toJson(profile))
        } catch (e: Exception) {
            // A write failure is only logged, so callers go on with the in-memory value they
            // already set.
            Timber.w(e, "saveToSP failed")
        }
    }

    /**
     * Only non-null fields are written, so a null nickname leaves the earlier CacheUtils value in
     * place.
     */
    private fun syncToCacheUtils(profile: MyProfile) {
        profile.nickname?.let { CacheUtils.putString("nickName", it) }
        profile.faceURL?.let { CacheUtils.putString("headImage", it) }
        profile.virtualId?.let { CacheUtils.putString("VChatUserID", it) }
    }

    // MARK: - Public API

    /**
     * Returns cached profile immediately if available, then fetches fresh data from the network.
     * Call [onLogout] to invalidate.
     */
    fun getMyProfile(): Flow<MyProfile?> = flow {
        val userID = openIMClientManager.getCurrentUserID()
        // With no logged-in user, the flow emits a single null and makes no network call.
        if (userID.isEmpty()) {
            Timber.w("getMyProfile: No currentUserID, user not logged in")
            emit(null)
            return@flow
        }

        // 1. Emit in-process cache immediately
        var emittedCached = false
        // The memory copy is used only for the same userID, so a profile left over from another
        // account is never shown.
        _profileCache.value?.let { cached ->
            if (cached.userID == userID) {
                emit(cached)
                emittedCached = true
            }
        }
        if (!emittedCached) {
            // 2. Fall back to SharedPreferences cache (survives app restart)
            val spCached = loadFromSP()
            if (spCached != null && spCached.userID == userID) {
                // Filling the in-memory cache here lets the patch methods work after an app
                // restart, since they read only the StateFlow.
                _profileCache.value = spCached  // back-fill in-process cache
                emit(spCached)
                emittedCached = true
            }
        }

        // 3. Fetch from network and update cache
        try {
            // The fetch runs even after a cached emit, so collectors can get two values: the
            // cached profile and then the fresh one.
            val response = chatServerRepository.findUserFullSuspend(userID)
            if (response.isSuccess && response.data != null) {
                val fullUser = response.data!!.users.firstOrNull()
                if (fullUser != null) {
                    val profile = buildProfile(fullUser)
                    _profileCache.value = profile
                    saveToSP(profile)
                    syncToCacheUtils(profile)
                    emit(profile)
                } else {
                    // Null is emitted only when nothing cached was emitted, so a failed refresh
                    // never replaces an already shown profile with null.
                    if (!emittedCached) emit(null)
                }
            } else {
                Timber.w("getMyProfile: API error: ${response.displayError}")
                if (!emittedCached) emit(null)
            }
        } catch (e: CancellationException) {
            // This is caught before the generic Exception handler, which would otherwise absorb
            // cancellation and keep emitting.
            throw e  // Don't swallow coroutine cancellations
        } catch (e: Exception) {
            Timber.e(e, "getMyProfile: API call failed")
            if (!emittedCached) emit(null)
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Call this on logout to clear in-process cache.
     * Also removes the SharedPreferences snapshot.
     */
    fun onLogout() {
        // Collectors of profileCache see null at once; removing the preferences copy stops the
        // next getMyProfile from bringing back the old profile.
        _profileCache.value = null
        preferencesManager.remove(SP_KEY_MY_PROFILE)
    }

    /**
     * Patch [needFriendVerification] in-memory and in SP. Does NOT make a network call.
     */
    fun patchNeedFriendVerification(value: Int) {
        // This does nothing when no profile is in memory; it does not fall back to the preferences
        // copy.
        val current = _profileCache.value ?: return
        val updated = current.copy(needFriendVerification = value)
        _profileCache.value = updated
        // For example, with needFriendVerification 0, calling patch(1) publishes a copy holding 1
        // and rewrites the stored JSON; the next server fetch overwrites it with the backend
        // value.
        saveToSP(updated)
    }

    /**
     * Patch [needGroupInviteVerification] in-memory and in SP. Does NOT make a network call.
     */
    fun patchNeedGroupInviteVerification(value: Int) {
        val current = _profileCache.value ?: return
        val updated = current.copy(needGroupInviteVerification = value)
        _profileCache.value = updated
        saveToSP(updated)
    }

    /**
     * Force-fetch from network, bypassing cache.
     */
    fun refreshProfile(): Flow<MyProfile?> = flow {
        val userID = openIMClientManager.getCurrentUserID()
        // Same guard as getMyProfile: with no user, it emits one null.
        if (userID.isEmpty()) { emit(null); return@flow }

        // Any exception thrown here goes to the catch operator below, which logs it and emits
        // null.
        val response = chatServerRepository.findUserFullSuspend(userID)
        if (response.isSuccess && response.data != null) {
            val fullUser = response.data!!.users.firstOrNull()
            if (fullUser != null) {
                val profile = buildProfile(fullUser)
                _profileCache.value = profile
                saveToSP(profile)
                syncToCacheUtils(profile)
                emit(profile)
            } else {
                emit(null)
            }
        } else {
            // An API error emits null but leaves the in-memory and preferences caches unchanged.
            emit(null)
        }
    }.catch { e ->
        Timber.e(e, "refreshProfile failed")
        emit(null)
    }.flowOn(Dispatchers.IO)
}
