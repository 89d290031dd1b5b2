/*
 * Bean holding highlight data for one message search hit: the keyword matches, the message's
 * client ID and a text snippet.
 */
package io.openim.android.sdk.models;

import java.util.List;

/** Highlight data for a message search result. */
public class SearchResultHighlight {
    /**
     * Null until set. The getter returns the stored list itself, so changes made through it affect
     * this object.
     */
    private List<KeywordMatch> matches;
    private String messageClientID;
    private String snippet;

    public List<KeywordMatch> getMatches() {
        return matches;
    }

    public String getMessageClientID() {
        return messageClientID;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setMatches(List<KeywordMatch> matches) {
        this.matches = matches;
    }

    public void setMessageClientID(String messageClientID) {
        this.messageClientID = messageClientID;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }
}
