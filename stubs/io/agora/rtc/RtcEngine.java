// Stand-in for the RTC engine SDK's RtcEngine (io.agora.rtc; the engine is native, and the served 3.4.0 AAR has no Java classes): no media, but engines of this
// process join and leave named channels and call back their handlers (join success, users joining, leaving and
// muting) from a worker thread, as the SDK does.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    protected static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    protected static RtcEngine instance;
    protected static Handler callbackHandler;

    protected final IRtcEngineEventHandler handler;
    protected String channel;
    protected int uid;
    protected long joinTime;
    protected boolean speakerphoneEnabled;

    protected RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty())
            throw new IllegalArgumentException("appId empty");
        if (callbackHandler == null) {
            HandlerThread thread = new HandlerThread("RtcEngineCallback");
            thread.start();
            callbackHandler = new Handler(thread.getLooper());
        }
        instance = new RtcEngine(handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null)
            instance.leaveChannel();
        instance = null;
    }

    /**
     * Returns a plain SurfaceView that nothing ever draws into, because no video is decoded here.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    protected void post(Runnable runnable) {
        callbackHandler.postDelayed(runnable, 50);
    }

    /**
     * The token and optionalInfo are ignored and nothing is checked against a server; an
     * optionalUid of 0 is kept as 0, whereas the SDK assigns a uid itself and reports that uid in
     * onJoinChannelSuccess.
     */
    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        synchronized (channels) {
            if (channel != null)
                return -17;
            channel = channelName;
            uid = optionalUid;
            joinTime = System.currentTimeMillis();
            List<RtcEngine> members = channels.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                channels.put(channelName, members);
            }
            final List<RtcEngine> others = new ArrayList<>(members);
            members.add(this);
            final int joinedUid = uid;
            post(new Runnable() {
                @Override
                public void run() {
                    // elapsed is always 0 in these callbacks, where the SDK reports the
                    // milliseconds since the join began.
                    handler.onJoinChannelSuccess(channelName, joinedUid, 0);
                    for (RtcEngine other : others) {
                        handler.onUserJoined(other.uid, 0);
                        other.handler.onUserJoined(joinedUid, 0);
                    }
                }
            });
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (channels) {
            if (channel == null)
                return 0;
            List<RtcEngine> members = channels.get(channel);
            final List<RtcEngine> others = new ArrayList<>();
            if (members != null) {
                members.remove(this);
                others.addAll(members);
                if (members.isEmpty())
                    channels.remove(channel);
            }
            final int leftUid = uid;
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((System.currentTimeMillis() - joinTime) / 1000);
            stats.users = others.size() + 1;
            channel = null;
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onLeaveChannel(stats);
                    for (RtcEngine other : others)
                        other.handler.onUserOffline(leftUid, Constants.USER_OFFLINE_QUIT);
                }
            });
        }
        return 0;
    }

    protected void notifyOthers(final boolean video, final boolean muted) {
        synchronized (channels) {
            if (channel == null || channels.get(channel) == null)
                return;
            final int myUid = uid;
            for (final RtcEngine other : channels.get(channel)) {
                if (other == this)
                    continue;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (video)
                            other.handler.onUserMuteVideo(myUid, muted);
                        else
                            other.handler.onUserMuteAudio(myUid, muted);
                    }
                });
            }
        }
    }

    public int muteLocalAudioStream(boolean muted) {
        notifyOthers(false, muted);
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        notifyOthers(true, muted);
        return 0;
    }

    /**
     * These calls change nothing and always return 0, so profiles, volumes, camera and canvases
     * set here have no effect.
     */
    public int muteRemoteAudioStream(int uid, boolean muted) { return 0; }
    public int muteRemoteVideoStream(int uid, boolean muted) { return 0; }
    public int muteAllRemoteAudioStreams(boolean muted) { return 0; }
    public int enableWebSdkInteroperability(boolean enabled) { return 0; }
    public int setChannelProfile(int profile) { return 0; }
    public int setLogFile(String filePath) { return 0; }
    public int enableDualStreamMode(boolean enabled) { return 0; }
    public int setClientRole(int role) { return 0; }
    public int setAudioProfile(int profile, int scenario) { return 0; }
    public int adjustRecordingSignalVolume(int volume) { return 0; }
    public int adjustPlaybackSignalVolume(int volume) { return 0; }
    public int enableAudio() { return 0; }
    public int enableVideo() { return 0; }
    public int disableVideo() { return 0; }
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) { return 0; }
    public int switchCamera() { return 0; }
    public int setupRemoteVideo(VideoCanvas canvas) { return 0; }
    public int setupLocalVideo(VideoCanvas canvas) { return 0; }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphoneEnabled = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }
}
