/*
 * Holds the data of a card element: a user ID, nickname, face URL, a card source token and an ex
 * string. Each value is stored and returned unchanged through getters and setters, with no
 * validation.
 */
package io.openim.android.sdk.models;

public class CardElem {
    /**
     * All fields start as null until set, and no setter rejects null or empty strings.
     */
    private String cardSourceToken;
    private String ex;
    private String faceURL;
    private String nickname;
    private String userID;

    public String getCardSourceToken() {
        return cardSourceToken;
    }

    public String getEx() {
        return ex;
    }

    public String getFaceURL() {
        return faceURL;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserID() {
        return userID;
    }

    public void setCardSourceToken(String cardSourceToken) {
        this.cardSourceToken = cardSourceToken;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public void setFaceURL(String faceURL) {
        this.faceURL = faceURL;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
