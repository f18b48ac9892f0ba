/*
 * Shows one radio button per multiple, labelled by NAMES at the same index, and checks the one
 * equal to the stored multiple. A choice saves the multiple, resizes the preview and sends
 * ACTION_TEXT_CHANGED as a local broadcast. The page uses the same choice layout as the language
 * page, but only this page makes the preview visible. MULTIPLES and NAMES pair by index.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.SettingApi;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.TextSizeChangeUtil;

/**
 * The chat text size: a choice of sizes with a preview; the chosen multiple is what the chat
 * messages and the other text the settings size read through getTextSizeMultiple.
 */
public class SettingTextSizeFragment extends CMBaseFragment {

    /**
     * Factors applied to the standard size: small turns 16 sp into 14 sp, and huge turns it into
     * 24 sp.
     */
    protected static final float[] MULTIPLES = {0.875f, 1f, 1.25f, 1.5f};
    protected static final int[] NAMES = {R.string.setting_text_size_small, R.string.setting_text_size_standard,
            R.string.setting_text_size_large, R.string.setting_text_size_huge};

    protected View previewView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_choice_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString2(R.string.setting_text_size_title));
        previewView = findViewById(R.id.preview_view);
        previewView.setVisibility(View.VISIBLE);
        // The preview is sized for the current multiple when the page opens, and again after each
        // choice.
        TextSizeChangeUtil.changeTextSize(previewView);
        float current = ModuleApiManager.getSettingApi().getTextSizeMultiple();
        RadioGroup group = findViewById(R.id.choice_group);
        for (int i = 0; i < MULTIPLES.length; i++) {
            final float multiple = MULTIPLES[i];
            RadioButton button = new RadioButton(getActivity2());
            button.setText(getString2(NAMES[i]));
            // Exact float comparison: only a stored value equal to one of these constants checks a
            // button, and any other value leaves none checked.
            button.setChecked(multiple == current);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(multiple);
                }
            });
            group.addView(button);
        }
    }

    protected void choose(float multiple) {
        // The multiple is saved before the preview is resized and before the broadcast, so both
        // see the new value. Unlike the language page, this page stays open after a choice.
        SettingApi.setTextSizeMultiple(getActivity2(), multiple);
        TextSizeChangeUtil.changeTextSize(previewView);
        BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_TEXT_CHANGED));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
