// Stand-in for the androidx FragmentHostCallback (not served here): what a fragment reaches its
// host activity, context, handler and inflater through.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;

public abstract class FragmentHostCallback<E> {
    private final Activity mActivity;
    private final Context mContext;
    private final Handler mHandler;

    public FragmentHostCallback(Context context, Handler handler, int windowAnimations) {
        mActivity = context instanceof Activity ? (Activity) context : null;
        mContext = context;
        mHandler = handler;
    }

    public abstract E onGetHost();

    public LayoutInflater onGetLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    Activity getActivity() {
        return mActivity;
    }

    Context getContext() {
        return mContext;
    }

    Handler getHandler() {
        return mHandler;
    }
}
