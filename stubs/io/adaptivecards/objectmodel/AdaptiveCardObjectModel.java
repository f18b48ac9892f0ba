// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the object model's free functions.
package io.adaptivecards.objectmodel;

public class AdaptiveCardObjectModel {
  public static String ActionTypeToString(ActionType type) {
    switch (type) {
      case OpenUrl: return "Action.OpenUrl";
      case ShowCard: return "Action.ShowCard";
      case Submit: return "Action.Submit";
      case ToggleVisibility: return "Action.ToggleVisibility";
      default: return type.name();
    }
  }

  public static ActionType ActionTypeFromString(String type) {
    for (ActionType actionType : new ActionType[]{ActionType.OpenUrl, ActionType.ShowCard, ActionType.Submit, ActionType.ToggleVisibility}) {
      if (ActionTypeToString(actionType).equals(type))
        return actionType;
    }
    return ActionType.Custom;
  }
}
