package com.quaviro.sled.util;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An item animator without the cross-fade on item changes, so a changed row does not flash.
 * With animations turned off every change is applied at once.
 */
public class NoAlphaItemAnimator extends DefaultItemAnimator {

    private boolean animateEnable = true;

    public NoAlphaItemAnimator() {
        setSupportsChangeAnimations(false);
    }

    public void setAnimateEnable(boolean animateEnable) {
        this.animateEnable = animateEnable;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        if (!animateEnable) {
            dispatchAddFinished(holder);
            return false;
        }
        return super.animateAdd(holder);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (!animateEnable) {
            dispatchRemoveFinished(holder);
            return false;
        }
        return super.animateRemove(holder);
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        if (!animateEnable) {
            dispatchMoveFinished(holder);
            return false;
        }
        return super.animateMove(holder, fromX, fromY, toX, toY);
    }
}
