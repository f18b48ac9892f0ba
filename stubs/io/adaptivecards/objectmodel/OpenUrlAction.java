// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the Action.OpenUrl action.
package io.adaptivecards.objectmodel;

public class OpenUrlAction extends BaseActionElement {
  protected OpenUrlAction(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }

  public static OpenUrlAction dynamic_cast(BaseActionElement element) {
    long cPtr = castHandle(element, ActionType.OpenUrl);
    return (cPtr == 0) ? null : new OpenUrlAction(cPtr, true);
  }

  public String GetUrl() {
    return json().optString("url");
  }
}
