/*
 * Shows one light app and lets the user open it, install or update it, or remove it. onCreateView2
 * builds the whole view tree in code. initViews then takes the app from the intent, or loads it
 * off the main thread, and setViews fills the views from appModel. The button listeners read the
 * same appModel field, which stays null until the app is known, so each one checks it before
 * acting. A completed removal calls setViews again so the buttons match the new installed state.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.app.AppUtil;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * A light app: its icon, name, version and size, and the buttons to open it, to install or
 * update it and to remove it. The app comes as the "model" extra, or by "appCode" from the stored
 * apps and else from the server.
 */
public class AppDetailFragment extends CMBaseFragment {

    protected ImageView iconView;
    protected TextView nameView;
    protected TextView infoView;
    protected Button openView;
    protected Button installView;
    protected Button uninstallView;
    /**
     * Null until the "model" extra is read or the background load delivers; every click handler
     * checks it first.
     */
    protected AppModel appModel;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A vertical, centred column with 16dp padding: a 64dp icon, the name, one info line, then
        // three full-width buttons for open, update and delete.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = UnitConverter.dip2px(getActivity(), 16);
        layout.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(getActivity());
        int iconSize = UnitConverter.dip2px(getActivity(), 64);
        layout.addView(iconView, iconSize, iconSize);
        nameView = new TextView(getActivity());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        layout.addView(nameView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoView = new TextView(getActivity());
        layout.addView(infoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        openView = new Button(getActivity());
        openView.setText(R.string.open_file);
        layout.addView(openView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        installView = new Button(getActivity());
        installView.setText(R.string.update);
        layout.addView(installView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        uninstallView = new Button(getActivity());
        uninstallView.setText(R.string.delete);
        layout.addView(uninstallView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A "model" extra skips loading entirely, and the views are filled at once.
        appModel = (AppModel) getIntent().getSerializableExtra("model");
        if (appModel != null) {
            setViews();
            return;
        }
        final String appCode = getIntent().getStringExtra("appCode");
        // Runs on the io thread and looks the code up among the stored apps first; it asks the
        // server only when nothing is stored. Callable.call may throw only Exception, so whatever
        // the remote lookup throws is wrapped. If both lookups give null, RxJava 2 fromCallable
        // signals a NullPointerException, and the error path handles it.
        Observable.fromCallable(new Callable<AppModel>() {
            @Override
            public AppModel call() throws Exception {
                AppModel model = AppModel.getByCode(appCode);
                try {
                    return model != null ? model : AppUtil.getRemoteAppModel(null, appCode);
                } catch (Throwable e) {
                    throw new Exception(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppModel>() {
                    @Override
                    public void accept(AppModel model) {
                        appModel = model;
                        setViews();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Any failure, including an app that was not found, shows open_app_fail
                        // and closes the screen, because there is nothing to show.
                        BaseApplication.Instance.postToast(R.string.open_app_fail, Toast.LENGTH_SHORT);
                        finish();
                    }
                });
    }

    /**
     * Needs a non-null appModel. It runs once the app is known and again after a removal, so it
     * must set every view, not only add to them.
     */
    protected void setViews() {
        setTitle(appModel.getName());
        // The default icon is set first, so it shows while the real icon loads, when the app has
        // none, and when setViews runs again.
        iconView.setImageResource(R.drawable.ic_service_default);
        if (!TextUtils.isEmpty(appModel.getIcon()))
            ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(appModel.getIcon()), iconView);
        nameView.setText(appModel.getName());
        // The info line is the version, then two spaces and the formatted size when the size is
        // above 0. A null version gives an empty start, and a size of 0 leaves only the version.
        String info = appModel.getVersionCode() == null ? "" : appModel.getVersionCode();
        if (appModel.getSize() > 0)
            info += "  " + Formatter.formatFileSize(getActivity(), appModel.getSize());
        infoView.setText(info);
        // Open and delete are enabled only for an installed app. The update button stays enabled
        // either way.
        boolean installed = AppUtil.isExistsApp(getActivity(), appModel);
        openView.setEnabled(installed);
        uninstallView.setEnabled(installed);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appModel != null)
                    AppUtil.startApp(getActivity(), appModel);
            }
        });
        installView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appModel != null)
                    AppUtil.install(getActivity(), appModel, null);
            }
        });
        uninstallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appModel == null)
                    return;
                // The callback runs after the removal finishes. It confirms with a toast, and
                // setViews re-reads the installed state so open and delete are disabled again.
                AppUtil.uninstall(getBaseActivity(), appModel, new Method.Action() {
                    @Override
                    public void invoke() {
                        BaseApplication.Instance.postToast(R.string.delete_success, Toast.LENGTH_SHORT);
                        setViews();
                    }
                });
            }
        });
    }
}
