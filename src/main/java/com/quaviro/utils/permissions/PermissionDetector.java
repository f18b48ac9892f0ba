/*
 * Requests Android runtime permissions and reports the result through optional callbacks. With an
 * activity, requestEach runs the request there. Without one, it queues this detector for
 * ShadowPermissionActivity and starts that activity, which makes the request and passes the result
 * back. On the main thread, permissions already granted go straight to onSuccess. Otherwise
 * RxPermissions asks for each one and collects the refused names, and on completion it calls
 * onSuccess or onNotGrantedPermissions. That last path shows at most one dialog at a time: its
 * positive button opens the permission settings and its negative button calls onFail.
 */
package com.quaviro.utils.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quaviro.utils.ArrayUtil;
import com.quaviro.utils.LanguageUtil;
import com.quaviro.utils.MainThreadUtil;
import com.quaviro.utils.Method;
import com.quaviro.utils.R;
import com.quaviro.utils.UtilsSdk;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class PermissionDetector {

    private final static String [] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS};



    /**
     * Leaves activity and rxPermissions null, so requestEach always goes through
     * ShadowPermissionActivity.
     */
    public PermissionDetector() {
    }

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException.
     */
    public PermissionDetector(Context context) {
        this((FragmentActivity) context);
    }

    public PermissionDetector(FragmentActivity activity) {
        this.activity = activity;
        rxPermissions = new RxPermissions(activity);
    }

    /**
     * getActivity() is null for a detached fragment; requestEach then takes the
     * ShadowPermissionActivity route even though rxPermissions was created.
     */
    public PermissionDetector(Fragment fragment) {
        this.activity = fragment.getActivity();
        rxPermissions = new RxPermissions(fragment);
    }

    protected FragmentActivity activity;
    protected RxPermissions rxPermissions;

    protected Method.Action successCallback;
    /**
     * Both fail callbacks can be set: onFail calls the no-argument one first, then the one that
     * takes the message.
     */
    protected Method.Action deprecatedFailCallback;
    protected Method.Action1<String> failCallback;
    protected Method.Action1<List<String>> notGrantedPermissionsCallback;

    public PermissionDetector setSuccessCallback(Method.Action successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    public PermissionDetector setFailCallback(Method.Action failCallback) {
        this.deprecatedFailCallback = failCallback;
        return this;
    }

    public PermissionDetector setFailCallback(Method.Action1<String> failCallback) {
        this.failCallback = failCallback;
        return this;
    }

    public PermissionDetector setNotGrantedPermissionsCallback(Method.Action1<List<String>> notGrantedPermissionsCallback) {
        this.notGrantedPermissionsCallback = notGrantedPermissionsCallback;
        return this;
    }


    public void requestEach(List<String> permissions) {
        requestEach(permissions.toArray(new String[0]));
    }

    /**
     * The detector is queued before the activity starts, and the activity polls the queue in
     * order, so each start pairs with the oldest queued detector. FLAG_ACTIVITY_NEW_TASK is
     * required because the start comes from the application context, not an activity.
     */
    public void requestEach(String... permissions) {

        if (null == activity) {
            ShadowPermissionActivity.addPermissionDetector(this);
            Intent intent = new Intent(UtilsSdk.application, ShadowPermissionActivity.class);
            intent.putExtra(ShadowPermissionActivity.EXTRA_PERMISSIONS, permissions);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UtilsSdk.application.startActivity(intent);
        } else {
            requestEachOnActivity(permissions);
        }
    }

    public void requestEachOnActivity(String... permissions) {
        MainThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // All results are ANDed, so one missing permission sends the whole set to be
                // requested, and an empty array counts as granted and succeeds at once.
                boolean granted = true;
                for (String permission : permissions) {
                    granted = granted && rxPermissions.isGranted(permission);
                }
                if (granted) {
                    onSuccess();
                } else {
                    // While an earlier denial dialog is still showing, this request is dropped and
                    // no callback fires.
                    if (null != lastDialog) {
                        if (lastDialog.isShowing()) {
                            return;
                        }
                    }

                    if (null != activity) {
                        // A finishing activity also drops the request without any callback.
                        if (!activity.isFinishing()) {
                            List<String> notGrantedPermissions = new ArrayList<>();
                            // One result is emitted per permission and then the stream completes.
                            // Refusals are collected per emission and judged only on completion.
                            // An error is swallowed, so neither callback fires.
                            rxPermissions.requestEach(permissions).subscribe(permission -> {
                                if (!permission.granted) {
                                    notGrantedPermissions.add(permission.name);
                                }
                            }, e -> {

                            }, () -> {
                                if (notGrantedPermissions.isEmpty()) {
                                    onSuccess();
                                } else {
                                    onNotGrantedPermissions(notGrantedPermissions);
                                }

                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Exceptions from the callback are printed rather than thrown, so they do not reach the Rx
     * subscriber or the caller.
     */
    public void onSuccess() {
        try {
            if (null != successCallback) {
                successCallback.invoke();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onFail(String message) {
        try {
            if (null != deprecatedFailCallback) {
                deprecatedFailCallback.invoke();
            }
            if (null != failCallback) {
                failCallback.invoke(message);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so one dialog still showing blocks new requests and new dialogs from every detector
     * instance.
     */
    private static MaterialDialog lastDialog;
    protected void onNotGrantedPermissions(List<String> permissions) {
        try {
            // Runs before the dialog check, so this callback fires even when an open dialog stops
            // a new one from showing.
            if (null != notGrantedPermissionsCallback) {
                notGrantedPermissionsCallback.invoke(permissions);
            }
            if (null != lastDialog) {
                if (lastDialog.isShowing()) {
                    return;
                }
            }

            // Message choice takes the first match in this order: phone state, audio with camera,
            // audio, camera, location, storage, calendar, contacts, call phone. Example: refused
            // CAMERA and WRITE_EXTERNAL_STORAGE gives the camera-and-storage message, while only
            // SEND_SMS matches no flag and keeps the default text.
            boolean needPermissionStorage = permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE);
            needPermissionStorage = needPermissionStorage || permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean needPermissionPhone = permissions.contains(Manifest.permission.READ_PHONE_STATE);
            boolean needPermissionLocation = permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION);
            needPermissionLocation = needPermissionLocation || permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION);
            boolean needPermissionRecordAudio = permissions.contains(Manifest.permission.RECORD_AUDIO);
            boolean needPermissionCamera = permissions.contains(Manifest.permission.CAMERA);
            boolean needPermissionCalendar = permissions.contains(Manifest.permission.READ_CALENDAR);
            needPermissionCalendar = needPermissionCalendar || permissions.contains(Manifest.permission.WRITE_CALENDAR);
            boolean needPermissionReadContact = permissions.contains(Manifest.permission.READ_CONTACTS);
            boolean needPermissionCallPhone = permissions.contains(Manifest.permission.CALL_PHONE);
            // Default text: a fixed prefix followed by the refused permission names joined with
            // commas.
            String permissionDeniedMessage = "没有权限：" + ArrayUtil.join(permissions, ",");
            if (needPermissionPhone) {
                if (needPermissionStorage) {
                    permissionDeniedMessage = LanguageUtil.getString(activity, R.string.storage_and_phone_state_permission_has_been_denied_can_not_user_app);
                } else {
                    permissionDeniedMessage = notGrantedPhonePermissionMessage();
                }
            } else if (needPermissionRecordAudio && needPermissionCamera) {
                permissionDeniedMessage = LanguageUtil.getString(activity, R.string.record_audio_and_camera_permissions_was_denied);
            } else if (needPermissionRecordAudio) {
                if (needPermissionStorage) {
                    permissionDeniedMessage = LanguageUtil.getString(activity, R.string.record_audio_and_storage_permissions_was_denied);
                } else {
                    permissionDeniedMessage = LanguageUtil.getString(activity, R.string.record_audio_permissions_was_denied);
                }
            } else if (needPermissionCamera) {
                if (needPermissionStorage) {
                    permissionDeniedMessage = LanguageUtil.getString(activity, R.string.camera_and_storage_permissions_was_denied);
                } else {
                    permissionDeniedMessage = LanguageUtil.getString(activity, R.string.camera_access_is_not_enabled);
                }
            } else if (needPermissionLocation) {
                permissionDeniedMessage = LanguageUtil.getString(activity, R.string.access_to_location_permissions_was_denied);
            } else if (needPermissionStorage) {
                permissionDeniedMessage = notGrantedStorePermissionMessage();
            } else if (needPermissionCalendar) {
                permissionDeniedMessage = LanguageUtil.getString(activity, R.string.calendar_permissions_was_denied);
            } else if (needPermissionReadContact) {
                permissionDeniedMessage = LanguageUtil.getString(activity, R.string.open_read_contacts_permission_to_use);
            } else if (needPermissionCallPhone) {
                permissionDeniedMessage = LanguageUtil.getString(activity, R.string.don_not_have_access_to_your_phone_information_common);
            }
            // The button lambda needs an effectively final copy of the message, which was
            // reassigned above.
            String finalPermissionDeniedMessage = permissionDeniedMessage;
            // cancelable(false) closes the dialog only through its buttons. The positive button
            // opens settings and reports no result, so the detector gets no callback on that path.
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .content(permissionDeniedMessage)
                    .positiveText("确定")
                    .onPositive((dialog1, which) -> {
                        PermissionsDispatcherUtil.openPermissionSetting(activity);
                    })
                    .negativeText("取消")
                    .onNegative((dialog1, which) -> {
                        onFail(finalPermissionDeniedMessage);
                    })
                    .build();
            dialog.show();
            // Stored after show so that later requests and dialogs see it as showing.
            lastDialog = dialog;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Both message methods can be overridden so subclasses can change the phone and storage texts
     * without touching the selection order.
     */
    protected String notGrantedPhonePermissionMessage() {
        return LanguageUtil.getString(activity, R.string.don_not_have_access_to_your_phone_information_common);
    }

    protected String notGrantedStorePermissionMessage() {
        return LanguageUtil.getString(activity, R.string.storage_permission_has_been_denied);
    }
}
