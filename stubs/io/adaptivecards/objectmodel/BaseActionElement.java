// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// a card action, kept as its JSON. A custom action subclasses it; findImplObj gives back that
// Java object.
package io.adaptivecards.objectmodel;

public class BaseActionElement extends BaseElement {
  protected BaseActionElement(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }

  public BaseActionElement(ActionType type) {
    super();
    SetElementTypeString(AdaptiveCardObjectModel.ActionTypeToString(type));
  }

  public ActionType GetElementType() {
    return AdaptiveCardObjectModel.ActionTypeFromString(GetElementTypeString());
  }

  public String GetTitle() {
    return json().optString("title");
  }

  public Object findImplObj() {
    return this;
  }

  final org.json.JSONObject json() {
    return AdaptiveCardObjectModelJNI.json(getCPtr(this));
  }

  /** A new wrapper of the same action when its type is the wanted one, else null. */
  static long castHandle(BaseActionElement element, ActionType type) {
    return element != null && element.GetElementType() == type ? AdaptiveCardObjectModelJNI.share(getCPtr(element)) : 0;
  }
}
