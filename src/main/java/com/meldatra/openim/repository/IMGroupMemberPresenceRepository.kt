/*
 * Fetches online status, last-online details and the friend flag for a set of group members, and
 * turns SDK errors into result variants. It cleans the ids, queries them in sequential chunks and
 * merges each chunk into one map keyed by user id. The first failing chunk ends the whole call,
 * and members gathered from earlier chunks are discarded. The query function can be injected, so
 * the SDK call can be replaced.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.GroupMemberPresence
import com.meldatra.core.repository.contract.GroupMemberPresenceResult
import com.meldatra.core.repository.contract.IGroupMemberPresenceRepository
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.GroupMemberVisibleInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * OpenIM-backed implementation of [IGroupMemberPresenceRepository]. The default
 * [query] resolves the SDK's [OpenIMClient] singleton at call time.
 */
class IMGroupMemberPresenceRepository(
    private val query: suspend (groupID: String, userIDs: List<String>) -> List<GroupMemberVisibleInfo> =
        { groupID, ids ->
            awaitOpenIM { callback ->
                OpenIMClient.getInstance().userInfoManager
                    .getGroupMemberVisibleInfo(callback, groupID, ids)
            }
        },
) : IGroupMemberPresenceRepository {

    override suspend fun fetchGroupMemberPresence(
        groupID: String,
        userIDs: List<String>,
    ): GroupMemberPresenceResult = withContext(Dispatchers.IO) {
        // Drops blank and duplicate ids while keeping their order, so ["a", "", "a", "b"] becomes
        // ["a", "b"].
        val targets = userIDs.filter { it.isNotBlank() }.distinct()
        // A blank group id or an empty id list returns an empty success without calling query.
        if (groupID.isBlank() || targets.isEmpty()) {
            return@withContext GroupMemberPresenceResult.Success(emptyMap())
        }
        val acc = mutableMapOf<String, GroupMemberPresence>()
        // Chunks run one after another, so 250 ids lead to queries of 100, 100 and 50.
        for (chunk in targets.chunked(CHUNK_SIZE)) {
            val infos = try {
                query(groupID, chunk)
            } catch (e: CancellationException) {
                throw e
            } catch (e: OpenIMException) {
                Timber.w("IMGroupMemberPresenceRepository: query failed code=${e.errCode} n=${chunk.size}")
                // Error 1002 maps to Denied and 1204 maps to Dismissed. Any other code is passed
                // through in Failed.
                return@withContext when (e.errCode) {
                    ERR_NO_PERMISSION -> GroupMemberPresenceResult.Denied
                    ERR_GROUP_DISMISSED -> GroupMemberPresenceResult.Dismissed
                    else -> GroupMemberPresenceResult.Failed(e.errCode)
                }
            } catch (e: Exception) {
                Timber.w(e, "IMGroupMemberPresenceRepository: query unexpected error n=${chunk.size}")
                return@withContext GroupMemberPresenceResult.Failed(UNKNOWN_ERROR)
            }
            for (info in infos) {
                // Entries without a user id are skipped. A later entry for the same id overwrites
                // the earlier one.
                val uid = info.userID?.takeIf { it.isNotBlank() } ?: continue
                acc[uid] = GroupMemberPresence(
                    userID = uid,
                    isOnline = info.onlineStatus != 0,
                    lastOnlineTime = info.lastOnlineTime,
                    lastOnlineCategory = info.lastOnlineCategory,
                    isFriend = info.isFriend,
                )
            }
        }
        // Requested ids that the server did not return are simply absent from the map.
        GroupMemberPresenceResult.Success(acc)
    }

    private companion object {
        const val CHUNK_SIZE = 100
        const val ERR_NO_PERMISSION = 1002
        const val ERR_GROUP_DISMISSED = 1204
        const val UNKNOWN_ERROR = -1
    }
}
