// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the Action.ShowCard action.
package io.adaptivecards.objectmodel;

public class ShowCardAction extends BaseActionElement {
  protected ShowCardAction(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }

  public static ShowCardAction dynamic_cast(BaseActionElement element) {
    long cPtr = castHandle(element, ActionType.ShowCard);
    return (cPtr == 0) ? null : new ShowCardAction(cPtr, true);
  }
}
