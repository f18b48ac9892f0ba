/*
 * Handles a WebView download request by working out a file name and then letting the user download
 * and open the file or save it to cloud storage, depending on two compile-time flags. The name
 * comes from the "filename" entry of CRequest.URLRequest's map, then from Content-Disposition,
 * then from the MIME suffix. "Download and open" hands the URL and name to RemoteFile.openFile.
 * The cloud option first asks for a directory, then calls RemoteFile.saveFile and uploads the
 * local copy through an upload record. Subclasses can react to the action sheet closing through
 * onActionSheetHide.
 */
package com.quaviro.sled.download;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.MimeMap;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.ProgressDialog;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewDownloadListener implements android.webkit.DownloadListener {

	protected Activity activity;
	public WebViewDownloadListener(Activity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onDownloadStart(String rawUrl, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// Ignores downloads that arrive while the owning activity is closing, since the sheet and
		// dialogs are built on it.
		if(activity.isFinishing()) {
			return;
		}
		
		String url = ATCompileUtil.tryCompatUrlForSZGA(rawUrl);
		String filename = null;
        try {
            // Decoding first lets the patterns below see plain characters; the one-argument decode
            // also turns '+' into a space, and a failure is logged and leaves the header as
            // received.
            contentDisposition = URLDecoder.decode(contentDisposition);
        } catch (Throwable e) {
            e.printStackTrace();
        }
		Map<String,String> data = CRequest.URLRequest(url);
		if(data.containsKey("filename")) {
			filename = data.get("filename");
		}
		// Plain form: for attachment; filename="a b.pdf" the group is "a b.pdf" in quotes, and
		// stripping them gives a b.pdf; filename*= does not match because the '*' sits before '='.
		if(TextUtils.isEmpty(filename)) {
			Pattern pattern = Pattern.compile("filename=([^;]+)");
			Matcher matcher = pattern.matcher(contentDisposition);
			if(matcher.find()) {
				filename = matcher.toMatchResult().group(1).replace("\"", "");
			}
		}
		// Extended form charset'language'value: for filename*=UTF-8''report.pdf the third group
		// gives report.pdf.
		if(TextUtils.isEmpty(filename)) {
			Pattern pattern = Pattern.compile("filename\\*=([^']*)'([^']*)'([^;]+)");
			Matcher matcher = pattern.matcher(contentDisposition);
			if(matcher.find()) {
				filename = matcher.toMatchResult().group(3).replace("\"", "");
			}
		}
		String extName = null;
		// application/octet-stream says nothing about the type, so no suffix is taken from it.
		if(!"application/octet-stream".equals(mimetype)) {
			extName = MimeMap.getSuffixName(mimetype);
		}
		// With no name found, the suffix alone becomes the name; a name that does not end with the
		// suffix gets it appended.
		if(TextUtils.isEmpty(filename) && !TextUtils.isEmpty(extName)) {
			filename = extName;
		}
		if(!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(extName) && !filename.endsWith(extName)) {
			filename += extName;
		}
		final String finalFileName = filename;
		// hide() is overridden so every close of the sheet, including the one in the callback
		// below, reaches onActionSheetHide.
		final ActionSheet actionSheet = new ActionSheet(activity){
			@Override
			public void hide() {
				super.hide();
				onActionSheetHide();
			}
		};
		List<String> textList = new ArrayList<>();

		if (ATCompileUtil.ATGlobal.IS_ALLOW_SAVE_FILE) {
			textList.add(UITools.getLocaleTextResource(R.string.download_and_open));
		}

		if (ATCompileUtil.DISK_ENABLED) {
			textList.add(UITools.getLocaleTextResource(R.string.save_file_to_cloud_storage));
		}

		// When both flags are off, no sheet is shown and the user only gets a toast.
		if (textList.isEmpty()) {
			BaseApplication.Instance.postToast(R.string.the_file_download_function_has_been_disabled, Toast.LENGTH_SHORT);
			return;
		}

		String[] texts = textList.toArray(new String[0]);

		// Dispatches by comparing the tapped label to the localized strings, so the two labels
		// must differ; the sheet is hidden after either action.
		Method.Action1<Integer> callback = new Method.Action1<Integer>() {
			@Override
			public void invoke(Integer index) {
				if(texts[index].equals(UITools.getLocaleTextResource(R.string.download_and_open))) {
					RemoteFile rfile = new RemoteFile(url, finalFileName);
					rfile.openFile(activity);
				}
				else if(texts[index].equals(UITools.getLocaleTextResource(R.string.save_file_to_cloud_storage))) {
					saveNewDisk(url, finalFileName);
				}
				actionSheet.hide();
			}
		};
		actionSheet.show(texts, callback);
	}
	
	protected void onActionSheetHide() {
		
	}
	
	/**
	 * Uses BaseActivity.currentActivity rather than the constructor's activity, both to launch the
	 * directory picker and to receive its result.
	 */
	protected void saveNewDisk(final String url, final String filename) {
		final BaseActivity activity = BaseActivity.currentActivity;
		final Intent selectDirectoryIntent = ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(BaseActivity.currentActivity);
		activity.startActivityForResult(selectDirectoryIntent, activity.new ActivityResultAction() {

			@Override
			public void run(Integer requestCode, Integer resultCode, final Intent data) {
				// A cancelled picker ends here, before any download.
				if(resultCode != Activity.RESULT_OK) {
					return;
				}
				// The picker returns the target directory in the "fullPath" extra.
				final String dir = data.getStringExtra("fullPath");
				final ProgressDialog progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(UITools.getLocaleTextResource(R.string.uploading));
				progressDialog.setCancelable(false);
				progressDialog.show();
				new Thread() {
					Throwable ex;
					@Override
					public void run() {
						super.run();
						
						// Downloads without progress reporting, then uploads the local copy; a
						// throwable from either step is kept for the message shown on the UI
						// thread.
						try {
							RemoteFile rfile = new RemoteFile(url, filename);
							rfile.saveFile();
							File f = rfile.getFile();
							uploadNewDisk(filename, f, dir);
						} catch (Throwable e) {
							ex = e;
							e.printStackTrace();
						}
						
						BaseApplication.uiHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(ex == null) {
									progressDialog.success(UITools.getLocaleTextResource(R.string.upload_success), null);
								}else {
									progressDialog.error(CustomException.formatMessage(ex, 
											UITools.getLocaleTextResource(R.string.upload_fail)), null);
								}
							}
						});
					}
				}.start();
			}
		});
	}
	
	/**
	 * Reuses the stored record for this local path and directory, or creates one with path,
	 * modification time and directory. The name defaults to the local file name, which for a
	 * nameless download is the MD5-based one. The size is refreshed from the file, and the record
	 * is saved before it is passed to DiskSdkClient.
	 */
	protected void uploadNewDisk(String name, File f, String dir) throws Throwable {
		if(TextUtils.isEmpty(name)) {
			name = f.getName();
		}
		UploadDiskModel uploadDiskModel = UploadDiskModel.getSingle(f.getAbsolutePath(), dir);
		if(uploadDiskModel == null) {
			uploadDiskModel = new UploadDiskModel();
			uploadDiskModel.setLocalPath(f.getAbsolutePath());
			uploadDiskModel.setLastModified(f.lastModified());
			uploadDiskModel.setTargetDir(dir);
		}
		uploadDiskModel.setName(name);
		uploadDiskModel.setSize(f.length());
		uploadDiskModel.save();
		DiskSdkClient.getInstance().upload(uploadDiskModel, null);
	}
	
}
