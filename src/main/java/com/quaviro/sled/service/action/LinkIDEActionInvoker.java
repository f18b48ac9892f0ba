/*
 * Links the app to a development server named by the server parameter. It posts a JSON description
 * of the app's name and its SSO, UAM, file storage and server config addresses, and shows a
 * non-cancelable progress dialog while waiting. On a successful status, the dialog gets the
 * success text and an action that logs in by QR code with the key parameter. Any failure hands the
 * dialog the request timeout text.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.http.CommonService;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LinkIDEActionInvoker extends BaseActionInvoker {
    public LinkIDEActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        LogPrint.debug("");
        final String key = params.getProperty("key");
        final String server = params.getProperty("server");

        // Both values are required: server is the POST target and key is later given to
        // loginByQcode. When either is empty, a long toast lists the action name and both values,
        // and nothing is sent.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(server)) {
            String actionName = this.actionName;
            BaseApplication.Instance.postToast("key or server can not be empty\n" +
                    "actionName:" + actionName + "\n" +
                    "key:" + key + "\n" +
                    "server:" + server + "\n", Toast.LENGTH_LONG);
            return;
        }


        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", UITools.getLocaleTextResource(R.string._app_name));
        jsonObject.addProperty("sso", ATCompileUtil.SSO_URL);
        jsonObject.addProperty("uam", ATCompileUtil.UAM_URL);
        jsonObject.addProperty("store", ATCompileUtil.FILE_STORAGE_URL);
        jsonObject.addProperty("serverConfigUrl", CommonService.getServerConfigPath());

        Request request = new Request.Builder().url(server)
                .post(RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()))
                .build();


        // The dialog only exists once doOnSubscribe runs, so this final AtomicReference lets the
        // later onNext and onError callbacks reach it.
        AtomicReference<ProgressDialog> progressDialog = new AtomicReference<>();
        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                // enqueue runs the call on OkHttp's own threads and its callbacks drive the
                // emitter; observeOn below brings the results back to the main thread.
                CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                emitter.onError(e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Only the status code is used, so the response is closed at once,
                                // and onNext receives a Response whose body must not be read.
                                response.close();
                                if (!response.isSuccessful()) {
                                    // A non-2xx status becomes an IOException such as "HTTP 404"
                                    // and takes the same error path as a network failure.
                                    emitter.onError(new IOException("HTTP " + response.code()));
                                    return;
                                }
                                emitter.onNext(response);
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The subscribeOn(mainThread) after doOnSubscribe makes this block run on
                        // the main thread, where the dialog can be shown; the earlier
                        // subscribeOn(io) still governs subscribing to the request source.
                        ProgressDialog dialog = new ProgressDialog(context);
                        dialog.setCancelable(false);
                        dialog.setMessage("LinkIDE");
                        dialog.show();
                        progressDialog.set(dialog);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error, including a non-2xx status, is reported with the request
                        // timeout text.
                        progressDialog.get().error(UITools.getLocaleTextResource(R.string.request_timeout_try_later), null);

                    }

                    @Override
                    public void onNext(Response response) {
                        LogPrint.debug("");
                        // The success action calls loginByQcode on the auth module with the key
                        // that was checked at the start of invoke.
                        progressDialog.get().success(UITools.getLocaleTextResource(R.string.success), new Method.Action() {
                            @Override
                            public void invoke() {
                                ModuleApiManager.getAuthApi().loginByQcode(context, key);
                            }
                        });
                    }
                });

    }
}
