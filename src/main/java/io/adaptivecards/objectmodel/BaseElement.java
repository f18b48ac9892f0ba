/*
 * Wraps a native element object that is reached only through the address in swigCPtr, and forwards
 * every getter and setter to a static call on AdaptiveCardObjectModelJNI. The swigCMemOwn flag
 * decides whether delete frees that native object or only forgets the address. The public
 * constructors create the native object and then register this Java object with it through
 * director_connect. Methods a subclass may override send calls to a plain native entry when the
 * runtime class is exactly BaseElement, and otherwise to a SwigExplicitBaseElement entry. Objects
 * returned from native calls come back as new wrappers that own what they point to.
 */
package io.adaptivecards.objectmodel;

public class BaseElement {
  /**
   * Native address, or 0 once delete has run.
   */
  private transient long swigCPtr;
  /**
   * When true, delete frees the native object; when false, delete only clears swigCPtr.
   */
  private transient boolean swigCMemOwn;

  protected BaseElement(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to address 0, so callers can pass optional arguments to native calls
   * without checking for null themselves.
   */
  protected static long getCPtr(BaseElement obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  /**
   * Runs delete when the garbage collector reclaims this wrapper, so an owned native object that
   * was never deleted explicitly is still freed.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The flag is cleared before the native delete and the address is zeroed afterwards, so a second
   * call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AdaptiveCardObjectModelJNI.delete_BaseElement(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Drops ownership first, so the delete that follows only clears the address and leaves the
   * native object alive.
   */
  protected void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

  /**
   * Changes ownership on both sides: the Java flag through swigSetCMemOwn and the native side
   * through change_ownership. After a release, delete no longer frees the object.
   */
  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    AdaptiveCardObjectModelJNI.BaseElement_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    AdaptiveCardObjectModelJNI.BaseElement_change_ownership(this, swigCPtr, true);
  }

  /**
   * Allocates a new native element that this wrapper owns, then connects this Java object to it;
   * the connect call must come after this(...) has set swigCPtr.
   */
  public BaseElement() {
    this(AdaptiveCardObjectModelJNI.new_BaseElement__SWIG_0(), true);
    AdaptiveCardObjectModelJNI.BaseElement_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Copies other's native object; a null other is passed as address 0.
   */
  public BaseElement(BaseElement other) {
    this(AdaptiveCardObjectModelJNI.new_BaseElement__SWIG_1(BaseElement.getCPtr(other), other), true);
    AdaptiveCardObjectModelJNI.BaseElement_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public String GetElementTypeString() {
    return AdaptiveCardObjectModelJNI.BaseElement_GetElementTypeString(swigCPtr, this);
  }

  public void SetElementTypeString(String value) {
    AdaptiveCardObjectModelJNI.BaseElement_SetElementTypeString(swigCPtr, this, value);
  }

  /**
   * A subclass reaches the SwigExplicitBaseElement entry, which runs the native base version, so a
   * subclass calling super.GetId gets that base version.
   */
  public String GetId() {
    return (getClass() == BaseElement.class) ? AdaptiveCardObjectModelJNI.BaseElement_GetId(swigCPtr, this) : AdaptiveCardObjectModelJNI.BaseElement_GetIdSwigExplicitBaseElement(swigCPtr, this);
  }

  public void SetId(String value) {
    if (getClass() == BaseElement.class) AdaptiveCardObjectModelJNI.BaseElement_SetId(swigCPtr, this, value); else AdaptiveCardObjectModelJNI.BaseElement_SetIdSwigExplicitBaseElement(swigCPtr, this, value);
  }

  /**
   * Each call returns a new InternalId wrapper that owns its own native value.
   */
  public InternalId GetInternalId() {
    return new InternalId(AdaptiveCardObjectModelJNI.BaseElement_GetInternalId(swigCPtr, this), true);
  }

  public String Serialize() {
    return (getClass() == BaseElement.class) ? AdaptiveCardObjectModelJNI.BaseElement_Serialize(swigCPtr, this) : AdaptiveCardObjectModelJNI.BaseElement_SerializeSwigExplicitBaseElement(swigCPtr, this);
  }

  public JsonValue SerializeToJsonValue() {
    return new JsonValue((getClass() == BaseElement.class) ? AdaptiveCardObjectModelJNI.BaseElement_SerializeToJsonValue(swigCPtr, this) : AdaptiveCardObjectModelJNI.BaseElement_SerializeToJsonValueSwigExplicitBaseElement(swigCPtr, this), true);
  }

  public JsonValue GetAdditionalProperties() {
    return new JsonValue(AdaptiveCardObjectModelJNI.BaseElement_GetAdditionalProperties(swigCPtr, this), true);
  }

  public void SetAdditionalProperties(JsonValue additionalProperties) {
    AdaptiveCardObjectModelJNI.BaseElement_SetAdditionalProperties(swigCPtr, this, JsonValue.getCPtr(additionalProperties), additionalProperties);
  }

  public FallbackType GetFallbackType() {
    return FallbackType.swigToEnum(AdaptiveCardObjectModelJNI.BaseElement_GetFallbackType(swigCPtr, this));
  }

  /**
   * Returns null when the native side gives address 0, meaning no fallback element; otherwise it
   * returns a new owning wrapper on each call.
   */
  public BaseElement GetFallbackContent() {
    long cPtr = AdaptiveCardObjectModelJNI.BaseElement_GetFallbackContent(swigCPtr, this);
    return (cPtr == 0) ? null : new BaseElement(cPtr, true);
  }

  public boolean CanFallbackToAncestor() {
    return AdaptiveCardObjectModelJNI.BaseElement_CanFallbackToAncestor(swigCPtr, this);
  }

  /**
   * Sends the enum's swigValue integer, so a null type throws NullPointerException before any
   * native call is made.
   */
  public void SetFallbackType(FallbackType type) {
    AdaptiveCardObjectModelJNI.BaseElement_SetFallbackType(swigCPtr, this, type.swigValue());
  }

  public void SetFallbackContent(BaseElement element) {
    AdaptiveCardObjectModelJNI.BaseElement_SetFallbackContent(swigCPtr, this, BaseElement.getCPtr(element), element);
  }

  public boolean MeetsRequirements(FeatureRegistration hostProvides) {
    return AdaptiveCardObjectModelJNI.BaseElement_MeetsRequirements(swigCPtr, this, FeatureRegistration.getCPtr(hostProvides), hostProvides);
  }

  public SWIGTYPE_p_std__shared_ptrT_std__unordered_mapT_std__string_AdaptiveCards__SemanticVersion_t_t GetRequirements() {
    return new SWIGTYPE_p_std__shared_ptrT_std__unordered_mapT_std__string_AdaptiveCards__SemanticVersion_t_t(AdaptiveCardObjectModelJNI.BaseElement_GetRequirements(swigCPtr, this), true);
  }

  /**
   * Fills the vector the caller passes in instead of returning a new one, using the same
   * exact-class dispatch as GetId.
   */
  public void GetResourceInformation(RemoteResourceInformationVector resourceUris) {
    if (getClass() == BaseElement.class) AdaptiveCardObjectModelJNI.BaseElement_GetResourceInformation(swigCPtr, this, RemoteResourceInformationVector.getCPtr(resourceUris), resourceUris); else AdaptiveCardObjectModelJNI.BaseElement_GetResourceInformationSwigExplicitBaseElement(swigCPtr, this, RemoteResourceInformationVector.getCPtr(resourceUris), resourceUris);
  }

  /**
   * Uses the same exact-class test to choose between the plain and the SwigExplicitBaseElement
   * native entry.
   */
  protected void PopulateKnownPropertiesSet() {
    if (getClass() == BaseElement.class) AdaptiveCardObjectModelJNI.BaseElement_PopulateKnownPropertiesSet(swigCPtr, this); else AdaptiveCardObjectModelJNI.BaseElement_PopulateKnownPropertiesSetSwigExplicitBaseElement(swigCPtr, this);
  }

}
