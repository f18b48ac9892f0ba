/*
 * Shows the names of the subdirectories under the plugins folder of the app install root, one per
 * row, as a read-only list built once in onCreate.
 */
package com.quaviro.app.develop.installed.plugins;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaviro.app.installer.AppInstaller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 开发时查看已安装的插件包（插件安装目录下的各插件）。
 */
public class DevelopInstalledPluginsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        List<String> items = new ArrayList<>();
        File[] pluginDirs = new File(AppInstaller.getInstance().getRootAppInstallPath(), "plugins").listFiles();
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty; plain files in the folder are skipped.
        if (pluginDirs != null) {
            for (File dir : pluginDirs) {
                if (dir.isDirectory()) items.add(dir.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }
}
