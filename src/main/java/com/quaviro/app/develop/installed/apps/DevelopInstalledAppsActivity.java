/*
 * Lists each app known to the app data handler with its name, code and version, and marks the ones
 * the installer does not see as installed. A long press uninstalls that app through AppInstaller,
 * shows a toast with the result and rebuilds the list.
 */
package com.quaviro.app.develop.installed.apps;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quaviro.app.AppDataHandler;
import com.quaviro.app.IAppModel;
import com.quaviro.app.installer.AppInstaller;

import java.util.ArrayList;
import java.util.List;

/**
 * 开发时查看已安装的App，长按卸载。
 */
public class DevelopInstalledAppsActivity extends Activity {
    protected ListView listView;
    protected List<IAppModel> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            IAppModel appModel = apps.get(position);
            boolean isSuccess = AppInstaller.getInstance().uninstall(this, appModel);
            Toast.makeText(this, isSuccess ? "已卸载" : "卸载失败", Toast.LENGTH_SHORT).show();
            // Reloading keeps apps and the adapter rows in step, so the next long-press position
            // still indexes the right model.
            load();
            return true;
        });
        load();
    }

    protected void load() {
        // The list is replaced rather than filled in place, so list positions always match the
        // latest load.
        apps = AppDataHandler.getAppDataHandlerImpl().getList();
        List<String> items = new ArrayList<>();
        for (IAppModel appModel : apps) {
            items.add(appModel.getName() + " (" + appModel.getCode() + ") v" + appModel.getVersionNumber()
                    + (AppInstaller.getInstance().isInstalled(this, appModel, null) ? "" : " 未安装"));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }
}
