// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.enums;

/** How a member came to join a group. */
public enum JoinSource {
    Invitation(2);

    public final int value;

    JoinSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
