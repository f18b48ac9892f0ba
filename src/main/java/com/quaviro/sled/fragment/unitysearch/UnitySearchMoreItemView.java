/*
 * Shows one search-result row. Each constructor inflates the row layout into this FrameLayout and
 * then caches its child views. setModel then binds a UnitySearchContent to those views: it
 * highlights the search text, hides empty parts, picks the icon source from a prefix on the image
 * string, and sets a click listener that passes the item's action to the discovery API.
 */
package com.quaviro.sled.fragment.unitysearch;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.SpannableStringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.util.Date;

import org.json.JSONObject;

public class UnitySearchMoreItemView extends FrameLayout {
    public UnitySearchMoreItemView(Context context) {
        super(context);
        initialize();
        initViews();
    }

    public UnitySearchMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        initViews();
    }

    public UnitySearchMoreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
        initViews();
    }

    public UnitySearchMoreItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
        initViews();
    }

    /**
     * Inflating with a null parent drops the layout root's own layout_* attributes, so the row's
     * size comes from the params given to addView here: full width, with height wrapping its
     * content.
     */
    protected void initialize() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.unity_search_more_item_content_layout, null);
        addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView titleView;
    private TextView subTitleView;
    private TextView briefView;
    private TextView attachInfoView;
    private TextView timeView;
    private View attachInfoRootView;
    private ImageView iconView;
    /**
     * Must run after initialize, because findViewById only finds the children that initialize
     * added; run earlier, every field here would be null.
     */
    protected void initViews(){
        titleView = findViewById(R.id.tv_title_unity_search_more_item);
        timeView = findViewById(R.id.tv_time_unity_search_more_item);
        subTitleView = findViewById(R.id.tv_sub_title_unity_search_more_item);
        briefView = findViewById(R.id.tv_brief_unity_search_more_item);
        attachInfoView = findViewById(R.id.tv_attachInfo_unity_search_more_item);
        attachInfoRootView = findViewById(R.id.ll_attachInfo_unity_search_more_item);
        iconView = findViewById(R.id.iv_icon_unity_search_more_item);
    }

    /**
     * A null content hides the whole row and leaves the old texts and listener in place. A
     * non-null one makes the row visible again, so a row hidden by an earlier null call reappears.
     */
    protected void setModel(UnitySearchContent content, String searchText){
        if (content == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        SpannableStringUtil.setContentText(titleView, content.getTitle(), searchText);
        // A zero or negative time hides the time label; a positive value is read by Date(long) as
        // epoch milliseconds and then formatted by DateUtil.
        if(content.getDisplayTime() <= 0){
            timeView.setVisibility(View.GONE);
        }else{
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(DateUtil.displayTimeNew(new Date(content.getDisplayTime())));
        }
        if(TextUtils.isEmpty(content.getSubTitle())){
            subTitleView.setVisibility(View.GONE);
        }else{
            subTitleView.setVisibility(View.VISIBLE);
        }
        SpannableStringUtil.setContentText(subTitleView, content.getSubTitle(), searchText);
        if(TextUtils.isEmpty(content.getBrief())){
            briefView.setVisibility(View.GONE);
        }else{
            briefView.setVisibility(View.VISIBLE);
        }
        SpannableStringUtil.setContentText(briefView, content.getBrief(), searchText);
        // For attach info, the whole container is hidden or shown, not just the text view inside
        // it.
        if(TextUtils.isEmpty(content.getAttachInfo())){
            attachInfoRootView.setVisibility(View.GONE);
        }else{
            attachInfoRootView.setVisibility(View.VISIBLE);
        }
        SpannableStringUtil.setContentText(attachInfoView, content.getAttachInfo(), searchText);
        String icon = content.getImage();
        // Clears any image from an earlier binding before one of the branches below sets a new
        // one.
        iconView.setImageBitmap(null);
        if(TextUtils.isEmpty(icon)) {
            iconView.setVisibility(View.GONE);
        }else if (icon.startsWith("format://")) {
            iconView.setVisibility(View.VISIBLE);
            icon = icon.replaceFirst("format://", "");
            iconView.setImageResource(FileUtil.getFileIconByName("123."+icon));
        }else if (icon.startsWith("user://")) {
            iconView.setVisibility(View.VISIBLE);
            String userId = icon.replaceFirst("user://", "");
            ModuleApiManager.getContactApi().setAvatar(iconView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, userId, content.getTitle());
        } else {
            // Any other non-empty string goes to the image loader as an image URI. One placeholder
            // shows both while loading and on failure, and results are cached in memory and on
            // disk.
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageBitmap(null);
            DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.blog_ic_res_href)
                    .showImageOnLoading(R.drawable.blog_ic_res_href)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            BGImageLoader.getInstance().displayImage(icon, iconView, mDisplayImageOptions);
        }
        // The action is read into a local so the listener keeps this binding's value. Each
        // setModel call sets a fresh listener on the content view, replacing the earlier one.
        String action = content.getAction();
        findViewById(R.id.unity_search_more_item_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(action)) return;
                try{
                    // A JSON action uses its "android" field, or the whole string when that field
                    // is missing or empty. For example, {"android":"a"} invokes "a", while
                    // {"ios":"b"} invokes the full JSON text. A string that is not a JSON object
                    // makes the JSONObject constructor throw; the catch below logs it and nothing
                    // is invoked.
                    String androidAction = new JSONObject(action).optString("android");
                    if(TextUtils.isEmpty(androidAction)){
                        androidAction = action;
                    }
                    ModuleApiManager.getDiscoveryApi().invoke(getContext(), androidAction, null);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
