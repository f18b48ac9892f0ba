// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// one choice (title and value) of a choice set.
package io.adaptivecards.objectmodel;

public class ChoiceInput {
  private transient long swigCPtr;

  protected ChoiceInput(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ChoiceInput obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    AdaptiveCardObjectModelJNI.free(swigCPtr);
  }
}
