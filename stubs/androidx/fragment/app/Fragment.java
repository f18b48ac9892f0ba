// Stand-in for the androidx Fragment (not served here): only the members this app calls. Its
// FragmentManager drives the lifecycle; the field and perform* names are the ones
// com.quaviro.utils.activity.FragmentUtil reaches by reflection.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class Fragment implements LifecycleOwner {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentHostCallback<?> mHost;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Fragment mParentFragment;
    Bundle mArguments;
    String mTag;
    int mFragmentId;
    int mContainerId;
    ViewGroup mContainer;
    View mView;
    boolean mAdded;
    boolean mHidden;
    /** Made by the inflater from a <fragment> tag: its view goes where the tag is, not into a container. */
    boolean mFromLayout;
    int mBackStackNesting;
    boolean mUserVisibleHint = true;
    private final HostLifecycle mLifecycle = new HostLifecycle(this);

    public Fragment() {
    }

    // ---- state ----

    public final FragmentActivity getActivity() {
        return mHost == null ? null : (FragmentActivity) mHost.getActivity();
    }

    public Context getContext() {
        return mHost == null ? null : mHost.getContext();
    }

    public final Resources getResources() {
        Context context = getContext();
        if (context == null)
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return context.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public View getView() {
        return mView;
    }

    public final View requireView() {
        View view = getView();
        if (view == null)
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        return view;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final String getTag() {
        return mTag;
    }

    public final int getId() {
        return mFragmentId;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public final boolean isHidden() {
        return mHidden;
    }

    public final boolean isVisible() {
        return isAdded() && !isHidden() && mView != null && mView.getWindowToken() != null
                && mView.getVisibility() == View.VISIBLE;
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(this);
            if (mHost != null)
                mChildFragmentManager.attachHost(mHost);
            mChildFragmentManager.moveToState(mState);
        }
        return mChildFragmentManager;
    }

    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    /** The host's inflater; <fragment> tags in what it inflates become this fragment's children. */
    public final LayoutInflater getLayoutInflater() {
        LayoutInflater inflater = checkHost().onGetLayoutInflater();
        inflater.setFactory2(getChildFragmentManager().mLayoutInflaterFactory);
        return inflater;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        mUserVisibleHint = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return mUserVisibleHint;
    }

    // ---- activities and permissions ----

    public void startActivity(Intent intent) {
        checkHost().getActivity().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        ((FragmentActivity) checkHost().getActivity()).startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private FragmentHostCallback<?> checkHost() {
        if (mHost == null)
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        return mHost;
    }

    // ---- lifecycle callbacks ----

    public void onAttach(Context context) {
        Activity activity = mHost == null ? null : mHost.getActivity();
        if (activity != null)
            onAttach(activity);
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    // ---- driven by FragmentManager (and FragmentUtil) ----

    void performAttach() {
        onAttach(mHost.getContext());
        if (mChildFragmentManager != null)
            mChildFragmentManager.attachHost(mHost);
    }

    void performCreate(Bundle savedInstanceState) {
        // Unlike androidx, no check follows the callback here or in the other perform methods:
        // there an override of onCreate, onStart, onResume, onPause, onStop, onDestroyView,
        // onDestroy or onDetach that skips calling super throws SuperNotCalledException; here it
        // passes silently.
        onCreate(savedInstanceState);
        mState = CREATED;
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        if (mChildFragmentManager != null)
            mChildFragmentManager.moveToState(CREATED);
    }

    View performCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = onCreateView(inflater, container, savedInstanceState);
        return mView;
    }

    void performActivityCreated(Bundle savedInstanceState) {
        onActivityCreated(savedInstanceState);
        mState = ACTIVITY_CREATED;
        if (mChildFragmentManager != null)
            mChildFragmentManager.moveToState(ACTIVITY_CREATED);
    }

    void performConfigurationChanged(Configuration newConfig) {
        onConfigurationChanged(newConfig);
        if (mChildFragmentManager != null)
            mChildFragmentManager.dispatchConfigurationChanged(newConfig);
    }

    void performStart() {
        onStart();
        mState = STARTED;
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        if (mChildFragmentManager != null)
            mChildFragmentManager.moveToState(STARTED);
    }

    void performResume() {
        onResume();
        mState = RESUMED;
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (mChildFragmentManager != null)
            mChildFragmentManager.moveToState(RESUMED);
    }

    void performPause() {
        if (mChildFragmentManager != null)
            mChildFragmentManager.moveToState(STARTED);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        mState = STARTED;
        onPause();
    }

    void performStop() {
        if (mChildFragmentManager != null)
            mChildFragmentManager.moveToState(ACTIVITY_CREATED);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        mState = ACTIVITY_CREATED;
        onStop();
    }

    void performDestroyView() {
        if (mChildFragmentManager != null)
            mChildFragmentManager.moveToState(CREATED);
        mState = CREATED;
        onDestroyView();
    }

    void performDestroy() {
        if (mChildFragmentManager != null)
            mChildFragmentManager.dispatchDestroy();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        mState = INITIALIZING;
        onDestroy();
    }

    /** Leaves the manager for good: a later add starts from a clean state, with a new child manager. */
    void performDetach() {
        onDetach();
        mHost = null;
        mFragmentManager = null;
        mParentFragment = null;
        mChildFragmentManager = null;
        mTag = null;
        mFragmentId = 0;
        mContainerId = 0;
        mHidden = false;
        mFromLayout = false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
                + (mFragmentId != 0 ? " id=0x" + Integer.toHexString(mFragmentId) : "")
                + (mTag != null ? " tag=" + mTag : "") + "}";
    }
}
