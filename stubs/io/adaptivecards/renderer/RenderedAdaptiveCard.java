// Stand-in for the card renderer (part of the native card library, not runnable on a JVM):
// the view built for a card.
package io.adaptivecards.renderer;

import android.view.View;

public class RenderedAdaptiveCard {
    private View view;

    public View getView() {
        return view;
    }

    void setView(View view) {
        this.view = view;
    }
}
