// Stand-in for the androidx MultiDex (not served here): on a JVM every class is on the class path
// already, so there are no secondary dex files to install.
package androidx.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
