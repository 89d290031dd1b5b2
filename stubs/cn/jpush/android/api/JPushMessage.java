// Stand-in for the JPush client's alias operation result (cn.jpush.android.api.JPushMessage).
package cn.jpush.android.api;

import java.io.Serializable;

/**
 * Only alias results are carried here; JPush's class also reports tag results (getTags), which
 * this stub lacks.
 */
public class JPushMessage implements Serializable {
    private final String alias;
    private final int sequence;
    private final int errorCode;

    public JPushMessage(String alias, int sequence, int errorCode) {
        this.alias = alias;
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public int getSequence() {
        return sequence;
    }

    /** 0 when the operation succeeded. */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{alias='" + alias + "', sequence=" + sequence + ", errorCode=" + errorCode + "}";
    }
}
