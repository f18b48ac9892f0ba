/*
 * Adds "version":"1.0" to a template that lacks a version. It then builds an
 * AdaptiveCardParseView, starts its load and returns the wrapper view at once. Host config and
 * actions may still be loading in the background when that view is returned.
 */
package adaptivecards;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;

public class AdaptiveCardParser {

    protected Context context;
    protected FragmentManager fm;
    protected boolean isDebugMode;

    public AdaptiveCardParser(Context context, FragmentManager fm, boolean isDebugMode) {
        this.context = context;
        this.fm = fm;
        this.isDebugMode = isDebugMode;
    }

    public View parseView(String templateJsonString, String hostConfigUrl, String actionsQueryUrl) {
        try {
            JSONObject templateJson = new JSONObject(templateJsonString);
            if (!templateJson.has("version"))
                templateJson.put("version", "1.0");
            templateJsonString = templateJson.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        AdaptiveCardParseView cardParseView = new AdaptiveCardParseView(context, fm, isDebugMode, templateJsonString, hostConfigUrl, actionsQueryUrl);

        cardParseView.load();

        return cardParseView.getView();
    }

    protected void load(){

    }
}
