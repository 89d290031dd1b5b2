package io.openim.android.sdk.models;

/** One keyword match inside a message search highlight ({@link SearchResultHighlight#getMatches()}). */
public class KeywordMatch {
}
