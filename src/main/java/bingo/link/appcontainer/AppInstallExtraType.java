package bingo.link.appcontainer;

import android.content.Context;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.R;
import com.quaviro.sled.app.AppUtil;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The install type other than DEFAULT (ATApp.INSTALL_TYPE): apps are not installed ahead but on
 * their first open.
 */
public class AppInstallExtraType {

    /**
     * True when the app is not installed yet: its install starts in the background, this open
     * stops, and the app is opened once installed.
     */
    public static boolean checkInstall(final Context context, final AppModel appModel) {
        if (AppContainerApi.isExistsApp(context, appModel, appModel.getAppUrl())) {
            return false;
        }
        CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.installing_app) + ":" + appModel.getName(), Toast.LENGTH_SHORT);
        Observable.<Boolean>create(emitter -> {
            AppContainerApi.install(context, appModel, null);
            emitter.onNext(AppContainerApi.isExistsApp(context, appModel, appModel.getAppUrl()));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(installed -> {
                    if (installed) {
                        AppUtil.startApp(context, appModel);
                    } else {
                        CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.open_app_fail), Toast.LENGTH_LONG);
                    }
                }, e -> {
                    e.printStackTrace();
                    CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.open_app_fail), Toast.LENGTH_LONG);
                });
        return true;
    }
}
