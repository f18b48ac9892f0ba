/*
 * Inflates a fixed test layout and makes its close view finish the fragment; apart from the base
 * class it keeps no state and does nothing else.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.common.R;

public class TestFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.test_fragment_layout, null);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.test_fragment_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
