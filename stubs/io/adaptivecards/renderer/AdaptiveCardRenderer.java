// Stand-in for the card renderer (part of the native card library, not runnable on a JVM): builds
// plain views from the parsed card: text blocks as TextViews, images as ImageViews loaded through
// the registered image loader, containers, column sets and fact sets as LinearLayouts, inputs as
// EditTexts, check boxes and radio buttons, and the actions through the registered action
// renderers (a plain Button each when none is registered). Media elements are not rendered.
package io.adaptivecards.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import io.adaptivecards.objectmodel.AdaptiveCard;
import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.BaseCardElement;
import io.adaptivecards.objectmodel.HostConfig;
import io.adaptivecards.objectmodel.ParseContext;
import io.adaptivecards.renderer.actionhandler.ICardActionHandler;
import io.adaptivecards.renderer.registration.CardRendererRegistration;

public class AdaptiveCardRenderer {
    private static AdaptiveCardRenderer instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AdaptiveCardRenderer getInstance() {
        if (instance == null)
            instance = new AdaptiveCardRenderer();
        return instance;
    }

    public RenderedAdaptiveCard render(Context context, FragmentManager fragmentManager, AdaptiveCard adaptiveCard,
                                       ICardActionHandler cardActionHandler, HostConfig hostConfig) {
        if (hostConfig == null)
            hostConfig = new HostConfig();
        RenderedAdaptiveCard renderedCard = new RenderedAdaptiveCard();
        LinearLayout cardLayout = vertical(context);
        int padding = dp(context, hostConfig.GetSpacing("padding"));
        cardLayout.setPadding(padding, padding, padding, padding);
        // The library's renderer looks up each element type's registered renderer in
        // CardRendererRegistration. This stub never consults those element registrations: every
        // body element goes through the fixed switch in renderElement, so a custom element
        // renderer registered by the app has no effect here.
        for (BaseCardElement element : adaptiveCard.GetBody())
            renderElement(renderedCard, context, fragmentManager, cardLayout, toJson(element), cardActionHandler, hostConfig);
        renderActions(renderedCard, context, fragmentManager, cardLayout, adaptiveCard.GetActions(), cardActionHandler, hostConfig);
        renderedCard.setView(cardLayout);
        return renderedCard;
    }

