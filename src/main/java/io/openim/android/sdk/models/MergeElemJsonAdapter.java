/*
 * Deserializes a merged bundle of forwarded messages. It copies the title and abstract list, then
 * turns each object in multiMessage into a Message through the Gson context. Before an item is
 * deserialized, a missing or null typed element field, chosen by contentType, is filled by parsing
 * the item's content string as JSON. A per-thread depth counter limits how far nested bundles are
 * expanded, and an item that throws one of the caught exceptions is dropped while the rest go on.
 */
package io.openim.android.sdk.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** Fills a forwarded message's typed element field from its JSON {@code content} string when that field is missing. */
public final class MergeElemJsonAdapter implements JsonDeserializer<MergeElem> {
    /**
     * Generic type handed to the context so that abstractList comes back as a List<String>.
     */
    private static final Type STRINGS = new TypeToken<List<String>>() {}.getType();
    /**
     * Per-thread nesting depth, starting at 0. It is shared by calls that re-enter this adapter on
     * the same thread while inner messages are deserialized, and it is restored on each exit.
     */
    private static final ThreadLocal<Integer> DEPTH = new ThreadLocal<Integer>() {
        @Override public Integer initialValue() { return 0; }
    };

    /**
     * Maps a contentType code to the name of the field holding its typed element. Unlisted codes
     * return null, so no fill is attempted.
     */
    private static String elementField(int contentType) {
        switch (contentType) {
            case 101: return "textElem";
            case 102: return "pictureElem";
            case 103: return "soundElem";
            case 104: return "videoElem";
            case 105: return "fileElem";
            case 106: return "atTextElem";
            case 107: return "mergeElem";
            case 108: return "cardElem";
            case 109: return "locationElem";
            case 110: return "customElem";
            case 114: return "quoteElem";
            case 115: return "faceElem";
            default: return null;
        }
    }

    @Override
    public MergeElem deserialize(JsonElement json, Type t, JsonDeserializationContext ctx)
            throws JsonParseException {
        JsonObject source = json.getAsJsonObject();
        MergeElem merge = new MergeElem();
        merge.setTitle(ctx.deserialize(source.get("title"), String.class));
        merge.setAbstractList(ctx.deserialize(source.get("abstractList"), STRINGS));
        JsonElement rawMessages = source.get("multiMessage");
        // Without multiMessage the list stays null. Past this point it is at least an empty list.
        if (rawMessages == null || rawMessages.isJsonNull()) return merge;
        int depth = DEPTH.get();
        List<Message> result = new ArrayList<>();
        // The list is attached before the depth check, so a bundle cut off at the limit has an
        // empty list, not null.
        merge.setMultiMessage(result);
        // Nested merge messages are not expanded beyond this depth.
        if (depth >= 32) return merge;
        DEPTH.set(depth + 1);
        try {
            for (JsonElement item : rawMessages.getAsJsonArray()) {
                if (!item.isJsonObject()) continue;
                try {
                    // Works on a copy, so adding the element field never changes the caller's JSON
                    // tree.
                    JsonObject message = item.getAsJsonObject().deepCopy();
                    JsonElement rawContentType = message.get("contentType");
                    // A non-numeric contentType throws here, and the outer catch drops the whole
                    // item.
                    String payloadField =
                        rawContentType == null ? null : elementField(rawContentType.getAsInt());
                    JsonElement content = message.get("content");
                    // The element field is filled only when it is absent or JSON null and content
                    // is a JSON string. For example, contentType 101 with content "{\"x\":1}" and
                    // no textElem gets textElem set to that object.
                    if (payloadField != null
                            && (!message.has(payloadField) || message.get(payloadField).isJsonNull())
                            && content != null
                            && content.isJsonPrimitive()
                            && content.getAsJsonPrimitive().isString()) {
                        try {
                            JsonElement payload = JsonParser.parseString(content.getAsString());
                            // Unparseable text, or a result that is not an object such as an
                            // array, leaves the field unfilled, but the item is still
                            // deserialized.
                            if (payload.isJsonObject()) message.add(payloadField, payload);
                        } catch (JsonParseException ignored) {
                        }
                    }
                    result.add(ctx.deserialize(message, Message.class));
                } catch (JsonParseException | IllegalStateException | NumberFormatException
                         | UnsupportedOperationException ignored) {
                    // One malformed forwarded item must not hide the remaining items.
                }
            }
        } finally {
            // Restores the caller's depth. The outermost call removes the entry, so the thread
            // keeps no value.
            if (depth == 0) DEPTH.remove();
            else DEPTH.set(depth);
        }
        return merge;
    }
}
