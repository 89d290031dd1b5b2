// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.enums;

/** Which view a history page is read for. */
public enum ViewType {
    History(0), Search(1), Recovery(2);

    public final int value;

    ViewType(int value) {
        this.value = value;
    }
}
