// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the features (name to version) the host provides, checked against an element's "requires".
package io.adaptivecards.objectmodel;

import java.util.HashMap;

public class FeatureRegistration {
  private transient long swigCPtr;

  public FeatureRegistration() {
    swigCPtr = AdaptiveCardObjectModelJNI.put(new HashMap<String, String>());
  }

  protected static long getCPtr(FeatureRegistration obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    AdaptiveCardObjectModelJNI.free(swigCPtr);
  }
}
