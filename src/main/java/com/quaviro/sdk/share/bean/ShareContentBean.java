/*
 * ShareParam share values plus a local file path, which is stored and returned exactly as set and
 * is null until set.
 */
package com.quaviro.sdk.share.bean;

import com.quaviro.sdk.share.ShareParam;

/**
 * 分享内容，另可带本地文件路径。
 */
public class ShareContentBean extends ShareParam {
    protected String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
