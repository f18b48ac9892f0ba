/*
 * Implements the URL history provider by handing each call to static methods of
 * DevelopRemoteUrlHistoryModel, the stored model class. The history list comes back as a new
 * ArrayList, so changes to it do not touch the stored records.
 */
package com.quaviro.app.develop.data;

import com.quaviro.app.develop.DevelopRemoteUrlHistoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 网址历史记录存于DevelopRemoteUrlHistoryModel表
 */
public class DefaultDevelopRemoteUrlHistoryDataProvider implements IDevelopRemoteUrlHistoryDataProvider {
    @Override
    public IDevelopRemoteUrlHistoryModel createInstance() {
        return new DevelopRemoteUrlHistoryModel();
    }

    @Override
    public List<IDevelopRemoteUrlHistoryModel> getHistorys() {
        return new ArrayList<>(DevelopRemoteUrlHistoryModel.getHistorys());
    }

    @Override
    public void delete(String url) {
        DevelopRemoteUrlHistoryModel.delete(url);
    }

    @Override
    public IDevelopRemoteUrlHistoryModel getByUrl(String url) {
        return DevelopRemoteUrlHistoryModel.getByUrl(url);
    }

    /**
     * The model must come from createInstance or this class's lookups; any other
     * IDevelopRemoteUrlHistoryModel fails the cast with a ClassCastException.
     */
    @Override
    public void save(IDevelopRemoteUrlHistoryModel model) {
        ((DevelopRemoteUrlHistoryModel) model).save();
    }
}
