// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

/** Upload progress listener; the app passes empty ones. */
public interface OnPutFileListener {
}
