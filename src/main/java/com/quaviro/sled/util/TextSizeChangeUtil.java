package com.quaviro.sled.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.module.ModuleApiManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Applies the text size the user chose in the settings to every TextView under a view. Each
 * view keeps its original size, so applying again never compounds.
 */
public class TextSizeChangeUtil {

    private static final Map<TextView, Float> originalSizes = new WeakHashMap<>();

    public static void changeTextSize(View view) {
        changeTextSize(view, ModuleApiManager.getSettingApi().getTextSizeMultiple());
    }

    private static void changeTextSize(View view, float multiple) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Float original = originalSizes.get(textView);
            if (original == null) {
                original = textView.getTextSize();
                originalSizes.put(textView, original);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, original * multiple);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                changeTextSize(group.getChildAt(i), multiple);
        }
    }
}
