// Stand-in for the Lotuseed analytics SDK (sends to the vendor's service): records nothing.
package com.lotuseed.android;

import android.content.Context;

public class Lotuseed {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onPageViewBegin(String pageName) {
    }
}
