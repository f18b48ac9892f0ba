/*
 * Builds a header toolbar with a left and a right icon container. The containers are filled either
 * directly through addItem or from XML config entries under a given path. Each config entry
 * becomes a centered ImageView whose drawable is looked up by the entry's icon name, and whose tap
 * passes the entry's action parameters to the discovery module API. Every added item gets the
 * head-bar icon size as its minimum width and height.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.BGTheme;
import com.quaviro.sled.util.XmlConfig;

import java.util.HashMap;
import java.util.List;

public class ExtendHeadbarToolsLayout extends FrameLayout {

    /**
     * Side selectors accepted by the public addItem overloads; any other value adds nothing.
     */
    public static final int POSITION_LEFT = 1;
    public static final int POSITION_RIGHT = 2;


    protected  ViewGroup leftLayout;
    protected  ViewGroup rightLayout;

    public ExtendHeadbarToolsLayout(Context context) {
        super(context);
        initialize();
    }

    public ExtendHeadbarToolsLayout(Context context,  AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ExtendHeadbarToolsLayout(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Must run before any addItem or loadFromExtend call, because both containers are null until
     * they are found in the inflated layout.
     */
    protected void initialize(){
        LayoutInflater.from(getContext()).inflate(R.layout.extend_headbar_tools_layout,this);
        leftLayout = (ViewGroup) findViewById(R.id.left_layout);
        rightLayout = (ViewGroup) findViewById(R.id.right_layout);
    }

    /**
     * Left items are appended in config order, but each right item is inserted at index 0, so
     * right items A, B, C show as C, B, A. Any failure is printed and swallowed, and items already
     * added stay in place.
     */
    public void loadFromExtend(String extendPath){
        try {
            List<HashMap<String, String>> leftItems = ATCompileUtil.getMapList(extendPath + "/leftItem", XmlConfig.getDocument());
            List<HashMap<String, String>> rightItems = ATCompileUtil.getMapList(extendPath + "/rightItem" , XmlConfig.getDocument());

            for (HashMap<String,String> map : leftItems){
                View view = createItemView(map);
                addItem(leftLayout,view);
            }

            for (HashMap<String,String> map : rightItems){
                View view = createItemView(map);
                addItem(rightLayout, view,0);
            }
        } catch (Throwable ex){
            ex.printStackTrace();
        }
    }


    protected View createItemView(HashMap<String,String> map){
        ImageView view=  new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER);
        final String icon = map.get("icon");
        final String actionParams = map.get("actionParams");

        // search resourceId
        int imageResId = getResources().getIdentifier(icon, "drawable", AppGlobal.packageName);
        BGTheme.setAppBarDrawable(view,imageResId);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Failures from the action call are printed and not rethrown.
                    ModuleApiManager.getDiscoveryApi().invoke(getContext(), actionParams, null);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        return view;
    }




    /**
     * Appends to the chosen side, because index -1 means the end of the container.
     */
    public void addItem(int layoutPosition,View view){
        addItem(layoutPosition,view,-1);
    }

    public void addItem(int vewPosition, View view, int layoutIndex){

        switch (vewPosition){
            case POSITION_LEFT:
                addItem(leftLayout,view,layoutIndex);
                break;
            case POSITION_RIGHT:
                addItem(rightLayout,view,layoutIndex);
                break;
            default:
        }
    }

    protected  void addItem(ViewGroup layout, View view){
        addItem(layout,view, -1);
    }

    /**
     * With index -1 the view is appended; a non-negative index inserts it before the child at that
     * index.
     */
    protected void addItem(ViewGroup layout,View view, int index){
        int itemSize = getResources().getDimensionPixelSize(R.dimen.head_bar_icon_size);
        view.setMinimumHeight(itemSize);
        view.setMinimumWidth(itemSize);
        layout.addView(view,index);
    }
}
