/*
 * Hosts FaceLockScreenFragment in full screen, with the intent marked as a lock.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;

import com.quaviro.sled.fragment.FaceLockScreenFragment;

/**
 * Full-screen host of the face lock screen; the fragment reads "canBack" from the intent.
 */
public class FaceLockScreenActivity extends NormalFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is put on the intent before super.onCreate, so it is already present while the
        // base creation runs.
        getIntent().putExtra("FLAG_FULLSCREEN", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initFragment() {
        try {
            // "onLock" is added to the intent before the fragment is created. If creation fails
            // the exception is only printed and no fragment is shown.
            getIntent().putExtra("onLock", true);
            initWithFragmentClass(FaceLockScreenFragment.class);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
