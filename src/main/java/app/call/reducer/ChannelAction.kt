/*
 * Channel commands carried by CallEffect.Agora: join with token and channel name, or leave.
 */
package app.call.reducer

sealed class ChannelAction {
    data class Join(val token: String, val channelName: String) : ChannelAction()
    object Leave : ChannelAction()
}
