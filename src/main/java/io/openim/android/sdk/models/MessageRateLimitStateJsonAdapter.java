/*
 * retryAfterKnown ends true only when the JSON holds a boolean true and retryAfterSeconds is a
 * plain non-negative integer no greater than 2^53 - 1. Otherwise it is false and the seconds are
 * dropped to null, while errCode is still reported.
 */
package io.openim.android.sdk.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/** Reads errCode 1421 rate-limit JSON; anything else yields null. */
public final class MessageRateLimitStateJsonAdapter implements JsonDeserializer<MessageRateLimitState> {
    /**
     * Accepts only JSON numbers whose text is a plain non-negative integer with no sign, fraction,
     * exponent or leading zero. For example, 30 gives 30L, while 30.0, 1e2, -5 and 007 give null.
     */
    private static Long integer(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return null;
        String text = value.getAsString();
        if (!text.matches("0|[1-9][0-9]*")) return null;
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    @Override
    public MessageRateLimitState deserialize(JsonElement json, Type type, JsonDeserializationContext ctx) {
        if (json == null || !json.isJsonObject()) return null;
        JsonObject object = json.getAsJsonObject();
        Long code = integer(object.get("errCode"));
        if (code == null || code != 1421) return null;
        JsonElement known = object.get("retryAfterKnown");
        Long seconds = integer(object.get("retryAfterSeconds"));
        // For example, {"errCode":1421,"retryAfterKnown":true,"retryAfterSeconds":"5"} gives
        // false, because the seconds are a string and not a number.
        boolean retryKnown = known != null && known.isJsonPrimitive()
                && known.getAsJsonPrimitive().isBoolean() && known.getAsBoolean()
                && seconds != null && seconds >= 0 && seconds <= 9007199254740991L;
        return new MessageRateLimitState(1421, retryKnown, retryKnown ? seconds : null);
    }
}
