// Stand-in for the androidx FragmentActivity (not served here): an Activity with a support
// FragmentManager whose fragments follow the activity's lifecycle, a Lifecycle for observers, and
// activity results handed back to the fragment that asked for them. <fragment> tags in the
// activity's layouts become fragments of its manager.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class FragmentActivity extends Activity implements LifecycleOwner {
    private final FragmentManager mFragments = new FragmentManager(null);
    private final HostLifecycle mLifecycle = new HostLifecycle(this);
    /** Fragments waiting for an activity result, by the index carried in the request code's upper bits. */
    private final SparseArray<Fragment> mPendingFragmentResults = new SparseArray<>();
    private int mNextRequestIndex;

    public FragmentActivity() {
        mFragments.attachHost(new HostCallbacks());
    }

    class HostCallbacks extends FragmentHostCallback<FragmentActivity> {
        HostCallbacks() {
            super(FragmentActivity.this, new Handler(Looper.getMainLooper()), 0);
        }

        @Override
        public FragmentActivity onGetHost() {
            return FragmentActivity.this;
        }

        @Override
        public LayoutInflater onGetLayoutInflater() {
            return getLayoutInflater().cloneInContext(FragmentActivity.this);
        }
    }

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    /** As in androidx: the activity's own object kept across a configuration change. */
    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    public Object getLastCustomNonConfigurationInstance() {
        return getLastNonConfigurationInstance();
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        return onRetainCustomNonConfigurationInstance();
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // The saved bundle is not handed to the manager and this class saves no fragment state, so
        // fragments are not rebuilt when the activity is recreated; androidx saves them in
        // onSaveInstanceState and restores them in onCreate.
        mFragments.moveToState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.moveToState(Fragment.ACTIVITY_CREATED);
        mFragments.execPendingActions();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        mFragments.moveToState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        mFragments.moveToState(Fragment.RESUMED);
        mFragments.execPendingActions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.moveToState(Fragment.STARTED);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.moveToState(Fragment.ACTIVITY_CREATED);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchDestroy();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFragments.dispatchConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = mFragments.mLayoutInflaterFactory.onCreateView(parent, name, context, attrs);
        return view != null ? view : super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onBackPressed() {
        if (!mFragments.popBackStackImmediate())
            super.onBackPressed();
    }

    /** Starts an activity for a fragment; the result goes to that fragment's onActivityResult. */
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        if ((requestCode & 0xffff0000) != 0)
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        int index = mNextRequestIndex;
        mNextRequestIndex = (mNextRequestIndex + 1) % 0x7ffe;
        // The fragment object itself is kept, and indexes wrap after 0x7ffe requests without
        // skipping one still pending; androidx keeps the fragment's internal id, looks for a free
        // index, and so reaches a fragment recreated in the meantime.
        mPendingFragmentResults.put(index, fragment);
        startActivityForResult(intent, ((index + 1) << 16) + (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode >> 16;
        if (index != 0) {
            Fragment fragment = mPendingFragmentResults.get(index - 1);
            mPendingFragmentResults.remove(index - 1);
            if (fragment != null)
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
