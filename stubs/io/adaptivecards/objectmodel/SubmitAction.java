// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the Action.Submit action.
package io.adaptivecards.objectmodel;

public class SubmitAction extends BaseActionElement {
  protected SubmitAction(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }

  public static SubmitAction dynamic_cast(BaseActionElement element) {
    long cPtr = castHandle(element, ActionType.Submit);
    return (cPtr == 0) ? null : new SubmitAction(cPtr, true);
  }

  /** The action's "data" as JSON text (a string value as a JSON string); empty without data. */
  public String GetDataJson() {
    Object data = json().opt("data");
    if (data == null)
      return "";
    return data instanceof String ? org.json.JSONObject.quote((String) data) : data.toString();
  }
}
