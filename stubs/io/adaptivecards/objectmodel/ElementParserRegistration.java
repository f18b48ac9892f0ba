// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the registry of custom body element parsers (the app registers none, so it is empty).
package io.adaptivecards.objectmodel;

public class ElementParserRegistration {
}
