/*
 * Hosts one fragment in a full-size FrameLayout with a fixed id, so any fragment can be shown as a
 * screen of its own. Callers build the launch intent with makeIntent or the start helpers and name
 * the fragment either by class, stored in the "class" extra, or as a ready instance pushed onto
 * the static fragmentInstances stack, which initFragment pops on the next first start. After
 * recreation the fragment manager restores the fragment, and onCreate only looks it up again.
 * Resume and pause are passed on to BaseFragment hosts, and an optional extra makes the window
 * full screen.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.fragment.BaseFragment;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.UITools;
import com.lotuseed.android.Lotuseed;

import java.util.Stack;

public class NormalFragmentActivity extends com.quaviro.sled.activity.CMBaseActivity {

    public final static String FLAG_FULLSCREEN_KEY = "FLAG_FULLSCREEN";
    /**
     * Instances wait here between makeIntent and the activity's first onCreate; the most recent
     * push is popped whichever intent started the activity, so each push must be followed by
     * exactly one launch.
     */
    public static Stack<Fragment> fragmentInstances = new Stack<Fragment>();

    protected View containerView;
    protected Fragment fragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isFullScreen = getIntent().getBooleanExtra(NormalFragmentActivity.FLAG_FULLSCREEN_KEY, false);
        if(isFullScreen){
            try {
                // Any failure to request the no-title feature is ignored; the full-screen flag is
                // set either way.
                supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            }catch (Throwable e){}

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        containerView = new FrameLayout(this);
        containerView.setId(R.id.normal_fragment_content_id);
        setContentView(containerView);
        // On recreation the fragment manager re-adds the saved fragment to the container, so
        // adding another one here would show two.
        if(savedInstanceState == null){
            initFragment();
        }else{
            this.fragment = getSupportFragmentManager().findFragmentById(R.id.normal_fragment_content_id);
        }
        // On a first start this.fragment is assigned only on the class path. Fragments passed as
        // instances are therefore not reported here.
        if(this.fragment != null && ATCompileUtil.LOTUSE_ENABLED){
            Lotuseed.onPageViewBegin(this.fragment.getClass().getName());
        }
    }

    protected void initFragment(){
        try {
            Intent intent = getIntent();
            // A pending instance takes priority over the class extras, even when the intent also
            // carries a class.
            Fragment fragment = fragmentInstances.isEmpty() ? null : fragmentInstances.pop();
            if(fragment != null){
                initWithFragmentWithInstance(fragment);
            }else {
                Class<?> fragmentClass = null;
                // "class" holds a Class object and "classString" a fully qualified name; if
                // neither resolves, fragmentClass stays null, newInstance throws, and the catch
                // below shows the init-failure toast.
                if(intent.hasExtra("class"))
                    fragmentClass = (Class<?>)intent.getSerializableExtra("class");
                else if(intent.hasExtra("classString")){
                    try {
                        String classString = intent.getStringExtra("classString");
                        fragmentClass = Class.forName(classString);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                initWithFragmentClass(fragmentClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.fragment_init_wrong), Toast.LENGTH_SHORT);
        }
    }

    protected void initWithFragmentClass(Class<?> fragmentClass) throws InstantiationException, IllegalAccessException {
        // newInstance needs an accessible no-argument constructor, and its exceptions go up to
        // initFragment.
        this.fragment = (Fragment) fragmentClass.newInstance();
        initWithFragmentWithInstance(this.fragment);
    }



    protected void initWithFragmentWithInstance(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.normal_fragment_content_id, fragment);
        // Committing now attaches the fragment before onCreate goes on, and allowing state loss
        // avoids the exception a normal commit throws once state has been saved.
        ft.commitNowAllowingStateLoss();
    }

    public void finish() {
         super.finish();
    }

    public void finishAffinity() {
        super.finishAffinity();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public static Intent makeIntent(Context context, Fragment instance){
        Intent intent = new Intent(context, NormalFragmentActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragmentInstances.push(instance);
        return intent;
    }

    public static Intent makeIntent(Context context, Class<? extends Fragment> clazz){
        Intent intent = new Intent(context, NormalFragmentActivity.class);
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("class", clazz);
        return intent;
    }

    public static Intent makeIntent(Context context, Class<? extends NormalFragmentActivity> activityClazz, Class<? extends Fragment> fragmentClazz){
        Intent intent = new Intent(context, activityClazz);
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("class", fragmentClazz);
        return intent;
    }

    public static void startActivity(Context context,  Class<? extends Fragment> clazz){
        if(context == null || clazz == null)
            return;
        Intent intent = makeIntent(context, clazz);
        context.startActivity(intent);
    }

    public static void startActivityWithSceneTransition(Activity context, Class<? extends Fragment> clazz, Pair<View, String>... sharedElement){
        if(context == null || clazz == null)
            return;

        try {
            Intent intent = makeIntent(context, clazz);
            // An empty varargs array is still non-null, so it reaches
            // makeSceneTransitionAnimation; scene transitions need Lollipop or newer, and older
            // devices get a plain start.
            if(sharedElement != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(context, sharedElement).toBundle();
                ActivityCompat.startActivity(context, intent, bundle);
            }else{
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startIntentWithSceneTransition(Activity context, Intent intent, Pair<View, String>... sharedElement){
        if(context == null || intent == null)
            return;
        try {
            // A null array, or one holding a single null pair, means there are no shared elements
            // and gives a plain start; && binds tighter than || here.
            if(sharedElement == null || sharedElement.length == 1 && sharedElement[0] == null){
                context.startActivity(intent);
                return;
            }

            // An empty array fails the length check and also falls through to a plain start.
            if(sharedElement != null && sharedElement.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(context, sharedElement).toBundle();
                ActivityCompat.startActivity(context, intent, bundle);
            }else{
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hosted screen resumes and pauses with this activity.
        if (fragment instanceof BaseFragment)
            ((BaseFragment) fragment).onFragmentResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fragment instanceof BaseFragment)
            ((BaseFragment) fragment).onFragmentPause();
    }
}
