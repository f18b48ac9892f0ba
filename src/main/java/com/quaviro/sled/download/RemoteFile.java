/*
 * Downloads a URL into one local directory, and can show that download in a progress dialog and
 * then open the result. getFile derives a stable local path from the optional display name and an
 * MD5 of the URL. saveFile fetches the URL with the global OkHttp client into a .tmp file and
 * renames it onto that path. openFile runs saveFile on a worker thread and posts progress and the
 * outcome to the UI handler. Every saveFile call, from any instance, holds the static
 * LOCK_DOWNLOAD, so downloads run one at a time.
 */
package com.quaviro.sled.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.PercentProgressListener;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RemoteFile {

	/**
	 * Every saved file lands directly in this directory; getFile creates it on demand.
	 */
	public static String SAVE_DIRECTORY = AppGlobal.sdcardDir + "FILES/";
	
	protected String url;
	protected String name;
	
	public RemoteFile(String url)  {
		this(url, null);
	}
	
	public RemoteFile(String url, String name) {
		this.url = url;
		this.name = name;
	}
	
	/**
	 * Static, so it is shared by all instances and two saveFile calls for the same URL cannot
	 * write the same .tmp file at the same time.
	 */
	public static Object LOCK_DOWNLOAD = new Object();
	
	/**
	 * Must be called on the UI thread because it inflates views and shows the dialog, while the
	 * download runs on a new thread; the dialog is non-cancelable, so only that thread's posted
	 * result closes it.
	 */
	public void openFile(final Context context) {
		final File savedFile = getFile();
		final AlertDialog alertDialog;			
		View view = LayoutInflater.from(context).inflate(R.layout.app_upgrade_dialog_layout, null);		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.app_upgrade_progress_bar);
		// Stretches the bar to the full dialog width, creating layout params when the inflated
		// layout supplied none.
		params = progressBar.getLayoutParams();
		if (params == null)
		    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		progressBar.setLayoutParams(params);
		alertDialog = new AlertDialog.Builder(context)
		    .setTitle(UITools.getLocaleTextResource(R.string.start_download))
		    .setView(view)
						    .setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							})
		    .setCancelable(false)
		    .create();
		alertDialog.show();
		// Sized after show() so the size applies to the displayed window: the screen width less
		// 50, with height wrapping the content.
		alertDialog.getWindow().setLayout(UnitConverter.getScreenWidth() - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Starts as a spinner because no percentage is known until the first progress callback.
		progressBar.setIndeterminate(true);

		new Thread()
				{
					// Set on the worker thread and read in the posted Runnable, which is queued
					// only after saveFile has returned or thrown.
					Throwable ex;
					@Override
					public void run()
					{
						try
						{
							saveFile(new PercentProgressListener()
							{
								@Override
								public void onPercentProgress(final int percent)
								{
									if (alertDialog == null || !alertDialog.isShowing() || progressBar == null)
										return;
                                    // The view changes are posted to the UI handler because this
                                    // callback runs on the download thread.
                                    CMBaseApplication.uiHandler.post(new Runnable()
                                    {
										@Override
										public void run()
										{
											// Only a value strictly between 0 and 100 switches to
											// a determinate bar; 0 and 100 keep or restore the
											// spinner.
											if(percent < 100 && percent > 0) {
												 if (progressBar.isIndeterminate())
												 	progressBar.setIndeterminate(false);
												progressBar.setProgress(lastPercent);
											} else {
												if (!progressBar.isIndeterminate())
													progressBar.setIndeterminate(true);
											}
										}
									});
								}
							});
						}
						catch (Throwable e)
						{
							ex = e;
							e.printStackTrace();
						}

						// Posted whether the download succeeded or threw, so the dialog closes and
						// either the file is opened or a toast shows the formatted error.
						CMBaseApplication.uiHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// Does nothing if the dialog is no longer showing.
								if (alertDialog.isShowing())
								{
									alertDialog.dismiss();
									if (ex == null)
									{
										FileUtil.openFileDelay(context, savedFile.getAbsolutePath());
									}
									else
									{
										Toast.makeText(
												context,
												CustomException.formatMessage(ex,
														UITools.getLocaleTextResource(R.string.file_download_fail)), Toast.LENGTH_LONG).show();
									}
								}
							}
						});
					}
				}.start();
	}
	
	/**
	 * Builds the name as optional base plus "_", then md5(url), then the extension: if
	 * PathUtil.getFileName returns "report.pdf" for the name, the result is "report_" + md5(url) +
	 * ".pdf"; with no name the extension comes from the URL's result and there is no base prefix.
	 * The same url and name always give the same path, which is how saveFile and callers find a
	 * download.
	 */
	public File getFile() {
		String extFileName = "";
		String extName = null;
		String n = this.name;
		if(TextUtils.isEmpty(n)) {
			n = this.url;
		}
		String filePath = PathUtil.getFileName(n);
		
		// lastIndexOf takes only the final suffix, so "a.tar.gz" gives extension ".gz" and base
		// "a.tar".
		int index = filePath.lastIndexOf('.');
		if(index != -1) {
			extName = filePath.substring(index);
			if(!TextUtils.isEmpty(this.name)) {
				extFileName = filePath.substring(0, index) + "_";
			}
		}
		// the md5 of the url keeps names from different urls apart
		extFileName = extFileName + new Md5FileNameGenerator().generate(this.url);
		if (extName != null) {
			extFileName = extFileName + extName;
		}
		
		File dirFile = new File(SAVE_DIRECTORY);
		if(!dirFile.exists()) {
			dirFile.mkdir();
		}
		
		String fileFullPath = SAVE_DIRECTORY + PathUtil.limitFileName(extFileName);
		return new File(fileFullPath);
	}
	
	public void saveFile() throws Exception  {
		saveFile(null);
	}
	
	/**
	 * Throws on a non-success HTTP status, a text/html content type, an I/O error or a failed
	 * rename; the blocking execute below means it must not run on the UI thread.
	 */
	public void saveFile(PercentProgressListener percentProgressListener) throws Exception {
		synchronized (LOCK_DOWNLOAD) {
			File savedFile = getFile();
			// 如果文件存在，但是长度是0则删除掉该文件
			if (savedFile.length() == 0) 
				savedFile.delete();
			
			// Removes any leftover .tmp from an earlier attempt, so the write starts from an empty
			// file.
			String tmpFilePath = savedFile.getAbsolutePath() + ".tmp";
			new File(tmpFilePath).delete();
			
			OkHttpClient httpClient = CMOkHttpClientFactory.getGlobalOkHttpClient();
			Request.Builder reqBuilder = new Request.Builder().url(url);
			Request req = reqBuilder.build();
			Response response = httpClient.newCall(req).execute();
			if(!response.isSuccessful()) {
				throw new CustomException("文件下载失败：" + response.body().string());
			}

			String cacheControlHeader = response.header("Cache-Control");
			// Unless the response's Cache-Control equals "only-if-cache", the earlier download is
			// deleted and fetched again; only in that case can the check below reuse it.
			if (!"only-if-cache".equals(cacheControlHeader)) {
				savedFile.delete();
			}

			// Reuses a non-empty earlier download and closes the response without reading its
			// body.
			if (savedFile.exists() && savedFile.length() > 0) {
				response.close();
				return;
			}
			// Stays 0 when no Content-Length header is present or parsing fails, and the listener
			// then receives 0 as the total.
			long contentLength = 0;
			try {
				if (response.headers() != null && response.headers().size() > 0) {
					for (String name : response.headers().names()) {
						// Header names are compared case-insensitively.
						if ("Content-Length".toLowerCase().equals(name.toLowerCase())) {
							contentLength = Long.parseLong(response.header(name));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			try {
			MediaType mediaType = response.body().contentType();
			// An HTML body is rejected before anything is written; the outer finally still closes
			// the response.
			if(mediaType != null && mediaType.toString().contains("text/html")) {
				throw new Exception("can not download a webpage!");
			}
			
			InputStream is = response.body().byteStream();
			FileOutputStream fos = new FileOutputStream(tmpFilePath);
			try {
			// Uses a 1 MiB read buffer; after each chunk the listener gets the bytes written so
			// far and the total.
			byte[] buffer = new byte[1024 * 1024];
			int bufferCount;
			long downloadedCount = 0;
			while ((bufferCount = is.read(buffer)) != -1) {
				fos.write(buffer, 0, bufferCount);
				downloadedCount += bufferCount;
				if(percentProgressListener != null)
					percentProgressListener.onProgress(downloadedCount, contentLength);
			}
			fos.flush();
			} finally {
			fos.close();
			}
			// The .tmp replaces the target only after the body is fully written and the stream
			// closed, so this method never leaves a partial download under savedFile's name.
			if(savedFile.exists())
				savedFile.delete();
			
			if(!new File(tmpFilePath).renameTo(savedFile)) {
				throw new CustomException("rename fail!");
			}
			} finally {
				response.close();
			}
		}
	}

}
