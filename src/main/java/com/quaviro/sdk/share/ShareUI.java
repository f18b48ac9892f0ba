/*
 * Builds one Share for the activity and hands each share request to its shareWithUI, returning its
 * result.
 */
package com.quaviro.sdk.share;

import android.app.Activity;

/**
 * 经系统分享框分享。
 */
public class ShareUI {
    protected Share share;

    public ShareUI(Activity activity) {
        share = new Share(activity);
    }

    public int share(String type, ShareParam param, Share.Callback callback) {
        return share.shareWithUI(type, param, callback);
    }
}
