/*
 * Shows one radio button per entry of CODES, labelled by NAMES at the same index, with the current
 * language checked. Choosing a button saves its code, resets the locale held in UITools, reapplies
 * the language to the application and closes the page. CODES and NAMES pair by index, so they must
 * keep the same length and order.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.SettingApi;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.UITools;

/**
 * The language choice: the device's language or one of the languages the app's texts come in. The
 * choice is what getCurrentLanguage gives the texts (UITools) and the servers (Accept-Language).
 */
public class SettingLanguageFragment extends CMBaseFragment {

    /** null follows the device. */
    protected static final String[] CODES = {null, "zh-cn", "zh-tw", "en"};
    protected static final int[] NAMES = {R.string.setting_language_system, R.string.setting_language_zh_cn,
            R.string.setting_language_zh_tw, R.string.setting_language_en};

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_choice_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString2(R.string.setting_language_title));
        String current = ModuleApiManager.getSettingApi().getCurrentLanguage(getActivity2());
        // checked starts at 0, the device option. The loop starts at 1 because CODES[0] is null
        // and cannot call equals. A current value that matches no code leaves the device option
        // checked; "zh-tw" gives 2.
        int checked = 0;
        for (int i = 1; i < CODES.length; i++) {
            if (CODES[i].equals(current))
                checked = i;
        }
        RadioGroup group = findViewById(R.id.choice_group);
        for (int i = 0; i < CODES.length; i++) {
            // Copied into a final local so each listener passes its own entry, which is null for
            // the device option.
            final String code = CODES[i];
            RadioButton button = new RadioButton(getActivity2());
            button.setText(getString2(NAMES[i]));
            button.setChecked(i == checked);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(code);
                }
            });
            group.addView(button);
        }
    }

    protected void choose(String code) {
        SettingApi.setCurrentLanguage(getActivity2(), code);
        // Resets the locale field in UITools before the application's language is changed, so the
        // change starts from no held value.
        UITools.mCurLocale = null;
        UITools.changeLocaleLanguage(BaseApplication.Instance);
        // The page closes right after a choice; any other open screen is not redrawn by this code.
        finish();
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
