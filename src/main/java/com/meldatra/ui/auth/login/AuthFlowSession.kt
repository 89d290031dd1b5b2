/*
 * Keeps in-memory state for the auth screens: a draft per entry, the entry now shown, a pending
 * verification token and code, resend cooldowns, and one pending navigation event published as a
 * StateFlow. A screen calls beginOperation, checks the returned snapshot with isCurrent or
 * startRegistration, and then calls releaseOperation. Any real draft change or entry change bumps
 * the revision, which drops the active operation and any pending navigation. The owning entry
 * acknowledges a navigation event with completeNavigation, and new operations stay blocked until
 * it does. Token expiry uses the wall clock, while cooldowns use the monotonic clock.
 */
package com.meldatra.ui.auth.login

import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

public class AuthFlowSession(
  public val epochMillis: () -> Long = EpochMillisClock,
  public val elapsedMillis: () -> Long = ElapsedMillisClock,
) {
  /**
   * An entry with no stored draft reads as a fresh AuthDraft.
   */
  private val drafts: MutableMap<AuthEntry, AuthDraft> = mutableMapOf<AuthEntry, AuthDraft>()

  private var pendingVerification: Verification? = null

  public var pendingCode: CodeEntry? = null
    private set

  /**
   * Maps the normalized area code and trimmed phone to a deadline on the elapsedMillis clock.
   */
  private val resendDeadlines: MutableMap<Pair<String, String>, Long> =
      mutableMapOf<Pair<String, String>, Long>()

  /**
   * Keys with a request in flight, so the same number cannot be requested twice at once.
   */
  private val reservedKeys: MutableSet<Pair<String, String>> = mutableSetOf<Pair<String,
      String>>()

  private var currentEntry: AuthEntry = AuthEntry.LOGIN

  private var forced: Boolean = false

  /**
   * One counter feeds both operation ids and navigation ids, so no two of them share a value.
   */
  private var sequence: Long = 0L

  private var revision: Long = 0L

  private var activeOperation: Operation? = null

  /**
   * Set by startRegistration so that the next navigateTo(REGISTER) keeps the verification instead
   * of clearing it.
   */
  private var registerPending: Boolean = false

  private val navigationState: MutableStateFlow<AuthNavigation?> = MutableStateFlow<AuthNavigation?>(null)

  public val navigation: StateFlow<AuthNavigation?> = navigationState.asStateFlow()

  public fun isForced(): Boolean = forced

  public fun getDraft(entry: AuthEntry): AuthDraft = drafts[entry] ?: AuthDraft()

  /**
   * The normalized draft is stored even when it equals the previous one, and it returns true only
   * when something changed. A change discards the pending verification and code and invalidates
   * the running operation.
   */
  public fun updateDraft(entry: AuthEntry, draft: AuthDraft): Boolean {
    val normalized: AuthDraft = draft.copy(phone = draft.phone.trim(), areaCode =
        normalizeAreaCode(draft.areaCode), inviteCode =
        draft.inviteCode.trim().uppercase(Locale.ROOT))
    val previous: AuthDraft = getDraft(entry)
    drafts[entry] = normalized
    if (previous == normalized) {
      return false
    }
    clearPendingVerification()
    pendingCode = null
    bumpRevision()
    return true
  }

  /**
   * Seeds a draft only the first time an entry is seen. Only REGISTER and LOGIN start with the
   * default invite code.
   */
  public fun ensureDraft(entry: AuthEntry, defaultInviteCode: String): AuthDraft {
    if (entry !in drafts) {
      val inviteCode: String = if (entry == AuthEntry.REGISTER || entry == AuthEntry.LOGIN) {
        defaultInviteCode
      } else {
        ""
      }
      updateDraft(entry, AuthDraft(inviteCode = inviteCode))
    }
    return getDraft(entry)
  }

  public fun startRegistration(
    operation: Operation,
    identity: AuthIdentity,
    token: String?,
    expiresAt: Long?,
  ): Boolean {
    // Rejects a stale operation, a blank token, and an expiry that is missing or already passed on
    // the wall clock. The operation stays active, and the emitted navigation then blocks new
    // operations.
    if (!isCurrent(operation) || token.isNullOrBlank() || expiresAt == null ||
        expiresAt <= epochMillis()) {
      return false
    }
    pendingVerification = Verification(identity, token, expiresAt)
    pendingCode = null
    drafts[AuthEntry.REGISTER] = operation.draft
    registerPending = true
    emitNavigation(operation.entry, AuthDestination.REGISTER)
    return true
  }

  /**
   * Has side effects through consumeToken: an expired token, or one issued for another identity,
   * is cleared here.
   */
  public fun hasPendingToken(identity: AuthIdentity): Boolean = consumeToken(identity) != null

  public fun hasPendingCode(): Boolean = pendingCode != null

  public fun setPendingCode(identity: AuthIdentity, code: String) {
    pendingCode = CodeEntry(identity, code)
  }

  public fun beginOperation(entry: AuthEntry): Operation? {
    // Only the shown entry may start an operation, and only while no other operation runs and no
    // navigation awaits completion.
    if (entry != currentEntry || activeOperation != null || navigationState.value != null) {
      return null
    }
    val operation: Operation = Operation(++sequence, entry, revision, getDraft(entry))
    activeOperation = operation
    return operation
  }

  /**
   * Short-circuits, so nothing is reserved while a cooldown runs. Set.add returns false when the
   * key is already reserved.
   */
  public fun reserveRequest(areaCode: String, phone: String): Boolean = remainingSeconds(areaCode,
      phone) == 0 && reservedKeys.add(cooldownKey(areaCode, phone))

  public fun releaseReservation(areaCode: String, phone: String) {
    reservedKeys.remove(cooldownKey(areaCode, phone))
  }

  public fun startCooldown(areaCode: String, phone: String) {
    // The sixty-second cooldown runs on the monotonic clock, so wall-clock changes do not shorten
    // it. This does not release the reservation.
    resendDeadlines[cooldownKey(areaCode, phone)] = elapsedMillis() + 60_000L
  }

  // Remaining cooldown, rounded up to whole seconds.
  public fun remainingSeconds(areaCode: String, phone: String): Int {
    val deadline: Long = resendDeadlines[cooldownKey(areaCode, phone)] ?: return 0
    val remainingMillis: Long = (deadline - elapsedMillis()).coerceAtLeast(0L)
    // For example, 1001 ms left gives (1001+999)/1000 = 2, exactly 1000 ms gives 1, and a passed
    // deadline gives 0.
    return ((remainingMillis + 999L) / 1_000L).toInt()
  }

  // An operation is current while it is the active one and neither the entry nor the draft changed.
  public fun isCurrent(operation: Operation): Boolean =
      activeOperation?.operationId == operation.operationId
      && operation.revision == revision
      && operation.entry == currentEntry

  public fun expirePendingVerification(): Boolean {
    val verification: Verification? = pendingVerification
    // The token counts as expired once expiresAt is less than or equal to now. It returns true
    // only when it clears something.
    if (verification == null || verification.expiresAt > epochMillis()) {
      return false
    }
    clearPendingVerification()
    return true
  }

  public fun navigateTo(entry: AuthEntry): Boolean {
    expirePendingVerification()
    if (entry == currentEntry) {
      return false
    }
    // The verification survives only when moving to REGISTER right after startRegistration. The
    // flag is reset regardless, so any later move clears it.
    if (entry != AuthEntry.REGISTER || !registerPending) {
      clearPendingVerification()
    }
    registerPending = false
    pendingCode = null
    currentEntry = entry
    bumpRevision()
    return true
  }

  public fun completeNavigation(id: Long, owner: AuthEntry): Boolean {
    val current: AuthNavigation? = navigationState.value
    // Only the entry that owns the event, while it is still shown, can clear it. A stale id is
    // ignored.
    if (current == null || current.id != id || current.owner != owner || currentEntry != owner) {
      return false
    }
    navigationState.value = null
    return true
  }

  public fun releaseOperation(operation: Operation) {
    // A release from an operation that is no longer active leaves the current one alone.
    if (activeOperation?.operationId == operation.operationId) {
      activeOperation = null
    }
  }

  /**
   * Leaves drafts, the revision, cooldowns and reservations untouched.
   */
  public fun reset(forced: Boolean) {
    clearPendingVerification()
    pendingCode = null
    this.forced = forced
  }

  public fun clearPendingCode() {
    pendingCode = null
  }

  public fun clearPendingVerification() {
    pendingVerification = null
    registerPending = false
  }

  /**
   * A successful lookup does not remove the token. An identity mismatch discards the verification
   * entirely.
   */
  public fun consumeToken(identity: AuthIdentity): String? {
    expirePendingVerification()
    val verification: Verification = pendingVerification ?: return null
    if (verification.identity != identity) {
      clearPendingVerification()
      return null
    }
    return verification.token
  }

  /**
   * Bumping the revision makes every outstanding Operation fail isCurrent, even one the caller
   * still holds.
   */
  private fun bumpRevision() {
    revision += 1L
    activeOperation = null
    navigationState.value = null
  }

  public fun emitNavigation(
    owner: AuthEntry,
    destination: AuthDestination,
    forced: Boolean = false,
  ) {
    // The forced argument only sets the hint flag on this event. It does not change the session's
    // forced field.
    navigationState.value = AuthNavigation(id = ++sequence, owner = owner, destination =
        destination, showExistingAccountHint = forced)
  }

  /**
   * A null deadline never counts as elapsed.
   */
  public fun isElapsed(deadline: Long?): Boolean = deadline != null && deadline <= epochMillis()

  private fun cooldownKey(areaCode: String, phone: String): Pair<String, String> =
      normalizeAreaCode(areaCode) to phone.trim()

  public class Operation(
    public val operationId: Long,
    public val entry: AuthEntry,
    public val revision: Long,
    public val draft: AuthDraft,
  ) {
    public override fun toString(): String =
        "Operation(id=${operationId}, entry=${entry}, revision=${revision}, draft=${draft})"

    public override fun hashCode(): Int {
      var result = operationId.hashCode()
      result = 31 * result + entry.hashCode()
      result = 31 * result + revision.hashCode()
      result = 31 * result + draft.hashCode()
      return result
    }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Operation) return false
      if (operationId != other.operationId) return false
      if (entry != other.entry) return false
      if (revision != other.revision) return false
      if (draft != other.draft) return false
      return true
    }
  }

  private class Verification(
    public val identity: AuthIdentity,
    public val token: String,
    public val expiresAt: Long,
  )

  public class CodeEntry(
    public val identity: AuthIdentity,
    public val code: String,
  )

  public companion object {
    /**
     * Trims the value and removes one leading plus before adding one back, so "44" and "+44" both
     * become "+44".
     */
    public fun normalizeAreaCode(value: String): String = "+" + value.trim().removePrefix("+")
  }
}
