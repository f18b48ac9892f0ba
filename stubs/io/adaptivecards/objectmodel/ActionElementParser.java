// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the base of custom action parsers. Deserialize hands the JSON text to DeserializeFromString;
// a parser overrides either. Unoverridden, the action is kept as a custom action with its JSON.
package io.adaptivecards.objectmodel;

public class ActionElementParser {
  public BaseActionElement Deserialize(ParseContext context, JsonValue value) {
    Object json = AdaptiveCardObjectModelJNI.get(JsonValue.getCPtr(value));
    return DeserializeFromString(context, String.valueOf(json));
  }

  public BaseActionElement DeserializeFromString(ParseContext context, String jsonString) {
    return new BaseActionElement(AdaptiveCardObjectModelJNI.put(
        new AdaptiveCardObjectModelJNI.ElementNode(AdaptiveCardObjectModelJNI.parseObject(jsonString))), true);
  }
}
