/*
 * Bridges native-plugin calls named zoomMeeting to the Zoom SDK. initialize stores the key, secret
 * and domain and brings the SDK up. startMeeting and joinMeeting then apply per-meeting settings
 * and launch the meeting, and both throw unless the SDK is initialized. The plugin is itself the
 * SDK's initialize listener and UI delegate, and it reports meeting end and invite clicks to
 * scripts as global events. Initialization is made synchronous by having the calling thread wait
 * on initSdkResult until onZoomSDKInitializeResult notifies it.
 */
package bingo.link.plugins;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.plugins.NativePluginHandlerRegister;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.Util;
import com.quaviro.zoom.InitializeStatus;

import java.util.List;
import java.util.Map;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingInviteMenuItem;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.StartMeetingParamsWithoutLogin;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;
import us.zoom.sdk.ZoomSDKRawDataMemoryMode;
import us.zoom.sdk.ZoomUIDelegate;

@NativePluginHandlerRegister(
        pluginName = ZoomMeetingPlugin.PLUGIN_CODE
)
public class ZoomMeetingPlugin extends PluginHandlerAbstract implements LifecycleObserver, ZoomSDKInitializeListener, ZoomUIDelegate {

    protected final String TAG = "ZoomMeetingPlugin";

    public static final String PLUGIN_CODE = "zoomMeeting";

    /**
     * These are static, so the values last set by any instance are the ones used for the next SDK
     * initialization. WEB_DOMAIN is zoom.us until initialize overwrites it.
     */
    static String SDK_KEY = "";
    static String SDK_SECRET = "";
    static String WEB_DOMAIN = "zoom.us";

    protected ZoomSDK mZoomSDK;

    /**
     * Serves as the lock and wait/notify monitor for initialization. It also holds the failure
     * from the latest attempt, or null on success.
     */
    protected OObject<Exception> initSdkResult = new OObject<>();

    /**
     * Holds the listener registered by the most recent setInitStatus call, so the next call can
     * remove it.
     */
    private MeetingServiceListener meetingEndListener;

    @Override
    public void init() {
        super.init();
        mZoomSDK = ZoomSDK.getInstance();
        // Registers this plugin for the host's lifecycle events.
        nativePluginChannel.addLifecycleObserver(this);
    }

    @NativeMethod
    public void initialize(Map params, ICallbackContext callbackContext) throws Throwable {
        String sdkKey = (String)params.get("sdkKey");
        String sdkSecret = (String)params.get("sdkSecret");
        String domain = (String)params.get("domain");

        // If the SDK is already running and a different key is supplied, the live SDK's domain is
        // switched before the new values are stored.
        if(mZoomSDK.isInitialized() && !SDK_KEY.equals(sdkKey)){
            mZoomSDK.switchDomain(domain, true);
        }

        // These must be stored before ensureSdkInit, because its UI-thread task reads these
        // statics to build the init params.
        SDK_KEY = sdkKey;
        SDK_SECRET = sdkSecret;
        WEB_DOMAIN = domain;

        // Blocks until initialization finishes and rethrows any failure, so success is reported
        // only after the SDK is up.
        ensureSdkInit();

        callbackContext.success();
    }

