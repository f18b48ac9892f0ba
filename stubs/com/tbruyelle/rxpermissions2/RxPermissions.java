// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2; not served here): asks the framework
// for runtime permissions and emits one Permission per name.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    static final String TAG = RxPermissions.class.getSimpleName();
    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    /** The fragment's activity is taken when permissions are asked. */
    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private Activity activity() {
        return activity != null ? activity : fragment.getActivity();
    }

    private RxPermissionsFragment permissionsFragment() {
        FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        RxPermissionsFragment rxFragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (rxFragment == null) {
            rxFragment = new RxPermissionsFragment();
            fm.beginTransaction().add(rxFragment, TAG).commitNow();
        }
        return rxFragment;
    }

    public boolean isGranted(String permission) {
        return activity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRevoked(String permission) {
        Activity a = activity();
        return a.getPackageManager().isPermissionRevokedByPolicy(permission, a.getPackageName());
    }

    /**
     * One Permission per name, in order: granted ones at once, revoked ones as refused, the rest
     * when the framework answers.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        // An empty argument list gives an observable that completes without emitting anything,
        // whereas RxPermissions throws an IllegalArgumentException when no permission is passed.
        return Observable.defer(() -> {
            List<Observable<Permission>> list = new ArrayList<>(permissions.length);
            List<String> unrequested = new ArrayList<>();
            RxPermissionsFragment rxFragment = permissionsFragment();
            for (String permission : permissions) {
                if (isGranted(permission)) {
                    list.add(Observable.just(new Permission(permission, true, false)));
                    continue;
                }
                if (isRevoked(permission)) {
                    list.add(Observable.just(new Permission(permission, false, false)));
                    continue;
                }
                PublishSubject<Permission> subject = rxFragment.getSubjectByPermission(permission);
                if (subject == null) {
                    unrequested.add(permission);
                    subject = PublishSubject.create();
                    rxFragment.setSubjectForPermission(permission, subject);
                }
                list.add(subject);
            }
            if (!unrequested.isEmpty()) {
                rxFragment.requestPermissions(activity(), unrequested.toArray(new String[0]));
            }
            return Observable.concat(Observable.fromIterable(list));
        });
    }
}
