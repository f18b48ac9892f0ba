// Stand-in for the card object model's JNI class (a native C++ library, not runnable on a JVM).
// The "native" side is plain Java: each pointer is a handle into a table of Java objects, so a
// wrapper that owns a handle frees only that handle, as a shared pointer would. Elements are kept
// as their card JSON (org.json).
package io.adaptivecards.objectmodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps each native object as a Java object in a static map from handle to object, and each
 * SWIG-style entry point looks its object up by handle. Element nodes hold their card JSON and an
 * internal id taken from a running counter. Choice vectors are Java lists of nodes, and parsers
 * are bare marker objects. Handle 0 stands for the null pointer, and handles come from an
 * ever-increasing counter, so none is handed out twice. Each get, remove or fallback read puts a
 * new handle in the map, and it stays there until it is freed.
 */
public class AdaptiveCardObjectModelJNI {

  /** The native element: its JSON and the id the object model gives each element. */
  static final class ElementNode {
    private static final AtomicLong nextInternalId = new AtomicLong(1);

    final JSONObject json;
    final long internalId = nextInternalId.getAndIncrement();

    ElementNode(JSONObject json) {
      this.json = json;
    }
  }

  /** Properties the object model reads itself; every other key is an additional property. */
  static final Set<String> KNOWN_PROPERTIES = new HashSet<>(Arrays.asList(
      "type", "id", "fallback", "requires", "isVisible", "spacing", "separator", "height"));

  private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
  private static final AtomicLong nextHandle = new AtomicLong(1);

  /** A new handle to the object; null gives the zero pointer. */
  static long put(Object object) {
    if (object == null)
      return 0;
    long handle = nextHandle.getAndIncrement();
    objects.put(handle, object);
    return handle;
  }

  @SuppressWarnings("unchecked")
  static <T> T get(long handle) {
    return handle == 0 ? null : (T) objects.get(handle);
  }

  /** Another handle to the object behind this one (a shared pointer copy). */
  static long share(long handle) {
    return put(get(handle));
  }

  static void free(long handle) {
    objects.remove(handle);
  }

  static JSONObject json(long handle) {
    ElementNode node = get(handle);
    return node.json;
  }

  static JSONObject parseObject(String jsonString) {
    try {
      return new JSONObject(jsonString);
    } catch (JSONException e) {
      throw new IllegalArgumentException("Invalid card JSON: " + e.getMessage(), e);
    }
  }

  static JSONObject copy(JSONObject json) {
    return parseObject(json.toString());
  }

  // BaseElement

  public static long new_BaseElement__SWIG_0() {
    return put(new ElementNode(new JSONObject()));
  }

  public static long new_BaseElement__SWIG_1(long other, BaseElement otherWrapper) {
    return put(new ElementNode(copy(json(other))));
  }

  public static void delete_BaseElement(long handle) {
    free(handle);
  }

  /** Java keeps the element alive through the handle table, so there is no native owner to change. */
  public static void BaseElement_change_ownership(BaseElement self, long handle, boolean takeOrRelease) {
  }

  /** Overrides are plain Java calls here, so no native director needs the Java object. */
  public static void BaseElement_director_connect(BaseElement self, long handle, boolean memOwn, boolean weakGlobal) {
  }

  public static String BaseElement_GetElementTypeString(long handle, BaseElement self) {
    return json(handle).optString("type");
  }

  public static void BaseElement_SetElementTypeString(long handle, BaseElement self, String value) {
    putValue(json(handle), "type", value);
  }

  public static String BaseElement_GetId(long handle, BaseElement self) {
    return json(handle).optString("id");
  }

  public static String BaseElement_GetIdSwigExplicitBaseElement(long handle, BaseElement self) {
    return BaseElement_GetId(handle, self);
  }

  public static void BaseElement_SetId(long handle, BaseElement self, String value) {
    putValue(json(handle), "id", value);
  }

  public static void BaseElement_SetIdSwigExplicitBaseElement(long handle, BaseElement self, String value) {
    BaseElement_SetId(handle, self, value);
  }

  public static long BaseElement_GetInternalId(long handle, BaseElement self) {
    ElementNode node = get(handle);
    return node.internalId;
  }

  public static String BaseElement_Serialize(long handle, BaseElement self) {
    return json(handle).toString();
  }

  public static String BaseElement_SerializeSwigExplicitBaseElement(long handle, BaseElement self) {
    return BaseElement_Serialize(handle, self);
  }

  public static long BaseElement_SerializeToJsonValue(long handle, BaseElement self) {
    return put(copy(json(handle)));
  }

  public static long BaseElement_SerializeToJsonValueSwigExplicitBaseElement(long handle, BaseElement self) {
    return BaseElement_SerializeToJsonValue(handle, self);
  }

