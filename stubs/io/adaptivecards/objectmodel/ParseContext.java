// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the parser registrations one parse uses.
package io.adaptivecards.objectmodel;

import java.util.concurrent.atomic.AtomicLong;

public class ParseContext {
  private static final AtomicLong nextId = new AtomicLong(1);

  // The stand-in hands the context object itself to the parsers; the pointer only tells null apart.
  private final long swigCPtr = nextId.getAndIncrement();
  private final ElementParserRegistration elementParserRegistration;
  private final ActionParserRegistration actionParserRegistration;

  public ParseContext(ElementParserRegistration elementRegistration, ActionParserRegistration actionRegistration) {
    elementParserRegistration = elementRegistration;
    actionParserRegistration = actionRegistration != null ? actionRegistration : new ActionParserRegistration();
  }

  protected static long getCPtr(ParseContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public ActionParserRegistration GetActionParserRegistration() {
    return actionParserRegistration;
  }
}
