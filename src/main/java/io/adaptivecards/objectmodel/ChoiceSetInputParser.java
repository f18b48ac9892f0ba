/*
 * Parses JSON into a BaseCardElement, taking either a JsonValue tree or a raw JSON string, by
 * forwarding both requests to native parser calls. This wrapper is a BaseCardElementParser and
 * keeps its own address and ownership flag next to the ones its base class holds. Ownership
 * changes and delete apply to both levels, the derived level first and then the base.
 */
package io.adaptivecards.objectmodel;

public class ChoiceSetInputParser extends BaseCardElementParser {
  private transient long swigCPtr;
  /**
   * Kept separate from the base class's ownership flag; swigSetCMemOwn updates both of them.
   */
  private transient boolean swigCMemOwnDerived;

  protected ChoiceSetInputParser(long cPtr, boolean cMemoryOwn) {
    // The base class receives the upcast address and always owns it, while only the derived flag
    // takes cMemoryOwn.
    super(AdaptiveCardObjectModelJNI.ChoiceSetInputParser_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ChoiceSetInputParser obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwnDerived = own;
    super.swigSetCMemOwn(own);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the derived native object first and then calls super.delete, so the base wrapper also
   * releases its upcast address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        AdaptiveCardObjectModelJNI.delete_ChoiceSetInputParser(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ChoiceSetInputParser() {
    this(AdaptiveCardObjectModelJNI.new_ChoiceSetInputParser__SWIG_0(), true);
  }

  public ChoiceSetInputParser(ChoiceSetInputParser other) {
    this(AdaptiveCardObjectModelJNI.new_ChoiceSetInputParser__SWIG_1(ChoiceSetInputParser.getCPtr(other), other), true);
  }

  /**
   * Returns null when the native parser gives address 0; otherwise the result is a new
   * BaseCardElement wrapper that owns it.
   */
  public BaseCardElement Deserialize(ParseContext context, JsonValue root) {
    long cPtr = AdaptiveCardObjectModelJNI.ChoiceSetInputParser_Deserialize(swigCPtr, this, ParseContext.getCPtr(context), context, JsonValue.getCPtr(root), root);
    return (cPtr == 0) ? null : new BaseCardElement(cPtr, true);
  }

  public BaseCardElement DeserializeFromString(ParseContext context, String jsonString) {
    long cPtr = AdaptiveCardObjectModelJNI.ChoiceSetInputParser_DeserializeFromString(swigCPtr, this, ParseContext.getCPtr(context), context, jsonString);
    return (cPtr == 0) ? null : new BaseCardElement(cPtr, true);
  }

}
