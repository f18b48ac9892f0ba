// Stand-in for BackgroundLibrary (com.noober.background; not served here): views inflated in the
// activity get a shape background from their bl_solid_color, bl_corners_radius, bl_stroke_width
// and bl_stroke_color attributes.
package com.noober.background;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

public class BackgroundLibrary {
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    public static LayoutInflater inject(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater.getFactory() != null) {
            return inflater;
        }
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                GradientDrawable background = shapeOf(context, attrs);
                if (background == null) {
                    return null;
                }
                View view = create(inflater, name, context, attrs);
                if (view != null) {
                    view.setBackground(background);
                }
                return view;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        return inflater;
    }

    private static View create(LayoutInflater inflater, String name, Context context, AttributeSet attrs) {
        LayoutInflater local = inflater.cloneInContext(context);
        if (name.indexOf('.') != -1) {
            try {
                return local.createView(name, null, attrs);
            } catch (ClassNotFoundException | InflateException e) {
                return null;
            }
        }
        for (String prefix : PREFIXES) {
            try {
                return local.createView(name, prefix, attrs);
            } catch (ClassNotFoundException | InflateException e) {
                // try the next package
            }
        }
        return null;
    }

    /** The shape the bl_ attributes describe, or null when the view has none. */
    private static GradientDrawable shapeOf(Context context, AttributeSet attrs) {
        GradientDrawable drawable = null;
        int strokeWidth = 0;
        int strokeColor = Color.TRANSPARENT;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name == null || !name.startsWith("bl_")) {
                continue;
            }
            if (drawable == null) {
                drawable = new GradientDrawable();
            }
            switch (name) {
                case "bl_solid_color":
                    drawable.setColor(color(context, attrs, i));
                    break;
                case "bl_corners_radius":
                    drawable.setCornerRadius(dimension(context, attrs, i));
                    break;
                case "bl_stroke_width":
                    strokeWidth = (int) dimension(context, attrs, i);
                    break;
                case "bl_stroke_color":
                    strokeColor = color(context, attrs, i);
                    break;
                // Other bl_ attributes, such as the gradient and pressed-state ones
                // BackgroundLibrary supports, do nothing here. Any of them still gives the view an
                // empty GradientDrawable background.
                default:
                    break;
            }
        }
        if (drawable != null && strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    private static int color(Context context, AttributeSet attrs, int i) {
        int res = attrs.getAttributeResourceValue(i, 0);
        if (res != 0) {
            return context.getResources().getColor(res, context.getTheme());
        }
        return Color.parseColor(attrs.getAttributeValue(i));
    }

    private static float dimension(Context context, AttributeSet attrs, int i) {
        Resources resources = context.getResources();
        int res = attrs.getAttributeResourceValue(i, 0);
        if (res != 0) {
            return resources.getDimension(res);
        }
        String value = attrs.getAttributeValue(i);
        float number = Float.parseFloat(value.replaceAll("[a-z]+$", ""));
        // Only dp, dip and sp are converted; any other suffix, such as pt or mm, is stripped and
        // the number is taken as pixels. The library itself reads dimensions through Android's
        // styled attributes, which convert every unit.
        int unit = value.endsWith("dp") || value.endsWith("dip") ? TypedValue.COMPLEX_UNIT_DIP
                : value.endsWith("sp") ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX;
        return TypedValue.applyDimension(unit, number, resources.getDisplayMetrics());
    }
}
