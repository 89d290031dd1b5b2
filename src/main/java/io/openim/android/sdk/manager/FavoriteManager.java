/*
 * Exposes the favorites operations of the native core. Each method builds a fresh operation ID,
 * turns the caller's OnBase into a core callback with BaseImpl.stringBase or objectBase,
 * serializes lists and messages to JSON, and calls the matching static Open_im_sdk function. Two
 * operations are reached by reflection through invokeCore, which reports error -1 to the callback
 * when the core has no such function. setOnFavoriteListener registers an adapter for favorite
 * events that the core pushes.
 */
package io.openim.android.sdk.manager;

import io.openim.android.sdk.listener.BaseImpl;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnFavoriteListener;
import io.openim.android.sdk.listener._FavoriteListener;
import io.openim.android.sdk.models.FavoriteInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.utils.CommonUtil;
import io.openim.android.sdk.utils.JsonUtil;
import io.openim.android.sdk.utils.ParamsUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import open_im_sdk.Open_im_sdk;

public class FavoriteManager {
    /**
     * Matches on name and parameter count only and returns the first match among the public
     * methods of Open_im_sdk. Overloads with the same count are not told apart; null means no
     * match.
     */
    private Method findCoreMethod(String name, int parameterCount) {
        for (Method method : Open_im_sdk.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount) {
                return method;
            }
        }
        return null;
    }

    /**
     * callback only receives errors, because the core gets its own BaseImpl wrapper among args.
     * args.length must equal the core function's parameter count, for example eleven for
     * addFavoriteWithSourceMetadata and five for getFavoriteListByContentTypes.
     */
    private <T> void invokeCore(String name, OnBase<T> callback, Object... args) {
        try {
            Method method = findCoreMethod(name, args.length);
            if (method == null) {
                CommonUtil.returnError(callback, -1, name + " is not available in current core");
                return;
            }
            // The null target invokes a static method. A boxed argument that does not fit the
            // parameter type fails here and is reported by the generic catch.
            method.invoke(null, args);
        } catch (InvocationTargetException e) {
            // Reports the core function's own exception instead of the reflective wrapper, and
            // falls back to the wrapper when no cause is set.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            CommonUtil.returnError(callback, -1, cause.getMessage());
        } catch (Exception e) {
            CommonUtil.returnError(callback, -1, e.getMessage());
        }
    }

    public void addFavorite(final OnBase<String> callback, int sourceType, String content,
                            String title, String summary, String sourceID, String tags,
                            String remark) {
        // All strings pass through unchanged, nulls included, unlike the empty-string defaults in
        // the other add methods.
        Open_im_sdk.addFavorite(BaseImpl.stringBase(callback),
                ParamsUtil.buildOperationID(),
                sourceType,
                content,
                title,
                summary,
                sourceID,
                tags,
                remark);
    }

    public void addFavoriteFromMessage(final OnBase<FavoriteInfo> callback, Message message,
                                       String title, String remark) {
        // The message is sent as JSON; a null title or remark becomes an empty string.
        Open_im_sdk.addFavoriteFromMessage(BaseImpl.objectBase(callback, FavoriteInfo.class),
                ParamsUtil.buildOperationID(),
                JsonUtil.toString(message),
                title == null ? "" : title,
                remark == null ? "" : remark);
    }

    public void addFavoriteWithSourceMetadata(final OnBase<FavoriteInfo> callback,
                                              int sourceType,
                                              String content,
                                              String title,
                                              int platform,
                                              String sourceID,
                                              String sessionID,
                                              String messageID,
                                              String tags,
                                              String remark) {
        // Only tags and remark get empty-string defaults; the other strings are passed as given.
        invokeCore("addFavoriteWithSourceMetadata", callback,
                BaseImpl.objectBase(callback, FavoriteInfo.class),
                ParamsUtil.buildOperationID(),
                sourceType,
                content,
                title,
                platform,
                sourceID,
                sessionID,
                messageID,
                tags == null ? "" : tags,
                remark == null ? "" : remark);
    }

    public void deleteFavorites(final OnBase<String> callback, List<String> favoriteIDs) {
        // The IDs are sent as one JSON array string.
        Open_im_sdk.deleteFavorites(BaseImpl.stringBase(callback),
                ParamsUtil.buildOperationID(),
                JsonUtil.toString(favoriteIDs));
    }

    public void getFavoriteList(final OnBase<String> callback, int pageNumber, int showNumber,
                                int sourceType) {
        Open_im_sdk.getFavoriteList(BaseImpl.stringBase(callback),
                ParamsUtil.buildOperationID(),
                pageNumber,
                showNumber,
                sourceType);
    }

    public void getFavoriteListByContentTypes(final OnBase<String> callback, List<Integer> contentTypes,
                                              int pageNumber, int showNumber) {
        // The content types are sent as a JSON array string.
        invokeCore("getFavoriteListByContentTypes", callback,
                BaseImpl.stringBase(callback),
                ParamsUtil.buildOperationID(),
                JsonUtil.toString(contentTypes),
                pageNumber,
                showNumber);
    }

    public void getFavoritesByIDs(final OnBase<String> callback, List<String> favoriteIDs) {
        Open_im_sdk.getFavoritesByIDs(BaseImpl.stringBase(callback),
                ParamsUtil.buildOperationID(),
                JsonUtil.toString(favoriteIDs));
    }

    public void setOnFavoriteListener(OnFavoriteListener listener) {
        // Each call wraps the given listener in a new _FavoriteListener and registers it with the
        // core.
        Open_im_sdk.setFavoriteListener(new _FavoriteListener(listener));
    }
}
