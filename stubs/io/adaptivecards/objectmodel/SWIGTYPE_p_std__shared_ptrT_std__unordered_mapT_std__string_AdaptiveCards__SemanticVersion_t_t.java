// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the opaque map of feature requirements (feature name to version).
package io.adaptivecards.objectmodel;

public class SWIGTYPE_p_std__shared_ptrT_std__unordered_mapT_std__string_AdaptiveCards__SemanticVersion_t_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__shared_ptrT_std__unordered_mapT_std__string_AdaptiveCards__SemanticVersion_t_t(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_std__shared_ptrT_std__unordered_mapT_std__string_AdaptiveCards__SemanticVersion_t_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    AdaptiveCardObjectModelJNI.free(swigCPtr);
  }
}
