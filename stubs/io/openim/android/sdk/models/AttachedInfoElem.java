// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

public class AttachedInfoElem {
    private boolean isPrivateChat;
    private int burnDuration;
    private long hasReadTime;
    private MessageRateLimitState messageRateLimit;

    public boolean isPrivateChat() {
        return isPrivateChat;
    }

    public void setPrivateChat(boolean isPrivateChat) {
        this.isPrivateChat = isPrivateChat;
    }

    public int getBurnDuration() {
        return burnDuration;
    }

    public void setBurnDuration(int burnDuration) {
        this.burnDuration = burnDuration;
    }

    public long getHasReadTime() {
        return hasReadTime;
    }

    public void setHasReadTime(long hasReadTime) {
        this.hasReadTime = hasReadTime;
    }

    public MessageRateLimitState getMessageRateLimit() {
        return messageRateLimit;
    }

    public void setMessageRateLimit(MessageRateLimitState messageRateLimit) {
        this.messageRateLimit = messageRateLimit;
    }
}
