// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

/** One keyword hit inside a search highlight (SearchResultHighlight.matches); nothing reads its parts. */
public class KeywordMatch {
}
