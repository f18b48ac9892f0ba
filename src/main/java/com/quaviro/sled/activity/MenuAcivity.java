/*
 * Lists the names in the "params" Properties as menu items; a tap runs that name's value as an
 * action through ActionInvokerManager. When params is missing the list is empty, so nothing can be
 * tapped.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaviro.sled.service.action.ActionInvokerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 子菜单：params（OpenSubMenu动作的参数）里的每一项是一个菜单项，名字是标题，值是要执行的动作；
 * 点击后执行该动作。
 */
public class MenuAcivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Properties params = (Properties) getIntent().getSerializableExtra("params");
        final List<String> titles = new ArrayList<>();
        if (params != null) {
            // stringPropertyNames returns a set, so the items appear in that set's order, not in
            // the order the params were written.
            titles.addAll(params.stringPropertyNames());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // The tapped title is the key whose value is the action. The action runs with no
                // extra parameters, and any failure is only printed while the menu stays open.
                ActionInvokerManager.invoke(this, params.getProperty(titles.get(position)), (Map<String, String>) null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        setContentView(listView);
    }
}
