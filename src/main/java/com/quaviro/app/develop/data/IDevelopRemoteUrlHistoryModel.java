/*
 * A history entry: the URL and the date it was last used.
 */
package com.quaviro.app.develop.data;

import java.util.Date;

/**
 * 开发时打开过的网址
 */
public interface IDevelopRemoteUrlHistoryModel {
    String getUrl();

    void setUrl(String url);

    Date getLastUsedDate();

    void setLastUsedDate(Date lastUsedDate);
}
