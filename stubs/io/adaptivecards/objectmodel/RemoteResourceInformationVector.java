// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the list of remote resources (image and media URLs) an element refers to.
package io.adaptivecards.objectmodel;

public class RemoteResourceInformationVector {
  private transient long swigCPtr;

  protected RemoteResourceInformationVector(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  public RemoteResourceInformationVector() {
    this(AdaptiveCardObjectModelJNI.put(new java.util.ArrayList<Object>()), true);
  }

  protected static long getCPtr(RemoteResourceInformationVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    AdaptiveCardObjectModelJNI.free(swigCPtr);
  }
}
