/*
 * Checks which requested runtime permissions are still missing, explains them to the user in a
 * dialog, and asks for them through RxPermissions. When some are denied, it shows a second dialog
 * that leads to the app's permission settings. Callers set callbacks with the chained setters and
 * then call requestEach. Control runs through requestEachOnMain, onNeedRequestPermissions and
 * requestCore, and ends in onSuccess, onFail or onNotGrantedPermissions. The static lastDialog is
 * shared by every instance, so at most one of these dialogs shows at a time. Location counts as
 * missing whenever neither network nor GPS location is on, even if it is granted.
 */
package com.quaviro.sled.util;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.view.CommonDialog2;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionDetector {
    private static final String[] PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG
    };

    /**
     * Host used for dialogs and intents. It is null when built from a fragment that is not yet
     * attached, and then requests do nothing.
     */
    protected FragmentActivity activity;
    protected RxPermissions rxPermissions;

    /**
     * Optional hooks. Each is checked for null before use, so any left unset is simply skipped.
     */
    protected Method.Action openPermissionSettingCallback;
    protected Method.Action successCallback;
    protected Method.Action failCallback;
    protected Method.Action1<List<String>> grantedPermissionsCallback;
    protected Method.Action1<List<String>> notGrantedPermissionsCallback;

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException.
     */
    public PermissionDetector(Context context) {
        this((FragmentActivity)context);
    }

    /**
     * RxPermissions is bound to the activity here. The fragment constructor binds it to the
     * fragment instead and takes the host activity for dialogs.
     */
    public PermissionDetector(FragmentActivity activity) {
        this.activity = activity;
        rxPermissions = new RxPermissions(activity);
    }

    public PermissionDetector(Fragment fragment) {
        this.activity = fragment.getActivity();
        rxPermissions = new RxPermissions(fragment);
    }

    /**
     * Setters return this so calls can be chained before requestEach.
     */
    public PermissionDetector setOpenPermissionSettingCallback(Method.Action callback) {
        this.openPermissionSettingCallback = callback;
        return this;
    }

    public PermissionDetector setSuccessCallback(Method.Action successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    public PermissionDetector setFailCallback(Method.Action failCallback) {
        this.failCallback = failCallback;
        return this;
    }

    public PermissionDetector setGrantedPermissionsCallback(Method.Action1<List<String>> grantedPermissionsCallback) {
        this.grantedPermissionsCallback = grantedPermissionsCallback;
        return this;
    }

    public PermissionDetector setNotGrantedPermissionsCallback(Method.Action1<List<String>> notGrantedPermissionsCallback) {
        this.notGrantedPermissionsCallback = notGrantedPermissionsCallback;
        return this;
    }

    /**
     * Runs the check on the main thread, posting it to the activity's UI thread when called from
     * elsewhere. Off the main thread with no activity, nothing runs and no callback fires.
     */
    public void requestEach(final String... permissions) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            requestEachOnMain(permissions);
        } else if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestEachOnMain(permissions);
                }
            });
        }
    }

    /**
     * Decides whether anything must be asked for. An empty missing list reports success at once;
     * otherwise the explanation dialog is shown.
     */
    private void requestEachOnMain(String... permissions) {
        // A missing or finishing activity ends the request silently.
        if (activity == null || activity.isFinishing()) return;
        List<String> needRequestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // Location is added even when granted if no provider is on, so that requestCore can
            // send the user to the location settings.
            if ((Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission))
                    && !isLocationProviderEnabled()) {
                needRequestPermissions.add(permission);
            } else if (!rxPermissions.isGranted(permission)) {
                needRequestPermissions.add(permission);
            }
        }

        if (needRequestPermissions.isEmpty()) {
            onSuccess();
            return;
        }

        // If an earlier dialog is still showing, the call returns without any callback, so the
        // caller hears nothing for this request.
        if (lastDialog != null && lastDialog.isShowing()) {
            return;
        }

        onNeedRequestPermissions(needRequestPermissions);
    }

    /**
     * Performs the actual request. Example: CAMERA and ACCESS_FINE_LOCATION with network and GPS
     * both off open the system location settings and report failure at once, without asking for
     * the camera.
     */
    private void requestCore(final String ... permissions) {
        int index_fine = ArrayUtil.indexOf(permissions, Manifest.permission.ACCESS_FINE_LOCATION);
        int index_coarse = ArrayUtil.indexOf(permissions, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean needRequestLocationPermission = index_fine != -1 || index_coarse != -1;
        // Location is checked before anything is requested, so one disabled provider setting stops
        // the whole batch.
        if (needRequestLocationPermission && !isLocationProviderEnabled()) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
            onFail();
        } else {
            final List<String> notGrantedPermissions = new ArrayList<>();
            // requestEach emits one Permission per name. Denied names are collected, and the
            // completion action decides the outcome once all have arrived.
            rxPermissions
                    .requestEach(permissions)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (!permission.granted) {
                                notGrantedPermissions.add(permission.name);
                            }
                        }
                    }, new EmptyNextAction(), new Action() {
                        @Override
                        public void run() throws Exception {
                            // When all are granted, the full requested list goes to the granted
                            // callback before success is reported.
                            if (notGrantedPermissions.isEmpty()) {
                                onAccept(Arrays.asList(permissions));
                                onSuccess();
                            } else {
                                // Any denial skips the granted callback entirely, even for names
                                // that were granted.
                                onNotGrantedPermissions(notGrantedPermissions);
                            }
                        }
                    });
        }
    }

    /**
     * Forwards to successCallback. Like the other outcome hooks it is protected, so subclasses can
     * change what happens.
     */
    protected void onSuccess() {
        if (successCallback != null) successCallback.invoke();
    }

    protected void onFail() {
        if (failCallback != null) failCallback.invoke();
    }

    /**
     * Receives only the names that were missing when requestEach ran, since requestCore is given
     * just those. Permissions already granted are not listed.
     */
    protected void onAccept(List<String> grantedPermissions) {
        if (grantedPermissionsCallback != null) grantedPermissionsCallback.invoke(grantedPermissions);
    }

    /**
     * Static, so it is shared by all instances. A showing dialog blocks new requests and new
     * denial dialogs until one of its buttons clears it.
     */
    private static CommonDialog2 lastDialog;
    /**
     * Builds one title and one description per missing permission group, always in the order
     * storage, phone, location, microphone, camera, calendar, contacts, call, activity
     * recognition, call log. Index i of both lists therefore refers to the same group.
     */
    protected void onNeedRequestPermissions(final List<String> needRequestPermissions) {
        // Storage counts as missing if either read or write is missing; calendar works the same
        // way.
        boolean notGrantedStorePermission = needRequestPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || needRequestPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean notGrantedPhonePermission = needRequestPermissions.contains(Manifest.permission.READ_PHONE_STATE);
        boolean notGrantedLocationPermission = needRequestPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || needRequestPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean notGrantedRecordAudioPermission = needRequestPermissions.contains(Manifest.permission.RECORD_AUDIO);
        boolean notGrantedCameraPermission = needRequestPermissions.contains(Manifest.permission.CAMERA);
        boolean notGrantedCalendarPermission = needRequestPermissions.contains(Manifest.permission.READ_CALENDAR) || needRequestPermissions.contains(Manifest.permission.WRITE_CALENDAR);
        boolean notGrantedContactPermission = needRequestPermissions.contains(Manifest.permission.READ_CONTACTS);
        boolean notGrantedCallPhonePermission = needRequestPermissions.contains(Manifest.permission.CALL_PHONE);
        boolean notGrantedReadCallLogPermission = needRequestPermissions.contains(Manifest.permission.READ_CALL_LOG);
        boolean notGrantedActivityRecognitionPermission = false;
        // ACTIVITY_RECOGNITION is only looked for on Android 10 (Q) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notGrantedActivityRecognitionPermission = needRequestPermissions.contains("android.permission.ACTIVITY_RECOGNITION");
        }
        List<String> tipTitleList = new ArrayList<>();
        List<String> tipDescList = new ArrayList<>();
        String appName = UITools.getString(R.string._app_name);
        if (notGrantedStorePermission) {
            tipTitleList.add(UITools.getString(R.string.___would_like_to_access_the_local_storage, appName));
            tipDescList.add(UITools.getString(R.string.___would_like_to_access_the_local_storage_if_dont_allow));
        }
        if (notGrantedPhonePermission) {
            tipTitleList.add(UITools.getString(R.string.___would_like_to_access_the_your_phone, appName));
            tipDescList.add(UITools.getString(R.string.___would_like_to_access_the_your_phone_if_dont_allow));
        }
        if (notGrantedLocationPermission) {
            tipTitleList.add(UITools.getString(R.string.___would_like_to_access_the_location, appName));
            tipDescList.add(UITools.getString(R.string.___would_like_to_access_the_location_if_dont_allow));
        }
        if (notGrantedRecordAudioPermission) {
            tipTitleList.add(UITools.getString(R.string.___would_like_to_access_the_microphone, appName));
            tipDescList.add(UITools.getString(R.string.___would_like_to_access_the_microphone_if_dont_allow));
        }
        if (notGrantedCameraPermission) {
            tipTitleList.add(UITools.getString(R.string.___would_like_to_access_the_camera, appName));
            tipDescList.add(UITools.getString(R.string.___would_like_to_access_the_camera_if_dont_allow));
        }
        if (notGrantedCalendarPermission) {
            tipTitleList.add(UITools.getString(R.string.___would_like_to_access_the_calendar, appName));
            tipDescList.add(UITools.getString(R.string.___would_like_to_access_the_calendar_if_dont_allow));
        }
        if (notGrantedContactPermission) {
            tipTitleList.add(UITools.getString(R.string.___would_like_to_access_the_contacts, appName));
            tipDescList.add(UITools.getString(R.string.___would_like_to_access_the_contacts_if_dont_allow));
        }
        if (notGrantedCallPhonePermission) {
            tipTitleList.add(UITools.getString(R.string.___would_like_to_access_the_call_phone, appName));
            tipDescList.add(UITools.getString(R.string.___would_like_to_access_the_call_phone_if_dont_allow));
        }
        if (notGrantedActivityRecognitionPermission) {
            tipTitleList.add(UITools.getString(R.string.___would_like_to_activity_recognition, appName));
            tipDescList.add(UITools.getString(R.string.___would_like_to_activity_recognition_if_dont_allow));
        }
        if (notGrantedReadCallLogPermission) {
            tipTitleList.add(UITools.getString(R.string.___would_like_to_read_call_log, appName));
            tipDescList.add(UITools.getString(R.string.___would_like_to_read_call_log_if_dont_allow));
        }
        // No tip is produced when every missing permission is outside these groups, so the request
        // goes ahead without a dialog.
        if (tipTitleList.isEmpty()) {
            requestCore(needRequestPermissions.toArray(new String[0]));
        } else {
            List<String> content = new ArrayList<>();
            for (int i = 0, size = tipTitleList.size(); i < size; i++) {
                String tipTitle = tipTitleList.get(i);
                String tipDesc = tipDescList.get(i);
                // Tips are numbered only when there are several. Example: missing CAMERA and
                // ACCESS_FINE_LOCATION give "1." plus the location title, its description, then
                // "2." plus the camera title and its description, all joined by newlines.
                if (tipTitleList.size() > 1) {
                    tipTitle = (i + 1) + "." + tipTitle;
                }
                content.add(tipTitle);
                content.add(tipDesc);
            }
            CommonDialog2 dialog = new CommonDialog2.Builder(activity)
                    .setCancelable(false)
                    .setContentGravity(Gravity.LEFT)
                    .setMessage(ArrayUtil.join(content, "\n"))
                    .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view, int which) {
                            // The positive button proceeds to the system request; the default
                            // branch turns every other button into a failure. Errors are caught so
                            // lastDialog is always reset.
                            try {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        requestCore(needRequestPermissions.toArray(new String[0]));
                                        break;
                                    default:
                                        onFail();
                                        break;
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            // Reset after every click, so the next request is no longer blocked.
                            lastDialog = null;
                        }
                    }).create();
            dialog.show();
            // Stored after show, so later calls see it as showing.
            lastDialog = dialog;
        }
    }

    /**
     * Reports the denials, then explains them in a dialog unless one is already showing.
     */
    protected void onNotGrantedPermissions(final List<String> notGrantedPermissions) {
        if (notGrantedPermissionsCallback != null) notGrantedPermissionsCallback.invoke(notGrantedPermissions);
        // This check comes after the callback, so callers hear about the denial even when no
        // dialog is shown.
        if (lastDialog != null && lastDialog.isShowing()) {
            return;
        }
        boolean notGrantedStorePermission = notGrantedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || notGrantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean notGrantedPhonePermission = notGrantedPermissions.contains(Manifest.permission.READ_PHONE_STATE);
        boolean notGrantedLocationPermission = notGrantedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || notGrantedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean notGrantedRecordAudioPermission = notGrantedPermissions.contains(Manifest.permission.RECORD_AUDIO);
        boolean notGrantedCameraPermission = notGrantedPermissions.contains(Manifest.permission.CAMERA);
        boolean notGrantedCalendarPermission = notGrantedPermissions.contains(Manifest.permission.READ_CALENDAR) || notGrantedPermissions.contains(Manifest.permission.WRITE_CALENDAR);
        boolean notGrantedContactPermission = notGrantedPermissions.contains(Manifest.permission.READ_CONTACTS);
        boolean notGrantedCallPhonePermission = notGrantedPermissions.contains(Manifest.permission.CALL_PHONE);
        boolean notGrantedReadCallLogPermission = notGrantedPermissions.contains(Manifest.permission.READ_CALL_LOG);
        boolean notGrantedActivityRecognitionPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notGrantedActivityRecognitionPermission = notGrantedPermissions.contains("android.permission.ACTIVITY_RECOGNITION");
        }
        // The fallback text lists the raw permission names. It is kept only when none of the
        // checks below matches.
        String message = "没有权限："+ ArrayUtil.join(notGrantedPermissions, ",");
        // Only one message is chosen, by fixed precedence: phone first, then microphone with
        // camera, microphone, camera, location, storage, calendar, contacts, call, activity
        // recognition, call log. Example: denied CAMERA and WRITE_EXTERNAL_STORAGE pick the
        // camera-and-storage text.
        if (notGrantedPhonePermission) {
            if (notGrantedStorePermission) {
                message = UITools.getLocaleTextResource(R.string.storage_and_phone_state_permission_has_been_denied_can_not_user_app);
            } else {
                message = notGrantedPhonePermissionMessage();
            }
        } else if (notGrantedRecordAudioPermission && notGrantedCameraPermission) {
            message = UITools.getLocaleTextResource(R.string.record_audio_and_camera_permissions_was_denied);
        } else if (notGrantedRecordAudioPermission) {
            if (notGrantedStorePermission) {
                message = UITools.getLocaleTextResource(R.string.record_audio_and_storage_permissions_was_denied);
            } else {
                message = UITools.getLocaleTextResource(R.string.record_audio_permissions_was_denied);
            }
        } else if (notGrantedCameraPermission) {
            if (notGrantedStorePermission) {
                message = UITools.getLocaleTextResource(R.string.camera_and_storage_permissions_was_denied);
            } else {
                message = UITools.getLocaleTextResource(R.string.camera_access_is_not_enabled);
            }
        } else if (notGrantedLocationPermission) {
            message = UITools.getLocaleTextResource(R.string.access_to_location_permissions_was_denied);
        } else if (notGrantedStorePermission) {
            message = notGrantedStorePermissionMessage();
        } else if (notGrantedCalendarPermission) {
            message = UITools.getLocaleTextResource(R.string.calendar_permissions_was_denied);
        } else if (notGrantedContactPermission) {
            message = UITools.getLocaleTextResource(R.string.open_read_contacts_permission_to_use);
        } else if (notGrantedCallPhonePermission) {
            message = UITools.getLocaleTextResource(R.string.don_not_have_access_to_your_phone_information_common);
        } else if (notGrantedActivityRecognitionPermission) {
            message = UITools.getLocaleTextResource(R.string.don_not_have_activity_recognition_if_dont_allow);
        } else if (notGrantedReadCallLogPermission) {
            message = UITools.getLocaleTextResource(R.string.don_not_have_read_call_log);
        }

        CommonDialog2 dialog = new CommonDialog2.Builder(activity)
                .setCancelable(false)
                .setMessage(message)
                .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                // The positive button runs openPermissionSettingCallback and then opens the
                // permission settings, without reporting failure. Any other button reports
                // failure.
                if (which == Dialog.BUTTON_POSITIVE) {
                    if (openPermissionSettingCallback != null) openPermissionSettingCallback.invoke();
                    PermissionsDispatcherUtil.openPermissionSetting(activity);
                } else {
                    onFail();
                }
                // Cleared on either button so the next request can show its own dialog.
                lastDialog = null;
            }
        }).create();
        dialog.show();
        lastDialog = dialog;
    }

    /**
     * Dismisses a showing dialog but leaves lastDialog set. Later isShowing checks return false,
     * so it no longer blocks requests.
     */
    public static void hideDialog() {
        if(lastDialog != null && lastDialog.isShowing()) {
            lastDialog.dismiss();
        }
    }

    /**
     * Overridable texts for the phone-only and storage-only denial cases.
     */
    protected String notGrantedPhonePermissionMessage() {
        return UITools.getLocaleTextResource(R.string.don_not_have_access_to_your_phone_information_common);
    }

    protected String notGrantedStorePermissionMessage() {
        return UITools.getLocaleTextResource(R.string.storage_permission_has_been_denied);
    }

    /**
     * True when network or GPS location is on. The location service is read through the
     * application instance rather than the activity.
     */
    protected boolean isLocationProviderEnabled() {
        LocationManager locationManager = (LocationManager) BaseApplication.Instance.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
