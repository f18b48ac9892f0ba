/*
 * Contract for storing and reading the URLs opened during development, looked up and deleted by
 * URL.
 */
package com.quaviro.app.develop.data;

import java.util.List;

/**
 * 网址历史记录的存取
 */
public interface IDevelopRemoteUrlHistoryDataProvider {
    IDevelopRemoteUrlHistoryModel createInstance();

    List<IDevelopRemoteUrlHistoryModel> getHistorys();

    void delete(String url);

    IDevelopRemoteUrlHistoryModel getByUrl(String url);

    void save(IDevelopRemoteUrlHistoryModel model);
}
