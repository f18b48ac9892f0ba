/*
 * Routes taps on a feed post: a tap on the post opens either its action route or its detail page,
 * and a tap on the source name runs the post's action route through the discovery module.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.module.ModuleApiManager;

import org.json.JSONObject;

public class BlogItemUtil {

    /**
     * 动态点击进入详情
     * actionParams 为 JSON 时取其 "android" 字段作为跳转地址
     */
    public static void handleBlogItemClick(Context context, String blogId, String actionParams) {
        // Non-empty actionParams take priority and blogId is ignored. Non-JSON actionParams are
        // passed on as a plain route.
        if(!TextUtils.isEmpty(actionParams)) {
            try {
                // Only text starting with { is parsed; other text gets an empty object, skips the
                // android lookup and is used unchanged. For example, {"android":"x"} becomes x,
                // while malformed JSON starting with { throws and nothing is invoked.
                JSONObject jsonObject = actionParams.trim().startsWith("{") ? new JSONObject(actionParams) : new JSONObject();
                if(jsonObject.has("android")) {
                    actionParams = jsonObject.optString("android");
                }
                // An android key with an empty value ends here without any navigation.
                if(!TextUtils.isEmpty(actionParams)) {
                    ModuleApiManager.getDiscoveryApi().invoke(context, actionParams, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if(!TextUtils.isEmpty(blogId))
                ModuleApiManager.getMicroblogApi().startBlogDetail(context, blogId);
        }
    }

    /**
     * 点击来源名称，执行动态的 actionParams
     */
    public static void handleSourceNameClick(Context context, BlogModelV1<BlogCommentModel> blogModel) {
        if(context == null || blogModel == null)
            return;
        try {
            // Unlike handleBlogItemClick, the action params are passed on exactly as stored, with
            // no JSON unwrapping and no empty check.
            ModuleApiManager.getDiscoveryApi().invoke(context, blogModel.getActionParams(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
