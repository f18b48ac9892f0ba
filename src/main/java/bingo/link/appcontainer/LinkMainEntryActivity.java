/*
 * Shows one container entry page. It reads the EntryInfo passed in the intent, asks
 * EngineFragmentFactory for the matching engine fragment and adds it to a full-screen frame. It
 * also answers IAppActivity queries about that entry and supplies the Flutter splash screen.
 */
package bingo.link.appcontainer;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bingo.link.appcontainer.activity.BaseAppContainerActivity;
import bingo.link.appcontainer.flutter.LayoutSplashScreen;

import com.quaviro.app.AppEntryInfo;
import com.quaviro.app.IAppActivity;
import com.quaviro.app.IAppModel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.mainentry.EngineFragmentFactory;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;

import io.flutter.embedding.android.DrawableSplashScreen;
import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.android.SplashScreenProvider;

/**
 * 用以启动linkloader插件中的cordova，weex，flutter入口
 */
public class LinkMainEntryActivity extends BaseAppContainerActivity implements IAppActivity, SplashScreenProvider {
    static{
        // Runs once, when the class is first initialised, so the container is configured before
        // any instance exists, even if the activity is started without going through AppContainer.
        LinkAppContainerInit.checkInit();
    }

    protected EntryInfo entryInfo;
    protected Fragment entryFragment;
    /**
     * -1 means no mode was saved, so onDestroy leaves the window's soft-input mode as it is.
     */
    private int oldSoftInputMode = -1;

    public LinkMainEntryActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // entryInfo must be set before initFragment and before the engine check below; a missing
        // extra leaves it null.
        initEntryInfo();

        //渲染真正的页面
        FrameLayout frameLayout = new FrameLayout(this);
        // The entry fragment is added into this id, so the content view must be set before
        // initFragment runs.
        frameLayout.setId(R.id.content);
        setContentView(frameLayout);

        initFragment();

        // Flutter entries turn off the automatic resize when window insets are applied.
        if(entryInfo.getEngine() == EntryInfo.Engine.flutter){
            this.setAutoResizeOnApplyWindow(false);
        }
    }

    protected void initEntryInfo(){
        entryInfo = (EntryInfo)getIntent().getSerializableExtra("entryInfo");
    }

    protected void initFragment(){
        entryFragment = (Fragment) EngineFragmentFactory.getInstance().create(entryInfo);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content, entryFragment);
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public IAppModel getAppModel() {
        // Returns null for a plain EntryInfo; only an AppEntryInfo carries an app model.
        if(!(entryInfo instanceof AppEntryInfo))
            return null;
        AppEntryInfo appEntryInfo = (AppEntryInfo)entryInfo;
        return appEntryInfo.getAppModel();
    }

    @Override
    public EntryInfo getEntryInfo() {
        return entryInfo;
    }


    private final String SOFT_INPUT_STATE = "softInputState";
    private final String SOFT_INPUT_STATE_VISIBLE_ON_CREATE = "softInputStateVisible";

    @Override
    protected void onDestroy() {
        if (oldSoftInputMode != -1) {
            getWindow().setSoftInputMode(oldSoftInputMode);
        }

        super.onDestroy();
    }

    @Override
    public SplashScreen provideSplashScreen() {
        // When the entry has no layout splash, an animated progress drawable is started and shown
        // centered, with a 200 ms crossfade out. Otherwise the entry's layout splash is used.
        if(!LayoutSplashScreen.hasSplashScreen(entryInfo)) {
            AnimationDrawable drawable = (AnimationDrawable) BaseApplication.Instance.getResources().getDrawable(R.drawable.progressbar_anim2);
            drawable.start();
            return new DrawableSplashScreen(drawable, ImageView.ScaleType.CENTER, 200);
        } else{
            return new LayoutSplashScreen(entryInfo);
        }
    }
}
