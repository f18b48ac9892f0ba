// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// a parsed card: its body elements and its actions, read from the card JSON with org.json.
// Built-in actions become their own classes; other action types go to the parser registered for
// them in the parse context, and types with no parser are dropped, as the library drops them.
package io.adaptivecards.objectmodel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdaptiveCard {
  private final JSONObject json;
  private final List<BaseCardElement> body = new ArrayList<>();
  private final List<BaseActionElement> actions = new ArrayList<>();

  private AdaptiveCard(JSONObject json) {
    this.json = json;
  }

  public static ParseResult DeserializeFromString(String jsonString, String rendererVersion, ParseContext context) {
    JSONObject json = AdaptiveCardObjectModelJNI.parseObject(jsonString);
    if (!"AdaptiveCard".equals(json.optString("type")))
      throw new IllegalArgumentException("Invalid type for adaptive card: " + json.optString("type"));
    if (context == null)
      context = new ParseContext(null, null);
    AdaptiveCard card = new AdaptiveCard(json);
    JSONArray bodyJson = json.optJSONArray("body");
    for (int i = 0; bodyJson != null && i < bodyJson.length(); i++) {
      JSONObject element = bodyJson.optJSONObject(i);
      if (element != null)
        card.body.add(new BaseCardElement(AdaptiveCardObjectModelJNI.put(new AdaptiveCardObjectModelJNI.ElementNode(element)), true));
    }
    card.actions.addAll(ParseActions(context, json.optJSONArray("actions")));
    return new ParseResult(card);
  }

  /** Parses an "actions" array; also used for the actions of an ActionSet element. */
  public static List<BaseActionElement> ParseActions(ParseContext context, JSONArray actionsJson) {
    List<BaseActionElement> actions = new ArrayList<>();
    for (int i = 0; actionsJson != null && i < actionsJson.length(); i++) {
      JSONObject action = actionsJson.optJSONObject(i);
      if (action == null)
        continue;
      String type = action.optString("type");
      ActionType actionType = AdaptiveCardObjectModel.ActionTypeFromString(type);
      if (actionType == ActionType.Custom) {
        ActionElementParser parser = context.GetActionParserRegistration().GetParser(type);
        BaseActionElement element = parser == null ? null : parser.Deserialize(context, new JsonValue(action));
        if (element != null)
          actions.add(element);
        continue;
      }
      long cPtr = AdaptiveCardObjectModelJNI.put(new AdaptiveCardObjectModelJNI.ElementNode(action));
      if (actionType == ActionType.Submit)
        actions.add(new SubmitAction(cPtr, true));
      else if (actionType == ActionType.OpenUrl)
        actions.add(new OpenUrlAction(cPtr, true));
      else if (actionType == ActionType.ShowCard)
        actions.add(new ShowCardAction(cPtr, true));
      else
        actions.add(new BaseActionElement(cPtr, true));
    }
    return actions;
  }

  public List<BaseCardElement> GetBody() {
    return body;
  }

  public List<BaseActionElement> GetActions() {
    return actions;
  }

  public String GetVersion() {
    return json.optString("version");
  }
}
