/*
 * Stores each entered remote URL with the time it was last used as a DBFlow BaseModel row. Its
 * static queries list, find or delete rows by URL for the history screen.
 */
package com.quaviro.app.develop;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.quaviro.app.develop.data.IDevelopRemoteUrlHistoryModel;

import java.util.Date;
import java.util.List;

/**
 * 开发时，输入网址的历史记录，快速打开网页
 *
 */
public class DevelopRemoteUrlHistoryModel extends BaseModel implements IDevelopRemoteUrlHistoryModel {
  protected String url;

  protected Date lastUsedDate;

  /**
   * Returns at most 50 rows, newest lastUsedDate first; the false argument makes the order
   * descending.
   */
  public static List<DevelopRemoteUrlHistoryModel> getHistorys(){
    return new Select().from(DevelopRemoteUrlHistoryModel.class)
            .orderBy(DevelopRemoteUrlHistoryModel_Table.lastUsedDate, false)
            .limit(50)
            .queryList();
  }

  /**
   * Removes every row whose url matches, so duplicate rows for that URL are removed too.
   */
  public static void delete(String url){
    new Delete().from(DevelopRemoteUrlHistoryModel.class)
            .where(DevelopRemoteUrlHistoryModel_Table.url.eq(url)).execute();
  }

  public static DevelopRemoteUrlHistoryModel getByUrl(String url){
    // querySingle returns the first matching row, or null when none exists.
    return new Select().from(DevelopRemoteUrlHistoryModel.class)
            .where(DevelopRemoteUrlHistoryModel_Table.url.eq(url)).querySingle();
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
