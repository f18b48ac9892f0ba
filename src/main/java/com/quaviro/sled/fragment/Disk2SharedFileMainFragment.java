/*
 * Opens a received share once the phone-state permission is granted, then sends it to the right
 * screen. On resume, PermissionDetector asks for the permission, and on success resumeContent
 * reads the intent's "model" extra. A DiskModel of type "D" is shown in place as a
 * ShareFileFragment inside fragment_layout. A DiskShareModel with more than one file is handed to
 * Disk2SharedFileListFragment. Otherwise loadData fetches the share's contents on the io scheduler
 * and, from the result, picks a folder view, the list screen or the detail screen. Handing off to
 * another screen finishes this one, and the back button walks the child fragment stack while
 * keeping the head bar title in step.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.LoaderView;
import com.tbruyelle.rxpermissions2.RxPermissionsFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Disk2SharedFileMainFragment  extends CMBaseFragment {
    TextView errorView;
    /**
     * Raw "model" extra captured in onViewCreated; resumeContent checks its type to choose between
     * the in-place folder view and the share-model path.
     */
    protected Object intentModel;

    protected TextView mTitleView;

    /**
     * Title passed in by the caller. It is put back on the head bar when back navigation returns
     * to the root page, and a null or empty value falls back to the share_content string.
     */
    protected String mSourceTitle;

    protected LoaderView mLoaderView;
    protected DiskShareModel shareModel;
    /**
     * Read from the intent in onCreateView2 and only forwarded to the detail screen; it is false
     * when the extra is absent.
     */
    protected boolean isShowSaveBtn = false;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isShowSaveBtn = getIntent().getBooleanExtra("isShowSaveBtn",false);
        return inflater.inflate(R.layout.disk2_shared_file_main_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        errorView = (TextView) findViewById(R.id.errorView);
        mLoaderView = (LoaderView) findViewById(R.id.loader_view_shared_file_main);
        mTitleView = (TextView) findViewById(R.id.head_bar_title_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mLoaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLoaderView.getStatus() == LoaderView.Status.RELOAD) {
                    loadData();
                }
            }
        });

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedIntercept();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getIntent();
        mSourceTitle = intent.getStringExtra(INTENT_TITLE_FLAG);
        intentModel = intent.getSerializableExtra("model");
    }

    /**
     * Set as soon as resumeContent runs, so later resumes neither request the permission nor
     * rebuild the content again. While the permission is denied it stays false, so each resume
     * asks again.
     */
    protected boolean isResumeContent;
    private void resumeContent(Intent intent) {
        isResumeContent=true;
        Object model = intentModel;
        if(model instanceof DiskModel) {
            DiskModel diskModel = (DiskModel) model;
            if("D".equals(diskModel.getType())) {
                // The permission callback can arrive after the fragment is detached; with no
                // activity there is nothing to post to, so the folder view is not built.
                if(getActivity()==null)return;
                // Posted to the UI thread because the view changes and the fragment transaction
                // must run there, whatever thread the permission callback arrives on.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.fragment_layout).setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        mLoaderView.setVisibility(View.GONE);
                        Disk2FileListFragment fileListFragment = new ShareFileFragment();
                        fileListFragment.setCurrentDirectoryId(diskModel.getId());
                        fileListFragment.setHasSearchBar(false);
                        // A fresh share model that carries only the "shareLink" extra; it serves
                        // as the share context for the folder listing.
                        DiskShareModel shareModel = new DiskShareModel();
                        shareModel.setLink(intent.getStringExtra("shareLink"));
                        fileListFragment.setShareModel(shareModel);
                        // commitAllowingStateLoss keeps a commit that lands after the activity has
                        // saved its state from throwing.
                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment_layout,fileListFragment)
                                .commitAllowingStateLoss();
                    }
                });
            }
        } else {
            // Any extra that is not a DiskModel is cast to DiskShareModel here; a null extra
            // passes through and leads to loadData.
            shareModel =
                    (DiskShareModel) intent
                            .getSerializableExtra("model");
            // Example: a share reporting 3 files goes straight to the list screen without a fetch,
            // while 1 file, 0 files or a null model all take the loadData path.
            if (shareModel != null && shareModel.getNumberOfFiles() > 1) {
                toSharedFileListFragment();
            } else {
                loadData();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The content is built from onFragmentResume rather than onViewCreated so that it waits
        // for the permission check.
        doCheckPermissions();
    }

    private void doCheckPermissions(){
        if(isResumeContent)return;
        new PermissionDetector(this)
                .setSuccessCallback(new Method.Action(){
                    @Override
                    public void invoke() {
                        resumeContent(getIntent());
                    }
                })
                .requestEach("android.permission.READ_PHONE_STATE");
    }

    /**
     * Snapshot of this fragment's child fragments with null entries dropped. A null list from the
     * manager becomes an empty one, and callers can remove entries without touching the manager.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null)
            return new ArrayList<>();

        List<Fragment> ret = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null)
                ret.add(f);
        }
        return ret;
    }

    @Override
    public boolean onBackPressedIntercept() {
        List<Fragment> fragments = getFragments();
        if(fragments != null && !fragments.isEmpty()){
            Iterator<Fragment> iterator = fragments.iterator();
            while (iterator.hasNext()){
                Fragment fragment = iterator.next();
                // The headless fragment added by RxPermissions is not a page. It is removed from
                // the manager at once and from the local list, so it does not count toward the
                // page count below.
                if(fragment instanceof RxPermissionsFragment){
                    getChildFragmentManager()
                            .beginTransaction()
                            .remove(fragment)
                            .commitNowAllowingStateLoss();
                    iterator.remove();
                }
            }
        }

        // With one page or none left there is nothing to pop, so the whole screen closes and the
        // press is consumed.
        if (fragments.size() <= 1) {
            finish();
            return true;
        }

        getChildFragmentManager().popBackStack();
        // The local snapshot is trimmed to match, because popBackStack is asynchronous and the
        // manager would still report the old top. Example: [root, sub, RxPermissions] becomes
        // [root, sub] after the filter, then [root] here, so the source title is restored.
        fragments.remove(fragments.size() - 1);
        if (fragments.size() <= 1) {
            if (mTitleView != null)
                mTitleView.setText(TextUtils.isEmpty(mSourceTitle) ? UITools.getLocaleTextResource(R.string.share_content) : mSourceTitle);
        } else {
            // Otherwise the last entry is the new top, and its own title is shown when it is a
            // CMBaseFragment.
            Fragment lastFragment = fragments.get(fragments.size() - 1);
            if (lastFragment instanceof CMBaseFragment) {
                CMBaseFragment baseFragment = (CMBaseFragment) lastFragment;
                if (mTitleView != null)
                    mTitleView.setText(baseFragment.getTitle());
            }
        }
        return true;
    }

    /**
     * Fetches the share's file list on the io scheduler and handles the result on the main thread.
     * Failures are handled inside subscribe. A CustomException shows its message and completes
     * without a result. Any other exception is passed to onError, which offers a reload.
     */
    private void loadData() {
        Observable.create(new ObservableOnSubscribe<List<DiskModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DiskModel>> emitter) throws Exception {
                try {
                    List<DiskModel> diskModelsList = DiskSdkClient.getInstance()
                            .getShareFileList(shareModel,null);
                    emitter.onNext(diskModelsList);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A CustomException carries a message meant for display. The error text
                    // replaces the content and the stream completes, so onError and its reload
                    // state are not reached.
                    if (e instanceof CustomException) {
                        // subscribe runs on the io scheduler, so the view changes are posted to
                        // the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.fragment_layout).setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                errorView.setText(e.getMessage());
                            }
                        });
                        emitter.onComplete();
                    } else {
                        emitter.tryOnError(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DiskModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that onDestroy can cancel a fetch that is still in flight.
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(List<DiskModel> diskModels) {
                        findViewById(R.id.fragment_layout).setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        // A null or empty result leaves the screen as it is and navigates nowhere.
                        if (diskModels == null || diskModels.isEmpty()) {
                            return ;
                        }
                        // Several entries go to the list screen, which finishes this one.
                        if (diskModels.size() > 1) {
                            toSharedFileListFragment();
                        } else {
                            DiskModel diskModel = diskModels.get(0);
                            // A single entry of type "D" opens in place as a folder listing; any
                            // other single entry goes to the detail screen.
                            if ("D".equals(diskModel.getType())) {
                                Disk2FileListFragment fileListFragment = new ShareFileFragment();
                                // Each deeper page the listing opens reports itself here, so the
                                // head bar shows that page's title.
                                fileListFragment.setOnGoNextFragmentListener(new Method.Action1<CMBaseFragment>() {
                                    @Override
                                    public void invoke(CMBaseFragment p) {
                                        LogPrint.debug("");
                                        mTitleView.setText(p.title);
                                    }
                                });
                                fileListFragment.setCurrentDirectoryId(diskModel.getId());
                                fileListFragment.setHasSearchBar(false);
                                // Unlike the resumeContent path, the listing here uses the share
                                // model read from the intent.
                                fileListFragment.setShareModel(shareModel);
                                getChildFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.fragment_layout,fileListFragment)
                                        .commitAllowingStateLoss();
                            } else {
                                toDetailFileFragment(diskModel);
                            }
                        }
                        // Cancels the window animation for the activity switch that the navigation
                        // helpers may have just started.
                        getActivity().overridePendingTransition(0,0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("");
                        // Failures other than CustomException switch the loader to RELOAD, and a
                        // click on the loader then calls loadData again.
                        mLoaderView.setStatus(LoaderView.Status.RELOAD);
                    }

                    @Override
                    public void onComplete() {
                        LogPrint.debug("");
                    }
                });
    }

    private Disposable loadDisposable;

    @Override
    public void onDestroy() {
        // Cancels a pending fetch so that its callbacks do not touch the views of a destroyed
        // fragment.
        if (loadDisposable != null) loadDisposable.dispose();
        super.onDestroy();
    }

    private void toSharedFileListFragment() {
        toSharedFileListFragment(null);
    }

    /**
     * Opens Disk2SharedFileListFragment in a NormalFragmentActivity with the current shareModel,
     * then finishes this screen so back does not return to it.
     */
    private void toSharedFileListFragment(DiskModel model) {
        Intent intent = NormalFragmentActivity.makeIntent(getContext(), Disk2SharedFileListFragment.class);
        intent.putExtra("model", shareModel);
        startActivity(intent);
        finish();
    }

    private void toDetailFileFragment(DiskModel model) {
        // The detail screen receives the single file, its share context and the save-button flag
        // this screen was given.
        Intent intent = ModuleApiManager.getDisk2Api().makeDetailIntent(getContext(), model, shareModel);
        intent.putExtra("isShowSaveBtn",isShowSaveBtn);
        startActivity(intent);
        finish();
    }

    /**
     * Folder listing used inside a share. Each item view is made non-movable and bound to the
     * inherited share model, because a static nested class cannot reach the outer fragment's
     * shareModel field.
     */
    public static class ShareFileFragment extends Disk2FileListFragment{

        @Override
        protected Disk2ItemView getDiskItemView(DiskModel model, View convertView) {
            Disk2ItemView itemView = super.getDiskItemView(model, convertView);
            itemView.setMoveAble(false);
            itemView.setShareModel(shareModel);
            return itemView;
        }
    }
}
