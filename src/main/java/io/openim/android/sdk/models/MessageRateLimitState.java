/*
 * Immutable value describing a rate-limit error: the code, whether a retry delay is known, and
 * that delay in seconds. Gson reads it through the adapter named in the annotation rather than by
 * reflection over its fields.
 */
package io.openim.android.sdk.models;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Message rate-limit state (errCode 1421). */
@JsonAdapter(MessageRateLimitStateJsonAdapter.class)
public class MessageRateLimitState implements Serializable {
    @SerializedName("errCode")
    private final int errCode;
    @SerializedName("retryAfterKnown")
    private final boolean retryAfterKnown;
    /**
     * Boxed, so an unknown delay can be null. The constructor does not check it against
     * retryAfterKnown; only the adapter keeps the two paired.
     */
    @SerializedName("retryAfterSeconds")
    private final Long retryAfterSeconds;

    public MessageRateLimitState(int errCode, boolean retryAfterKnown, Long retryAfterSeconds) {
        this.errCode = errCode;
        this.retryAfterKnown = retryAfterKnown;
        this.retryAfterSeconds = retryAfterSeconds;
    }

    public int getErrCode() {
        return errCode;
    }

    public Long getRetryAfterSeconds() {
        return retryAfterSeconds;
    }

    public boolean isRetryAfterKnown() {
        return retryAfterKnown;
    }
}
