/*
 * Implements the app module's API by turning each call into an Intent, a StartAppParamsContext, or
 * a call on AppUtil, DownloadManager, AppVersionChecker or AppMarketService. Every way of starting
 * an app ends in AppUtil.startApp, whichever method builds the params. Existence checks look up
 * the stored AppModel first. preInstallApps joins the remote pre-install list with isExistsApp,
 * installApp and AppModel.save. Download calls need a CMBaseActivity: either the passed context
 * cast to one, or the current activity.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.app.AppUtil;
import com.quaviro.sled.app.AppVersionChecker;
import com.quaviro.sled.app.DownloadManager;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.fragment.AppDetailFragment;
import com.quaviro.sled.fragment.ClearAppFragment;
import com.quaviro.sled.http.AppMarketService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

public class AppApi extends EmptyApi implements IAppApi {
	@Override
	public String getModuleName() {
		return "App";
	}

	@Override
	public boolean isEnable() {
		return true;
	}

	@Override
	public void startDesktopActivity(Context context) {
		// This opens the same discovery-module intent as startAppMarketActivity, so the two
		// methods lead to the same screen.
		Intent intent = ModuleApiManager.getDiscoveryApi().makeServiceMarketDesktopActivityIntent(context);
		context.startActivity(intent);
	}

	@Override
	public void startApp(Context context, AppModel appModel) {
		// Only the model is set here; the overload below also passes param, and startBingoTouchApp
		// sets codes and a URL instead of a model.
		StartAppParamsContext paramsContext = new StartAppParamsContext().setAppModel(appModel);
		AppUtil.startApp(context, paramsContext);
	}

	@Override
	public void startApp(Context context, AppModel appModel, HashMap<String, String> param) {
		StartAppParamsContext paramsContext = new StartAppParamsContext()
				.setAppModel(appModel)
				.setParam(param);
		AppUtil.startApp(context, paramsContext);
	}

	@Override
	public boolean isExistsApp(Context context, String appCode) {
		// An unknown code gives a null model, and the && then returns false without calling
		// AppUtil.
		AppModel appModel = AppModel.getByCode(appCode);
		return appModel != null && AppUtil.isExistsApp(context, appModel, null);
	}

	@Override
	public boolean isExistsApp(Context context, AppModel appModel) {
		return AppUtil.isExistsApp(context, appModel, null);
	}

	@Override
	public boolean isExistsApp(Context context, AppModel appModel, String appUrl) {
		return AppUtil.isExistsApp(context, appModel, appUrl);
	}

	@Override
	public void downloadApp(Context context, AppModel appModel) {
		// The context must really be a CMBaseActivity; any other Context, such as the application,
		// fails with a ClassCastException.
		downloadApp((CMBaseActivity)context, appModel, null);
	}

	@Override
	public void downloadApp(Context context, AppModel appModel, final DownloadListener downloadListener) {
		DownloadManager.downloadApp((CMBaseActivity)context, appModel, downloadListener);
	}

	@Override
	public void gotoAppDetail(Context context, String appCode) {
		Intent intent = NormalFragmentActivity.makeIntent(context, AppDetailFragment.class);
		intent.putExtra("appCode", appCode);
		context.startActivity(intent);
	}

	@Override
	public void gotoAppDetail(Context context, AppModel appModel) {
		Intent intent = NormalFragmentActivity.makeIntent(context, AppDetailFragment.class);
		intent.putExtra("model", appModel);
		context.startActivity(intent);
	}

	@Override
	public AppModel getAppModel(Context context, String appCode) throws Throwable {
		// The stored model is used when present; only on a local miss is the server asked, with a
		// null enterprise code, and that remote call may throw.
		AppModel appModel = AppModel.getByCode(appCode);
		if(appModel == null){
			appModel = AppUtil.getRemoteAppModel(null, appCode);
		}
		return appModel;
	}

	@Override
	public AppModel getRemoteAppModel(Context context, String appCode, String eCode) throws Throwable {
		return AppUtil.getRemoteAppModel(eCode, appCode);
	}

	@Override
	public void  startBingoTouchApp(Context context, String eCode, String appCode, String appUrl, HashMap<String, String> param) {
		StartAppParamsContext paramsContext = new StartAppParamsContext()
				.seteCode(eCode)
				.setAppCode(appCode)
				.setAppUrl(appUrl)
				.setParam(param);
		AppUtil.startApp(context, paramsContext);
	}

	@Override
	public void startApp(Context context, StartAppParamsContext paramsContext) {
		AppUtil.startApp(context, paramsContext);
	}

	@Override
	public void startAppMarketActivity(Context context) {
		Intent intent = ModuleApiManager.getDiscoveryApi().makeServiceMarketDesktopActivityIntent(context);
		context.startActivity(intent);
	}

	@Override
	public String getNewAppNum() {
		// The count is never returned: any positive count gives ".", for example 3 gives ".", and
		// zero or less gives an empty string.
		int num = AppVersionChecker.getInstance().getNewAppNum();
		if(num > 0){
			return ".";
		}
		return "";
	}

	@Override
	public void installApp(Context context, AppModel appModel) {
		AppUtil.install(context, appModel, null);
	}

	@Override
	public void preInstallApps(final Context context) {
		// Pre-installing runs only when the build's service API type is LINK; with any other type
		// the method returns and makes no request.
		if (ATCompileUtil.ATApp.APP_SERVICE_API_TYPE != ATCompileUtil.AppServiceApiType.LINK) {
			return;
		}
		AppMarketService.Instance.getPreInstallApps()
				.subscribe(new Observer<DataResult2<List<AppModel>>>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(DataResult2<List<AppModel>> listDataResult) {
						// Each app that is not yet present gets its download URL rewritten for the
						// client's scheme, is installed, and is then saved. Apps that already
						// exist are skipped untouched.
						for (AppModel appModel : listDataResult.getData()) {
							//判断是否安装，没有安装就安装
							if (isExistsApp(context, appModel))
								continue;
							//处理下载地址
							appModel.setDownloadUrl(
									HttpRequestClient.getDownloadUrlByScheme(appModel.getDownloadUrl()));
							installApp(context, appModel);
							appModel.save();
						}
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});
	}

	@Override
	public void gotoClearApp(Context context) {
		Intent intent = NormalFragmentActivity.makeIntent(context, ClearAppFragment.class);
		context.startActivity(intent);
	}

	@Override
	public Observable<DataResult2<List<AppModel>>> getApps(List<String> eCodeList, List<String> appCodeList) {
		return AppMarketService.getApps(eCodeList, appCodeList);
	}

	@Override
	public void checkAppVersion(AppModel appModel, final DownloadListener downloadListener, final Method.Action onInstalledAction, final Method.Action onCancelInstallAction) {
		// The download runs on CMBaseActivity.currentActivity, not on a passed context. Each
		// callback is forwarded only when its listener or action is non-null, so any of them may
		// be null.
		DownloadManager.downloadApp((CMBaseActivity)CMBaseActivity.currentActivity, appModel, new DownloadManager.DownloadAndInstallListener() {
			@Override
			public void onInstalled() {
				if (onInstalledAction != null)
					onInstalledAction.invoke();
			}

			@Override
			public void onCancelInstall() {
				if (onCancelInstallAction != null)
					onCancelInstallAction.invoke();
			}

			@Override
			public void downloadStart() {
				if(downloadListener != null)
					downloadListener.downloadStart();
			}

			@Override
			public void downloadUpdate(int progress) {
				if(downloadListener != null)
					downloadListener.downloadUpdate(progress);
			}

			@Override
			public void downloadComplete(boolean isSuccess, boolean isCancel, String msg) {
				if(downloadListener != null)
					downloadListener.downloadComplete(isSuccess, isCancel, msg);
			}
		});
	}

	@Override
	public void initLinkNativeParams(Context context, Intent intent) {
		AppUtil.initLinkNativeParams(context, intent);
	}
}
