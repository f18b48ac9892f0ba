// Stand-in for the meeting SDK's internal image drawn in the meeting's GL view; a tap inside it calls its click listener.
package com.belrozo.videobox.confapp;

import android.view.MotionEvent;

public class GLImage extends RendererUnit {
    public interface OnClickListener {
        void onClick(GLImage unit);
    }

    private final OnClickListener listener;

    public GLImage(RendererUnitInfo info, OnClickListener listener) {
        super(info);
        this.listener = listener;
    }

    /** Takes the touches that land on it; the click fires when the finger lifts. */
    public boolean onTouchEvent(MotionEvent event) {
        if (!contains(event)) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onClick(this);
        }
        return true;
    }
}
