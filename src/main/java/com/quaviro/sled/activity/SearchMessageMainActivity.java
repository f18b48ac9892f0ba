package com.quaviro.sled.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Hosts the chat message search: the keyword box gets the keyboard at once.
 */
public class SearchMessageMainActivity extends NormalFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }
}
