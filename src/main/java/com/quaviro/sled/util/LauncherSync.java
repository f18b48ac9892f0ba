package com.quaviro.sled.util;

import com.quaviro.sled.BaseApplication;

import java.io.File;

/**
 * The launcher picture the start screen shows before the home screen when it has been saved.
 */
public class LauncherSync {

    public static String launcherImagePath = new File(BaseApplication.Instance.getFilesDir(), "launcher/launcher_image").getAbsolutePath();
}
