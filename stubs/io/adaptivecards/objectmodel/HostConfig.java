// Stand-in for the card object model (a native C++ library behind JNI, not runnable on a JVM):
// the host's style settings (font sizes, spacing, colours), read from the host config JSON; the
// library's defaults where the JSON says nothing.
package io.adaptivecards.objectmodel;

import org.json.JSONObject;

public class HostConfig {
  private final JSONObject json;

  public HostConfig() {
    this(new JSONObject());
  }

  private HostConfig(JSONObject json) {
    this.json = json;
  }

  public static HostConfig DeserializeFromString(String jsonString) {
    return new HostConfig(AdaptiveCardObjectModelJNI.parseObject(jsonString));
  }

  /** Font size in sp for small, default, medium, large or extraLarge. */
  public int GetFontSize(String size) {
    JSONObject sizes = json.optJSONObject("fontSizes");
    int fallback;
    switch (size == null ? "default" : size) {
      case "small": fallback = 12; break;
      case "medium": fallback = 17; break;
      case "large": fallback = 21; break;
      case "extraLarge": fallback = 26; break;
      default: size = "default"; fallback = 14;
    }
    return sizes == null ? fallback : sizes.optInt(size, fallback);
  }

  /** Spacing in dp for none, small, default, medium, large, extraLarge or padding. */
  public int GetSpacing(String spacing) {
    JSONObject spacings = json.optJSONObject("spacing");
    int fallback;
    switch (spacing == null ? "default" : spacing) {
      case "none": return 0;
      case "small": fallback = 3; break;
      case "medium": fallback = 20; break;
      case "large": fallback = 30; break;
      case "extraLarge": fallback = 40; break;
      case "padding": fallback = 15; break;
      default: spacing = "default"; fallback = 8;
    }
    return spacings == null ? fallback : spacings.optInt(spacing, fallback);
  }

  /** Text colour (e.g. "#FF000000") of the default container style for a colour name. */
  public String GetForegroundColor(String color, boolean subtle) {
    JSONObject styles = json.optJSONObject("containerStyles");
    JSONObject style = styles == null ? null : styles.optJSONObject("default");
    JSONObject colors = style == null ? null : style.optJSONObject("foregroundColors");
    JSONObject entry = colors == null ? null : colors.optJSONObject(color == null ? "default" : color);
    String value = entry == null ? null : entry.optString(subtle ? "subtle" : "default", null);
    if (value != null)
      return value;
    switch (color == null ? "default" : color) {
      case "accent": return subtle ? "#882E89FC" : "#FF0000FF";
      case "good": return subtle ? "#DD54A254" : "#FF008000";
      case "warning": return subtle ? "#DDC3AB23" : "#FFFFD700";
      case "attention": return subtle ? "#DDFF0000" : "#FF8B0000";
      case "light": return subtle ? "#88FFFFFF" : "#FFFFFFFF";
      case "dark": return subtle ? "#66000000" : "#FF101010";
      default: return subtle ? "#88000000" : "#FF000000";
    }
  }
}
