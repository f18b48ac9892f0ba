// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2; not served here): asks the framework
// for runtime permissions and emits one Permission per name.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

/**
 * The headless fragment RxPermissions keeps in the fragment manager: it holds the requests still
 * waiting and asks the framework through a framework fragment of the activity, which hands the
 * answer back here.
 */
public class RxPermissionsFragment extends Fragment {
    static final int PERMISSIONS_REQUEST_CODE = 42;
    private final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

    PublishSubject<Permission> getSubjectByPermission(String permission) {
        return subjects.get(permission);
    }

    void setSubjectForPermission(String permission, PublishSubject<Permission> subject) {
        subjects.put(permission, subject);
    }

    void requestPermissions(Activity activity, String[] permissions) {
        FrameworkRequester.request(activity, this, permissions);
    }

    void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            PublishSubject<Permission> subject = subjects.remove(permissions[i]);
            if (subject == null) {
                continue;
            }
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted, activity.shouldShowRequestPermissionRationale(permissions[i])));
            subject.onComplete();
        }
    }

    /** Framework fragments get the activity's permission results; this one passes them on. */
    public static class FrameworkRequester extends android.app.Fragment {
        private static final String TAG = "RxPermissionsRequester";
        private RxPermissionsFragment owner;

        static void request(Activity activity, RxPermissionsFragment owner, String[] permissions) {
            android.app.FragmentManager fm = activity.getFragmentManager();
            FrameworkRequester requester = (FrameworkRequester) fm.findFragmentByTag(TAG);
            if (requester == null) {
                requester = new FrameworkRequester();
                fm.beginTransaction().add(requester, TAG).commitNow();
            }
            requester.owner = owner;
            requester.requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == PERMISSIONS_REQUEST_CODE && owner != null) {
                owner.onRequestPermissionsResult(getActivity(), permissions, grantResults);
            }
        }
    }
}
