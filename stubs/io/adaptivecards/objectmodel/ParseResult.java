// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the outcome of parsing a card.
package io.adaptivecards.objectmodel;

public class ParseResult {
  private final AdaptiveCard adaptiveCard;

  ParseResult(AdaptiveCard adaptiveCard) {
    this.adaptiveCard = adaptiveCard;
  }

  public AdaptiveCard GetAdaptiveCard() {
    return adaptiveCard;
  }
}
