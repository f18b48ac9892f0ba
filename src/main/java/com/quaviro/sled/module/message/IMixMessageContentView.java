/*
 * Extends IMessageContentView with a text colour setter and an IListener, which is asked for an
 * IPicLoadListener for each picture URL and view pair.
 */
package com.quaviro.sled.module.message;

import android.view.View;

public interface IMixMessageContentView extends IMessageContentView {
    void setTextColor(int colorInt);

    void setListener(IListener listener);

    public interface IPicLoadListener {
        void onPicLoadBefore();
        void onPicLoadingComplete();
    }

    public interface IListener {
        /**
         * Called with the picture's url and the View that shows it, so each picture can get its
         * own before and completion callbacks.
         */
        IPicLoadListener createPicLoadListener(String url, View view);
    }

}
