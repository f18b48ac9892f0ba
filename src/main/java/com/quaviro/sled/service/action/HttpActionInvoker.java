/*
 * Runs a single HTTP request described by the method, contentType, url and params parameters
 * through the shared OkHttp client. The call blocks on the io scheduler, and its result is
 * delivered on the main thread. The response body goes to an ICallback in extra, and a non-2xx
 * status or any exception goes to its error method.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.text.TextUtils;

import bingo.lightapp.ICallback;

import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpActionInvoker extends BaseActionInvoker
{
    public HttpActionInvoker(final Context context)
    {
        super(context);
    }

    @Override
    public void invoke() throws Throwable
    {
        String tempMethod = params.getProperty("method");
        String contentType = params.getProperty("contentType");
        String url = params.getProperty("url");
        String tempParams = params.getProperty("params");
        // An empty method defaults to GET and a null params string becomes empty, so
        // RequestBody.create never receives null content.
        if(TextUtils.isEmpty(tempMethod))
            tempMethod = "GET";
        if(tempParams == null)
            tempParams = "";

        // Effectively final copies are needed because the anonymous subscriber below cannot
        // capture the reassigned temp variables.
        String method = tempMethod;
        String paramString = tempParams;
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    Request.Builder reqBuilder = new Request.Builder()
                            .url(url);
                    // GET sends no body; any other method sends paramString, typed by contentType
                    // or untyped when it is empty. Example: method POST, contentType
                    // application/json and params {"a":1} post that JSON text.
                    if (!"GET".equals(method.toUpperCase())) {
                        RequestBody body = RequestBody.create(TextUtils.isEmpty(contentType) ? null : MediaType.parse(contentType), paramString);
                        reqBuilder.method(method, body);
                    }

                    Request request = reqBuilder.build();
                    OkHttpClient client = CMOkHttpClientFactory.getGlobalOkHttpClient();
                    Call call = client.newCall(request);
                    // execute blocks until the response arrives, which is why the source is
                    // subscribed on the io scheduler.
                    Response rep = call.execute();
                    // The body is read before the status check, so a non-2xx response fails with
                    // its body text as the CustomException message.
                    String respString = rep.body().string();
                    if (!rep.isSuccessful()) {
                        throw new CustomException(respString);
                    }
                    emitter.onNext(respString);
                    emitter.onComplete();
                }catch (Throwable e){
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The request runs even when extra is not an ICallback; the response is
                        // then not delivered anywhere.
                        if(extra instanceof ICallback)
                        {
                            ICallback callback = (ICallback)extra;
                            callback.success(s);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                        if(extra instanceof  ICallback){
                            ICallback callback = (ICallback)extra;
                            // The Throwable itself goes to callback.error, where DataInvoker
                            // passes its text.
                            callback.error(e);
                        }
                    }
                });
    }
}