  public static long BaseElement_GetAdditionalProperties(long handle, BaseElement self) {
    JSONObject json = json(handle);
    JSONObject additional = new JSONObject();
    for (String key : keys(json)) {
      if (!KNOWN_PROPERTIES.contains(key))
        putValue(additional, key, json.opt(key));
    }
    return put(additional);
  }

  public static void BaseElement_SetAdditionalProperties(long handle, BaseElement self, long valueHandle, JsonValue value) {
    Object additional = get(valueHandle);
    if (additional instanceof JSONObject) {
      JSONObject json = json(handle);
      for (String key : keys((JSONObject) additional)) {
        if (!KNOWN_PROPERTIES.contains(key))
          putValue(json, key, ((JSONObject) additional).opt(key));
      }
    }
  }

  public static int BaseElement_GetFallbackType(long handle, BaseElement self) {
    Object fallback = json(handle).opt("fallback");
    if ("drop".equals(fallback))
      return FallbackType.Drop.swigValue();
    if (fallback instanceof JSONObject)
      return FallbackType.Content.swigValue();
    return FallbackType.None.swigValue();
  }

  public static long BaseElement_GetFallbackContent(long handle, BaseElement self) {
    Object fallback = json(handle).opt("fallback");
    return fallback instanceof JSONObject ? put(new ElementNode((JSONObject) fallback)) : 0;
  }

  /** Elements parsed alone have no ancestor that declares a fallback. */
  public static boolean BaseElement_CanFallbackToAncestor(long handle, BaseElement self) {
    return false;
  }

  public static void BaseElement_SetFallbackType(long handle, BaseElement self, int type) {
    JSONObject json = json(handle);
    if (type == FallbackType.Drop.swigValue())
      putValue(json, "fallback", "drop");
    else if (type == FallbackType.None.swigValue())
      json.remove("fallback");
  }

  public static void BaseElement_SetFallbackContent(long handle, BaseElement self, long elementHandle, BaseElement element) {
    JSONObject json = json(handle);
    if (elementHandle == 0)
      json.remove("fallback");
    else
      putValue(json, "fallback", json(elementHandle));
  }

  public static boolean BaseElement_MeetsRequirements(long handle, BaseElement self, long featuresHandle, FeatureRegistration hostProvides) {
    JSONObject requires = json(handle).optJSONObject("requires");
    if (requires == null)
      return true;
    Map<String, String> provided = featuresHandle == 0 ? new HashMap<>() : get(featuresHandle);
    for (String feature : keys(requires)) {
      String have = provided.get(feature);
      if (have == null || (!"*".equals(have) && compareVersions(have, requires.optString(feature, "*")) < 0))
        return false;
    }
    return true;
  }

  public static long BaseElement_GetRequirements(long handle, BaseElement self) {
    Map<String, String> requirements = new HashMap<>();
    JSONObject requires = json(handle).optJSONObject("requires");
    if (requires != null) {
      for (String feature : keys(requires))
        requirements.put(feature, requires.optString(feature));
    }
    return put(requirements);
  }

  /** A bare element refers to no remote resources; image elements list theirs themselves. */
  public static void BaseElement_GetResourceInformation(long handle, BaseElement self, long vectorHandle, RemoteResourceInformationVector resourceUris) {
  }

  public static void BaseElement_GetResourceInformationSwigExplicitBaseElement(long handle, BaseElement self, long vectorHandle, RemoteResourceInformationVector resourceUris) {
    BaseElement_GetResourceInformation(handle, self, vectorHandle, resourceUris);
  }

  /** The known properties are the fixed KNOWN_PROPERTIES set. */
  public static void BaseElement_PopulateKnownPropertiesSet(long handle, BaseElement self) {
  }

  public static void BaseElement_PopulateKnownPropertiesSetSwigExplicitBaseElement(long handle, BaseElement self) {
    BaseElement_PopulateKnownPropertiesSet(handle, self);
  }

  // ChoiceInputVector: a list of choice nodes

  public static long new_ChoiceInputVector__SWIG_0() {
    return put(new ArrayList<ElementNode>());
  }

  public static long new_ChoiceInputVector__SWIG_1(long other, ChoiceInputVector otherWrapper) {
    return put(new ArrayList<ElementNode>(vector(other)));
  }

  public static long new_ChoiceInputVector__SWIG_2(int count) {
    List<ElementNode> list = new ArrayList<>();
    for (int i = 0; i < count; i++)
      list.add(null);
    return put(list);
  }

  public static long new_ChoiceInputVector__SWIG_3(int count, long valueHandle, ChoiceInput value) {
    List<ElementNode> list = new ArrayList<>();
    ElementNode node = get(valueHandle);
    for (int i = 0; i < count; i++)
      list.add(node);
    return put(list);
  }

  public static void delete_ChoiceInputVector(long handle) {
    free(handle);
  }

