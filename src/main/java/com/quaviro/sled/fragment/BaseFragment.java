/*
 * Base fragment that wraps the content view from a subclass in its own FrameLayout and builds that
 * content either at once or, for lazy fragments, the first time the fragment becomes visible.
 * Building runs onCreateView2 and then the init hooks in a fixed order, and it sets isInit so it
 * runs only once. The tab attach and detach callbacks and onDestroy map to onFragmentResume and
 * onFragmentPause, which track isActive. The remaining helpers pass calls to the host activity or
 * the application, preferring the activity saved in onAttach.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UITools;

public abstract class BaseFragment extends Fragment {

    /**
     * These values match the standard Activity result codes, 0 for cancelled and -1 for OK, and
     * are passed straight to the host activity's setResult.
     */
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK = -1;

    protected BaseActivity baseActivity;
    protected View rootView;
    protected Activity activity;
    protected LayoutInflater inflater;
    protected boolean isInit = false;
    protected boolean isActive;
    protected Bundle savedInstanceState;
    protected ViewGroup container;
    /**
     * The container returned to the framework; the placeholder or the real content is placed
     * inside it. It is set back to null when the view is destroyed.
     */
    private FrameLayout fragmentView;

    /**
     * Null means the fragment is not lazy; only Boolean.TRUE turns on the placeholder path.
     */
    protected Boolean isLazyLoad = null;
    public Boolean isLazyLoad(){
        return isLazyLoad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first inflater is kept; later calls reuse it for doCreateView.
        if(this.inflater == null)
            this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        if(inflater != null && inflater.getContext() != null)
            UITools.changeLocaleLanguage(inflater.getContext());
        UITools.changeLocaleLanguage(BaseApplication.Instance);
        UITools.changeLocaleLanguage(BaseApplication.Instance);


        fragmentView = new FrameLayout(inflater.getContext());
        View showView = null;
        // Lazy-loaded fragments show a placeholder until they become visible
        if(Boolean.TRUE.equals(isLazyLoad)
                && !getUserVisibleHint()
                && !isInit){

            showView = LayoutInflater.from(inflater.getContext()).inflate(R.layout.fragment_lazy_loading, null);
        }else{
            showView = doCreateView();
        }

        fragmentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // doCreateView already adds rootView to fragmentView, so its parent is set and it is not
        // added again here. Only the lazy placeholder gets added at this point.
        if(showView != null && showView.getParent() == null)
            fragmentView.addView(showView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return fragmentView;
    }

    protected abstract View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    private View doCreateView(){
        // Subclasses build their content here. A null result skips every init hook but still marks
        // the fragment as built.
        rootView = onCreateView2(inflater, container, savedInstanceState);
        if(rootView != null) {
            fragmentView.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Hook order: views are looked up first, then listeners are attached to them, then
            // themes and receivers are set, and finally the no-argument onViewCreated runs.
            initViews();
            initListeners();
            initWithThemes();
            initReceivers();

            onViewCreated();
        }
        // Set even when rootView is null, so neither setUserVisibleHint nor the tab callbacks will
        // try to build again.
        isInit = true;
        return rootView;
    }

    protected void onViewCreated(){
        
    }

    protected void initViews(){

    }

    protected void initListeners(){

    }

    protected void initWithThemes() {

    }

    protected void initReceivers(){

    }

    protected void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter){
        // Receivers go through the BaseActivity host. They need a host of that type, because
        // baseActivity is only set in onAttach when the activity is a BaseActivity.
        getBaseActivity().registerLocalBroadcastReceiver(receiver, intentFilter);
    }

    protected void unregisterReceiver(BroadcastReceiver receiver){
        getBaseActivity().unregisterLocalBroadcastReceiver(receiver);
    }

    protected void registerContentObserver(Uri uri, boolean notifyForDescendents, ContentObserver observer){
        getBaseActivity().registerContentObserver(uri, notifyForDescendents, observer);
    }

    public ContentResolver getContentResolver(){
        return getBaseActivity().getContentResolver();
    }

    protected BaseActivity getBaseActivity(){
        return baseActivity;
    }

    /**
     * Returns false by default; subclasses override it to act on back presses.
     */
    public boolean onBackPressedIntercept(){
        return false;
    }

    public void onBackPressed(){
        getActivity2().onBackPressed();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs once, for a lazy fragment whose container exists but whose content has not been
        // built, at the moment it becomes visible. The placeholder is removed, the content is
        // built, and the fragment is marked active.
        if(fragmentView != null && !isInit && isVisibleToUser) {
            fragmentView.removeAllViews();
            doCreateView();
            onFragmentResume();
        }
    }

    public void switchStatusChange(boolean switchToShow) {

    }

    public void onFragmentResume(){
        isActive = true;
        LogPrint.debug("FragmentResume:" + getClass().getName());
    }

    public void onFragmentPause(){
        isActive = false;
        LogPrint.debug("FragmentPause:" + getClass().getName());
    }

    public void onTabAttach(){
        // A fragment whose content has not been built is never resumed or paused by tab switching.
        if(isInit)
            onFragmentResume();
    }

    public void onTabDetach(){
        if(isInit)
            onFragmentPause();
    }

    public void onFromHomeFromActivity(){
        if(isInit)
            onFromHome();
    }

    public void onFromHome(){

    }

    public void onResumeWithoutFromHome() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity){
        this.activity = activity;
        if(activity instanceof BaseActivity)
            baseActivity = (BaseActivity)activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroy() {
        // A fragment that is still active gets a final pause, so each resume is matched by a
        // pause.
        if(this.isActive)
            this.onFragmentPause();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the container makes getView fall back to the framework view, and it stops
        // setUserVisibleHint from building into a container that has been detached.
        fragmentView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void finish(){
        Activity activity = getActivity2();
        if(activity == null)
            return;
        activity.finish();
    }

    protected <T extends View> T findViewById(int id){
        // Searches only the subclass content, not the placeholder, so it works only after
        // doCreateView has set rootView. The result is an unchecked cast to whatever type the
        // caller expects.
        return (T)rootView.findViewById(id);
    }

    protected Intent getIntent(){
        return getActivity().getIntent();
    }

    protected void runOnUiThread(Runnable run){
        // Without a BaseActivity host, the runnable is posted to the application's UI handler.
        Activity activity = getBaseActivity();
        if(activity == null)
            BaseApplication.uiHandler.post(run);
        else
            activity.runOnUiThread(run);
    }

    public String getTabKey(){
        return getClass().getName();
    }

    public FragmentManager getSupportFragmentManager(){
        return getActivity().getSupportFragmentManager();
    }

    public void setResult(int resultCode){
        getActivity().setResult(resultCode);
    }

    public void setResult(int resultCode, Intent data){
        getActivity().setResult(resultCode, data);
    }

    public void startActivityForResult(Intent intent, BaseActivity.ActivityResultActionStatic actionStatic){
        BaseActivity baseActivity = getBaseActivity();
        baseActivity.startActivityForResult(intent, actionStatic);
    }

    public Resources getResources2(){
        return BaseApplication.Instance.getResources();
    }

    public String getString2(int resId){
        // Returns an empty string instead of throwing when the resource is missing; the exception
        // is only printed.
        String string = "";
        try {
            string = UITools.getLocaleTextResource(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return string;
    }

    public String getString3(int resId, Object ... objects){
        String string = "";
        try {
            // Unlike getString2, this formats with the fragment's own getString and the given
            // arguments.
            string = getString(resId, objects);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return string;
    }

    @Override
    public View getView() {
        if(fragmentView != null)
            return fragmentView;
        else
            return super.getView();
    }

    public Activity getActivity2(){
        // The activity saved in onAttach is used first, because it stays set until onDetach;
        // getActivity is the fallback.
        Activity result = activity;
        if(result == null)
            result = getActivity();
        return result;
    }
}
