/*
 * Handles actions raised by rendered cards, choosing by action type. Submit sends an HTTP request
 * described by the action's data JSON on an io thread. ShowCard only shows a toast, OpenUrl opens
 * a web view or the discovery API, and a custom LinkActionElement passes its params to the
 * discovery API. Before Submit, setClickButton must be given the pressed button, which stays
 * disabled and grey until the request ends. A successful response is passed to
 * onNewActionElements, the hook that AdaptiveCardParseView overrides.
 */
package adaptivecards;

import adaptivecards.button.LinkActionElement;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.UITools;

import io.adaptivecards.objectmodel.ActionType;
import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.BaseCardElement;
import io.adaptivecards.objectmodel.OpenUrlAction;
import io.adaptivecards.objectmodel.ShowCardAction;
import io.adaptivecards.objectmodel.SubmitAction;
import io.adaptivecards.renderer.RenderedAdaptiveCard;
import io.adaptivecards.renderer.actionhandler.ICardActionHandler;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class DefaultCardActionHandler implements ICardActionHandler {

    protected Context context;
    /**
     * Set by setClickButton before onAction runs. onSubmit copies it into a local variable, so a
     * later call that replaces this field does not change which button the earlier request
     * restores.
     */
    protected Button tempClickButton;

    public DefaultCardActionHandler(Context context) {
        this.context = context;
    }

    public void setClickButton(Button button){
        tempClickButton = button;
    }

    @Override
    public void onAction(final BaseActionElement actionElement, RenderedAdaptiveCard renderedCard) {
        // Errors thrown while dispatching, including the InternalError from a failed cast and
        // exceptions from onOpenUrl, become a generic failure toast; Submit's network errors are
        // reported separately on the main thread.
        try {
            ActionType actionType = actionElement.GetElementType();

            if (actionType == ActionType.Submit) {
                onSubmit(actionElement, renderedCard);
            } else if (actionType == ActionType.ShowCard) {
                onShowCard(actionElement);
            } else if (actionType == ActionType.OpenUrl) {
                onOpenUrl(actionElement);
            } else if(actionType == ActionType.Custom && actionElement.findImplObj() instanceof LinkActionElement){
                LinkActionElement linkActionElement = (LinkActionElement)actionElement.findImplObj();
                String actionParams = linkActionElement.getActionParams();

                // Errors from the discovery API are only printed here; they do not reach the outer
                // catch, so no toast is shown.
                try {
                    ModuleApiManager.getDiscoveryApi().invoke(context, actionParams, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                BaseApplication.Instance.postToast("Unknown Action!", Toast.LENGTH_SHORT);
            }
        }catch (Throwable e){
            e.printStackTrace();

            BaseApplication.Instance.postToast(R.string.operation_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onMediaPlay(BaseCardElement baseCardElement, RenderedAdaptiveCard renderedAdaptiveCard) {

    }

    @Override
    public void onMediaStop(BaseCardElement baseCardElement, RenderedAdaptiveCard renderedAdaptiveCard) {

    }

    /**
     * Empty by default; called on the main thread with the submit response body before the success
     * toast.
     */
    protected void onNewActionElements(String actions){

    }

    private void onSubmit(final BaseActionElement actionElement, final RenderedAdaptiveCard renderedAdaptiveCard){
        // Precondition: setClickButton was called. With no button set, getTextColors throws, and
        // onAction's catch turns that into a failure toast.
        Button clickButton = tempClickButton;

        // The original colours are saved so resetClickButton can undo the grey.
        final ColorStateList rawButtonColor = clickButton.getTextColors();
        clickButton.setEnabled(false);
        clickButton.setTextColor(Color.GRAY);

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    SubmitAction submitAction;
                    if(actionElement instanceof SubmitAction)
                        submitAction = (SubmitAction) actionElement;
                    else {
                        submitAction = SubmitAction.dynamic_cast(actionElement);
                        if (submitAction == null) {
                            throw new InternalError("Unable to convert BaseActionElement to ShowCardAction object model.");
                        }
                    }

                    String data =  submitAction.GetDataJson();

                    JSONObject dataJson = new JSONObject(data);
                    String url = dataJson.getString("url");
                    String method = JsonUtil.getString(dataJson, "method", "GET");
                    String contentType = JsonUtil.getString(dataJson, "contentType", "application/json");
                    JSONObject params = JsonUtil.getJSONObject(dataJson, "params");

                    Request.Builder reqBuilder = new Request.Builder().url(url);
                    // Only GET is matched without regard to case; any other method string is
                    // passed as is to reqBuilder.method. setQueryParameter replaces a query
                    // parameter of the same name already in the URL.
                    if("GET".equals(method.toUpperCase())){
                        if(params != null) {
                            HttpUrl httpUrl = HttpUrl.parse(url);
                            HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();

                            Iterator<String> keys = params.keys();
                            while(keys.hasNext()){
                                String key = keys.next();
                                String value = params.getString(key);

                                httpUrlBuilder.setQueryParameter(key, value);
                            }

                            reqBuilder.url(httpUrlBuilder.build());
                        }
                    }else {
                        // For methods other than GET, params are sent as the body with the given
                        // content type; with no params the body is empty.
                        RequestBody body = RequestBody.create(MediaType.parse(contentType), params == null ? "" : params.toString());

                        reqBuilder.method(method, body);
                    }

                    Response resp = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(reqBuilder.build()).execute();
                    String respText = resp.body().string();

                    if(!resp.isSuccessful()){
                        throw new Exception(String.format("code:%s,body:%s", resp.code(), respText));
                    }

                    // Even on a 2xx status, a non-empty body must parse as a JSON object, and a
                    // non-empty "error" field turns the request into a failure with that text as
                    // the message.
                    if(!TextUtils.isEmpty(respText)) {
                        String error = JsonUtil.getString(new JSONObject(respText), "error");
                        if (!TextUtils.isEmpty(error)) {
                            throw new CustomException(error);
                        }
                    }

                    emitter.onNext(respText);

                    emitter.onComplete();
                }catch (Throwable e){
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                // Success path: the hook runs, then the toast; onComplete then restores the
                // button.
                onNewActionElements(s);

                BaseApplication.Instance.postToast(UITools.getString(R.string.handle_success), Toast.LENGTH_LONG);
            }

            // The button is restored here too, because onComplete does not run after onError.
            @Override
            public void onError(Throwable e) {
                BaseApplication.Instance.postToast(CustomException.formatMessage(e, UITools.getString(R.string.handle_fail)), Toast.LENGTH_LONG);

                resetClickButton();
            }

            @Override
            public void onComplete() {
                resetClickButton();
            }

            protected void resetClickButton(){
                clickButton.setEnabled(true);
                clickButton.setTextColor(rawButtonColor);
            }
        });
    }

    /**
     * Only shows a toast with the card's title; nothing is expanded here.
     */
    private void onShowCard(final BaseActionElement actionElement) {
        ShowCardAction showCardAction;
        if(actionElement instanceof ShowCardAction)
            showCardAction = (ShowCardAction) actionElement;
        else {
            showCardAction = ShowCardAction.dynamic_cast(actionElement);
            if (showCardAction == null) {
                throw new InternalError("Unable to convert BaseActionElement to ShowCardAction object model.");
            }
        }

        BaseApplication.Instance.postToast("Show card: " + showCardAction.GetTitle(), Toast.LENGTH_SHORT);
    }

    /**
     * An empty URL shows a toast and returns. Lowercasing lets "HTTP…" and "https…" match the
     * "http" prefix; other schemes go to the discovery API. Both branches use
     * BaseActivity.currentActivity rather than context.
     */
    private void onOpenUrl(final BaseActionElement actionElement) throws Exception {
        OpenUrlAction openUrlAction;
        if(actionElement instanceof OpenUrlAction)
            openUrlAction = (OpenUrlAction) actionElement;
        else {
            openUrlAction = OpenUrlAction.dynamic_cast(actionElement);
            if (openUrlAction == null) {
                throw new InternalError("Unable to convert BaseActionElement to ShowCardAction object model.");
            }
        }

        if(TextUtils.isEmpty(openUrlAction.GetUrl())){
            BaseApplication.Instance.postToast("Action.OpenUrl Url Required!", Toast.LENGTH_SHORT);
            return;
        }

        if (openUrlAction.GetUrl().toLowerCase().startsWith("http")) {
            LinkWebviewActivity.startActivity(BaseActivity.currentActivity, null, openUrlAction.GetUrl());
        }
        else
            ModuleApiManager.getDiscoveryApi().invoke(BaseActivity.currentActivity, openUrlAction.GetUrl(), null);
    }
}
