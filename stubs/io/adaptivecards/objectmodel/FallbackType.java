// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// how an element falls back when the host cannot render it.
package io.adaptivecards.objectmodel;

public enum FallbackType {
  None(0), Drop(1), Content(2);

  private final int swigValue;

  FallbackType(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public static FallbackType swigToEnum(int swigValue) {
    for (FallbackType type : values()) {
      if (type.swigValue == swigValue)
        return type;
    }
    throw new IllegalArgumentException("No enum " + FallbackType.class + " with value " + swigValue);
  }
}
