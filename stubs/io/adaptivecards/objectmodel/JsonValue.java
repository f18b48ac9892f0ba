// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// a JSON value (an org.json object, array or plain value) held by handle.
package io.adaptivecards.objectmodel;

public class JsonValue {
  private transient long swigCPtr;

  protected JsonValue(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  /** Wraps a value read from card JSON (a JSONObject, JSONArray, String, number or boolean). */
  public JsonValue(Object value) {
    this(AdaptiveCardObjectModelJNI.put(value), true);
  }

  protected static long getCPtr(JsonValue obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    AdaptiveCardObjectModelJNI.free(swigCPtr);
  }
}
