package com.quaviro.sled.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.util.NotifyUtil;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.extend.EMenuView;
import com.quaviro.sled.view.extend.itemview.BaseItemView;

import java.util.HashMap;

import org.dom4j.Element;

/**
 * The home's discovery tab: the entries of the configuration's discovery menu
 * (Discovery//Menu[@type='main' and @key='discovery']), each running its action through the
 * discovery api, e.g. the blog's dynamic ("OpenBuiltIn->DcMicroBlog") and the service market
 * ("OpenBuiltIn->DcService"). The dynamic row shows NotifyUtil.getDcDynamicText (the unread blog
 * messages, or the mark a blog message left on this tab) and is hidden when the blog is not
 * compiled in.
 */
public class DcMainFragment extends TabItemFragment {
    protected static final String DYNAMIC_TAG = "OpenBuiltIn->DcMicroBlog";

    protected View backView;
    protected LinearLayout menuLayout;
    protected EMenuView menuView;
    protected TextView dynamicBadgeView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dc_main_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        menuLayout = (LinearLayout) findViewById(R.id.dc_menu_layout);
        if (mode == Mode.TAB) {
            // As a tab of the home there is no way back, and the title is the tab's text.
            backView.setVisibility(View.GONE);
            for (HashMap<String, String> item : ATCompileUtil.TAB_ITEMS) {
                if (getClass().getName().equals(item.get("fragment")))
                    setTitle(ATCompileUtil.getString(item.get("text")));
            }
        }
        Element node = (Element) XmlConfig.getConfig().selectSingleNode("Discovery//Menu[@type='main' and @key='discovery']");
        menuView = new EMenuView(getContext(), node);
        menuView.setImageCommonBg();
        menuLayout.addView(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindDynamicView();
    }

    protected void bindDynamicView() {
        View dynamicView = menuView.findViewWithTag(DYNAMIC_TAG);
        if (dynamicView == null)
            return;
        if (!ATCompileUtil.MICROBLOG_ENABLED) {
            dynamicView.setVisibility(View.GONE);
            return;
        }
        // The badge sits before the row's arrow.
        BaseItemView itemView = (BaseItemView) dynamicView;
        dynamicBadgeView = new TextView(getContext());
        dynamicBadgeView.setTextColor(Color.WHITE);
        dynamicBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        dynamicBadgeView.setBackgroundColor(Color.RED);
        int padding = UnitConverter.dip2px(getContext(), 4);
        dynamicBadgeView.setPadding(padding, 0, padding, 0);
        itemView.addView(dynamicBadgeView, itemView.indexOfChild(itemView.arrowView),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshDynamicBadge();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void refreshDynamicBadge() {
        if (dynamicBadgeView == null)
            return;
        String text = NotifyUtil.getDcDynamicText();
        dynamicBadgeView.setText(text);
        dynamicBadgeView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        refreshDynamicBadge();
    }
}
