package com.quaviro.sled.LocationShare;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quaviro.sled.baidu.BaiduInit;
import com.quaviro.sled.model.DLocationShareSessionModel;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * Shares this user's location in a conversation: while the user takes part in the conversation's
 * sharing session, each location fix (every 5 s) is kept as this user's member position and
 * announced; the service stops once the user is no longer in a running session.
 */
public class SingleLocationShareService extends Service {
    private static final int SCAN_SPAN = 5000;

    private LocationClient locationClient;
    private int talkWithType;
    private String talkWithId;

    /** The key of a conversation's sharing session in the local store. */
    public static String createLocalSessionId(String talkWithId) {
        return "loc_share_" + talkWithId;
    }

    /**
     * Opens the conversation's sharing: with isJoin the user joins the session (starting one when
     * none runs) and the location reporting starts.
     */
    public static void startLocationShareFragment(Context context, boolean isJoin, int talkWithType, String talkWithId,
                                                  String talkWithCompany, String talkWithName) {
        if (!isJoin)
            return;
        String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        LocationShareHelper.handleAPNLocationShareJsoin(talkWithType, talkWithId, userId);
        Intent intent = new Intent(context, SingleLocationShareService.class);
        intent.putExtra("talkWithType", talkWithType);
        intent.putExtra("talkWithId", talkWithId);
        intent.putExtra("talkWithCompany", talkWithCompany);
        intent.putExtra("talkWithName", talkWithName);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null)
            return START_NOT_STICKY;
        talkWithType = intent.getIntExtra("talkWithType", 0);
        talkWithId = intent.getStringExtra("talkWithId");
        if (locationClient == null) {
            BaiduInit.checkBdSdkInit();
            locationClient = new LocationClient(getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setScanSpan(SCAN_SPAN);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    onLocation(location);
                }
            });
            locationClient.start();
        }
        return START_NOT_STICKY;
    }

    protected void onLocation(BDLocation location) {
        String sessionId = createLocalSessionId(talkWithId);
        if (!DLocationShareSessionModel.isJoin(talkWithType, sessionId)) {
            stopSelf();
            return;
        }
        if (location == null || location.getLocType() == 62)
            return;
        LocationShareHelper.setMember(talkWithId, ModuleApiManager.getAuthApi().getLoginInfo().getUserId(),
                ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName(),
                location.getLatitude(), location.getLongitude());
        LocationShareHelper.actionLocationShareStateChange(talkWithType, talkWithId);
    }

    @Override
    public void onDestroy() {
        if (locationClient != null)
            locationClient.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
