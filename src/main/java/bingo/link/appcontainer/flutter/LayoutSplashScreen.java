/*
 * Builds the view shown while a Flutter screen starts, and decides from the entry's splashScreen
 * argument whether that view gets a header bar. createSplashView inflates a fixed layout and asks
 * hasSplashScreen. Only when that returns true is the header shown and then set up from the same
 * argument, read as a JSON string or JSONObject, for its back button and title.
 * transitionToFlutter runs the completion callback at once.
 */
package bingo.link.appcontainer.flutter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.sled.common.R;

import io.flutter.embedding.android.SplashScreen;

import org.json.JSONObject;

public class LayoutSplashScreen implements SplashScreen{
    private static final String SPLASH_SCREEN = "splashScreen";
    private static final String ENABLE = "enable";
    private static final String HAS_BACK_BUTTON = "hasBackButton";
    private static final String APP_BAR_TITLE_FLAG = "appBarTitle";
    /**
     * May be null; hasSplashScreen then returns false and the header stays hidden.
     */
    protected EntryInfo entryInfo;

    public LayoutSplashScreen(EntryInfo entryInfo){
        this.entryInfo = entryInfo;
    }

    @Override
    public View createSplashView(Context context, Bundle savedInstanceState) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_splash_screen, null);
        View headBarLayout = root.findViewById(R.id.head_bar_layout);
        TextView titleTextView = root.findViewById(R.id.head_bar_title_view);
        View backView = root.findViewById(R.id.back_view);
        // hasSplashScreen returns true only when entryInfo and its arguments are non-null, so the
        // else branch can call getArguments without its own null check.
        if(!hasSplashScreen(entryInfo)){
            headBarLayout.setVisibility(View.GONE);
        }else{
            headBarLayout.setVisibility(View.VISIBLE);
            //父界面是否有启动闪屏页，及闪屏页的配置
            Object splashScreenArgs = entryInfo.getArguments().get(SPLASH_SCREEN);
            //开始配置flutter启动页
            try {
                // A String value is parsed here. A JSONObject value, which hasSplashScreen
                // also accepts, is read as it is.
                if (splashScreenArgs instanceof String || splashScreenArgs instanceof JSONObject) {
                    JSONObject jsonObject = splashScreenArgs instanceof JSONObject ? (JSONObject) splashScreenArgs : new JSONObject((String) splashScreenArgs);
                    // A missing hasBackButton key gives false, so the back view shows only for a
                    // true value; e.g. {"hasBackButton":true} shows it and {} hides it.
                    Object hasBackButtonObj = jsonObject.optBoolean(HAS_BACK_BUTTON, false);
                    if (hasBackButtonObj instanceof Boolean && Boolean.TRUE.toString().toLowerCase().equals(hasBackButtonObj.toString().toLowerCase())) {
                        backView.setVisibility(View.VISIBLE);
                    } else {
                        backView.setVisibility(View.GONE);
                    }

                    // An absent or empty appBarTitle leaves the title the layout already holds.
                    Object appBarTitleObj = jsonObject.optString(APP_BAR_TITLE_FLAG, "");
                    if(appBarTitleObj instanceof String && !TextUtils.isEmpty((String) appBarTitleObj)){
                        titleTextView.setText((String) appBarTitleObj);
                    }
                }
            }catch (Exception e){
                // Malformed JSON lands here after the header was made visible, so the header shows
                // with the back view and title at their layout defaults.
                e.printStackTrace();
            }
        }
        return root;
    }

    @Override
    public void transitionToFlutter(Runnable onTransitionComplete) {
        onTransitionComplete.run();
    }

    /**
     * 从扩展参数判断是否需要启用flutter启动页面
     * @param origin
     * @return
     */
    public static boolean hasSplashScreen(EntryInfo origin){
        // Returns true only when the splashScreen argument, as a JSON string or JSONObject, has an
        // enable key that reads as true; e.g. {"enable":true} gives true, while {} or
        // {"enable":false} gives false.
        if(origin == null || origin.getArguments() == null){
            return false;
        }
        Object splashScreenArgs = origin.getArguments().get(SPLASH_SCREEN);
        try{
            JSONObject jsonObject = null;
            if(splashScreenArgs instanceof String){
                jsonObject = new JSONObject((String)splashScreenArgs);
            }else if(splashScreenArgs instanceof JSONObject){
                jsonObject = (JSONObject)splashScreenArgs;
            }else{
                // Any other value, a missing one included, becomes an empty object, so the has
                // check below fails and false is returned.
                jsonObject = new JSONObject();
            }

            if(jsonObject.has(ENABLE)) {
                Object enableObject = jsonObject.optBoolean(ENABLE);
                if (enableObject == null) {
                    return false;
                }
                if (Boolean.TRUE.toString().toLowerCase().equals(enableObject.toString().toLowerCase())) {
                    return true;
                }
            }
        }catch (Exception e){
            // Unparseable JSON is logged and counts as no splash header.
            e.printStackTrace();
        }
        return false;
    }
}
