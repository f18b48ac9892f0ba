/*
 * Sets a text view to microblog content transformed by the microblog module, optionally coloring
 * the first occurrence of a search term.
 */
package com.quaviro.sled.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.module.ModuleApiManager;

public class SpannableStringUtil {

    //设置微博内容
    public static void setContentText(final TextView textView, final String srcText, final String searchValue) {
        if (textView == null) {
            return;
        }
        // Null or empty text is set as is, without the transformation.
        if (TextUtils.isEmpty(srcText)) {
            textView.setText(srcText);
            return;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(ModuleApiManager.getMicroblogApi().transformBlogContent(BaseApplication.Instance, srcText));
        //高亮搜索关键字
        try {
            if (!TextUtils.isEmpty(searchValue)) {
                // The match position is found in srcText but applied to the builder holding the
                // transformed text. If that range falls outside the builder, setSpan throws and
                // the text is shown without a highlight.
                int start = srcText.indexOf(searchValue);
                if (start != -1) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(0xff4da4fe), start, start + searchValue.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setText(spannableStringBuilder);
    }
}
