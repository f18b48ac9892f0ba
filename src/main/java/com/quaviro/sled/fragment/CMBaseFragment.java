package com.quaviro.sled.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.util.BGTheme;
import com.quaviro.sled.util.LogPrint;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment counterpart of CMBaseActivity: the app bar (R.id.head_bar_layout with its title
 * R.id.head_bar_title_view, titled from the intent's INTENT_TITLE_FLAG extra), the colour theme,
 * the event bus subscribers released with the fragment, and the mode it is shown in.
 */
public abstract class CMBaseFragment extends BaseFragment {

    public static final String INTENT_TITLE_FLAG = "title";

    /**
     * NORMAL: the fragment fills its own screen. TAB: it is one tab of the home screen, so it has
     * no way back.
     */
    public enum Mode {
        NORMAL, TAB
    }

    protected Mode mode = Mode.NORMAL;
    protected View headBarLayout;
    protected TextView headBarTitleView;
    protected BGTheme theme;
    protected List<Object> eventBusSubscribers = new ArrayList<>();
    protected String title;

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title for the app bar; it shows at once when the bar is there, or when the view is
     * built.
     */
    public void setTitle(String title) {
        this.title = title;
        if (headBarTitleView != null)
            headBarTitleView.setText(title);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The theme's init calls initWithThemes, which needs the head bar found first.
        headBarLayout = rootView.findViewById(R.id.head_bar_layout);
        View titleView = rootView.findViewById(R.id.head_bar_title_view);
        if (titleView instanceof TextView) {
            headBarTitleView = (TextView) titleView;
            if (title == null && getActivity() != null)
                title = getIntent().getStringExtra(INTENT_TITLE_FLAG);
            if (!TextUtils.isEmpty(title))
                headBarTitleView.setText(title);
        }
        theme = new BGTheme(getActivity2()) {
            @Override
            protected void init() {
                initWithThemes();
            }
        };
    }

    @Override
    protected void initWithThemes() {
        super.initWithThemes();
        if (headBarLayout != null && theme != null)
            theme.setBackgroundColor(headBarLayout, BGTheme.getAppBarBackgroundColor());
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Colours changed elsewhere (e.g. a new enterprise theme) are applied on return.
        if (theme != null && ATCompileUtil.ATColor.VERSION != theme.getVersion())
            theme.change(ATCompileUtil.ATColor.VERSION);
    }

    public void registerEventBus(Object object) {
        if (eventBusSubscribers.contains(object)) {
            LogPrint.debug(String.format("type %s already regist!", object.getClass().getName()));
            return;
        }
        BGEventBus.getInstance().registerEventBus(object);
        eventBusSubscribers.add(object);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Object object : eventBusSubscribers)
            BGEventBus.getInstance().unregisterEventBus(object);
        eventBusSubscribers.clear();
    }
}
