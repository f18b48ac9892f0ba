package com.quaviro;

/**
 * The app's screen that hosts one fragment, under the name the container code uses.
 */
public class NormalFragmentActivity extends com.quaviro.sled.activity.NormalFragmentActivity {
}
