// Stand-in of the Agora voice engine (RtcEngineImpl) for the Robolectric host: a device with no native engine and an in-process channel server.
package io.agora.rtc2.internal;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IAgoraEventHandler;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RtcEngineImpl.class, isInAndroidSdk = false)
public class ShadowRtcEngineImpl {

    // The channel server. It serves one app run (one application context); a new one starts it afresh.
    private static Context serverApp;
    private static final Map<String, Map<Integer, ShadowRtcEngineImpl>> channels = new HashMap<>();
    private static final Map<String, Integer> accountUids = new HashMap<>();
    private static int nextUid = 10001;

    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    private Context app;
    private String channel;
    private int uid;
    private String account;
    private long joinedAt;
    private boolean muted;
    private boolean defaultSpeakerphone;
    private Boolean speakerphone;

    @Implementation
    protected static boolean initializeNativeLibs(String nativeLibPath) {
        return true;
    }

    @Implementation
    protected void __constructor__(RtcEngineConfig config) {
        app = config.mContext.getApplicationContext();
        addHandler(config.mEventHandler);
    }

    @Implementation
    protected void reinitialize(RtcEngineConfig config) {
        Context newApp = config.mContext.getApplicationContext();
        if (newApp != app) {
            // A new app run: the engine keeps nothing from the last one.
            handlers.clear();
            channel = null;
            muted = false;
            defaultSpeakerphone = false;
            speakerphone = null;
            app = newApp;
        }
        addHandler(config.mEventHandler);
    }

    private void addHandler(IAgoraEventHandler handler) {
        if (handler instanceof IRtcEngineEventHandler && !handlers.contains(handler)) {
            handlers.add((IRtcEngineEventHandler) handler);
        }
    }

    @Implementation
    protected int enableAudio() {
        return 0;
    }

