/*
 * Stores remote URLs with the time each was last used and exposes them through
 * IDevelopRemoteUrlHistoryModel accessors. Static helpers list the recent history, look up one
 * entry by URL and delete by URL. The class is also Serializable, and its two fields are a String
 * and a java.util.Date.
 */
package com.quaviro.sled.model;

import com.quaviro.app.develop.data.IDevelopRemoteUrlHistoryModel;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DRemoteUrlHistoryAdaptiveCardModel extends BaseModel implements IDevelopRemoteUrlHistoryModel, Serializable {
    private static final long serialVersionUID = 6998101767469252348L;
    protected String url;
    protected Date lastUsedDate;

    public DRemoteUrlHistoryAdaptiveCardModel() {

    }

    /**
     * The false argument sorts by lastUsedDate descending, so the newest entry comes first; limit
     * caps the result at 50 rows, so older rows stay stored but are not returned. An empty table
     * gives an empty list.
     */
    public static List<DRemoteUrlHistoryAdaptiveCardModel> getHistorys() {
        return new Select()
                .from(DRemoteUrlHistoryAdaptiveCardModel.class)
                .orderBy(DRemoteUrlHistoryAdaptiveCardModel_Table.lastUsedDate, false)
                .limit(50)
                .queryList();
    }

    /**
     * Deletes every row whose url equals the argument; nothing happens when none match.
     */
    public static void delete(String url) {
        new Delete()
                .from(DRemoteUrlHistoryAdaptiveCardModel.class)
                .where(DRemoteUrlHistoryAdaptiveCardModel_Table.url.eq(url))
                .execute();
    }

    /**
     * Returns the first row whose url matches, or null when there is none.
     */
    public static DRemoteUrlHistoryAdaptiveCardModel getByUrl(String url) {
        return new Select()
                .from(DRemoteUrlHistoryAdaptiveCardModel.class)
                .where(DRemoteUrlHistoryAdaptiveCardModel_Table.url.eq(url))
                .querySingle();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }
    @Override
    public Date getLastUsedDate() {
        return lastUsedDate;
    }

    @Override
    public void setLastUsedDate(Date lastUsedDate) {
        this.lastUsedDate = lastUsedDate;
    }
}