    private void renderItems(RenderedAdaptiveCard renderedCard, Context context, FragmentManager fm, ViewGroup parent,
                             JSONArray items, ICardActionHandler handler, HostConfig hostConfig) {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null)
                renderElement(renderedCard, context, fm, parent, item, handler, hostConfig);
        }
    }

    private void renderElement(RenderedAdaptiveCard renderedCard, Context context, FragmentManager fm, ViewGroup parent,
                               JSONObject element, ICardActionHandler handler, HostConfig hostConfig) {
        View view;
        switch (element.optString("type")) {
            case "TextBlock":
                view = textView(context, element.optString("text"), element, hostConfig);
                break;
            case "RichTextBlock": {
                StringBuilder text = new StringBuilder();
                JSONArray inlines = element.optJSONArray("inlines");
                for (int i = 0; inlines != null && i < inlines.length(); i++) {
                    Object inline = inlines.opt(i);
                    text.append(inline instanceof JSONObject ? ((JSONObject) inline).optString("text") : String.valueOf(inline));
                }
                view = textView(context, text.toString(), element, hostConfig);
                break;
            }
            case "Image":
                view = imageView(context, element.optString("url"));
                break;
            case "ImageSet": {
                LinearLayout row = horizontal(context);
                JSONArray images = element.optJSONArray("images");
                for (int i = 0; images != null && i < images.length(); i++) {
                    JSONObject image = images.optJSONObject(i);
                    if (image != null)
                        row.addView(imageView(context, image.optString("url")));
                }
                view = row;
                break;
            }
            case "Container": {
                LinearLayout container = vertical(context);
                renderItems(renderedCard, context, fm, container, element.optJSONArray("items"), handler, hostConfig);
                view = container;
                break;
            }
            case "ColumnSet": {
                LinearLayout row = horizontal(context);
                JSONArray columns = element.optJSONArray("columns");
                for (int i = 0; columns != null && i < columns.length(); i++) {
                    JSONObject column = columns.optJSONObject(i);
                    if (column == null)
                        continue;
                    LinearLayout columnLayout = vertical(context);
                    renderItems(renderedCard, context, fm, columnLayout, column.optJSONArray("items"), handler, hostConfig);
                    // "auto" columns take their content's width; the others share the rest by weight.
                    Object width = column.opt("width");
                    boolean auto = "auto".equals(width);
                    float weight = width instanceof Number ? ((Number) width).floatValue() : 1f;
                    row.addView(columnLayout, new LinearLayout.LayoutParams(auto ? ViewGroup.LayoutParams.WRAP_CONTENT : 0,
                            ViewGroup.LayoutParams.WRAP_CONTENT, auto ? 0f : weight));
                }
                view = row;
                break;
            }
            case "FactSet": {
                LinearLayout facts = vertical(context);
                JSONArray factArray = element.optJSONArray("facts");
                for (int i = 0; factArray != null && i < factArray.length(); i++) {
                    JSONObject fact = factArray.optJSONObject(i);
                    if (fact == null)
                        continue;
                    LinearLayout row = horizontal(context);
                    TextView title = textView(context, fact.optString("title"), new JSONObject(), hostConfig);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    title.setPadding(0, 0, dp(context, hostConfig.GetSpacing("default")), 0);
                    row.addView(title);
                    row.addView(textView(context, fact.optString("value"), new JSONObject(), hostConfig));
                    facts.addView(row);
                }
                view = facts;
                break;
            }
            case "ActionSet": {
                LinearLayout actionSet = vertical(context);
                ParseContext parseContext = new ParseContext(null, null);
                renderActions(renderedCard, context, fm, actionSet,
                        AdaptiveCard.ParseActions(parseContext, element.optJSONArray("actions")), handler, hostConfig);
                view = actionSet;
                break;
            }
            case "Input.Text":
            case "Input.Number":
            case "Input.Date":
            case "Input.Time": {
                EditText editText = new EditText(context);
                editText.setHint(element.optString("placeholder"));
                editText.setText(element.optString("value"));
                if ("Input.Number".equals(element.optString("type")))
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                else if (element.optBoolean("isMultiline"))
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                view = editText;
                break;
            }
            case "Input.Toggle": {
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(element.optString("title"));
                checkBox.setChecked(element.optString("value").equals(element.optString("valueOn", "true")));
                view = checkBox;
                break;
            }
            case "Input.ChoiceSet":
                view = choiceSet(context, element);
                break;
            // Unknown types are silently dropped here. The element's fallback setting
            // (FallbackType) is never read, so neither "drop" nor "content" fallback is applied.
            default:
                // Media and element types this renderer does not know are left out.
                return;
        }
        if (!element.optBoolean("isVisible", true))
            view.setVisibility(View.GONE);
        if (parent.getChildCount() > 0) {
            int spacing = dp(context, hostConfig.GetSpacing(element.optString("spacing", "default")));
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + spacing, view.getPaddingRight(), view.getPaddingBottom());
        }
        parent.addView(view);
    }

    private void renderActions(RenderedAdaptiveCard renderedCard, Context context, FragmentManager fm, ViewGroup parent,
                               List<BaseActionElement> actions, ICardActionHandler handler, HostConfig hostConfig) {
        if (actions.isEmpty())
            return;
        CardRendererRegistration registration = CardRendererRegistration.getInstance();
        IActionLayoutRenderer layoutRenderer = registration.getActionLayoutRenderer();
        if (layoutRenderer != null) {
            layoutRenderer.renderActions(renderedCard, context, fm, parent, actions, handler, hostConfig);
            return;
        }
        LinearLayout row = horizontal(context);
        parent.addView(row);
        for (BaseActionElement action : actions) {
            IBaseActionElementRenderer actionRenderer = registration.getActionRenderer(action.GetElementTypeString());
            if (actionRenderer != null) {
                actionRenderer.render(renderedCard, context, fm, row, action, handler, hostConfig);
                continue;
            }
            Button button = new Button(context);
            button.setText(action.GetTitle());
            button.setOnClickListener(v -> handler.onAction(action, renderedCard));
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private View choiceSet(Context context, JSONObject element) {
        JSONArray choices = element.optJSONArray("choices");
        boolean multiSelect = element.optBoolean("isMultiSelect");
        List<String> selected = java.util.Arrays.asList(element.optString("value").split(","));
        ViewGroup group = multiSelect ? vertical(context) : new RadioGroup(context);
        for (int i = 0; choices != null && i < choices.length(); i++) {
            JSONObject choice = choices.optJSONObject(i);
            if (choice == null)
                continue;
            CheckBox box = multiSelect ? new CheckBox(context) : null;
            TextView option = multiSelect ? box : new RadioButton(context);
            option.setId(View.generateViewId());
            option.setText(choice.optString("title"));
            group.addView(option);
            if (selected.contains(choice.optString("value"))) {
                if (multiSelect)
                    box.setChecked(true);
                else
                    ((RadioGroup) group).check(option.getId());
            }
        }
        return group;
    }

    private TextView textView(Context context, String text, JSONObject element, HostConfig hostConfig) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, hostConfig.GetFontSize(element.optString("size", "default")));
        textView.setTextColor(Color.parseColor(hostConfig.GetForegroundColor(element.optString("color", "default"), element.optBoolean("isSubtle"))));
        if ("bolder".equals(element.optString("weight")))
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        if (!element.optBoolean("wrap", false))
            textView.setSingleLine(true);
        if (element.has("maxLines"))
            textView.setMaxLines(element.optInt("maxLines"));
        String align = element.optString("horizontalAlignment");
        textView.setGravity("center".equals(align) ? Gravity.CENTER_HORIZONTAL : "right".equals(align) ? Gravity.END : Gravity.START);
        return textView;
    }

    private ImageView imageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        IOnlineImageLoader loader = CardRendererRegistration.getInstance().getOnlineImageLoader();
        if (loader != null && url != null && !url.isEmpty()) {
            new Thread(() -> {
                try {
                    Bitmap bitmap = loader.loadOnlineImage(url);
                    if (bitmap != null)
                        mainHandler.post(() -> imageView.setImageBitmap(bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, "card-image").start();
        }
        return imageView;
    }

    private static JSONObject toJson(BaseCardElement element) {
        try {
            return new JSONObject(element.Serialize());
        } catch (JSONException e) {
            throw new IllegalStateException("element does not serialize to JSON", e);
        }
    }

    private static LinearLayout vertical(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private static LinearLayout horizontal(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
