// Stand-in for the meeting SDK's entry point. The SDK's meeting engine is a native library that
// cannot load on a JVM, so initialization reports ZOOM_ERROR_DEVICE_NOT_SUPPORTED to the listener
// and the SDK stays uninitialized.
package us.zoom.sdk;

import android.content.Context;

public class ZoomSDK {
    private static final int ZOOM_ERROR_DEVICE_NOT_SUPPORTED = 99;

    private static final ZoomSDK instance = new ZoomSDK();

    private final MeetingService meetingService = new MeetingService();
    private final MeetingSettingsHelper meetingSettingsHelper = new MeetingSettingsHelper();
    private final ZoomUIService zoomUIService = new ZoomUIService();
    private final InMeetingService inMeetingService = new InMeetingService();

    public static ZoomSDK getInstance() {
        return instance;
    }

    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        listener.onZoomSDKInitializeResult(ZOOM_ERROR_DEVICE_NOT_SUPPORTED, 0);
    }

    public boolean isInitialized() {
        return false;
    }

    /** Only an initialized SDK can switch its web domain. */
    public boolean switchDomain(String domain, boolean force) {
        return false;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        return meetingSettingsHelper;
    }

    public ZoomUIService getZoomUIService() {
        return zoomUIService;
    }

    public InMeetingService getInMeetingService() {
        return inMeetingService;
    }
}
