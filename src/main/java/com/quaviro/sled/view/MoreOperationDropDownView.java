/*
 * Implements a drop-down menu of icon-and-label rows that animates in and out together with a
 * paired MaskView. Rows come from setViewItem, either directly or through loadFromExtend, which
 * builds them from XML config nodes; each row's tag holds its list index. show and hide keep this
 * view, the mask and the mask's target view in step and give them one shared duration. onClick
 * serves both the mask, whose tap hides the menu, and the rows, whose tap closes it and then hands
 * the item to the listener or invokes its action. setMaskView must be called before show, hide or
 * hideWithoutAnim, since they call the mask directly.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.empty.listener.EmptyAnimationListener;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drop-down menu shown together with a MaskView. isShowing is the logical state and flips as soon
 * as show or hide starts. isAnim is true only while an animation is running.
 */
public class MoreOperationDropDownView extends ScrollView implements View.OnClickListener {
    private static final String TAG = "MoreOperationDropDownView";

    private List<MoreOperationItem> mMoreOperationItems;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private boolean isShowing = false;
    private boolean isAnim = false;
    /**
     * Duration in milliseconds for both the menu and mask animations; read on each transition, so
     * a change applies from the next show or hide.
     */
    private long animDura = 300;

    private MaskView mMaskView;

    public MoreOperationDropDownView(Context context) {
        super(context);
        init(context, null);
    }

    public MoreOperationDropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init (Context context, AttributeSet attrs) {
        mContext = context;

        setBackgroundResource(R.drawable.more_operation_drop_down_bg);
    }

