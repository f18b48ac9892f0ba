// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the id the object model gives each element. The pointer is the id itself.
package io.adaptivecards.objectmodel;

public class InternalId {
  private final long id;

  protected InternalId(long cPtr, boolean cMemoryOwn) {
    id = cPtr;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof InternalId && ((InternalId) other).id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }
}