    @NativeMethod
    public void startMeeting(Map params, ICallbackContext callbackContext) throws Throwable {
        // Throws at once unless the SDK reports itself initialized.
        checkSdkInit();

        String userId = (String)params.get("userId");
        String meetingNo = (String)params.get("meetingNo");
        String nickName = (String)params.get("nickName");
        String zoomAccessToken = (String)params.get("zoomAccessToken");

        // Each boolean flag defaults to false when it is absent from params.
        boolean isMuteAudio = Util.getMapValue(params, "isMuteAudio", false).booleanValue();
        boolean isMuteVideo = Util.getMapValue(params, "isMuteVideo", false).booleanValue();
        boolean isSwitchCamera = Util.getMapValue(params, "isSwitchCamera", false).booleanValue();
        boolean isSwitchAudioSource = Util.getMapValue(params, "isSwitchAudioSource", false).booleanValue();

        // Called before the meeting is launched, so the join settings, the InitializeStatus
        // snapshot and the end-of-meeting listener are in place first.
        setInitStatus(params);

        StartMeetingOptions opts = new StartMeetingOptions();
        opts.no_audio = isMuteAudio;
        opts.no_video = isMuteVideo;

        StartMeetingParamsWithoutLogin startMeetingParams = new StartMeetingParamsWithoutLogin();
        startMeetingParams.userId = userId;
        startMeetingParams.userType = 0;
        startMeetingParams.displayName = nickName;
        startMeetingParams.zoomAccessToken = zoomAccessToken;
        startMeetingParams.meetingNo = meetingNo;

        // Starts the meeting without a Zoom login, using the supplied access token.
        ZoomSDK.getInstance().getMeetingService().startMeetingWithParams(getContext(), startMeetingParams, opts);

        // Success is reported as soon as the request is handed to the SDK. The meeting's later
        // outcome arrives only through listeners and the onMeetingEnd event.
        callbackContext.success();
    }

    @NativeMethod
    public void joinMeeting(Map params, ICallbackContext callbackContext) throws Throwable {
        checkSdkInit();

        String meetingNo = (String)params.get("meetingNo");
        String meetingPwd = (String)params.get("meetingPwd");
        String nickName = (String)params.get("nickName");

        boolean isMuteAudio = Util.getMapValue(params, "isMuteAudio", false).booleanValue();
        boolean isMuteVideo = Util.getMapValue(params, "isMuteVideo", false).booleanValue();
        boolean isSwitchCamera = Util.getMapValue(params, "isSwitchCamera", false).booleanValue();
        boolean isSwitchAudioSource = Util.getMapValue(params, "isSwitchAudioSource", false).booleanValue();

        JoinMeetingOptions opts = new JoinMeetingOptions();
        opts.no_audio = isMuteAudio;
        opts.no_video = isMuteVideo;

        // Applies the same setup as startMeeting before joining with number, display name and
        // password.
        setInitStatus(params);

        JoinMeetingParams joinMeetingParams = new JoinMeetingParams();
        joinMeetingParams.meetingNo = meetingNo;
        joinMeetingParams.displayName = nickName;
        joinMeetingParams.password = meetingPwd;

        ZoomSDK.getInstance().getMeetingService().joinMeetingWithParams(getContext(), joinMeetingParams, opts);
        callbackContext.success();
    }

    /**
     * Each call replaces the previously registered listener with a new one. It fires "onMeetingEnd" once on
     * MEETING_STATUS_DISCONNECTING and then removes itself, so listeners do not pile up across
     * meetings.
     */
    protected void setInitStatus(Map params){
        boolean isMuteAudio = Util.getMapValue(params, "isMuteAudio", false).booleanValue();
        boolean isMuteVideo = Util.getMapValue(params, "isMuteVideo", false).booleanValue();
        boolean isSwitchCamera = Util.getMapValue(params, "isSwitchCamera", false).booleanValue();
        boolean isSwitchAudioSource = Util.getMapValue(params, "isSwitchAudioSource", false).booleanValue();

        // The microphone follows isMuteAudio, but video is always turned off on join and never
        // force-started. isMuteVideo travels through InitializeStatus instead.
        ZoomSDK.getInstance().getMeetingSettingsHelper().setAutoConnectVoIPWhenJoinMeeting(true);
        ZoomSDK.getInstance().getMeetingSettingsHelper().setMuteMyMicrophoneWhenJoinMeeting(isMuteAudio);
        ZoomSDK.getInstance().getMeetingSettingsHelper().enableForceAutoStartMyVideoWhenJoinMeeting(false);
        ZoomSDK.getInstance().getMeetingSettingsHelper().setTurnOffMyVideoWhenJoinMeeting(true);

        InitializeStatus status = new InitializeStatus();
        status.setMuteVideo(isMuteVideo);
        status.setSwitchCamera(isSwitchCamera);
        status.setSwitchAudioSource(isSwitchAudioSource);

        // Published through a static field so code reading InitializeStatus.prepareInstance sees
        // the requested video, camera and audio-source state for the meeting about to open.
        InitializeStatus.prepareInstance = status;

        // Removing the old listener first covers a previous meeting that never reached
        // DISCONNECTING, so its listener did not remove itself.
        if(meetingEndListener != null)
            ZoomSDK.getInstance().getMeetingService().removeListener(meetingEndListener);

        meetingEndListener = new MeetingServiceListener() {
            @Override
            public void onMeetingStatusChanged(MeetingStatus meetingStatus, int i, int i1) {
                if(meetingStatus == MeetingStatus.MEETING_STATUS_DISCONNECTING){
                    nativePluginChannel.fireGlobalEvent("onMeetingEnd", null);
                    ZoomSDK.getInstance().getMeetingService().removeListener(this);
                }
            }
        };
        ZoomSDK.getInstance().getMeetingService().addListener(meetingEndListener);

        // Makes this plugin the UI delegate so invite-button clicks reach onClickInviteButton.
        ZoomSDK.getInstance().getZoomUIService().setZoomUIDelegate(this);
    }

