package com.quaviro.sled.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

/**
 * A one-fragment screen whose content shrinks above the soft keyboard instead of going under it.
 */
public class ResizeNormalFragmentActivity extends NormalFragmentActivity {

    public static Intent makeIntent(Context context, Class<? extends Fragment> clazz) {
        return makeIntent(context, ResizeNormalFragmentActivity.class, clazz);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }
}
