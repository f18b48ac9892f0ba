/*
 * Drives a fragment by hand to get its view without adding it through a fragment transaction.
 * fragmentToView uses Reflector to give the fragment a host and the activity's support fragment
 * manager, runs attach and view creation, and then calls the view and start callbacks directly. It
 * then registers a lifecycle observer so that later activity events reach the fragment.
 * HostCallbacks supplies the host activity, a main-thread handler and a layout inflater. Any
 * failure returns null.
 */
package com.quaviro.utils.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.quaviro.utils.reflect.Reflector;

public class FragmentUtil {
    public static View fragmentToView(Activity tmpActivity, Fragment fragment) {
        try {
            // An activity that is not a FragmentActivity throws ClassCastException here, and the
            // catch turns it into a null result.
            FragmentActivity activity = (FragmentActivity) tmpActivity;
            // Reflector is given the field names mHost and mFragmentManager so that later fragment
            // calls find a host and a manager.
            Reflector.set(fragment, new HostCallbacks(activity), "mHost");
            Reflector.set(fragment, activity.getSupportFragmentManager(), "mFragmentManager");
            Reflector.tryGet(fragment, "performAttach()");
            fragment.onAttach(activity);
            // View creation gets the activity's inflater, a null container and null saved state.
            Reflector.tryGet(fragment, "performCreateView({0},{1},{2})", new Object[]{LayoutInflater.from(activity), null, null}, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class});
            View view = fragment.getView();
            fragment.onViewCreated(view, null);
            fragment.onActivityCreated(null);
            fragment.onStart();

            Reflector.set(fragment, 3, "mState");

            // Events delivered while the observer is being added are replays of states already handled above.
            final boolean[] replaying = {true};

            // On the main thread, addObserver synchronously replays events up to the activity's
            // current state. ON_CREATE and ON_START are muted during that replay but ON_RESUME is
            // not, so an already resumed activity resumes the fragment right here.
            activity.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
                public void onCreate() {
                    if (!replaying[0]) fragment.onCreate(null);
                }
                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                public void onStart() {
                    if (!replaying[0]) fragment.onStart();
                }
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void onResume() {
                    fragment.onResume();
                }
                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                public void onPause() {
                    fragment.onPause();
                }
                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                public void onStop() {
                    fragment.onStop();
                }
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void onDestroy() {
                    fragment.onDestroy();
                }
            });
            // From here on, each later activity lifecycle event is forwarded to the fragment.
            replaying[0] = false;

            return fragment.getView();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Host through which the fragment's requests for an activity, a handler and an inflater all
     * resolve to the given activity.
     */
    static class HostCallbacks extends FragmentHostCallback<Activity> {
        Activity activity;

        public HostCallbacks(Activity activity) {
            // Uses a handler on the main looper and passes 0 for window animations.
            super(activity, new Handler(Looper.getMainLooper()), 0);
            this.activity = activity;
        }

        @Override
        public Activity onGetHost() {
            return activity;
        }

        @Override
        public LayoutInflater onGetLayoutInflater() {
            // Cloned, so factories set on the fragment's inflater do not change the activity's own
            // instance.
            return activity.getLayoutInflater().cloneInContext(activity);
        }
    }
}
