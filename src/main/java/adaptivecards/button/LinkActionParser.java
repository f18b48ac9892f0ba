/*
 * Builds a LinkActionElement from an Action.Link's JSON text: a missing title or actionParams
 * becomes an empty string through optString, and the id is set only when present.
 */
package adaptivecards.button;

import io.adaptivecards.objectmodel.ActionElementParser;
import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.ParseContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析"Action.Link"：{"type":"Action.Link","title":...,"actionParams":...}
 */
public class LinkActionParser extends ActionElementParser {
    @Override
    public BaseActionElement DeserializeFromString(ParseContext context, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            LinkActionElement element = new LinkActionElement(json.optString("title"), json.optString("actionParams"));
            if (json.has("id")) element.SetId(json.getString("id"));
            return element;
        } catch (JSONException e) {
            // Malformed JSON is rethrown unchecked, wrapping the JSONException.
            throw new IllegalArgumentException(e);
        }
    }
}
