/*
 * Ignores every Int it is given, serving as a no-op callback object.
 */
package com.meldatra.ui.my.chatsetting.broadcast

object BroadcastListAdapterCallback : kotlin.Function1<kotlin.Int, kotlin.Unit> {
  override operator fun invoke(e: Int) {
    // do nothing
  }
}
