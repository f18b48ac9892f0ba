/*
 * Builds a bottom-tab screen in code: a content frame above a bar of equal-width labels, one per
 * configured item whose fragment class can be instantiated. Selecting a tab hides the previous
 * fragment, then shows the new one or adds it the first time, and recolors the labels. It also
 * tells BaseFragment tabs they were attached or detached, and a click also sends a local
 * broadcast. The latest created screen sits in the static instance, which the static methods use
 * from elsewhere in the app, posting UI work to the ui handler. Badge texts live in a static map
 * keyed by tab key and are redrawn from it.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.fragment.BaseFragment;
import com.quaviro.sled.fragment.TabItemFragment;
import com.quaviro.sled.util.LogPrint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A screen of tabs along the bottom. The tabs are the configured TAB_ITEMS whose fragment can be
 * made (attribute "fragment", a class name); a tab's key is its "key" attribute, else the
 * fragment's tab key. Badges are kept by key, so they can be set before the screen exists.
 */
public class TabActivity extends CMBaseActivity {
	private static final String TAG = "TabActivity";
	public static final String CLICK_ACTION = "com.quaviro.sled.action.TAB_CLICK";
	public static final String TOGGLE_PAGE_CLICK_ACTION = "com.quaviro.sled.action.TAB_TOGGLE_PAGE_CLICK";
	/**
	 * Set in onCreate, and cleared in onDestroy only while it still points here; every static
	 * helper that needs the screen does nothing when it is null.
	 */
	public static TabActivity instance;
	/**
	 * Static so badges outlive the screen: it maps tab key to badge text, and a missing key means
	 * no badge.
	 */
	protected static final Map<String, String> menuNotifies = new HashMap<String, String>();

	protected static class Tab {
		String key;
		String text;
		Fragment fragment;
		TextView textView;
		TextView badgeView;
	}

	protected final List<Tab> tabs = new ArrayList<Tab>();
	protected FrameLayout contentLayout;
	protected LinearLayout tabBar;
	/**
	 * Stays -1 until the first setCurrentTab, so there is no previous tab to hide then; after that
	 * it indexes tabs.
	 */
	protected int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		contentLayout = new FrameLayout(this);
		// The frame needs an id because setCurrentTab adds fragments into it by container id.
		contentLayout.setId(View.generateViewId());
		// Height 0 with weight 1 lets the content take all the height the tab bar leaves.
		root.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		tabBar = new LinearLayout(this);
		tabBar.setOrientation(LinearLayout.HORIZONTAL);
		tabBar.setBackgroundColor(Color.WHITE);
		root.addView(tabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		initTabs();
		int index = indexOfKey(getIntent().getStringExtra("tabKey"));
		// An unknown or missing tabKey opens the first tab; with no tabs at all, setCurrentTab(0)
		// just returns.
		setCurrentTab(index < 0 ? 0 : index);
	}

	protected List<HashMap<String, String>> getTabItems() {
		return ATCompileUtil.TAB_ITEMS;
	}

	protected void initTabs() {
		for(HashMap<String, String> item : getTabItems()) {
			Fragment fragment = createTabFragment(item);
			// Skipped items take no index, so tab indices count only built tabs and can differ
			// from positions in TAB_ITEMS.
			if(fragment == null)
				continue;
			final Tab tab = new Tab();
			tab.fragment = fragment;
			tab.key = item.get("key");
			if(TextUtils.isEmpty(tab.key))
				tab.key = fragment instanceof BaseFragment ? ((BaseFragment) fragment).getTabKey() : fragment.getClass().getName();
			tab.text = ATCompileUtil.getString(item.get("text"));
			tabs.add(tab);
			addTabView(tab);
		}
	}

	/**
	 * The fragment a tab item names, or null when it names none that can be made.
	 */
	protected Fragment createTabFragment(HashMap<String, String> item) {
		String className = item.get("fragment");
		if(TextUtils.isEmpty(className))
			return null;
		try {
			// Needs a public no-argument constructor; any Throwable, including a missing class,
			// becomes null and a warning.
			return (Fragment) Class.forName(className).newInstance();
		} catch (Throwable e) {
			LogPrint.warning(TAG, "tab fragment not available: " + className + " " + e);
			return null;
		}
	}

