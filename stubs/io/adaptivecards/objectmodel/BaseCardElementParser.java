// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the base of the body element parsers.
package io.adaptivecards.objectmodel;

public class BaseCardElementParser {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected BaseCardElementParser(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AdaptiveCardObjectModelJNI.delete_BaseCardElementParser(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
