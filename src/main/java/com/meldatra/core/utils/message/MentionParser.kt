package com.meldatra.core.utils.message

import java.util.Comparator

/**
 * Resolves `@userID`, `@"userID"` and unambiguous `@name` mentions in a text,
 * rewrites each of them to `@displayName` and records the range and userID of
 * every rewritten mention.
 */
object MentionParser {

    data class Result(
        val text: String,
        val mentions: List<Mention>
    )

    /** `start` is inclusive; `end` is exclusive. Indices are UTF-16 code units. */
    data class Mention(
        val userID: String,
        val start: Int,
        val end: Int
    )

    private data class Token(
        /** Text form used for matching, including the `@` prefix. */
        val text: String,
        val userID: String,
        val isID: Boolean
    )

    /**
     * @param text user input containing one or more `@foo` / `@"foo"` tokens
     * @param userIDs candidate user IDs; when empty, the keys of [storedNames] are used
     * @param storedNames userID -> name; blank names are ignored
     * @param displayNames userID -> name written into the result, preferred
     *        over [storedNames] when not blank
     * @param atAllTag userID of the mention-all entry
     * @param allLabel label written for [atAllTag] mentions when not blank
     */
    fun parse(
        text: String,
        userIDs: List<String>,
        storedNames: Map<String, String>,
        displayNames: Map<String, String> = emptyMap(),
        atAllTag: String = "",
        allLabel: String = ""
    ): Result {
        // Drop blank names and strip quotes around the keys.
        val normalizedStored = storedNames.mapNotNull { (userID, name) ->
            val clean = name.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            userID to clean
        }.toMap()
        /**
         * If both "a" and a are keys, the later entry wins.
         */
        val namesByID = normalizedStored.entries.associate { (userID, name) ->
            userID.removeSurrounding("\"") to name
        }

        /**
         * Without explicit IDs, only users with a non-blank stored name are candidates.
         */
        val validIDs = (userIDs.takeIf { it.isNotEmpty() } ?: namesByID.keys.toList())
            .map { it.removeSurrounding("\"") }
            .filter { it.isNotBlank() }
            .distinct()

        if (validIDs.isEmpty()) return Result(text, emptyList())

        val tokens = validIDs.flatMap {
            listOf(Token("@\"$it\"", it, true), Token("@$it", it, true))
        }.toMutableList()

        // Names are only usable as mentions when they belong to exactly one user.
        val nameTokens = validIDs
            .mapNotNull { userID -> namesByID[userID]?.let { it to userID } }
            .groupBy({ it.first }, { it.second })
            .filter { it.value.size == 1 }
        for ((name, userIDsForName) in nameTokens) {
            val token = "@$name"
            // A name equal to an existing token keeps its ID meaning.
            if (tokens.none { it.text == token }) {
                tokens += Token(token, userIDsForName.first(), false)
            }
        }

        // Longest tokens first so the longest match wins.
        if (tokens.size > 1) {
            // Sorting is stable, so tokens of equal length keep their order and ID tokens stay
            // ahead of name tokens. With IDs ab and abc, the text @abc resolves to abc.
            tokens.sortWith(TokenLengthComparator)
        }

        val normalized = StringBuilder()
        val mentions = mutableListOf<Mention>()
        var index = 0

        while (index < text.length) {
            val token = if (text[index] == '@') {
                tokens.firstOrNull { candidate ->
                    val candidateEnd = index + candidate.text.length
                    // A match must end at the end of the text or before a non-mention character,
                    // so @ab does not match inside @abcd. After ID tokens only ASCII letters,
                    // digits, _ and - continue the word; after names any letter or digit does.
                    text.startsWith(candidate.text, index) &&
                        (candidateEnd == text.length || !isMentionChar(
                            text[candidateEnd],
                            candidate.isID
                        ))
                }
            } else {
                null
            }
            if (token == null) {
                normalized.append(text[index])
                index += 1
            } else {
                val displayName = when {
                    // With the default empty atAllTag this never matches, because blank IDs were
                    // filtered out.
                    token.userID == atAllTag && allLabel.isNotBlank() -> allLabel
                    else -> displayNames[token.userID]?.takeIf(String::isNotBlank)
                        ?: namesByID[token.userID]
                        ?: token.text.removePrefix("@").removeSurrounding("\"")
                }
                // Ranges refer to the rewritten text: "hi @u1" with display name Ann becomes "hi
                // @Ann", giving start 3 and end 7.
                val start = normalized.length
                normalized.append('@')
                normalized.append(displayName)
                mentions += Mention(token.userID, start, normalized.length)
                index += token.text.length
            }
        }

        return Result(
            text = normalized.toString(),
            mentions = mentions
        )
    }

    private object TokenLengthComparator : Comparator<Token> {
        override fun compare(a: Token, b: Token): Int {
            return compareValues(b.text.length, a.text.length)
        }
    }

    private fun isMentionChar(ch: Char, isID: Boolean): Boolean {
        if (ch == '_' || ch == '-') return true
        if (!isID) return ch.isLetterOrDigit()
        return ch in '0'..'9' || ch in 'a'..'z' || ch in 'A'..'Z'
    }

}