    protected void checkSdkInit() throws Exception {
        if(!mZoomSDK.isInitialized())
            throw new Exception("Sdk未初始化");
    }

    /**
     * The unlocked check skips locking when the SDK is already initialized. The second check
     * inside the lock stops a caller that was waiting for the lock from initializing again after
     * another thread finished.
     */
    protected void ensureSdkInit() throws Exception {
        if(mZoomSDK.isInitialized())
            return;

        synchronized (initSdkResult) {

            if(mZoomSDK.isInitialized())
                return;

            // Clears the failure from any earlier attempt so a stale exception is not thrown for
            // this one.
            initSdkResult.set(null);

            // Initialization is posted to the UI thread while the calling thread waits below. The
            // params come from the static key, secret and domain.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZoomSDKInitParams initParams = new ZoomSDKInitParams();
                    initParams.appKey = SDK_KEY;
                    initParams.appSecret = SDK_SECRET;
                    initParams.enableLog = true;
                    initParams.enableGenerateDump = true;
                    initParams.logSize = 5;
                    initParams.domain = WEB_DOMAIN;
                    initParams.videoRawDataMemoryMode = ZoomSDKRawDataMemoryMode.ZoomSDKRawDataMemoryModeStack;
                    mZoomSDK.initialize(getContext(), ZoomMeetingPlugin.this, initParams);
                }
            });

            // Block until onZoomSDKInitializeResult notifies
            try {
                synchronized (initSdkResult) {
                    // wait releases the monitor held by both nested synchronized blocks, which
                    // lets onZoomSDKInitializeResult enter and notify. The lock is reacquired
                    // before wait returns.
                    initSdkResult.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the stored result is then checked as
                // usual.
                e.printStackTrace();
            }

            // A non-null value is the failure set by the callback, and it is rethrown to the
            // caller of initialize.
            if(initSdkResult.get() != null)
                throw initSdkResult.get();

        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreated() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        // Any non-zero errorCode is treated as failure. The exception is stored before the waiter
        // is woken, so ensureSdkInit sees it.
        if (errorCode != 0) {
            LogPrint.debug(TAG, "onZoomSDKInitializeResult, errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);
            initSdkResult.set(new Exception("ZoomSdk初始化失败，errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode));
        }

        // Wakes the thread blocked in ensureSdkInit whether initialization succeeded or failed.
        synchronized (initSdkResult) {
            initSdkResult.notifyAll();
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {
    }

    @Override
    public boolean onClickInviteButton(Context context, List<MeetingInviteMenuItem> list) {
        // The click is forwarded to scripts as a global event with no payload.
        nativePluginChannel.fireGlobalEvent("onClickInviteButton", null);
        return true;
    }

    @Override
    public void afterMeetingMinimized(Activity activity) {
    }
}
