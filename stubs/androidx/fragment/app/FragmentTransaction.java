// Stand-in for the androidx FragmentTransaction (not served here): a record of add/replace/remove/
// hide/show operations that its FragmentManager runs, and reverses when popped from the back stack.
// Custom animations are accepted and not played.
package androidx.fragment.app;

import java.util.ArrayList;

/**
 * Custom animations are ignored. commitNow does not reject a back stack entry. replace accepts a
 * zero container id. In each case the androidx class behaves differently.
 */
public class FragmentTransaction {
    static final int OP_ADD = 1;
    static final int OP_REPLACE = 2;
    static final int OP_REMOVE = 3;
    static final int OP_HIDE = 4;
    static final int OP_SHOW = 5;

    static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        final String tag;
        /** The fragments a replace took out, put back when the transaction is popped. */
        final ArrayList<Fragment> removed = new ArrayList<>();

        Op(int cmd, Fragment fragment, int containerId, String tag) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
            this.tag = tag;
        }
    }

    final FragmentManager mManager;
    final ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    String mName;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return addOp(OP_ADD, fragment, 0, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return addOp(OP_ADD, fragment, containerViewId, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return addOp(OP_ADD, fragment, containerViewId, tag);
    }

    /**
     * Both replace overloads accept a container id of 0 here, unlike androidx, where replace
     * throws IllegalArgumentException when the container view id is 0.
     */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return addOp(OP_REPLACE, fragment, containerViewId, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return addOp(OP_REPLACE, fragment, containerViewId, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return addOp(OP_REMOVE, fragment, 0, null);
    }

    public FragmentTransaction hide(Fragment fragment) {
        return addOp(OP_HIDE, fragment, 0, null);
    }

    public FragmentTransaction show(Fragment fragment) {
        return addOp(OP_SHOW, fragment, 0, null);
    }

    /**
     * Both setCustomAnimations overloads ignore their arguments and store nothing, unlike
     * androidx, which keeps the animation resource ids and plays them when the transaction runs or
     * is popped.
     */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        mName = name;
        return this;
    }

    public int commit() {
        return commitInternal();
    }

    public int commitAllowingStateLoss() {
        return commitInternal();
    }

    public void commitNow() {
        // Nothing stops a commitNow after addToBackStack here, unlike androidx, whose commitNow
        // throws IllegalStateException when the transaction was marked for the back stack.
        markCommitted();
        mManager.execSingleAction(this);
    }

    public void commitNowAllowingStateLoss() {
        commitNow();
    }

    private FragmentTransaction addOp(int cmd, Fragment fragment, int containerViewId, String tag) {
        if (fragment == null)
            throw new NullPointerException("Cannot use a null fragment in a transaction");
        if (tag != null && fragment.mTag != null && !tag.equals(fragment.mTag))
            throw new IllegalStateException("Can't change tag of fragment " + fragment + ": was " + fragment.mTag + " now " + tag);
        if (containerViewId != 0 && fragment.mFragmentId != 0 && fragment.mFragmentId != containerViewId)
            throw new IllegalStateException("Can't change container ID of fragment " + fragment + ": was " + fragment.mFragmentId + " now " + containerViewId);
        mOps.add(new Op(cmd, fragment, containerViewId, tag));
        return this;
    }

    private int commitInternal() {
        markCommitted();
        return mManager.enqueueAction(this);
    }

    private void markCommitted() {
        if (mCommitted)
            throw new IllegalStateException("commit already called");
        mCommitted = true;
    }

    /** Runs the operations forward; a back stack entry keeps the fragments it takes out. */
    void executeOps() {
        if (mAddToBackStack) {
            for (Op op : mOps)
                op.fragment.mBackStackNesting++;
        }
        for (Op op : mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                    placeFragment(op);
                    mManager.addFragment(f);
                    break;
                case OP_REPLACE:
                    op.removed.clear();
                    for (Fragment old : new ArrayList<>(mManager.mAdded)) {
                        if (old != f && old.mContainerId == op.containerId) {
                            op.removed.add(old);
                            if (mAddToBackStack)
                                old.mBackStackNesting++;
                            mManager.removeFragment(old);
                        }
                    }
                    placeFragment(op);
                    mManager.addFragment(f);
                    break;
                case OP_REMOVE:
                    mManager.removeFragment(f);
                    break;
                case OP_HIDE:
                    mManager.setHidden(f, true);
                    break;
                case OP_SHOW:
                    mManager.setHidden(f, false);
                    break;
            }
        }
    }

    /** Runs the operations backwards, undoing each. */
    void executePopOps() {
        for (Op op : mOps) {
            op.fragment.mBackStackNesting--;
            for (Fragment old : op.removed)
                old.mBackStackNesting--;
        }
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                    mManager.removeFragment(f);
                    break;
                case OP_REPLACE:
                    mManager.removeFragment(f);
                    for (Fragment old : op.removed)
                        mManager.addFragment(old);
                    break;
                case OP_REMOVE:
                    mManager.addFragment(f);
                    break;
                case OP_HIDE:
                    mManager.setHidden(f, false);
                    break;
                case OP_SHOW:
                    mManager.setHidden(f, true);
                    break;
            }
        }
    }

    private static void placeFragment(Op op) {
        Fragment f = op.fragment;
        if (op.tag != null)
            f.mTag = op.tag;
        if (op.containerId != 0) {
            f.mFragmentId = op.containerId;
            f.mContainerId = op.containerId;
        }
    }
}
