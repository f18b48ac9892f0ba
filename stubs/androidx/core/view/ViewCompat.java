// Stand-in for the androidx ViewCompat (not served here): hands each call on to the framework.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static void setTransitionName(View view, String transitionName) {
        view.setTransitionName(transitionName);
    }
}
