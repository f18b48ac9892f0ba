// Stand-in for androidx DefaultItemAnimator (not served here): the RecyclerView stand-in rebinds items at once,
// so each add, remove or move ends as soon as it is asked for, with the view in its final state.
package androidx.recyclerview.widget;

import android.view.View;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
    private boolean mSupportsChangeAnimations = true;

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        mSupportsChangeAnimations = supportsChangeAnimations;
    }

    public boolean getSupportsChangeAnimations() {
        return mSupportsChangeAnimations;
    }

    /** Returns false: nothing is left running for a later frame. */
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        dispatchAddFinished(holder);
        return false;
    }

    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        dispatchRemoveFinished(holder);
        return false;
    }

    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        dispatchMoveFinished(holder);
        return false;
    }

    public final void dispatchAddFinished(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
    }

    public final void dispatchRemoveFinished(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
    }

    public final void dispatchMoveFinished(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
    }

    /** Puts the item view where an ended animation leaves it: opaque and untranslated. */
    public void endAnimation(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }
}
