// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;

/** One WebSocket connection diagnostic, read from the core's JSON. */
public class WSConnectionDiagnostic {
    public String reason;
    public String outcome;
    public String previousHost;
    public List<Attempt> attempts = new ArrayList<>();
    public int attemptCount;
    public long elapsedMs;
    public boolean truncated;

    public static class Attempt {
        public String host;
        public String failureKind;
        public int httpStatus;
    }

    /** Null for a payload that is not a diagnostic object. */
    public static WSConnectionDiagnostic parse(String json) {
        try {
            WSConnectionDiagnostic d = new Gson().fromJson(json, WSConnectionDiagnostic.class);
            if (d != null && d.attempts == null) d.attempts = new ArrayList<>();
            return d;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
