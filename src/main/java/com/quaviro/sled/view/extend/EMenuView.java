package com.quaviro.sled.view.extend;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.extend.itemview.BaseItemView;
import com.quaviro.sled.view.extend.itemview.IItemView;

import org.dom4j.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * An extension menu from the configuration: a Menu node holds "extend" groups of "item" elements
 * (text, icon, actionParams). Each item becomes a row, a direct child of this view, tagged
 * "Action->key" (e.g. "OpenBuiltIn->GroupList"); a click runs its actionParams with the default
 * params. Groups after the first start with a gap.
 */
public class EMenuView extends LinearLayout {
    protected final Properties defaultParams = new Properties();
    protected final Set<String> excludedKeys = new HashSet<>();
    protected Method.Action2<Integer, IItemView> onCreateItemView;
    protected final List<IItemView> itemViews = new ArrayList<>();

    public EMenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public EMenuView(Context context, Element node) {
        this(context);
        setMenuNode(node);
    }

    /** Called with the position and the view of each row as it is made. */
    public void setOnCreateItemView(Method.Action2<Integer, IItemView> onCreateItemView) {
        this.onCreateItemView = onCreateItemView;
    }

    /** Leaves out the items of keys[i] where exclude[i] is true; call before setMenuNode. */
    public void excludeKeys(boolean[] exclude, String[] keys) {
        for (int i = 0; i < exclude.length && i < keys.length; i++) {
            if (exclude[i])
                excludedKeys.add(keys[i]);
        }
    }

    /** The params every item's action gets (items' own params win); read at click time. */
    public Properties getDefaultParams() {
        return defaultParams;
    }

    /** Gives every row the common white background. */
    public void setImageCommonBg() {
        for (IItemView itemView : itemViews)
            itemView.getView().setBackgroundColor(Color.WHITE);
    }

    public void setMenuNode(Element node) {
        removeAllViews();
        itemViews.clear();
        if (node == null)
            return;
        boolean groupStart = false;
        for (Element child : node.elements()) {
            if ("extend".equals(child.getName())) {
                groupStart = getChildCount() > 0;
                for (Element item : child.elements("item")) {
                    if (addItem(item, groupStart))
                        groupStart = false;
                }
            } else if ("item".equals(child.getName())) {
                addItem(child, false);
            }
        }
    }

    protected boolean addItem(Element item, boolean groupStart) {
        final String actionParams = item.attributeValue("actionParams");
        String[] actionAndKey = getActionAndKey(actionParams);
        String key = item.attributeValue("key") != null ? item.attributeValue("key") : actionAndKey[1];
        if (key != null && excludedKeys.contains(key))
            return false;
        IItemView itemView = new BaseItemView(getContext(), item.attributeValue("icon"), item.attributeValue("text"));
        View view = itemView.getView();
        view.setTag(actionAndKey[0] + "->" + key);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                for (String name : defaultParams.stringPropertyNames())
                    params.put(name, defaultParams.getProperty(name));
                try {
                    ModuleApiManager.getDiscoveryApi().invoke(getContext(), actionParams, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (groupStart)
            lp.topMargin = UnitConverter.dip2px(getContext(), 10);
        addView(view, lp);
        itemViews.add(itemView);
        if (onCreateItemView != null)
            onCreateItemView.invoke(itemViews.size() - 1, itemView);
        return true;
    }

    /** The action (first section) of the params and its "key" value; nulls where absent. */
    protected static String[] getActionAndKey(String actionParams) {
        if (TextUtils.isEmpty(actionParams))
            return new String[]{null, null};
        try {
            IniReader reader = new IniReader(actionParams);
            for (Map.Entry<String, Properties> section : reader.getSections().entrySet())
                return new String[]{section.getKey(), section.getValue().getProperty("key")};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{null, null};
    }
}