    public void show() {
        // Returns at once when already logically showing, so repeated calls do not restart the
        // animation.
        if (isShowing) {
            return;
        }
        isShowing = true;
        // Stops any animation still running, such as an unfinished hide, before the show animation
        // starts.
        this.clearAnimation();

        // mask
        if (null != mMaskView) {
            // Gives the mask the same duration so both animate in step.
            mMaskView.setDurationMillis(animDura);
        }

        // Made visible before animating, because a finished hide leaves the view INVISIBLE and an
        // empty setViewItem leaves it GONE.
        setVisibility(View.VISIBLE);
        Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.bar_show_from_topright_to_bottomleft);
        an.setDuration(animDura);
        isAnim = true;
        an.setAnimationListener(new EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                isAnim = false;
                super.onAnimationEnd(animation);
            }
        });

        if (null != mMaskView && null != mMaskView.targetView) {
            mMaskView.targetView.setVisibility(View.VISIBLE);
        }
        // Raises this view above its siblings in the parent so it is drawn over them.
        bringToFront();
        mMaskView.show();

        startAnimation(an);
    }

    public void hide() {
        if (!isShowing) {
            return;
        }
        isShowing = false;

        this.clearAnimation();

        if (null != mMaskView) {
            mMaskView.setDurationMillis(animDura);
        }

        Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.bar_hide_from_bottomleft_to_topright);
        an.setDuration(animDura);
        isAnim = true;
        // The view stays visible while the hide animation plays; only this end callback makes it
        // and the mask's target INVISIBLE.
        an.setAnimationListener(new EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                isAnim = false;
                setVisibility(View.INVISIBLE);
                if (null != mMaskView && null != mMaskView.targetView) {
                    mMaskView.targetView.setVisibility(View.INVISIBLE);
                }
            }
        });

        mMaskView.hide();
        startAnimation(an);
    }

    /**
     * Reaches the same end state as hide at once, with the mask still closed through its own hide
     * call; row clicks use it so the action runs without waiting for an animation.
     */
    public void hideWithoutAnim() {
        if (!isShowing) {
            return;
        }
        isShowing = false;
        this.clearAnimation();
        isAnim = false;
        setVisibility(View.INVISIBLE);
        if (null != mMaskView && null != mMaskView.targetView) {
            mMaskView.targetView.setVisibility(View.INVISIBLE);
        }

        mMaskView.hide();
    }

    /**
     * Chooses by the logical state, so a call during a running hide shows the menu again instead
     * of being ignored.
     */
    public void switchVisibility() {
        if (isShowing) {
            hide();
        } else {
            show();
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    public boolean isAnim() {
        return isAnim;
    }

    /**
     * Keeps the list for onClick and getSize. A null or empty list removes all rows and makes the
     * view GONE. Otherwise the rows are rebuilt from scratch inside one new vertical LinearLayout,
     * because a ScrollView hosts a single direct child.
     */
    public void setViewItem(List<MoreOperationItem> moreOperationItems) {
        mMoreOperationItems = moreOperationItems;

        if (null == moreOperationItems || moreOperationItems.isEmpty()) {
            removeAllViews();
            setVisibility(GONE);
            return;
        }

        removeAllViews();

        final LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < moreOperationItems.size(); i++) {
            MoreOperationItem item = moreOperationItems.get(i);
            View view = LayoutInflater.from(mContext).inflate(R.layout.more_operation_drop_down_item_layout, null);
            // Backgrounds follow position: a lone row gets the plain selector, the first row top
            // corners and the last bottom corners, while middle rows keep the layout's own
            // background. With three items, index 0 gets top corners, 1 keeps its own and 2 gets
            // bottom corners.
            if(moreOperationItems.size() == 1){
                view.setBackgroundResource(R.drawable.default_selector);
            } else if(i == 0) {
                view.setBackgroundResource(R.drawable.default_selector_corners_top);
            } else if(i == moreOperationItems.size() - 1){
                view.setBackgroundResource(R.drawable.default_selector_corners_bottom);
            }

            View separateView = view.findViewById(R.id.separate_line_view);

            ImageView iconImageView = view.findViewById(R.id.iv_icon_more_operation_drop_down_item);
            TextView nameTextView = view.findViewById(R.id.tv_name_more_operation_drop_down_item);

            iconImageView.setBackgroundResource(item.getDrawableResId());
            nameTextView.setText(item.getName());
            // The index stored here is how onClick finds the item again.
            view.setTag(i);
            view.setOnClickListener(this);

            //最后一个item隐藏分隔线
            if(i == moreOperationItems.size() - 1){
                separateView.setVisibility(GONE);
            }else {
                separateView.setVisibility(VISIBLE);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.addView(view, params);
        }
        addView(linearLayout);
    }

    /**
     * Reads every node under extendPath + "/item" from the XML config document. Each node's text
     * value is resolved through ATCompileUtil.getString after the locale is applied, and its
     * actionParams value is copied as it stands. Any failure is printed and leaves the current
     * rows in place, since setViewItem runs only after the whole loop succeeds.
     */
    public void loadFromExtend(String extendPath){
        try {
            List<HashMap<String, String>> item_xmls = ATCompileUtil.getMapList(extendPath + "/item", XmlConfig.getDocument());
            List<MoreOperationItem> actionItems = new ArrayList<MoreOperationItem>();
            for (HashMap<String, String> item : item_xmls) {
                MoreOperationItem operationItem = new MoreOperationItem();
                UITools.changeLocaleLanguage(BaseApplication.Instance);
                operationItem.setName(ATCompileUtil.getString(item.get("text")));
                // getIdentifier returns 0 when no drawable has that name, and that 0 is stored as
                // the item's icon.
                int imageResId = getResources().getIdentifier(item.get("icon"),
                        "drawable", AppGlobal.packageName);
                operationItem.setDrawableResId(imageResId);
                operationItem.setActionParams(item.get("actionParams"));
                actionItems.add(operationItem);
                LogPrint.debug(TAG, "item:" + item);
            }
            setViewItem(actionItems);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (null != v && v.equals(mMaskView)) {
            hide();
            return;
        }

        // The menu closes without animation before the action runs.
        hideWithoutAnim();
        int position = (int) v.getTag();
        MoreOperationItem item = mMoreOperationItems.get(position);

        LogPrint.debug(TAG, "item:" + item);

        // The listener decides first: returning true consumes the click and skips the default
        // invoke below.
        if ((null != mOnItemClickListener && mOnItemClickListener.onItemClick(position, item))) {
            return;
        }

        try {
            // Default handling passes the item's actionParams to the discovery module; an
            // exception is printed rather than thrown on.
            ModuleApiManager.getDiscoveryApi().invoke(getContext(), item.getActionParams(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return true to mark the click as handled and stop the default action.
     */
    public interface OnItemClickListener {
        boolean onItemClick(int position, MoreOperationItem item);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    /**
     * Reports 0 before setViewItem is first called or after it was given null.
     */
    public int getSize() {
        return null == mMoreOperationItems ? 0 : mMoreOperationItems.size();
    }

    public long getAnimDura() {
        return animDura;
    }

    public void setAnimDura(long animDura) {
        this.animDura = animDura;
    }

    public MaskView getMaskView() {
        return mMaskView;
    }

    /**
     * Registers this view as the mask's click listener, so a tap on the mask hides the menu with
     * animation. Passing null clears the reference and leaves the old mask's listener untouched.
     */
    public void setMaskView(MaskView maskView) {
        mMaskView = maskView;
        if (null != mMaskView) {
            mMaskView.setOnClickListener(this);
        }
    }

    /**
     * Holds one row: its icon resource id, its label and the action string that onClick passes to
     * the discovery module.
     */
    public static class MoreOperationItem{
        private int drawableResId;
        private String name;
        private String actionParams;

        public int getDrawableResId() {
            return drawableResId;
        }

        public void setDrawableResId(int drawableResId) {
            this.drawableResId = drawableResId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getActionParams() {
            return actionParams;
        }

        public void setActionParams(String actionParams) {
            this.actionParams = actionParams;
        }
    }
}
