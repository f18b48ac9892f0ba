// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the kinds of card actions.
package io.adaptivecards.objectmodel;

public enum ActionType {
  Unsupported, Custom, OpenUrl, ShowCard, Submit, ToggleVisibility
}
