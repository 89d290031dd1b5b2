/*
 * Recognizes chat picture URLs shaped /object/<user>/msg_picture_<id> and builds their cache
 * identity: the decoded user, the message id and the URL with every q query parameter removed.
 */
package com.meldatra.openim.bridge

import java.net.URLDecoder
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

data class ChatImageIdentity(
    val aliasKey: String,
    val userID: String,
    val clientMsgID: String,
) {
    companion object {
        const val LOCAL_SCHEME = "vchat-chat-local"

        private val OBJECT_PATH = Regex("""^/object/([^/]+)/msg_picture_([^/]+)$""")
        private val HASH_PATH = Regex("""^/openim/data/hash/[0-9a-f]{32}$""")

        /**
         * Returns the encoded path only when it is /openim/data/hash/ followed by 32 lowercase hex
         * digits, otherwise null.
         */
        fun canonicalHashPath(location: HttpUrl): String? =
            location.encodedPath.takeIf(HASH_PATH::matches)

        fun of(url: String, skipUrlResolve: Boolean): ChatImageIdentity? {
            if (skipUrlResolve) return null
            val parsed = url.toHttpUrlOrNull() ?: return null
            val match = OBJECT_PATH.find(parsed.encodedPath) ?: return null
            val user = try {
                URLDecoder.decode(match.groupValues[1], Charsets.UTF_8.name())
            } catch (_: IllegalArgumentException) {
                return null
            }
            // Only the last extension is dropped: msg_picture_abc.1.jpg gives abc.1, and a name
            // without a dot stays whole.
            val clientMsgID = match.groupValues[2].substringBeforeLast('.')
            if (user.isEmpty() || clientMsgID.isEmpty()) return null
            val aliasKey = parsed.newBuilder().removeAllQueryParameters("q").build().toString()
            return ChatImageIdentity(aliasKey = aliasKey, userID = user, clientMsgID = clientMsgID)
        }
    }
}