    @Implementation
    protected int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    @Implementation
    protected int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        // Nothing is ever reported, so onAudioVolumeIndication never fires; the Agora engine calls
        // it every interval milliseconds once indication is on.
        return 0;
    }

    @Implementation
    protected int disableVideo() {
        return 0;
    }

    @Implementation
    protected int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        defaultSpeakerphone = defaultToSpeaker;
        return 0;
    }

    @Implementation
    protected int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        if (channel != null) applyRoute();
        return 0;
    }

    private void applyRoute() {
        boolean on = speakerphone != null ? speakerphone : defaultSpeakerphone;
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(on);
        int routing = on ? Constants.AUDIO_ROUTE_SPEAKERPHONE : Constants.AUDIO_ROUTE_EARPIECE;
        post(this, h -> h.onAudioRouteChanged(routing));
    }

    @Implementation
    protected int muteLocalAudioStream(boolean mute) {
        muted = mute;
        if (channel != null) {
            for (ShadowRtcEngineImpl other : othersInChannel()) reportAudioState(other);
        }
        return 0;
    }

    private void reportAudioState(ShadowRtcEngineImpl to) {
        int state = muted ? Constants.REMOTE_AUDIO_STATE_STOPPED : Constants.REMOTE_AUDIO_STATE_DECODING;
        int reason = muted ? Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED : Constants.REMOTE_AUDIO_REASON_REMOTE_UNMUTED;
        int elapsed = (int) (SystemClock.elapsedRealtime() - to.joinedAt);
        int from = uid;
        post(to, h -> h.onRemoteAudioStateChanged(from, state, reason, elapsed));
    }

    @Implementation
    protected int joinChannelWithUserAccount(String token, String channelName, String userAccount,
            ChannelMediaOptions options) {
        // The token and options are ignored here, whereas the Agora engine sends the token to its
        // servers and applies the options to publishing and subscribing.
        if (channelName == null || channelName.isEmpty() || userAccount == null || userAccount.isEmpty()) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        List<ShadowRtcEngineImpl> others;
        synchronized (ShadowRtcEngineImpl.class) {
            if (serverApp != app) {
                serverApp = app;
                channels.clear();
                accountUids.clear();
                nextUid = 10001;
            }
            if (channel != null) return -Constants.ERR_JOIN_CHANNEL_REJECTED;
            Integer assigned = accountUids.get(userAccount);
            if (assigned == null) {
                assigned = nextUid++;
                accountUids.put(userAccount, assigned);
            }
            Map<Integer, ShadowRtcEngineImpl> members = channels.get(channelName);
            if (members == null) {
                members = new LinkedHashMap<>();
                channels.put(channelName, members);
            }
            if (members.containsKey(assigned)) return -Constants.ERR_JOIN_CHANNEL_REJECTED;
            others = new ArrayList<>(members.values());
            members.put(assigned, this);
            channel = channelName;
            uid = assigned;
            account = userAccount;
            joinedAt = SystemClock.elapsedRealtime();
        }
        String joined = channelName;
        int localUid = uid;
        String localAccount = account;
        post(this, h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING,
                Constants.CONNECTION_CHANGED_CONNECTING));
        post(this, h -> h.onLocalUserRegistered(localUid, localAccount));
        post(this, h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED,
                Constants.CONNECTION_CHANGED_JOIN_SUCCESS));
        post(this, h -> h.onJoinChannelSuccess(joined, localUid, (int) (SystemClock.elapsedRealtime() - joinedAt)));
        applyRoute();
        for (ShadowRtcEngineImpl other : others) {
            announce(other, this);
            announce(this, other);
        }
        return 0;
    }

    // Tells `to` that `member` is in the channel, as the server does on a join.
    private static void announce(ShadowRtcEngineImpl to, ShadowRtcEngineImpl member) {
        int memberUid = member.uid;
        String memberAccount = member.account;
        int elapsed = (int) (SystemClock.elapsedRealtime() - to.joinedAt);
        post(to, h -> h.onUserJoined(memberUid, elapsed));
        post(to, h -> h.onUserInfoUpdated(memberUid, new UserInfo(memberUid, memberAccount)));
        if (member.muted) member.reportAudioState(to);
    }

    @Implementation
    protected int leaveChannel() {
        List<ShadowRtcEngineImpl> others;
        synchronized (ShadowRtcEngineImpl.class) {
            if (channel == null) return 0;
            others = othersInChannel();
            Map<Integer, ShadowRtcEngineImpl> members = channels.get(channel);
            if (members != null) {
                members.remove(uid);
                if (members.isEmpty()) channels.remove(channel);
            }
            channel = null;
        }
        int leftUid = uid;
        for (ShadowRtcEngineImpl other : others) {
            post(other, h -> h.onUserOffline(leftUid, Constants.USER_OFFLINE_QUIT));
        }
        // Only the disconnected state reaches this engine's handlers, while the Agora engine also
        // calls onLeaveChannel with the call's statistics.
        post(this, h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED,
                Constants.CONNECTION_CHANGED_LEAVE_CHANNEL));
        return 0;
    }

    @Implementation
    protected int getUserInfoByUid(int uid, UserInfo userInfo) {
        synchronized (ShadowRtcEngineImpl.class) {
            if (serverApp == app) {
                for (Map.Entry<String, Integer> entry : accountUids.entrySet()) {
                    if (entry.getValue() == uid) {
                        userInfo.uid = uid;
                        userInfo.userAccount = entry.getKey();
                        return 0;
                    }
                }
            }
        }
        return -Constants.ERR_INVALID_ARGUMENT;
    }

    private List<ShadowRtcEngineImpl> othersInChannel() {
        synchronized (ShadowRtcEngineImpl.class) {
            List<ShadowRtcEngineImpl> others = new ArrayList<>();
            Map<Integer, ShadowRtcEngineImpl> members = channel == null ? null : channels.get(channel);
            if (members != null) {
                for (ShadowRtcEngineImpl member : members.values()) {
                    if (member != this) others.add(member);
                }
            }
            return others;
        }
    }

    private interface Event {
        void deliver(IRtcEngineEventHandler handler);
    }

    // Events reach the handlers later, on the main looper, as the engine's callbacks come after the call returns.
    private static void post(ShadowRtcEngineImpl to, Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IRtcEngineEventHandler handler : to.handlers) event.deliver(handler);
        });
    }
}