	protected void addTabView(final Tab tab) {
		LinearLayout tabView = new LinearLayout(this);
		tabView.setOrientation(LinearLayout.VERTICAL);
		tabView.setGravity(Gravity.CENTER);
		tab.badgeView = new TextView(this);
		tab.badgeView.setTextColor(Color.RED);
		tab.badgeView.setTextSize(10);
		tab.textView = new TextView(this);
		tab.textView.setText(tab.text);
		tab.textView.setGravity(Gravity.CENTER);
		tabView.addView(tab.badgeView);
		tabView.addView(tab.textView);
		tabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looked up at click time, giving the tab's position in tabs.
				int index = tabs.indexOf(tab);
				// A click on the tab already shown sends the toggle action with isChecked true,
				// and any other click sends the click action with false; the broadcast goes out
				// before the switch.
				Intent intent = new Intent(index == currentIndex ? TOGGLE_PAGE_CLICK_ACTION : CLICK_ACTION);
				intent.putExtra("tabKey", tab.key);
				intent.putExtra("isChecked", index == currentIndex);
				BaseApplication.Instance.sendLocalBroadcast(intent);
				// For the current tab this returns at once, but onTouchInTab below still runs.
				setCurrentTab(index);
				if(tab.fragment instanceof TabItemFragment)
					((TabItemFragment) tab.fragment).onTouchInTab();
			}
		});
		// Width 0 and weight 1 give every tab an equal share of the bar.
		tabBar.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// Shows any badge stored for this key before the view existed.
		refreshBadge(tab);
	}

	public int indexOfKey(String key) {
		if(key == null)
			return -1;
		for(int i = 0; i < tabs.size(); i++) {
			if(key.equals(tabs.get(i).key))
				return i;
		}
		return -1;
	}

	public String getCurrentTabKey() {
		return currentIndex >= 0 && currentIndex < tabs.size() ? tabs.get(currentIndex).key : null;
	}

	/**
	 * Shows the tab, adding its fragment the first time. A fragment that fails to come up leaves
	 * its tab empty; the other tabs still work.
	 */
	public void setCurrentTab(int index) {
		// Out-of-range indexes, including -1 from an unknown key, are ignored, and so is the tab
		// already shown.
		if(index < 0 || index >= tabs.size() || index == currentIndex)
			return;
		if(currentIndex >= 0) {
			Tab old = tabs.get(currentIndex);
			// A fragment whose add failed is not added, so there is nothing to hide.
			if(old.fragment.isAdded())
				getSupportFragmentManager().beginTransaction().hide(old.fragment).commitNowAllowingStateLoss();
			if(old.fragment instanceof BaseFragment)
				((BaseFragment) old.fragment).onTabDetach();
			old.textView.setTextColor(Color.GRAY);
		}
		Tab tab = tabs.get(index);
		// currentIndex moves before the transaction. A tab whose fragment fails therefore still
		// counts as current, and choosing it again does nothing until another tab is chosen.
		currentIndex = index;
		tab.textView.setTextColor(ATCompileUtil.ATColor.COMMON_BG);
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if(tab.fragment.isAdded())
				ft.show(tab.fragment);
			else
				ft.add(contentLayout.getId(), tab.fragment, tab.key);
			ft.commitNowAllowingStateLoss();
			if(tab.fragment instanceof BaseFragment)
				((BaseFragment) tab.fragment).onTabAttach();
		} catch (Throwable e) {
			LogPrint.error(TAG, "tab " + tab.key + " failed: " + e);
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		int index = indexOfKey(intent.getStringExtra("tabKey"));
		// Unlike onCreate, an unknown key keeps the current tab instead of going to the first.
		if(index >= 0)
			setCurrentTab(index);
	}

	protected void refreshBadge(Tab tab) {
		String text = menuNotifies.get(tab.key);
		tab.badgeView.setText(text == null ? "" : text);
		// INVISIBLE rather than GONE keeps the badge's space, so labels stay put as badges come
		// and go.
		tab.badgeView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
	}

	protected void refreshBadges() {
		for(Tab tab : tabs)
			refreshBadge(tab);
	}

	@Override
	protected void onDestroy() {
		// A newer TabActivity may already have replaced instance; that one is left alone.
		if(instance == this)
			instance = null;
		super.onDestroy();
	}

	//region static access for the rest of the app

	public static String makeTabKey(String type, String path) {
		// For example, makeTabKey("web", "/home") gives "web:/home".
		return type + ":" + path;
	}

	public static boolean isExistsTabStatic(String key) {
		return instance != null && instance.indexOfKey(key) >= 0;
	}

	public static void setCurrentTabByKeyStatic(final String key) {
		// Posted to the UI handler so any thread may call it; an unknown key gives -1, which
		// setCurrentTab ignores.
		BaseApplication.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(instance != null)
					instance.setCurrentTab(instance.indexOfKey(key));
			}
		});
	}

	public static String getMenuNotifyStatic(String key) {
		return menuNotifies.get(key);
	}

	/**
	 * The badge of a tab by key; empty or null removes it.
	 */
	public static void setMenuNotifyStatic(String key, String message) {
		// The map changes at once on the caller's thread; only the redraw is posted, and it
		// redraws every tab.
		if(TextUtils.isEmpty(message))
			menuNotifies.remove(key);
		else
			menuNotifies.put(key, message);
		BaseApplication.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(instance != null)
					instance.refreshBadges();
			}
		});
	}

	/**
	 * The key of the tab showing a fragment of this class, or the class name when none does.
	 */
	protected static String keyOfClass(Class fragmentClass) {
		// Returns the first tab whose fragment is an instance of the class, subclasses included.
		// Without a screen the class name is used, which reaches a tab later only if that tab's
		// key is also the class name.
		if(instance != null) {
			for(Tab tab : instance.tabs) {
				if(fragmentClass.isInstance(tab.fragment))
					return tab.key;
			}
		}
		return fragmentClass.getName();
	}

	public static String getMenuNotifyStatic(Class fragmentClass) {
		return getMenuNotifyStatic(keyOfClass(fragmentClass));
	}

	public static void setMenuNotifyStatic(Class fragmentClass, String message) {
		setMenuNotifyStatic(keyOfClass(fragmentClass), message);
	}

	public static void setMenuNotifyStatic(int index, String message) {
		// With no screen or an out-of-range index, the badge is dropped, not stored.
		if(instance == null || index < 0 || index >= instance.tabs.size())
			return;
		setMenuNotifyStatic(instance.tabs.get(index).key, message);
	}

	/**
	 * A badge from a light app: JSON {"tabKey" or "index", "badgeValue"}, or plain text for the
	 * current tab.
	 */
	public static void updateTabBadge(String message) {
		if(instance == null)
			return;
		try {
			JSONObject json = new JSONObject(message);
			String key = json.optString("tabKey", null);
			// For example, {"index":1,"badgeValue":"3"} without tabKey puts "3" on the second tab;
			// an index at or past the tab count falls through to the current tab.
			if(key == null && json.has("index") && json.optInt("index") < instance.tabs.size())
				key = instance.tabs.get(json.optInt("index")).key;
			if(key == null)
				key = instance.getCurrentTabKey();
			// A missing badgeValue gives null, which removes the badge.
			setMenuNotifyStatic(key, json.optString("badgeValue", null));
		} catch (Exception e) {
			// Text that is not a JSON object, such as "5", becomes the current tab's badge as it
			// stands.
			setMenuNotifyStatic(instance.getCurrentTabKey(), message);
		}
	}

	public static void setTabVisibility(final boolean visible) {
		BaseApplication.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// GONE frees the bar's height, and the weighted content frame grows into it.
				if(instance != null)
					instance.tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}
	//endregion
}
