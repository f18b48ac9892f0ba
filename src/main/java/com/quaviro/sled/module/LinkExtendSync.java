/*
 * Replaces the stored link-extend records with the server's list. sync fetches a JSON array of
 * groups, each with a name and an items array. If the fetch fails, the error is printed and sync
 * returns before the table is touched. Each item is tagged with its group name, given an appCode
 * taken from the OpenApp section of its INI-style action params, and saved.
 */
package com.quaviro.sled.module;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.quaviro.sled.http.DcServiceApi;
import com.quaviro.sled.model.LinkExtendModel;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.LogPrint;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import rx.extension.RxHelper;

public class LinkExtendSync {

	protected static final String TAG = LinkExtendSync.class.getName();

	public static void sync() throws Throwable {
		JsonArray ja = null;

		long httpStart = 0, httpEnd = 0, dbStart = 0, dbEnd = 0;

		try{
			LogPrint.error(TAG, "UPDATE_LINK_EXTEND");
			httpStart = System.currentTimeMillis();
			LogPrint.error(TAG, "HTTP_BEGIN:"+System.currentTimeMillis());
			ja = RxHelper.getNextFirstResult(DcServiceApi.Instance.getAppExtendInfos()).getData();
			httpEnd = System.currentTimeMillis();
			LogPrint.error(TAG, "HTTP_END:"+System.currentTimeMillis());
			LogPrint.error(TAG, "HTTP_TIME:"+(httpEnd-httpStart));
		} catch (Throwable ex){
			ex.printStackTrace();
			return;
		}

		try{
			try{
				dbStart = System.currentTimeMillis();
				LogPrint.error(TAG, "DB_BEGIN:"+System.currentTimeMillis());
				ActiveAndroid.beginTransaction();
				// The delete and every insert share one transaction. If a step throws,
				// setTransactionSuccessful is skipped and endTransaction rolls back, so the
				// previous rows survive rather than leaving an empty or partial table.
				new Delete().from(LinkExtendModel.class).execute();
				for(int i=0, total=ja.size(); i<total; i++) {
					JsonObject jo = ja.get(i).getAsJsonObject();
					// A group without a name or items field throws here, which aborts the whole
					// transaction and keeps the old data.
					String ownerType = jo.get("name").getAsString();
					JsonArray jaItems = jo.get("items").getAsJsonArray();
					List<LinkExtendModel> items = GsonFactory.createGsonBuilder().create()
							.fromJson(jaItems, new TypeToken<List<LinkExtendModel>>(){}.getType());

					for(LinkExtendModel item : items) {
						item.setOwnerType(ownerType);

						// Parsing errors are contained per item, so one bad action param neither
						// skips the save nor aborts the sync.
						try{
							IniReader reader = new IniReader(item.getActionParams());
							Map<String, Properties> sections = reader.getSections();
							for (Map.Entry<String, Properties> section : sections.entrySet()) {
								// Only the OpenApp section is read, and an empty or absent appCode
								// leaves the item's app code unchanged.
								if (!"OpenApp".equals(section.getKey())) continue;
								Properties p = section.getValue();
								String appCode = p.getProperty("appCode");
								if (TextUtils.isEmpty(appCode)) continue;
								item.setAppCode(appCode);
							}
						}catch (Throwable ex) {
							// unreadable action params leave the app code unset
						}
						item.save();
					}
				}
				ActiveAndroid.setTransactionSuccessful();
				dbEnd = System.currentTimeMillis();
				LogPrint.error(TAG, "DB_END:"+System.currentTimeMillis());
				LogPrint.error(TAG, "DB_TIME:"+(dbEnd-dbStart));
			} finally {
				ActiveAndroid.endTransaction();
			}
		} catch (Throwable ex) {
			// Database failures are only printed, so the caller cannot tell a rolled-back sync
			// from a successful one.
			ex.printStackTrace();
		}
	}
}
