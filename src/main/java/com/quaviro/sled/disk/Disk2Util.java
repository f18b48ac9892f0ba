/*
 * Runs the disk screens' file actions (upload, download, delete, share, trash, folders, move,
 * copy, rename) by calling DiskSdkClient away from the UI thread and reporting back on it. Most
 * actions follow one pattern: show a non-cancelable ProgressDialog, run the SDK call on a new
 * Thread, keep any exception in a field, then post a Runnable to BaseApplication.uiHandler that
 * switches the dialog to success or error and hands it a callback. Downloads first build
 * DownloadDiskModel and DownloadDiskTaskModel rows for a whole tree inside one ActiveAndroid
 * transaction, and only then start the transfer. Share flows create a link through shareToWx on an
 * RxJava io thread and pass the title, icon, link, password and expiry text to a channel-specific
 * action. Category and permission data are fetched with RxJava and written to fragment caches.
 * Methods that show a dialog expect to be called on the UI thread with a Context that can host
 * one.
 */
package com.quaviro.sled.disk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sdk.share.Share;
import com.quaviro.sdk.share.ShareParam;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.ReceiveMessageEvent;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.Disk2MainFragment;
import com.quaviro.sled.fragment.Disk2MyselfFileListFragment;
import com.quaviro.sled.fragment.Disk2SharedMainFragment;
import com.quaviro.sled.fragment.Disk2TransportFragment;
import com.quaviro.sled.http.DiskService;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.ClientMenuShareModel;
import com.quaviro.sled.model.ClientPersonalPermissionsModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.DiskSortNameModel;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.DownloadDiskTaskModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.PublicListClassModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.BingoUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.DiskSerializeUtil;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.DiskShareDialog;
import com.quaviro.sled.view.ProgressDialog;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.extension.HttpUrlBuilder;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers and no static fields, so no state is kept between calls. Each call owns its
 * own thread, dialog and holders.
 */
