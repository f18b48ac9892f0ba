package com.quaviro.sled.activity;

import android.os.Bundle;

/**
 * Full-screen NormalFragmentActivity that hosts the fragment class passed in the "class" extra
 * and marks it as opened on lock.
 */
public class LockScreenActivityNormal extends NormalFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set on the intent before super.onCreate so it is already present during the base setup.
        getIntent().putExtra("FLAG_FULLSCREEN", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initFragment() {
        try {
            Class clazz = (Class) getIntent().getSerializableExtra("class");
            // Added before initWithFragmentClass, so the intent carries it during that call.
            getIntent().putExtra("onLock", true);
            initWithFragmentClass(clazz);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
