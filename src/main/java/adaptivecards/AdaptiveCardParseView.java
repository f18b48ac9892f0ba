/*
 * Builds a self-contained view that renders one Adaptive Card JSON and shows a loading or error
 * state while it gets ready. load() first makes sure hostConfig is set. If it is missing and a URL
 * is given, hostQuery() fetches it in the background and calls load() again on success; with no
 * URL, the default config is used. parseCardView() then renders dataJsonString into contentLayout.
 * actionsQuery() fetches extra JSON, merges it into the last rendered JSON and renders again.
 * dataJsonString is overwritten on every render, and a successful submit in the card also triggers
 * actionsQuery() through the handler hook.
 */
package adaptivecards;

import adaptivecards.button.LinkActionParser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.UITools;

import io.adaptivecards.objectmodel.ActionParserRegistration;
import io.adaptivecards.objectmodel.AdaptiveCard;
import io.adaptivecards.objectmodel.HostConfig;
import io.adaptivecards.objectmodel.ParseContext;
import io.adaptivecards.objectmodel.ParseResult;
import io.adaptivecards.renderer.AdaptiveCardRenderer;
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

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AdaptiveCardParseView {
    /**
     * Used twice: as the default when a card has no "linkVersion" key, and as the ceiling, so a
     * card declaring a newer version is rejected with a message instead of being rendered.
     */
    private static LinkVersion builtinLinkVersion = new LinkVersion("1.0");

    protected Context context;
    protected FragmentManager fm;
    protected boolean isDebugMode;

    protected String hostConfigUrl;
    protected HostConfig hostConfig;
    /**
     * Starts as the caller's card JSON; parseCardView overwrites it each time, so it always holds
     * the last JSON sent to rendering and is the base that the next actions merge starts from.
     */
    protected String dataJsonString;
    protected String actionsQueryUrl;

    protected View wrapperLayout;
    protected View prepareLayout;
    protected View prepareLoadingView;
    protected TextView prepareErrorView;
    protected View readyLayout;
    protected ViewGroup contentLayout;
    protected View actionsLoadingLayout;
    protected View actionsReloadLayout;

    protected ICardActionHandler cardActionHandler;

    public AdaptiveCardParseView(
            Context context,
            FragmentManager fm,
            boolean isDebugMode,
            String dataJsonString,
            String hostConfigUrl,
            String actionsQueryUrl) {
        this.context = context;
        this.fm = fm;
        this.isDebugMode = isDebugMode;
        this.dataJsonString = dataJsonString;
        this.hostConfigUrl = hostConfigUrl;
        this.actionsQueryUrl = actionsQueryUrl;

        // Inflated with no parent, so the wrapper stands alone until the caller attaches the view
        // returned by getView().
        wrapperLayout = LayoutInflater.from(context).inflate(R.layout.adaptive_card_wrapper, null);
        prepareLayout = wrapperLayout.findViewById(R.id.prepare_layout);
        prepareLoadingView = wrapperLayout.findViewById(R.id.prepare_loading_view);
        prepareErrorView = wrapperLayout.findViewById(R.id.prepare_error_view);
        readyLayout = wrapperLayout.findViewById(R.id.ready_layout);
        contentLayout = wrapperLayout.findViewById(R.id.content_layout);
        actionsLoadingLayout = wrapperLayout.findViewById(R.id.actions_loading_layout);
        actionsReloadLayout = wrapperLayout.findViewById(R.id.actions_reload_layout);

        // The placeholder stays visible and the ready area hidden until setCardView supplies the
        // first view.
        uiPrepare();

        // Retry: after a failed host query hostConfig is still null, so load() takes the remote
        // path again.
        prepareErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });

        // Hidden before querying again; onError in actionsQuery shows it again if the retry also
        // fails.
        actionsReloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsReloadLayout.setVisibility(View.GONE);
                actionsQuery();
            }
        });

        // Runs before any rendering, so the custom loaders and action renderers are in the shared
        // registration when parseCardView renders.
        CardRendererRegistrationEx.register();
        // After a submit succeeds, the parent hook runs and then the actions are queried again, so
        // the card is refreshed from actionsQueryUrl; the response string itself is not used here.
        cardActionHandler = new DefaultCardActionHandler(context){
            @Override
            protected void onNewActionElements(String actions) {
                super.onNewActionElements(actions);

                actionsQuery();
            }
        };
    }

    protected void uiPrepare(){
        prepareLayout.setVisibility(View.VISIBLE);
        readyLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps exactly one child: any earlier card or error text is removed. Used both for a rendered
     * card and for the error text, and always switches to the ready state.
     */
    public void setCardView(View view){
        contentLayout.removeAllViews();
        contentLayout.addView(view);

        prepareLayout.setVisibility(View.GONE);
        readyLayout.setVisibility(View.VISIBLE);
    }

    public void setActionsLoading(boolean loading){
        actionsLoadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void showReload(){
        actionsReloadLayout.setVisibility(View.VISIBLE);
    }

    public View getView() {
        return wrapperLayout;
    }

    /**
     * Three paths: if hostConfig is already set, render and query actions; if it is missing and a
     * URL is given, start the async fetch and return, and its onNext sets hostConfig and calls
     * load() again, which then takes the first path; if it is missing and there is no URL, use the
     * default config synchronously and render.
     */
    public void load (){
        if (hostConfig == null) {
            if(!TextUtils.isEmpty(hostConfigUrl))
            {
                hostQuery();
                return;
            }
            else
                hostConfig = CardStyleCache.getDefaultHostConfig();
        }

        parseCardView(dataJsonString);
        actionsQuery();
    }

    protected void hostQuery(){
        uiPrepare();

        prepareLoadingView.setVisibility(View.VISIBLE);
        prepareErrorView.setVisibility(View.GONE);

        Observable.create(new ObservableOnSubscribe<HostConfig>() {
            @Override
            public void subscribe(ObservableEmitter<HostConfig> emitter) throws Exception {
                try {
                    // isDebugMode is passed as skipSaveCache, so in debug mode the fetched config
                    // is not stored and later loads fetch it again.
                    emitter.onNext(CardStyleCache.getInstance().getStyle(hostConfigUrl, isDebugMode));
                    emitter.onComplete();
                }catch (Throwable e){
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<HostConfig>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(HostConfig hostConfig) {
                // The outer field is named explicitly because the parameter has the same name.
                AdaptiveCardParseView.this.hostConfig = hostConfig;
                load();
            }

            @Override
            public void onError(Throwable e) {
                // Leaves a tappable error text in the prepare area; its click listener calls
                // load() again.
                prepareLoadingView.setVisibility(View.GONE);
                prepareErrorView.setVisibility(View.VISIBLE);
                prepareErrorView.setText("HostConfig加载失败，请点击重试");
            }

            @Override
            public void onComplete() {
                // By this point onNext has already called load(), which switched to the ready
                // layout, so this only clears the spinner inside the hidden prepare area.
                prepareLoadingView.setVisibility(View.GONE);
            }
        });
    }

    protected void actionsQuery(){
        // With no actions URL there is nothing to fetch, so only the loading indicator is cleared.
        if(TextUtils.isEmpty(actionsQueryUrl)){
            setActionsLoading(false);
            return;
        }

        setActionsLoading(true);

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    Request.Builder requestBuilder = new Request.Builder().url(actionsQueryUrl);
                    Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(requestBuilder.build()).execute();
                    // The body is read before the status check so the error message can include
                    // what the server returned.
                    String resp = response.body().string();

                    if (!response.isSuccessful()) {
                        throw new Exception(String.format("code:%s,response:%s", response.code(), resp));
                    }

                    // Shallow merge at the top level: each non-null key in the response replaces
                    // the whole value under that key, and keys that are JSON null are skipped so
                    // they don't clear existing values. Example: base {"body":[…],"actions":[]}
                    // and response {"actions":[a],"body":null} give {"body":[…],"actions":[a]}.
                    JSONObject rawTemplateJson = new JSONObject(dataJsonString);
                    JSONObject newTemplateJson = new JSONObject(resp);
                    Iterator<String> keys = newTemplateJson.keys();
                    while(keys.hasNext()){
                        String key = keys.next();
                        if(newTemplateJson.isNull(key))
                            continue;

                        rawTemplateJson.put(key, newTemplateJson.get(key));
                    }

                    emitter.onNext(rawTemplateJson.toString());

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
            public void onNext(String templateJsonString) {
                // parseCardView stores the merged JSON as the new dataJsonString, so a later query
                // merges into this result.
                parseCardView(templateJsonString);
            }

            @Override
            public void onError(Throwable e) {
                setActionsLoading(false);
                showReload();
            }

            @Override
            public void onComplete() {
                setActionsLoading(false);
            }
        });
    }

    /**
     * Every failure (invalid JSON, a version that is too new, a render exception, or a null view)
     * lands in the catch block and is shown as error text, so setCardView always receives a view.
     */
    private void parseCardView(String json) {
        dataJsonString = json;

        View cardView = null;

        try {
            JSONObject cardJson = new JSONObject(json);
            // A missing key defaults to the builtin version string, so a card without
            // "linkVersion" passes the check below.
            LinkVersion linkVersion =  new LinkVersion(JsonUtil.getString(cardJson, "linkVersion", builtinLinkVersion.getVersion()));
            // 检查版本
            if(linkVersion.greater(builtinLinkVersion)){
                throw new CustomException(UITools.getString(R.string.no_implement_msg_content));
            }

            ParseContext parseContext = createParseContext();

            // "1.2" is passed as the renderer version argument; custom action types are resolved
            // through the registrations in createParseContext.
            ParseResult parseResult = AdaptiveCard.DeserializeFromString(json, "1.2", parseContext);

            // Depends on hostConfig already being set; load() ensures this before the first parse,
            // and actionsQuery only runs after it.
            RenderedAdaptiveCard renderedCard =  AdaptiveCardRenderer.getInstance().render(context, fm, parseResult.GetAdaptiveCard(), cardActionHandler, hostConfig);

            cardView = renderedCard.getView();
            if(cardView == null)
                throw new Exception("cardView empty!");
        } catch (Throwable e) {
            e.printStackTrace();

            TextView textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // The message comes from the exception, with the fixed fallback text if it has none.
            textView.setText(CustomException.formatMessage(e, "渲染失败"));

            cardView = textView;
        }

        setCardView(cardView);
    }

    /**
     * A new registration is built for every parse; it maps the "Action.Link" type to
     * LinkActionParser, and null is passed as the first ParseContext argument. Being protected, it
     * lets subclasses register more parsers.
     */
    protected ParseContext createParseContext(){
        ActionParserRegistration actionParserRegistration = new ActionParserRegistration();
        actionParserRegistration.AddParser("Action.Link", new LinkActionParser());

        return new ParseContext(null, actionParserRegistration);
    }
}
