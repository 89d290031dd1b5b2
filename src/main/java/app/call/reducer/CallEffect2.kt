/*
 * Defines two effect variants: an invite timeout for one user, or none.
 */
package app.call.reducer

sealed class CallEffect2 {
    data class InviteTimeout(val userId: Long) : CallEffect2()
    object NoOp : CallEffect2()
}
