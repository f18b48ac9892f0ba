/*
 * Opens the system share chooser for a ShareParam and reports the outcome through Callback. share
 * accepts only the system channel or null; any other channel fails at once and returns -1.
 * makeSendIntent builds an ACTION_SEND intent that carries a file stream or plain text, with the
 * title as subject and the description followed by a link as text.
 */
package com.quaviro.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sdk.share.bean.ShareContentBean;
import com.quaviro.utils.UriUtil;

import java.io.File;

/**
 * 分享。本构建不带各社交平台的SDK，只有系统分享（"system"渠道，经系统分享框）；
 * 其他渠道回调onFail。返回0表示已发起分享。
 */
public class Share {
    public static final String CHANNEL_SYSTEM = "system";

    public interface Callback {
        void onCancel();

        void onSuccess();

        void onFail(String message);
    }

    protected Activity activity;

    public Share(Activity activity) {
        this.activity = activity;
    }

    /**
     * 可用的分享渠道
     */
    public String[] availableChannel(String type) {
        return new String[]{CHANNEL_SYSTEM};
    }

    public int share(String channel, ShareParam param, Callback callback) {
        return share(channel, param.getType(), param, callback);
    }

    public int share(String channel, String type, ShareParam param, Callback callback) {
        // A null channel is treated as the system channel.
        if (channel != null && !CHANNEL_SYSTEM.equals(channel)) {
            callback.onFail("share channel not available: " + channel);
            return -1;
        }
        return shareWithUI(type, param, callback);
    }

    /**
     * 弹出系统分享框
     */
    public int shareWithUI(String type, ShareParam param, Callback callback) {
        try {
            activity.startActivity(Intent.createChooser(makeSendIntent(type, param), param.getTitle()));
            // Success is reported as soon as the chooser opens, not when the user finishes
            // sharing.
            callback.onSuccess();
            return 0;
        } catch (ActivityNotFoundException e) {
            callback.onFail(e.getMessage());
            return -1;
        }
    }

    protected Intent makeSendIntent(String type, ShareParam param) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String filePath = param instanceof ShareContentBean ? ((ShareContentBean) param).getFilePath() : null;
        // A stream is attached only when the type is "File" in any letter case, the param is a
        // ShareContentBean and the path names an existing regular file; otherwise plain text is
        // sent.
        if ("File".equalsIgnoreCase(type) && !TextUtils.isEmpty(filePath) && new File(filePath).isFile()) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, UriUtil.fromFile(activity, new File(filePath)));
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        if (!TextUtils.isEmpty(param.getTitle())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, param.getTitle());
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(param.getDesc())) text.append(param.getDesc());
        // jumpUrl wins over targetUrl; the link goes on its own line and is skipped when the
        // description already contains it.
        String url = TextUtils.isEmpty(param.getJumpUrl()) ? param.getTargetUrl() : param.getJumpUrl();
        if (!TextUtils.isEmpty(url) && text.indexOf(url) < 0) {
            if (text.length() > 0) text.append('\n');
            text.append(url);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        return intent;
    }

    /**
     * 系统分享框不回传结果；没有社交平台SDK在等待这两处的回调
     */
    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
