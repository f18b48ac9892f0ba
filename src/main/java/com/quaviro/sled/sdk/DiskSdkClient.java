/*
 * Adapts the shared disk client base class to this app: a lazily created singleton supplies the
 * Retrofit service, a cached OkHttp client with fixed timeouts, common request headers and the
 * temp directory. Downloads are passed to the base class with a wrapping observer that, on
 * completion, refreshes the state of each ancestor folder task, broadcasts their state locally
 * and, at the top level, starts the next waiting download on a new thread. Sharing first collects
 * recipient ids and checks that recipients from other companies share a disk configuration.
 */
package com.quaviro.sled.sdk;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sdk.disk.BaseDiskSdkClient;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.IDiskSdkService;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.DownloadDiskTaskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.DirectoryUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DiskSdkClient extends BaseDiskSdkClient {

	protected static com.quaviro.sled.sdk.DiskSdkClient instance = null;

	/**
	 * Created on first call; the private constructor builds the Retrofit service, so
	 * initSdkService runs once per instance unless called again.
	 */
	public static com.quaviro.sled.sdk.DiskSdkClient getInstance(){
		if(instance == null){
			instance = new com.quaviro.sled.sdk.DiskSdkClient();
		}
		return instance;
	}

	@Override
	public String getLoginUserId(){
		// Requires a logged-in user, because the login info is dereferenced directly.
		return ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
	}

	protected IDiskSdkService diskSdkService;
	protected OkHttpClient okHttpClient;

	public void initSdkService(){
		diskSdkService = RetrofitRequestClient.getInstance().createService(ATCompileUtil.DISK_URL, IDiskSdkService.class);
	}

	private DiskSdkClient(){
		initSdkService();
	}

	@Override
	public OkHttpClient getHttpClient() throws Exception {
		// Built once and reused for every later call, with a 20 s connect timeout and 60 s write
		// and read timeouts.
		if(okHttpClient == null){
			okHttpClient =  CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder()
					.connectTimeout(20, TimeUnit.SECONDS)
					.writeTimeout(60, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS)
					.build();
		}
		return okHttpClient;
	}

	@Override
	public Request.Builder createRequestBuilder() {
		Request.Builder reqBuilder = new Request.Builder();

		Map<String, String> deviceInfo = CMBaseApplication.getDeviceInfo();
		reqBuilder.addHeader("appId", "MobileDrive");
		reqBuilder.addHeader("appVersion", AppGlobal.versionName);
		reqBuilder.addHeader("deviceId", DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance));
		reqBuilder.addHeader("os", deviceInfo.get("os"));
		reqBuilder.addHeader("user-agent", deviceInfo.get("os"));
		reqBuilder.addHeader("okhttpRetryCount", "0");
		return reqBuilder;
	}

	@Override
	public void downloadFile(DownloadDiskModel dDiskModel, DiskShareModel sDiskModel, Observer<ProgressInfo> observer) throws Exception {
		DownloadDiskModel downloadDiskModel = dDiskModel;
		// A task entry is replaced by the stored download model with the same id, so both the base
		// download and the completion handling use that record.
		if(downloadDiskModel instanceof DownloadDiskTaskModel){
			downloadDiskModel = DownloadDiskModel.getById(dDiskModel.getId());
		}

		DownloadDiskModel finalDownloadDiskModel = downloadDiskModel;
		super.downloadFile(downloadDiskModel, sDiskModel, new Observer<ProgressInfo>() {
			@Override
			public void onSubscribe(Disposable d) {
				if(observer != null)
					observer.onSubscribe(d);
			}

			@Override
			public void onError(Throwable e) {
				if(observer != null){
					observer.onError(e);
				}
			}

			@Override
			public void onNext(ProgressInfo progressInfo) {
				if(observer != null)
					observer.onNext(progressInfo);
			}

			@Override
			public void onComplete() {
				// Parent folder states are refreshed before the caller's onComplete, so the caller
				// already sees updated ancestors; onError skips this refresh.
				updateParentState(finalDownloadDiskModel);
				if(observer != null)
					observer.onComplete();
			}
		});
	}

	@Override
	public IDiskSdkService _getDiskSdkService() {
		return diskSdkService;
	}

	@Override
	public String getTempDirectory() {
		return DirectoryUtil.getTempDirectory();
	}

	/**
	 * 更新父目录任务状态
	 */
	protected void updateParentState(DownloadDiskModel diskModel){
		// For every task tied to this download, each parent folder task has its state recomputed,
		// then the method calls itself on that parent so the change climbs to the root. Example:
		// file F in folder B inside folder A updates B, then A.
		List<DownloadDiskTaskModel> taskModelList = DownloadDiskTaskModel.getTaskListById(diskModel.getId());
		for(DownloadDiskTaskModel taskModel : taskModelList){
			if(TextUtils.isEmpty(taskModel.getParentId()))
				continue;
			List<DownloadDiskTaskModel> parentTaskModelList = DownloadDiskTaskModel.getTaskListById(taskModel.getParentId());
			for(DownloadDiskTaskModel parent : parentTaskModelList){
				DownloadDiskTaskModel.updateDirState(parent);
				//父目录状态不为0时广播通知
				if(parent.getState() != DownloadDiskModel.STATE_WAIT) {
					final Intent intent = new Intent("DISK_SDK_DOWNLOAD_COMPLETE_ACTION");
					intent.putExtra("model", parent);
					LocalBroadcastManager.getInstance(BaseApplication.Instance).sendBroadcast(intent);
				}

				updateParentState(parent);

				// Only the top ancestor level starts the first waiting download of the same owner, if
				// its model still exists.
				if(!TextUtils.isEmpty(parent.getParentId()))
					continue;
				//当有下载完成，从等待下载列表中取第一个下载
				DownloadDiskTaskModel nextDownloadTask = DownloadDiskTaskModel.getFirstWaitStateDownload(parent.getTaskOwner());
				if(nextDownloadTask != null){
					// A missing stored model skips this parent; otherwise the next download runs
					// on a fresh thread with no observer, and its exceptions are only printed.
					final DownloadDiskModel nextDownloadDiskModel = DownloadDiskModel.getById(nextDownloadTask.getId());
					if(nextDownloadDiskModel == null)
						continue;
					new Thread(){
						@Override
						public void run() {
							super.run();
							try {
								downloadFile(nextDownloadDiskModel, null);
							}catch (Throwable e){
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}
	}

	public String createShareBySelector(DiskModel diskModel, List<SelectorModel> shareToSelectorModels, int yxq, long mm) throws Throwable{
		// Recipient ids are collected in order; enterprise codes are kept only when non-empty, not
		// the user's own company and not already listed, so codes X, X and the own code give [X].
		List<String> shareTo = new ArrayList<>();
		ArrayList<String> eCodes = new ArrayList<>();
		if(shareToSelectorModels != null && !shareToSelectorModels.isEmpty()) {
			for (SelectorModel selectorModel : shareToSelectorModels) {
				shareTo.add(selectorModel.getId());

				String ecode = selectorModel.getECode();
				if (!TextUtils.isEmpty(ecode) && !LoginInfo.isSameCompany(ecode) && !eCodes.contains(ecode)) {
					eCodes.add(ecode);
				}
			}
		}

		// Only cross-company shares need the disk configuration check; a mismatch aborts with a
		// localized error before any share is created.
		if(!eCodes.isEmpty()){
			boolean isSameDiskConfig = ModuleApiManager.getDisk2Api().checkIsSameDiskConfig(eCodes);
			if(!isSameDiskConfig){
				throw new CustomException(R.string.can_not_share_it_with_these_friends);
			}
		}

		// The parameters yxq and mm are passed through unchanged, with null in the slot after the
		// recipient list.
		return super.createShare(diskModel, shareTo, null, yxq, mm);
	}
}