public class Disk2Util {
	/**
	 * Saves each local path as an UploadDiskModel row and starts its upload through
	 * Disk2UploadThread. After all paths are queued it shows a reminder dialog on the UI thread. A
	 * null or empty array only posts a toast.
	 */
	public static void upload(final Context context, final String[] filePaths, final String targetDir) {
		if (ArrayUtils.isEmpty(filePaths)) {
			BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.please_select_file), Toast.LENGTH_SHORT);
			return;
		}

		// save() writes to the database and the File calls read disk metadata, so the loop runs on
		// its own thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					for (String filePath : filePaths) {
						// For a path that does not exist, File.lastModified() and length() return
						// 0, so the row is saved with size 0 instead of failing here.
						File file = new File(filePath);
						UploadDiskModel uploadDiskModel = new UploadDiskModel();
						uploadDiskModel.setLocalPath(file.getAbsolutePath());
						uploadDiskModel.setLastModified(file.lastModified());
						uploadDiskModel.setName(file.getName());
						uploadDiskModel.setSize(file.length());
						uploadDiskModel.setTargetDir(targetDir);
						// An exception on any path ends the loop. Earlier paths stay saved and
						// queued, later ones are not, and the dialog below is not shown.
						uploadDiskModel.save();
						Disk2UploadThread.startUploadTask(uploadDiskModel);
					}
					// The dialog has to be built on the UI thread, so it is posted through
					// uiHandler once every path has been queued.
					BaseApplication.uiHandler.post(new Runnable() {
						@Override
						public void run() {
							new CommonDialog2.Builder(context)
							.setTitle(UITools.getLocaleTextResource(R.string.reminder))
							.setMessage(UITools.getLocaleTextResource(R.string.add_upload_list))
							.setCancelable(false)
							.setNegativeButton(UITools.getLocaleTextResource(R.string.close)).setPositiveButton(UITools.getLocaleTextResource(R.string.see_list))
							.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
								@Override
								public void onClick(DialogInterface dialog, View view, int which) {
									// Only the positive button navigates. It opens the transport
									// screen with "index" 1, and the negative button does nothing
									// here.
									if(which == DialogInterface.BUTTON_POSITIVE) {
										Intent intent = NormalFragmentActivity.makeIntent(context, Disk2TransportFragment.class);
										intent.putExtra("index", 1);
										context.startActivity(intent);
									}
								}
							})
							.create().show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Overload without a share link. It passes null, and the four-argument version stores that
	 * null on every record it saves.
	 */
	public static void download(Context context, final DiskModel diskModel, final Observer<ProgressInfo> subscriber) throws Exception {
		download(context, null, diskModel, subscriber);
	}
	
	/**
	 * Registers a download of diskModel and starts it on a new thread, with progress and errors
	 * going to subscriber. A DownloadDiskModel argument is used as already registered and is
	 * restarted directly. Any other DiskModel goes through query, which builds the local rows
	 * first.
	 */
	public static void download(Context context, final String shareLink, final DiskModel diskModel, final Observer<ProgressInfo> subscriber) {		
		new Thread() {
			// A single counter shared by every recursive invoke in this thread gives tasks their
			// localOrder in pre-order. A root folder gets 1, its first child 2, that child's own
			// children next, and so on.
			int order = 1;
			// Builds or refreshes the rows for diskModel and its subtree in one transaction, then
			// starts the first transfer. Any failure is toasted and rethrown to run, which
			// forwards it to subscriber.
			protected void query(DiskModel diskModel) throws Exception {
				// A type "D" entry is fetched again with getFileInfo before rows are built. The
				// returned model replaces the parameter, and its children drive the recursion
				// below. A failed fetch toasts and rethrows.
				if ("D".equals(diskModel.getType())) {
					try {
						diskModel = DiskSdkClient.getInstance().getFileInfo(diskModel.getId(), true);
					} catch (Exception e) {
						BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.add_download_task_fail), Toast.LENGTH_SHORT);
						throw e;
					}
				}
				
				// All row writes share one transaction. If anything throws before
				// setTransactionSuccessful, the endTransaction in finally discards the writes, so
				// no partial set of rows is committed.
				ActiveAndroid.beginTransaction();
				try {
					// Every task created during this call records the root entry's id as its
					// owner.
					final String taskOwner = diskModel.getId();
					// The recursive function returns {task, record} for one entry. For folders it
					// recurses with the folder's id as parentId, so each child task is keyed by
					// (child id, parent id) while the root's parentId is null.
					Object[] taskAndRecord = new Method.Func2E<DiskModel, String, Object[]>() {
						public Object[] invoke(DiskModel diskModel, String parentId) throws Exception {
							JSONObject jsonObject = diskModel.toJsonObject();
							// "mId" is removed from the JSON before it is loaded into a record, so
							// that key is never copied across.
							jsonObject.remove("mId");
							
							// An existing record with the same id is reused. Downloading the same
							// entry again, or as part of a second tree, therefore updates one
							// record instead of adding another.
							DownloadDiskModel downloadModel = DownloadDiskModel.getById(diskModel.getId());
							if (downloadModel == null) {
								downloadModel = new DownloadDiskModel();
								downloadModel.loadFromJSONObject(jsonObject);
								// Only new "F" records get a local file allocated under
								// DirectoryUtil.getDiskDir(). Reused records keep the file they
								// already have.
								if ("F".equals(downloadModel.getType())) {
									downloadModel.makeNewFile(DirectoryUtil.getDiskDir());
								}
							}
							
							// Records are reset so they download again. A failed record goes back
							// to waiting, and a finished "F" record returns to waiting when its
							// local file no longer exists. Any other state is left as it is.
							if (downloadModel.getState() == DownloadDiskModel.STATE_FAIL) {
								downloadModel.setState(DownloadDiskModel.STATE_WAIT);
							}
							else if (downloadModel.getState() == DownloadDiskModel.STATE_FINISHED && "F".equals(downloadModel.getType())) {
								File file = downloadModel.getFile();
								if (!file.exists()) {
									downloadModel.setState(DownloadDiskModel.STATE_WAIT);
								}
							}
							
							// Tasks are looked up by (id, parentId). Only a new task gets its id,
							// parent and owner set, so an existing task keeps its original owner.
							DownloadDiskTaskModel taskModel = DownloadDiskTaskModel.getTask(downloadModel.getId(), parentId);
							if (taskModel == null) {
								taskModel = new DownloadDiskTaskModel();
								taskModel.setId(downloadModel.getId());
								taskModel.setParentId(parentId);
								taskModel.setTaskOwner(taskOwner);
							}
							// localOrder is reassigned on every registration, so registering a
							// tree again renumbers its tasks starting from 1.
							taskModel.setLocalOrder(order++);
							
							// The JSON is loaded again after the lookup so a reused record picks
							// up the current server fields. Then the share link is set, replacing
							// any earlier value.
							downloadModel.loadFromJSONObject(jsonObject);
							downloadModel.setShareLink(shareLink);
							// Folder size is the sum of the child records' sizes, computed
							// bottom-up by the recursion. For example, a folder holding a 10-byte
							// file and a subfolder whose files total 5 bytes gets size 15.
							if ("D".equals(downloadModel.getType()) && diskModel.getChildren() != null) {
								long folderSize = 0;
								ArrayList<String> idList = new ArrayList<String>();
								for (DiskModel child : diskModel.getChildren()) {
									Object[] childTaskAndRecord = this.invoke(child, diskModel.getId());
									DownloadDiskTaskModel childTask = (DownloadDiskTaskModel) childTaskAndRecord[0];
									DownloadDiskModel childRecord = (DownloadDiskModel) childTaskAndRecord[1];
									folderSize += childRecord.getSize();
									// childrenIds lists every descendant: each child's id followed
									// by that child's own childrenIds string. For example, folder
									// A holding file F1 and folder B, where B holds F2, gives B
									// "F2" and A "F1,B,F2".
									idList.add(child.getId());
									if (!TextUtils.isEmpty(childTask.getChildrenIds())) {
										idList.add(childTask.getChildrenIds());
									}
								}
								downloadModel.setSize(folderSize);
								taskModel.setChildrenIds(ArrayUtil.join(idList, ","));
							}
								
							// Task and record are saved only after all children, so a folder's
							// rows hold the finished size and id list.
							taskModel.save();
							downloadModel.save();
							return new Object[] { taskModel, downloadModel };
						}

					}.invoke(diskModel, null);
					
					DownloadDiskTaskModel taskModel = (DownloadDiskTaskModel) taskAndRecord[0];
					// From here on, diskModel refers to the saved DownloadDiskModel, and its type
					// decides how the transfer starts below.
					diskModel = (DownloadDiskModel) taskAndRecord[1];
					
					if ("D".equals(diskModel.getType())) {
						// updateDirState runs on the root folder task inside the same transaction,
						// after every descendant row has been saved.
						DownloadDiskTaskModel.updateDirState(taskModel);
					}
					
					ActiveAndroid.setTransactionSuccessful();
				}
				catch (Throwable e) {
					e.printStackTrace();
					BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.add_download_task_fail), Toast.LENGTH_SHORT);
					throw e;
				}
				finally {
					ActiveAndroid.endTransaction();
				}
			
				// The transfer starts only after the transaction has ended. A folder starts the
				// first waiting task found under the root id, and a file starts its own record. If
				// no waiting task is found, nothing starts and subscriber receives no call.
				if (!"F".equals(diskModel.getType())) {
					DownloadDiskTaskModel firstTask = DownloadDiskTaskModel.getFirstWaitStateDownload(diskModel.getId());
					if (firstTask != null) {
						DiskSdkClient.getInstance().downloadFile(firstTask, subscriber);
					}
				}
				else {
					DiskSdkClient.getInstance().downloadFile((DownloadDiskModel) diskModel, subscriber);
				}
			}

			@Override
			public void run() {
				super.run();
				try {		
					// A DownloadDiskModel argument skips all row building and state resets. A file
					// record goes straight to downloadFile, and a folder starts its first waiting
					// task.
					if(diskModel instanceof DownloadDiskModel){
						DownloadDiskModel model = (DownloadDiskModel)diskModel;
						if ("F".equals(model.getType())) {
							DiskSdkClient.getInstance().downloadFile(model, subscriber);
						}
						else {
							DownloadDiskTaskModel firstTask = DownloadDiskTaskModel.getFirstWaitStateDownload(diskModel.getId());
							if (firstTask != null) {
								DiskSdkClient.getInstance().downloadFile(firstTask, subscriber);
							}
						}
						return;
					}					
					// Failures are printed here and passed to the subscriber.
					query(diskModel);
				}
				catch (Throwable e) {
					e.printStackTrace();
					if (subscriber != null) {
						subscriber.onError(e);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Follows the same registration flow as download. The difference is that transfers go through
	 * downloadShareFile together with shareModel, and the share link is taken from shareModel.
	 * shareModel may be null.
	 */
	public static void downloadShare(Context context,  final DiskShareModel shareModel,final DiskModel diskModel, final Observer<ProgressInfo> subscriber) {		
		new Thread() {
			int order = 1;
			// Filled at the start of query from shareModel, then written to every record of the
			// tree.
			String shareLink = null;
			protected void query(DiskModel diskModel) throws Exception {
				if(shareModel != null){
					shareLink = shareModel.getLink() == null ? null:shareModel.getLink();
				}
				if ("D".equals(diskModel.getType())) {
					try {
						diskModel = DiskSdkClient.getInstance().getFileInfo(diskModel.getId(), true);
					} catch (Exception e) {
						BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.add_download_task_fail), Toast.LENGTH_SHORT);
						throw e;
					}
				}
				
				ActiveAndroid.beginTransaction();
				try {
					final String taskOwner = diskModel.getId();
					Object[] taskAndRecord = new Method.Func2E<DiskModel, String, Object[]>() {
						public Object[] invoke(DiskModel diskModel, String parentId) throws Exception {
							JSONObject jsonObject = diskModel.toJsonObject();
							jsonObject.remove("mId");
							
							DownloadDiskModel downloadModel = DownloadDiskModel.getById(diskModel.getId());
							if (downloadModel == null) {
								downloadModel = new DownloadDiskModel();
								downloadModel.loadFromJSONObject(jsonObject);
								if ("F".equals(downloadModel.getType())) {
									downloadModel.makeNewFile(DirectoryUtil.getDiskDir());
								}
							}
							
							if (downloadModel.getState() == DownloadDiskModel.STATE_FAIL) {
								downloadModel.setState(DownloadDiskModel.STATE_WAIT);
							}
							else if (downloadModel.getState() == DownloadDiskModel.STATE_FINISHED && "F".equals(downloadModel.getType())) {
								File file = downloadModel.getFile();
								if (!file.exists()) {
									downloadModel.setState(DownloadDiskModel.STATE_WAIT);
								}
							}
							
							DownloadDiskTaskModel taskModel = DownloadDiskTaskModel.getTask(downloadModel.getId(), parentId);
							if (taskModel == null) {
								taskModel = new DownloadDiskTaskModel();
								taskModel.setId(downloadModel.getId());
								taskModel.setParentId(parentId);
								taskModel.setTaskOwner(taskOwner);
							}
							taskModel.setLocalOrder(order++);
							
							downloadModel.loadFromJSONObject(jsonObject);
							// Unlike download, setShareLink is called only when shareModel is
							// non-null, so a null shareModel leaves the record's link field as
							// loaded.
							if(shareModel != null){
								downloadModel.setShareLink(shareLink);
							}
							
							if ("D".equals(downloadModel.getType()) && diskModel.getChildren() != null) {
								long folderSize = 0;
								ArrayList<String> idList = new ArrayList<String>();
								for (DiskModel child : diskModel.getChildren()) {
									Object[] childTaskAndRecord = this.invoke(child, diskModel.getId());
									DownloadDiskTaskModel childTask = (DownloadDiskTaskModel) childTaskAndRecord[0];
									DownloadDiskModel childRecord = (DownloadDiskModel) childTaskAndRecord[1];
									folderSize += childRecord.getSize();
									idList.add(child.getId());
									if (!TextUtils.isEmpty(childTask.getChildrenIds())) {
										idList.add(childTask.getChildrenIds());
									}
								}
								downloadModel.setSize(folderSize);
								taskModel.setChildrenIds(ArrayUtil.join(idList, ","));
							}
								
							taskModel.save();
							downloadModel.save();
							return new Object[] { taskModel, downloadModel };
						}

					}.invoke(diskModel, null);
					
					DownloadDiskTaskModel taskModel = (DownloadDiskTaskModel) taskAndRecord[0];
					diskModel = (DownloadDiskModel) taskAndRecord[1];
					
					if ("D".equals(diskModel.getType())) {
						DownloadDiskTaskModel.updateDirState(taskModel);
					}
					
					ActiveAndroid.setTransactionSuccessful();
				}
				catch (Throwable e) {
					e.printStackTrace();
					BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.add_download_task_fail), Toast.LENGTH_SHORT);
					throw e;
				}
				finally {
					ActiveAndroid.endTransaction();
				}
			
				// Uses the same start rule as download, with the checks ordered file-first.
				if ("F".equals(diskModel.getType())) {
					DiskSdkClient.getInstance().downloadShareFile((DownloadDiskModel) diskModel,shareModel, subscriber);
				}
				else {
					DownloadDiskTaskModel firstTask = DownloadDiskTaskModel.getFirstWaitStateDownload(diskModel.getId());
					if (firstTask != null) {
						DiskSdkClient.getInstance().downloadShareFile(firstTask,shareModel, subscriber);
					}
				}
			}

			@Override
			public void run() {
				super.run();
				try {
					// An already known download with an existing root task is started directly
					if (diskModel instanceof DownloadDiskModel && DownloadDiskTaskModel.getRootTask(diskModel.getId()) != null) {
						DownloadDiskModel model = (DownloadDiskModel) diskModel;
						if ("F".equals(model.getType())) {
							DiskSdkClient.getInstance().downloadShareFile(model, shareModel, subscriber);
						}
						else {
							DownloadDiskTaskModel firstTask = DownloadDiskTaskModel.getFirstWaitStateDownload(diskModel.getId());
							if (firstTask != null) {
								DiskSdkClient.getInstance().downloadShareFile(firstTask, shareModel, subscriber);
							}
						}
						return;
					}
					query(diskModel);
				}
				catch (Throwable e) {
					e.printStackTrace();
					if (subscriber != null) {
						subscriber.onError(e);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Deletes one entry on the server through deleteFile and reports the outcome in a progress
	 * dialog. successCallback is handed to the dialog only on success.
	 */
	public static void delete(Context context, final DiskModel diskModel, final Method.Action successCallback) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
		progressDialog.setCancelable(false);
		progressDialog.show();
				
		new Thread() {
			// Carries the worker's failure to the UI runnable. The field is written before the
			// post, so the posted runnable sees the value.
			Exception ex;
			@Override
			public void run() {
				try {
					DiskSdkClient.getInstance().deleteFile(diskModel);
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				} 
				BaseApplication.uiHandler.post(new Runnable() {	
					
					@Override
					public void run() {
						if (ex == null) {
							progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), successCallback);
						}
						else {
							// The error text is built by CustomException.formatMessage from the
							// exception and the localized delete_fail string.
							progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.delete_fail)), null);
						}	
					}
				});
			}
		}.start();
	}
	
	/**
	 * Shows the share dialog. Each channel callback hides the dialog first, then opens a contact
	 * selector, opens the post screen, or creates a link through shareToWx and hands the result to
	 * the channel. The class id and expdate chosen in the dialog are passed through to link
	 * creation.
	 */
	public static void share(final Context context, final DiskModel diskModel) {
		new DiskShareDialog(context) {
			
			@Override
			public void shareToChat(DiskShareDialog self, int defValue, final long expdate) {
				self.hide();
				// Opens the contact selector in data type 7 with recent chat conversations
				// included. Whatever is selected receives the share as chat messages.
				IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
				paramContext.setTitle(UITools.getLocaleTextResource(R.string.select_contact));
				paramContext.setDataType(7);
				paramContext.setHasLatelyChatConversation(true);

				Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(context, paramContext, new IContactApi.OnMulitSelectedListener() {
					@Override
					public boolean onSelected(Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
						OObject<String> errorMsg = new OObject<String>();
						// Selections the message center refuses are reported with its error text,
						// and nothing is sent. This path returns true, while the send path returns
						// false.
						if (!ModuleApiManager.getMsgCenterApi().isCanChat(resultContext.getAllList(), errorMsg)) {
							BaseApplication.Instance.postToast(errorMsg.get(), Toast.LENGTH_LONG);
							return true;
						}
						// sendFile creates the share first. Only after its success dialog are
						// messages posted, to the selected users, then groups, then organizations.
						Disk2Util.sendFile(context, diskModel, new Method.Action1<DiskShareModel>() {								
							public void invoke(final DiskShareModel diskShareModel) {
								Disk2Util.shareDiskFileToChat(diskModel, diskShareModel, resultContext.getUserList());
								Disk2Util.shareDiskFileToChat(diskModel, diskShareModel, resultContext.getGroupList());
								Disk2Util.shareDiskFileToChat(diskModel, diskShareModel, resultContext.getOrganizationList());
							}
						}, defValue, expdate);
						return false;
					}
				});
				context.startActivity(intent);
			}
			
			@Override
			public void shareToBlog(DiskShareDialog self, int defValue, final long expdate) {
				self.hide();
				
				// No share link is created for this channel. The post carries a resource built
				// from the entry itself: the id wrapped in the NEW_DISK image scheme, resource
				// type 3, the name, a formatted size string, fixed extra info, and the entry's
				// shareable flag and type.
				BlogResourceModel model = new BlogResourceModel();
				model.setResourceUrl(ImageDownloader.Scheme.NEW_DISK.wrap(diskModel.getId()));
				model.setResourceType(3);
				model.setResourceDescription(diskModel.getName());
				model.setResourceSize(FileUtil.getFileSize(diskModel.getSize()));
				String extraInfo = "{\"source\": \"netDisk\"}";
				model.setExtraInfo(extraInfo);
				model.setShareable(diskModel.isShareAble());
				model.setType(diskModel.getType());
				
				Intent intent = ModuleApiManager.getMicroblogApi().getTweetActivityIntent(context);
				intent.putExtra("blogResourceModel", model);
				context.startActivity(intent);
			}
			
			@Override
			public void shareToWXChat(DiskShareDialog self, int defValue, final long expdate) {
				self.hide();
				// A link is created only when the required app package is installed. Otherwise a
				// toast asks for it, and no server call is made.
				if (BingoUtil.isAppInstalled(context,"com.tencent.mm")) {
					Disk2Util.shareToWx(diskModel, context, null, new Method.Action5<String, String, String, String, String>() {
						@Override
						public void invoke(String title, String icon, String url, String password, String shareTime) {
							Disk2Util.shareToOther(context, title, icon, url, password, shareTime, diskModel, "WXSceneSession");
						}
					}, defValue, expdate);
				} else {
					BaseApplication.Instance.postToast(R.string.check_install_wechat, Toast.LENGTH_LONG);
				}
			}
			
			@Override
			public void shareToWXTL(DiskShareDialog self, int defValue, final long expdate) {
				self.hide();
				if (BingoUtil.isAppInstalled(context,"com.tencent.mm")) {
					// This channel passes the entry name as showTitle, so shareToWx skips the
					// cached or fetched page title and uses the name instead.
					Disk2Util.shareToWx(diskModel, context,  diskModel.getName(), new Method.Action5<String, String, String, String, String>() {
						@Override
						public void invoke(String title, String icon, String url, String password, String shareTime) {
							Disk2Util.shareToOther(context, title, icon, url, password, shareTime, diskModel, "WXSceneTimeline");
						}						
					}, defValue, expdate);
				} else {
					
					BaseApplication.Instance.postToast(R.string.check_install_wechat, Toast.LENGTH_LONG);
				}
			}
			
			@Override
			public void shareToQQ(DiskShareDialog self, int defValue, final long expdate) {
				self.hide();
				// Either of two packages satisfies the check. The title is then resolved the same
				// way as for the chat channel.
				if (BingoUtil.isAppInstalled(context, "com.tencent.mobileqq") ||
         			BingoUtil.isAppInstalled(context, "com.tencent.tim")) {
					Disk2Util.shareToWx(diskModel, context, null, new Method.Action5<String, String, String, String, String>() {
						@Override
						public void invoke(String title, String icon, String url, String password, String shareTime) {
							Disk2Util.shareToOther(context, title, icon, url, password, shareTime, diskModel, "QQ");
						}
					}, defValue, expdate);
				} else {
					BaseApplication.Instance.postToast(R.string.check_install_qq, Toast.LENGTH_LONG);

				}
			}

			@Override
			public void openMore(final DiskShareDialog self, int defValue, final long expdate) {
				self.hide();
				
				// The share_to string is passed as showTitle, so no title lookup takes place
				// before the link is created.
				Disk2Util.shareToWx(diskModel, self.getContext(), UITools.getLocaleTextResource(R.string.share_to), new Method.Action5<String, String, String, String, String>() {
					@Override
					public void invoke(String title, String icon, String url, String password, String shareTime) {
						// The text is laid out as the link, then on separate lines the formatted
						// extraction code and the expiry text, each only when non-empty. For
						// example, link L with password "aK3r" and no expiry gives L, CRLF, then
						// the code line.
						String content = url;
						
						if (!TextUtils.isEmpty(password)) {
							content += "\r\n" + StringUtil.format(UITools.getLocaleTextResource(R.string.extract_the_code), password);
						}
						if (!TextUtils.isEmpty(shareTime)) {
							content += "\r\n" + shareTime; 
						}
						
						Intent htmlIntent = new Intent(Intent.ACTION_SEND);
						htmlIntent.setType("text/plain");
						htmlIntent.putExtra(Intent.EXTRA_TEXT, content);
						self.getContext().startActivity(Intent.createChooser(htmlIntent, UITools.getLocaleTextResource(R.string.share_to)));
					}
				}, defValue, expdate);
			}

			// Picks contacts in selector data type 1 and shares only with the selected users,
			// using the clazzId and expdate from the dialog. Groups and organizations in the
			// result are not passed on.
			@Override
			public void controlShare(DiskShareDialog self, final int clazzId, final long expdate) {
				self.hide();
				IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
				paramContext.setTitle(UITools.getLocaleTextResource(R.string.select_contact));
				paramContext.setDataType(1);
				
				IContactApi.OnMulitSelectedListener callback = new IContactApi.OnMulitSelectedListener() {
					
					@Override
					public boolean onSelected(Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
						OObject<String> errorMsg = new OObject<String>();
						if (!ModuleApiManager.getMsgCenterApi().isCanChat(resultContext.getAllList(), errorMsg)) {
							BaseApplication.Instance.postToast(errorMsg.get(), Toast.LENGTH_LONG);
							return true;
						}
						// createShare receives null as its success callback, so only its dialog
						// reports the outcome.
						Disk2Util.createShare(context, diskModel, resultContext.getUserList(), null, clazzId, expdate);
						return false;
					}
				};
				
				Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(context, paramContext, callback);
				context.startActivity(intent);
			}

			@Override
			public void copyLink(DiskShareDialog self, int publicListClassId, long expdate) {
				self.hide();
				Disk2Util.shareToWx(diskModel, context, null, new Method.Action5<String, String, String, String, String>() {
					@Override
					public void invoke(String title, String icon, String url, String password, String shareTime) {
						// Builds the same text as openMore, but the link is first passed through
						// ATCompileUtil.checkReplaceUrl. The result goes to the clipboard and a
						// toast confirms it.
						String content = ATCompileUtil.checkReplaceUrl(url);
						
						if (!TextUtils.isEmpty(password)) {
							content += "\r\n" + StringUtil.format(UITools.getLocaleTextResource(R.string.extract_the_code), password);
						}
						if (!TextUtils.isEmpty(shareTime)) {
							content += "\r\n" + shareTime; 
						}
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
						cmb.setText(content);
						BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.copied_to_the_clipboard), Toast.LENGTH_LONG);
					}
				}, publicListClassId, expdate);
			}
			
		}.show();
	}
	
	/**
	 * Creates a share link for diskModel and, after the success dialog, calls action5 with (title,
	 * icon, url, password, expiry text). The server work runs on an io thread, while the progress
	 * dialog and the result handling run on the main thread. Any failure while creating the link
	 * becomes an empty url, which shows the failure dialog and never calls action5.
	 */
	private static void shareToWx(final DiskModel diskModel, final Context context, final String showTitle, final Method.Action5<String, String, String, String, String> action5, int publicListClassId, final long expdate) {
		// AtomicReference holders let the anonymous callbacks share values. They are written on
		// the io thread before onNext and read on the main thread inside onNext.
		final AtomicReference<ProgressDialog> progressDialogAtomicReference = new AtomicReference<>();
		final AtomicReference<String> shareWebPageTitle = new AtomicReference<>();
		final AtomicReference<String> shareWebPageIcon = new AtomicReference<>();
		final AtomicReference<String> shareWebPagePassWord = new AtomicReference<>();
		final AtomicReference<String> remains = new AtomicReference<>();
		
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> e) throws Exception {
				long start = System.currentTimeMillis();
				try {
					// A non-empty showTitle wins. Otherwise the cached page title is used, and
					// failing that the server's title plus "分享", which is then cached. A null
					// server title falls back to the localized share string, which is not cached,
					// so the next call asks the server again.
					if (TextUtils.isEmpty(showTitle)) {
						String shareLinkWebPageTitle = DiskSerializeUtil.getDiskShareLinkWebPageTitle();
						if (shareLinkWebPageTitle == null)
						{
							DiskSortNameModel sortName2 = DiskSdkClient.getInstance().getSortName2();
							shareLinkWebPageTitle = sortName2.getShareWebPageTitle();
							if (shareLinkWebPageTitle != null) {
								shareLinkWebPageTitle = shareLinkWebPageTitle + "分享";
								DiskSerializeUtil.setDiskShareLinkWebPageTitle(shareLinkWebPageTitle);
							} else {
								shareLinkWebPageTitle = UITools.getLocaleTextResource(R.string.share);
							}
						}
						shareWebPageTitle.set(shareLinkWebPageTitle);
					} else {
						shareWebPageTitle.set(showTitle);
					}

					// Each call creates a new share with a fresh password from
					// createSharePassword, passing along publicListClassId and expdate.
					DiskShareModel diskShareModel = DiskSdkClient.getInstance().createShareCore(diskModel, null, createSharePassword(), publicListClassId, expdate);
					remains.set(StringUtil.format(UITools.getLocaleTextResource(R.string.expiration_time), diskShareModel.getRemains()));
					// If creating the share took under 1000 ms, the thread sleeps a full 1000 ms
					// more. For example, a 300 ms call returns after about 1300 ms, while a 1200
					// ms call does not sleep.
					long end = System.currentTimeMillis();
					if (end - start < 1000) {
						Thread.sleep(1000);
					}

					String url = diskShareModel.getLink();
					// An empty password leaves the holder null, and the callers then leave out the
					// extraction-code line.
					if (!TextUtils.isEmpty(diskShareModel.getPassword())) {
						shareWebPagePassWord.set(diskShareModel.getPassword());
					}
					shareWebPageIcon.set(diskShareModel.getImgUrl());
					e.onNext(url);
				}catch (Exception e2)
				{
					// Failures are emitted as an empty string instead of onError, so they reach
					// onNext's failure branch. The exception text is not shown.
					e.onNext("");
				}
			}
		}).subscribeOn(Schedulers.io())
				.doOnSubscribe(new Consumer<Disposable>() {
					@Override
					public void accept(Disposable disposable) throws Exception {
						ProgressDialog progressDialog = new ProgressDialog(context);
						progressDialog.setCancelable(false);
						progressDialog.setMessage(UITools.getLocaleTextResource(R.string.createing_link));
						progressDialog.show();
						progressDialogAtomicReference.set(progressDialog);
					}
				})
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(String str) {
						if (TextUtils.isEmpty(str)) {
							progressDialogAtomicReference.get().error(UITools.getLocaleTextResource(R.string.createing_link_fail), null);
						} else {
							progressDialogAtomicReference.get().success(UITools.getLocaleTextResource(R.string.createing_link_success), new Method.Action() {
								@Override
								public void invoke() {
									if (action5 != null) {
										action5.invoke(shareWebPageTitle.get(), shareWebPageIcon.get(), str, shareWebPagePassWord.get(), remains.get());
									}
								}
							});
						}
					}

					@Override
					public void onError(Throwable e) {
						if (e != null) {
							progressDialogAtomicReference.get().error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.createing_link_fail)), null);
						} else {
							progressDialogAtomicReference.get().error(UITools.getLocaleTextResource(R.string.createing_link_fail), null);
						}
					}

					@Override
					public void onComplete() {

					}
				});
	}
	
	/**
	 * Draws with SecureRandom from the 62 distinct entries of passwordChars. A drawn character
	 * that is already present is discarded and drawn again, so the loop ends once four different
	 * characters are collected, giving results shaped like "aK3r".
	 */
	private static String createSharePassword() {
		String[] passwordChars = new String[]{"L","M","N","O","P","Q","R","S","T","6","7","8","9","0","U","V","W","X","Y","Z","a","b","c","d","e","f","g","h","i","j","k","A","B","C","D","E","F","G","H","I","J","K","l","m","n","o","p","q","1","2","3","4","5","r","s","t","u","v","w","x","y","z"};

		// Four distinct characters picked at random
		StringBuilder stringBuilder = new StringBuilder();
		SecureRandom random = new SecureRandom();
		while (stringBuilder.toString().length() < 4) {
			String character = passwordChars[random.nextInt(passwordChars.length)];

			if (stringBuilder.toString().contains(character)) {
				continue;
			}
			stringBuilder.append(character);
		}
		return stringBuilder.toString();
	}
	
	/**
	 * Builds a "Webpage" ShareParam whose jump and target URLs are the link, then hands it to
	 * Share for the given channel. The context must be an Activity because it is cast for the
	 * Share constructor. Send failures are toasted.
	 */
	private static void shareToOther(Context context, String shareWebPageTitle, String shareWebPageIcon, String linkStr, String passWord, String remind, DiskModel diskModel,final String channel) {
		
		Share share = new Share((Activity)context);
		ShareParam shareParam = new ShareParam();
		final String type = "Webpage";
		shareParam.setType(type);
		shareParam.setJumpUrl(linkStr);
		shareParam.setTargetUrl(linkStr);

		String desc = diskModel.getName();
		// Names longer than 30 characters are cut to 30 plus "...", so a 40-character name becomes
		// 33 characters.
		if (!TextUtils.isEmpty(desc) && desc.length() > 30) {
			desc = desc.substring(0, 30) + "...";
		}
		// For the channel passed by shareToQQ, when a password or expiry line will follow, texts
		// of 11 or more characters become the first 9 plus "...". The 33-character example becomes
		// 12 characters, while a 10-character name is kept.
		if ("QQ".equals(channel) && (!TextUtils.isEmpty(desc)) && ((!TextUtils.isEmpty(passWord)) || (!TextUtils.isEmpty(remind)))) {
			if (desc.length() >= 11) {
				desc = desc.substring(0, 9) + "...";
			}
		}
		
		if (!TextUtils.isEmpty(passWord)) {
			// On the channel passed by shareToWXTL, the extraction code is put in front of both
			// description and title, separated by a space. Other channels append it to the
			// description on a new line.
			if ("WXSceneTimeline".equals(channel)) {
				desc = StringUtil.format(UITools.getLocaleTextResource(R.string.extract_the_code), passWord) + " " + desc;
				shareWebPageTitle = StringUtil.format(UITools.getLocaleTextResource(R.string.extract_the_code), passWord) + " " + shareWebPageTitle;
			} else {
				desc = desc + "\r\n" + StringUtil.format(UITools.getLocaleTextResource(R.string.extract_the_code), passWord);
			}
		}

		if (!TextUtils.isEmpty(remind)) {
			desc = desc + "\r\n" + remind;
		}

		shareParam.setTitle(shareWebPageTitle);
		shareParam.setDesc(desc);

		// The icon resource is looked up by name: type "D" entries use ".dir", and other entries
		// use their own file name.
		int drawable = 0;
		if ("D".equals(diskModel.getType())) {
			drawable = FileUtil.getFileIconByName(".dir");
		}
		else {
			drawable = FileUtil.getFileIconByName(diskModel.getName());
		}

		
		try {
			JSONObject jsonObject = new JSONObject();
			// The thumbnail is either the server image URL, for the channel passed by shareToQQ,
			// or a JSON string {"drawable": resource id, "color": int}. The color is white for the
			// channel passed by shareToWXChat and #ECECEC otherwise. An exception here is printed
			// and the share still goes ahead.
			if ("QQ".equals(channel)) {
				jsonObject.put("drawable", shareWebPageIcon);
			} else {
				jsonObject.put("drawable", drawable);
			}
			if ("WXSceneSession".equals(channel)) {
				jsonObject.put("color", Color.WHITE);
			} else {
				jsonObject.put("color", Color.parseColor("#ECECEC"));
			}

			if ("QQ".equals(channel)) {
				shareParam.setThumbUrl(shareWebPageIcon);
			} else {
				shareParam.setThumbUrl(jsonObject.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		share.share(channel, type, shareParam, new Share.Callback() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onFail(String msg) {
				// Only failures give feedback; success and cancel do nothing.
				Toast.makeText(context,R.string.send_fail,Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	
	//====== ↓ 以下为磁盘分享到聊天 ↓
	private static void shareDiskFileToChat(DiskModel diskModel, DiskShareModel shareFileModel, List<SelectorModel> selectorModels) {
		// Nothing is sent without a share model and a selection list. Each selected item becomes
		// one chat message.
		if (shareFileModel == null || selectorModels == null) return;
		for (int i = 0; i < selectorModels.size(); i++) {
			SelectorModel model = selectorModels.get(i);
			Disk2Util.shareDiskFileToChat(diskModel, shareFileModel, model.getId(), model.getName(), model.getTalkWithType());
		}
	}
	
	private static void shareDiskFileToChat(DiskModel diskModel, DiskShareModel shareModel,  String id, String name, int talkWithType) {
		// An item with neither an id nor a name is skipped.
		if (TextUtils.isEmpty(id) && TextUtils.isEmpty(name))
			return;
		
		// The message body carries the share id, name, base URL, password and href. Size is added
		// only for "F" entries, and type only when it is non-empty.
		JSONObject content = new JSONObject();
		try {		
			content.put("shareId", shareModel.getShareId());
			content.put("shareName", shareModel.getShareName());
			content.put("baseUrl", shareModel.getBaseUrl());
			content.put("password", shareModel.getPassword());
			content.put("shareHref", shareModel.getShareHref());
			if ("F".equals(diskModel.getType())) {
				content.put("size", diskModel.getSize());
			}
			
			if (!TextUtils.isEmpty(diskModel.getType())) {
				content.put("type", diskModel.getType());
			}
			
			// Creates a message of type 14 to the given target, saves it locally, and sends it
			// through MessageService. It then posts a ReceiveMessageEvent built from the same
			// message on the event bus. Only JSONException is caught here, so other exceptions
			// reach the caller.
			MessageModel msgModel = LinkMessageClient.createMsgModelStatic(null, id, name, talkWithType, 14, content.toString());
			msgModel.save();
			MessageService.getClient().sendDMessage(msgModel.toDModel(), null, null);
			
			ReceiveMessageEvent event = ReceiveMessageEvent.fromMsg(msgModel.toDModel());
			BGEventBus.getInstance().getEventBus().post(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	//====== ↑ 以下为磁盘分享到聊天 ↑
	
	//====== ↓ 以下为磁盘分享 ↓
	public static void createShare(Context context, final DiskModel diskModel, final List<SelectorModel> shareTo, final Method.Action1<String> successCallback, final int clazzId, final long expdate) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.share_in));
		progressDialog.setCancelable(false);
		progressDialog.show();
				
		new Thread() {
			Throwable ex; 
			@Override
			public void run() {
				String shareLink = null;
				try {
					shareLink = DiskSdkClient.getInstance().createShareBySelector(diskModel, shareTo, clazzId, expdate);
				} catch (Throwable e) {
					ex = e;
					e.printStackTrace();
				} 
				
				// Copied into a final local so the posted Runnable can capture it. It stays null
				// on failure, but the callback is reached only on success.
				final String finalShareLink = shareLink;	
				BaseApplication.uiHandler.post(new Runnable() {							
					@Override
					public void run() {						
						if (ex == null) {
							progressDialog.success(UITools.getLocaleTextResource(R.string.share_success), new Method.Action() {								
								@Override
								public void invoke() {
									if (successCallback != null)
										successCallback.invoke(finalShareLink);
								}
							});
						}
						else {
							progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.share_fail)), null);
						}					
					}
				});
			}
		}.start();
	}
	
	/**
	 * Creates a share through DiskSdkClient.sendFile and hands its first element to
	 * successCallback after the success dialog. A null or empty result throws inside the try and
	 * is shown as a share failure, like any other exception from the call.
	 */
	public static void sendFile(Context context, final DiskModel diskModel, final Method.Action1<DiskShareModel> successCallback, final int clazzId, final long expdate) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.share_in));
		progressDialog.setCancelable(false);
		progressDialog.show();
				
		new Thread() {		
			@Override
			public void run() {
				List<DiskShareModel> list = null;
				try {
					list = DiskSdkClient.getInstance().sendFile(diskModel, null, clazzId, expdate);
					final DiskShareModel diskSendFileModel = list.get(0);
	
					BaseApplication.uiHandler.post(new Runnable() {							
						@Override
						public void run() {						
							progressDialog.success(UITools.getLocaleTextResource(R.string.share_success), new Method.Action() {								
								@Override
								public void invoke() {
									if (successCallback != null)
										successCallback.invoke(diskSendFileModel);
								}
							});
														
						}
					});
				} catch (final Exception e) {
					// The exception parameter is final so the posted Runnable can format it on the
					// UI thread.
					BaseApplication.uiHandler.post(new Runnable() {							
						@Override
						public void run() {						
							progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.share_fail)), null);
												
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Deletes one share through deleteShare, passing the caller's type string unchanged, and
	 * reports the outcome with the delete strings.
	 */
	public static void deleteShare(Context context, final DiskShareModel diskShareModel, final String type, final Method.Action successCallback) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
		progressDialog.setCancelable(false);
		progressDialog.show();
				
		new Thread() {
			Exception ex;
			@Override
			public void run() {
				try {
					DiskSdkClient.getInstance().deleteShare(diskShareModel, type);
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				} 
				BaseApplication.uiHandler.post(new Runnable() {	
					
					@Override
					public void run() {
						if (ex == null) {
							progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), successCallback);
						}
						else {
							progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.delete_fail)), null);
						}	
					}
				});
			}
		}.start();
	}
	
	/**
	 * Clears shares through clearShare with the to and by strings passed unchanged, and reports
	 * the outcome with the delete strings.
	 */
	public static void clearShare(Context context, final String to, final String by, final Method.Action successCallback) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
		progressDialog.setCancelable(false);
		progressDialog.show();
				
		new Thread() {
			Exception ex;
			@Override
			public void run() {
				try {
					DiskSdkClient.getInstance().clearShare(to, by);
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				} 
				BaseApplication.uiHandler.post(new Runnable() {	
					
					@Override
					public void run() {
						if (ex == null) {
							progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), successCallback);
						}
						else {
							progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.delete_fail)), null);
						}	
					}
				});
			}
		}.start();
	}
	//====== ↑ 以下为磁盘分享 ↑
	
	
	//====== ↓ 以下为磁盘下载 ↓
	
	public static void deleteDownloadTask(Context context, final String id, final String parentId, final Method.Action successCallback) {
		// Removes the local download task (id, parentId) and, for non-file tasks, every task in
		// its hierarchy, all in one transaction. Local files are removed only when no remaining
		// task uses them. No server call is made.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
		progressDialog.setCancelable(false);
		progressDialog.show();
				
		new Thread() {
			Exception ex;
			
			// Deletes one file task row first, then checks the remaining rows by id alone. The
			// same record can be held by tasks under several parents, because tasks are keyed by
			// (id, parentId).
			protected void deleteFileTask(DownloadDiskTaskModel fileTask) {
				DownloadDiskTaskModel.deleteTask(fileTask.getId(), fileTask.getParentId());
				
				// The local files are removed only when no other task refers to them
				if (DownloadDiskTaskModel.getTaskListById(fileTask.getId()).size() == 0) {
					File file = fileTask.getFile();
					File tmpFile = fileTask.getTmpFile();
					if (file.exists()) {
						file.delete();
					}
					if (tmpFile.exists()) {
						tmpFile.delete();
					}
				}
			}
			@Override
			public void run() {
				// The row deletions commit together. File deletions on disk happen at once and are
				// not undone if a later step throws and the transaction rolls back.
				ActiveAndroid.beginTransaction();
				try {
					DownloadDiskTaskModel taskModel = DownloadDiskTaskModel.getTask(id, parentId);
					if ("F".equals(taskModel.getType())) {
						deleteFileTask(taskModel);
					}
					else {
						// Children come from getTaskChildrenHierarchy. File children go through
						// deleteFileTask, other children lose only their task row, and the root
						// task row is removed last.
						DownloadDiskTaskModel[] children = taskModel.getTaskChildrenHierarchy();
						for (DownloadDiskTaskModel child : children) {
							if ("F".equals(child.getType())) {
								deleteFileTask(child);
							}
							else {
								DownloadDiskTaskModel.deleteTask(child.getId(), child.getParentId());
							}
						}		
						DownloadDiskTaskModel.deleteTask(taskModel.getId(), taskModel.getParentId());
					}
					
					ActiveAndroid.setTransactionSuccessful();
					
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				} finally {
					ActiveAndroid.endTransaction();
				}
				
				BaseApplication.uiHandler.post(new Runnable() {	
					
					@Override
					public void run() {
						if (ex == null) {
							progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), successCallback);
						}
						else {
							progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.delete_fail)), null);
						}	
					}
				});
			}
		}.start();
	}
	//====== ↑ 以下为磁盘下载 ↑
	
	
	//====== ↓ 以下为回收站 ↓
	public static void restoreTrash(Context context, final DiskModel[] files, final Method.Action successCallback) {
		// Restores the given trash entries in one restoreTrash call and reports the outcome with
		// the restore strings.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.restore_in));
		progressDialog.setCancelable(false);
		progressDialog.show();
				
		new Thread() {
			Exception ex;
			@Override
			public void run() {
				try {
					DiskSdkClient.getInstance().restoreTrash(files);
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				} 
				BaseApplication.uiHandler.post(new Runnable() {	
					
					@Override
					public void run() {
						if (ex == null) {
							progressDialog.success(UITools.getLocaleTextResource(R.string.restore_success), successCallback);
						}
						else {
							progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.restore_fail)), null);
						}	
					}
				});
			}
		}.start();
	}
	
	public static void deleteTrash(Context context, final DiskModel[] files, final Method.Action successCallback) {
		// Deletes the given trash entries in one deleteTrash call and reports the outcome with the
		// delete strings.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
		progressDialog.setCancelable(false);
		progressDialog.show();
				
		new Thread() {
			Exception ex;
			@Override
			public void run() {
				try {
					DiskSdkClient.getInstance().deleteTrash(files);
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				} 
				BaseApplication.uiHandler.post(new Runnable() {	
					
					@Override
					public void run() {
						if (ex == null) {
							progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), successCallback);
						}
						else {
							progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.delete_fail)), null);
						}	
					}
				});
			}
		}.start();
	}
	
	public static void clearTrash(Context context, final String dir, final Method.Action successCallback) {
		// Empties the trash for dir. Unlike the other actions, successCallback is handed to the
		// dialog on failure as well.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.clear_in));
		progressDialog.setCancelable(false);
		progressDialog.show();
				
		new Thread() {
			Exception ex;
			@Override
			public void run() {
				try {
					DiskSdkClient.getInstance().clearTrash(dir);
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				} 
				BaseApplication.uiHandler.post(new Runnable() {	
					
					@Override
					public void run() {
						if (ex == null) {
							progressDialog.success(UITools.getLocaleTextResource(R.string.empty_success), successCallback);
						}
						else {
							progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.clear_fail)), successCallback);
						}	
					}
				});
			}
		}.start();
	}
	//====== ↑ 以下为回收站 ↑
	
	//====== ↓ 以下为磁盘目录 ↓

	public static void mkdirs(Context context, final String parentDirPath, final String parentDirId, final String childDirName, final String classId,
			final Method.Action successCallback, final Method.Action failCallback) {
		// Creates childDirName under the parent given by both path and id, with classId, through
		// DiskSdkClient.mkdirs with null as the fourth argument. failCallback goes to the error
		// dialog.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_create_folder));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		new Thread() {
			Exception ex;
			@Override
			public void run() {
				try {
					DiskSdkClient.getInstance().mkdirs(parentDirPath, parentDirId, childDirName, null, classId);
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				} 
				BaseApplication.uiHandler.post(new Runnable() {	
					
					@Override
					public void run() {
						if (ex == null) {
							progressDialog.success(UITools.getLocaleTextResource(R.string.create_success), successCallback);
						}
						else {
							progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.create_fail)), failCallback);
						}	
					}
				});
			}
		}.start();
	}
	//====== ↑ 以下为磁盘目录 ↑
	
	
	//====== ↓ 以下为文件移动 ↓
	public static void move(Context context, final DiskModel model, final String to, final Method.Action successCallback, final Method.Action failCallback) {
		// Moves model to the target string. The source is written as type followed by id, so type
		// "F" with id "42" gives "F42".
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_move_file));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		new Thread() {
			Exception ex;
			@Override
			public void run() {
				try {
					String from = model.getType() + model.getId();
					DiskSdkClient.getInstance().move(from, to, null);
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				} 
				BaseApplication.uiHandler.post(new Runnable() {	
					
					@Override
					public void run() {
						if (ex == null) {
							progressDialog.success(UITools.getLocaleTextResource(R.string.move_file_success), successCallback);
						}
						else {
							progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.move_file_fail)), failCallback);
						}	
					}
				});
			}
		}.start();
	}
	//====== ↑ 以下为文件移动 ↑
	
	
	//====== ↓ 以下为文件复制 ↓
	public static void copy(Context context, final DiskModel model, final String to, final Method.Action successCallback, final Method.Action failCallback) {
		// Copies model to the target string, with the source in the same type-plus-id form as
		// move.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_operation));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		new Thread() {
			Exception ex;
			@Override
			public void run() {
				try {
					String from = model.getType() + model.getId();
					DiskSdkClient.getInstance().copy(from, to, null);
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				} 
				BaseApplication.uiHandler.post(new Runnable() {	
					
					@Override
					public void run() {
						if (ex == null) {
							progressDialog.success(UITools.getLocaleTextResource(R.string.operation_success), successCallback);
						}
						else {
							progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.operation_fail)), failCallback);
						}	
					}
				});
			}
		}.start();
	}
	//====== ↑ 以下为文件复制 ↑
	
	
	//====== ↓ 以下为文件重命名 ↓
	public static void rename(Context context, final DiskModel model, final String newName, final Method.Action successCallback, final Method.Action failCallback) {
		// A rename is a move whose target is "../" followed by the new name, for example
		// "../report.txt". The source uses the same type-plus-id form.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_operation));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		new Thread() {
			Exception ex;
			@Override
			public void run() {
				try {
					String from = model.getType() + model.getId();
					DiskSdkClient.getInstance().move(from, String.format("../%s", newName), null);
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				} 
				BaseApplication.uiHandler.post(new Runnable() {	
					
					@Override
					public void run() {
						if (ex == null) {
							progressDialog.success(UITools.getLocaleTextResource(R.string.operation_success), successCallback);
						}
						else {
							progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.operation_fail)), failCallback);
						}	
					}
				});
			}
		}.start();
	}
	//====== ↑ 以下为文件重命名 ↑
	
	
	public static DiskModel getOrgInfo(String id) throws Exception {
		// Runs a blocking request on the calling thread to openapi/org/info, with the id and
		// options=withPermissions as query parameters.
		OkHttpClient httpClient = DiskSdkClient.getInstance().getHttpClient();
		Request.Builder reqBuilder = DiskSdkClient.getInstance().createRequestBuilder();
		HttpUrlBuilder urlBuilder = new HttpUrlBuilder(DiskSdkClient.packDiskUrl(ATCompileUtil.DISK_URL, "openapi/org/info"));
		urlBuilder.addQueryParameter("id", id);
		urlBuilder.addQueryParameter("options", "withPermissions");
		reqBuilder.url(urlBuilder.build());
		Response response = httpClient.newCall(reqBuilder.build()).execute();
		// The body is read before the status check, so a failed response is reported as "code -
		// body", for example "404 - " followed by the server text.
		String responseText = response.body().string();
		if (!response.isSuccessful())
			throw new Exception(response.code() + " - " + responseText);
		
		JSONObject jsonObject = new JSONObject(responseText);

		// The model is filled from the row and its permissions by diskModelFromJson, then filled
		// again from the same top-level object after the permissions pass.
		final Method.Func1E<JSONObject, DiskModel> formatFunc = new Method.Func1E<JSONObject, DiskModel>() {
			@Override
			public DiskModel invoke(JSONObject jsonObject) throws Exception {
				DiskModel m = diskModelFromJson(jsonObject);
				ModelHelper.fill(m, jsonObject);
				return m;
			}
		};
		return formatFunc.invoke(jsonObject);
	}
	
	/**
	 * Fills a new DiskModel from the row's fields, then from its "permissions" object when that
	 * object is present.
	 */
	protected static DiskModel diskModelFromJson(JSONObject row) throws JSONException, ClassNotFoundException {
		JSONObject permissions = JsonUtil.getJSONObject(row, "permissions");
		DiskModel m = new DiskModel();
		ModelHelper.fill(m, row);
		if (permissions != null)
			ModelHelper.fill(m, permissions);
		return m;
	}
	
	
	/**
	 * Fetches the public list classes and the sort names in parallel on io threads and pairs their
	 * first results with zip. The resulting sort models are delivered on the main thread. The
	 * pairing step also refreshes the cached share page title used by shareToWx.
	 */
	public static void getCategorySort(final Method.Action1<ArrayList<DiskSortNameModel.SortModel>> successCallback, final Method.Action1<Throwable> failCallback) {
		Observable getPublicListClassObservable = Observable.create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> e) throws Exception {
				try {
					e.onNext(DiskSdkClient.getInstance().getPublicListClass());
				} catch (Exception ex) {
					ex.printStackTrace();
					e.onError(ex);
				}
			}
		}).subscribeOn(Schedulers.io());

		Observable<DiskSortNameModel> getSortNameObservable = Observable.create(new ObservableOnSubscribe<DiskSortNameModel>() {
			@Override
			public void subscribe(ObservableEmitter<DiskSortNameModel> e) throws Exception {
				try {
					e.onNext(DiskSdkClient.getInstance().getSortName2());
				} catch (Exception ex) {
					ex.printStackTrace();
					e.onError(ex);
				}
			}
		}).subscribeOn(Schedulers.io());


		Observable.zip(getPublicListClassObservable, getSortNameObservable, new BiFunction<List<PublicListClassModel>, DiskSortNameModel, ArrayList<DiskSortNameModel.SortModel>>() {
			@Override
			public ArrayList<DiskSortNameModel.SortModel> apply(List<PublicListClassModel> publicListClassModels, DiskSortNameModel diskSortNameModel) throws Exception {
				// Returns null when both parts are null. When only the sort names are missing, an
				// empty DiskSortNameModel is used so the class list is still applied.
				if (null ==publicListClassModels&&null==diskSortNameModel)
				{
					return null;
				}
				DiskSortNameModel sortName2;
				if(diskSortNameModel!=null){
					sortName2=diskSortNameModel;
				}else
				{
					sortName2 =  new DiskSortNameModel();

				}
				sortName2.setPublicListClassModels(publicListClassModels);
				String shareWebPageTitle = sortName2.getShareWebPageTitle();
				// The cached title becomes the server title plus "分享", or null when the server has
				// none, in which case shareToWx fetches it again.
				DiskSerializeUtil.setDiskShareLinkWebPageTitle(shareWebPageTitle == null ? null : shareWebPageTitle + "分享");

				return sortName2.getSortModels();
			}
		}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DisposableObserver<ArrayList<DiskSortNameModel.SortModel>>() {

					@Override
					public void onComplete() {

						LogPrint.debug("");
					}

					@Override
					public void onError(Throwable e) {
						if (null != failCallback) {
							failCallback.invoke(e);
						}
						LogPrint.debug("");

					}

					@Override
					public void onNext(ArrayList<DiskSortNameModel.SortModel> sortModels) {
						// The list is cached even when it is null. successCallback runs only when
						// both it and the list are non-null; otherwise failCallback, if given,
						// receives null instead of an exception.
						Disk2MainFragment.saveCache(sortModels);
						if (null != successCallback&&sortModels != null) {
							successCallback.invoke(sortModels);
						} else {
							if (null != failCallback) {
								failCallback.invoke(null);
							}
						}
						LogPrint.debug("");
					}
				});
	}

	public static void updateCategorySort() {
		// On success, a local ACTION_DISK_SORT_NAME broadcast is sent, and failures are ignored
		// because the fail callback is null. The permissions refresh below starts right away,
		// alongside the category fetch, not after it.
		Disk2Util.getCategorySort(new Method.Action1<ArrayList<DiskSortNameModel.SortModel>>() {
			@Override
			public void invoke(ArrayList<DiskSortNameModel.SortModel> sortModels) {
				Intent intent = new Intent(CommonStatic.ACTION_DISK_SORT_NAME);
				BaseApplication.Instance.sendLocalBroadcast(intent);
			}
		}, null);

		Disk2Util.updatePersonalPermissions();
	}



		public static void updatePersonalPermissions() {
			// Fetches personal permissions and stores two models parsed from the same JSON in the
			// caches of Disk2MyselfFileListFragment and Disk2SharedMainFragment. Both the request
			// and the cache writes run on io threads, and errors are only logged.
			DiskService.getPersonalPermissionsObservable().subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.subscribe(new Observer<JSONObject>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(JSONObject value) {
							ClientPersonalPermissionsModel personalPermissionsModel = ClientPersonalPermissionsModel.initWithJsonObject(value);
							Disk2MyselfFileListFragment.savePersonalPermissionsModelCache(personalPermissionsModel);
							ClientMenuShareModel clientMenuShareModel = ClientMenuShareModel.initWithJsonObject(value);
							Disk2SharedMainFragment.saveClientMenuShareModelCache(clientMenuShareModel);
						}

						@Override
						public void onError(Throwable e) {
							LogPrint.debug("");

						}

						@Override
						public void onComplete() {

						}
					});
		}
	}