  /**
   * Returns the list's size as the capacity, and reserve below changes nothing, unlike a
   * std::vector, whose capacity may exceed its size and is at least n after reserve(n).
   */
  public static long ChoiceInputVector_capacity(long handle, ChoiceInputVector self) {
    return vector(handle).size();
  }

  /** An ArrayList grows on its own; there is no capacity to set aside. */
  public static void ChoiceInputVector_reserve(long handle, ChoiceInputVector self, long n) {
  }

  public static boolean ChoiceInputVector_isEmpty(long handle, ChoiceInputVector self) {
    return vector(handle).isEmpty();
  }

  public static void ChoiceInputVector_clear(long handle, ChoiceInputVector self) {
    vector(handle).clear();
  }

  public static int ChoiceInputVector_doSize(long handle, ChoiceInputVector self) {
    return vector(handle).size();
  }

  public static void ChoiceInputVector_doAdd__SWIG_0(long handle, ChoiceInputVector self, long valueHandle, ChoiceInput value) {
    vector(handle).add(get(valueHandle));
  }

  public static void ChoiceInputVector_doAdd__SWIG_1(long handle, ChoiceInputVector self, int index, long valueHandle, ChoiceInput value) {
    vector(handle).add(index, get(valueHandle));
  }

  public static long ChoiceInputVector_doRemove(long handle, ChoiceInputVector self, int index) {
    return put(vector(handle).remove(index));
  }

  public static long ChoiceInputVector_doGet(long handle, ChoiceInputVector self, int index) {
    return put(vector(handle).get(index));
  }

  public static long ChoiceInputVector_doSet(long handle, ChoiceInputVector self, int index, long valueHandle, ChoiceInput value) {
    ElementNode node = get(valueHandle);
    return put(vector(handle).set(index, node));
  }

  public static void ChoiceInputVector_doRemoveRange(long handle, ChoiceInputVector self, int fromIndex, int toIndex) {
    vector(handle).subList(fromIndex, toIndex).clear();
  }

  private static List<ElementNode> vector(long handle) {
    return get(handle);
  }

  // Parsers: a parser needs no state of its own, so its node is only a marker.

  public static long ChoiceSetInputParser_SWIGSmartPtrUpcast(long handle) {
    return share(handle);
  }

  public static long new_ChoiceSetInputParser__SWIG_0() {
    return put(new Object());
  }

  public static long new_ChoiceSetInputParser__SWIG_1(long other, ChoiceSetInputParser otherWrapper) {
    return put(new Object());
  }

  public static void delete_ChoiceSetInputParser(long handle) {
    free(handle);
  }

  public static void delete_BaseCardElementParser(long handle) {
    free(handle);
  }

  public static long ChoiceSetInputParser_Deserialize(long handle, ChoiceSetInputParser self, long contextHandle, ParseContext context, long rootHandle, JsonValue root) {
    Object value = get(rootHandle);
    if (!(value instanceof JSONObject))
      throw new IllegalArgumentException("Input.ChoiceSet must be a JSON object");
    return put(new ElementNode(parseChoiceSet((JSONObject) value)));
  }

  public static long ChoiceSetInputParser_DeserializeFromString(long handle, ChoiceSetInputParser self, long contextHandle, ParseContext context, String jsonString) {
    return put(new ElementNode(parseChoiceSet(parseObject(jsonString))));
  }

  /** Checks the type and that every choice has a title and a value. */
  private static JSONObject parseChoiceSet(JSONObject json) {
    if (!"Input.ChoiceSet".equals(json.optString("type")))
      throw new IllegalArgumentException("Expected type Input.ChoiceSet, got " + json.optString("type"));
    JSONArray choices = json.optJSONArray("choices");
    for (int i = 0; choices != null && i < choices.length(); i++) {
      JSONObject choice = choices.optJSONObject(i);
      if (choice == null || !choice.has("title") || !choice.has("value"))
        throw new IllegalArgumentException("Input.ChoiceSet choice " + i + " needs a title and a value");
    }
    return json;
  }

  // helpers

  static List<String> keys(JSONObject json) {
    List<String> keys = new ArrayList<>();
    json.keys().forEachRemaining(keys::add);
    return keys;
  }

  static void putValue(JSONObject json, String key, Object value) {
    try {
      json.put(key, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** Compares dotted versions number by number: "1.2" is below "1.10". */
  static int compareVersions(String a, String b) {
    String[] as = a.split("\\.");
    String[] bs = b.split("\\.");
    for (int i = 0; i < Math.max(as.length, bs.length); i++) {
      int x = i < as.length ? parseInt(as[i]) : 0;
      int y = i < bs.length ? parseInt(bs[i]) : 0;
      if (x != y)
        return Integer.compare(x, y);
    }
    return 0;
  }

  private static int parseInt(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
