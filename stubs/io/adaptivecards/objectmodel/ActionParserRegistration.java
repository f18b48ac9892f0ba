// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the parsers for action types beyond the built-in ones, by type name.
package io.adaptivecards.objectmodel;

import java.util.HashMap;
import java.util.Map;

public class ActionParserRegistration {
  private final Map<String, ActionElementParser> parsers = new HashMap<>();

  public void AddParser(String elementType, ActionElementParser parser) {
    if (AdaptiveCardObjectModel.ActionTypeFromString(elementType) != ActionType.Custom)
      throw new IllegalArgumentException("Overriding known action parsers is unsupported: " + elementType);
    parsers.put(elementType, parser);
  }

  public ActionElementParser GetParser(String elementType) {
    return parsers.get(elementType);
  }
}
