package com.quaviro.sled.io;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.exception.CustomException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONObject;

/**
 * File names, sizes and copies, the JSON files that ship with the app, and handing a file to
 * the app that opens it.
 */
public class FileUtil {
	private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

	/** The JSON object of an asset; null when it is missing or no JSON. */
	public static JSONObject readAssetsFile(String path) {
		try {
			return new JSONObject(InputStreamUtil.readToEnd(BaseApplication.Instance.getAssets().open(path)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The JSON object of a raw resource; null when it is missing or no JSON. */
	public static JSONObject readRawFile(int resId) {
		try {
			return new JSONObject(InputStreamUtil.readToEnd(BaseApplication.Instance.getResources().openRawResource(resId)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Makes the directory (and its parents) when it is not there. */
	public static void checkDirFile(File dir) {
		if(!dir.exists())
			dir.mkdirs();
	}

	/** A failed copy throws a CustomException carrying the cause. */
	public static void copyFile(String sourcePath, String targetPath) throws CustomException {
		try {
			InputStream in = new FileInputStream(sourcePath);
			InputStreamUtil.saveToFile(in, targetPath);
		} catch (IOException e) {
			throw new CustomException(e.getMessage(), e);
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks before the comparison. The separator suffix stops
	 * "/sdcard0/x" from counting as inside "/sdcard". An IOException is left to the caller.
	 */
	public static boolean isInsideFolder(File file, File folder) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(folderPath) || filePath.startsWith(folderPath + File.separator);
	}

	/** The last part of a path or URL (without query). */
	public static String getFileName(String path) {
		if(path == null)
			return null;
		int query = path.indexOf('?');
		if(query >= 0)
			path = path.substring(0, query);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String fileName(String path) {
		return getFileName(path);
	}

	/** The extension in lower case, without the dot; "" when there is none. */
	public static String getFileExtentions(String fileName) {
		return getFileExtentionsWithoutCase(fileName).toLowerCase(Locale.ROOT);
	}

	/** The extension as written, without the dot; "" when there is none. */
	public static String getFileExtentionsWithoutCase(String fileName) {
		String name = getFileName(fileName);
		if(name == null)
			return "";
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The small icon of the file's kind, by its name (".dir" for a folder). */
	public static int getFileIconByName(String fileName) {
		return getFileIconResource("file_ic1_", fileName);
	}

	/** The large icon of the file's kind, by its name (".dir" for a folder). */
	public static int getFileLargeIconByName(String fileName) {
		return getFileIconResource("file_ic2_", fileName);
	}

	/** The drawable prefix + kind; the prefix's "unkonw" icon when the app has none for the kind. */
	protected static int getFileIconResource(String prefix, String fileName) {
		Context context = BaseApplication.Instance;
		int resId = context.getResources().getIdentifier(prefix + getFileKind(fileName), "drawable", context.getPackageName());
		if (resId == 0)
			resId = context.getResources().getIdentifier(prefix + "unkonw", "drawable", context.getPackageName());
		if (resId == 0)
			resId = context.getResources().getIdentifier("file_ic1_unkonw", "drawable", context.getPackageName());
		return resId;
	}

	/** The kind of a file by its extension: dir, word, excel, ppt, pdf, txt, zip, img, video, audio, apk, or the extension itself. */
	protected static String getFileKind(String fileName) {
		String ext = getFileExtentions(fileName);
		switch (ext) {
			case "dir": return "dir";
			case "doc": case "docx": case "wps": return "word";
			case "xls": case "xlsx": case "et": case "csv": return "excel";
			case "ppt": case "pptx": case "dps": return "ppt";
			case "pdf": return "pdf";
			case "txt": case "log": return "txt";
			case "zip": case "rar": case "7z": case "gz": case "tar": return "zip";
			case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": return "img";
			case "mp4": case "3gp": case "avi": case "mov": case "mkv": case "rmvb": case "wmv": return "video";
			case "mp3": case "wav": case "amr": case "aac": case "m4a": case "ogg": return "audio";
			case "apk": return "apk";
			default: return ext.isEmpty() ? "unkonw" : ext;
		}
	}

	public static String getNameWithoutExt(String fileName) {
		String name = getFileName(fileName);
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? name : name.substring(0, dot);
	}

	/** The path with text put before the extension: a/b.jpg + ".x" gives a/b.x.jpg. */
	public static String insertFileNameEnd(String path, String text) {
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		if(dot <= slash + 1)
			return path + text;
		return path.substring(0, dot) + text + path.substring(dot);
	}

	/** A size for people: 1536 gives "1.5 KB". */
	public static String getFileSize(long size) {
		double value = size;
		int unit = 0;
		while(value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		if(unit == 0)
			return size + " " + SIZE_UNITS[0];
		return String.format(Locale.ROOT, "%.1f %s", value, SIZE_UNITS[unit]);
	}

	/** The bytes of a size as getFileSize writes it (or a plain number); 0 when unreadable. */
	public static long resolveFileSize(String size) {
		if(TextUtils.isEmpty(size))
			return 0;
		String text = size.trim().toUpperCase(Locale.ROOT);
		for(int unit = SIZE_UNITS.length - 1; unit >= 0; unit--) {
			if(text.endsWith(SIZE_UNITS[unit])) {
				try {
					double value = Double.parseDouble(text.substring(0, text.length() - SIZE_UNITS[unit].length()).trim());
					return (long) (value * Math.pow(1024, unit));
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		}
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getMimeType(String path) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtentions(path));
		return type == null ? "*/*" : type;
	}

	/** Tells the media store about a new picture or video, so the gallery shows it. */
	public static void updateGallery(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	/** Opens the file with the app chosen for its type. */
	public static void openFile(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
		intent.setDataAndType(uri, getMimeType(path));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** openFile a moment later, once the screen that saved the file has settled. */
	public static void openFileDelay(final Context context, final String path) {
		BaseApplication.uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					openFile(context, path);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}
}
