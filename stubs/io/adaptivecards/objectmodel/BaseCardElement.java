// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// a body element of a card (text block, image, container, input, ...), kept as its JSON.
package io.adaptivecards.objectmodel;

public class BaseCardElement extends BaseElement {
  protected BaseCardElement(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
