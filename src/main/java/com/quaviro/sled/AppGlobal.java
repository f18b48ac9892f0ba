/*
 * Process-wide values that initGlobal fills from a Context: the package name, the version code and
 * name, the app's storage root and whether the screen counts as large, plus shared formats for
 * server dates. The fields are plain statics, so anything that reads them before initGlobal runs
 * sees null, 0 or false.
 */
package com.quaviro.sled;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

import com.quaviro.sled.atcompile.ATCompileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Values every part reads: the package, the version, the app's own directory and the date formats
 * the server sends.
 */
public class AppGlobal {
	public static String packageName;
	public static int versionCode;
	public static String versionName;
	/** The app's root directory, ending with a separator. */
	public static String sdcardDir;
	protected static boolean isPad;

	public static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static final SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	public static final SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
	public static final SimpleDateFormat sdfGMT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

	static {
		// The GMT format prints in GMT whatever the device zone is, and it uses US day and month
		// names.
		sdfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public static void initGlobal(Context context) {
		packageName = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		File root = context.getExternalFilesDir(null);
		// When external storage is unavailable, getExternalFilesDir returns null and the internal
		// files directory is used instead.
		if(root == null)
			root = context.getFilesDir();
		sdcardDir = new File(root, ATCompileUtil.ATGlobal.FILE_ROOT_DIRECTORY).getAbsolutePath() + File.separator;
		// The mask keeps only the size bits of screenLayout, so large and xlarge screens count as
		// a pad and small or normal ones do not.
		isPad = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isPad() {
		return isPad;
	}
}
