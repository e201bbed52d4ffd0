package app.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

import app.theme.ThemeResolver;

/**
 * Utility class for color operations
 */
public class ColorUtils {

    /**
     * Scales alpha of color
     *
     * @param color color
     * @param alpha factor (0-255) applied to the color's own alpha
     * @return color with modified alpha
     */
    public static int withAlpha(int color, int alpha) {
        int srcAlpha = Color.alpha(color);
        // Scales rather than replaces: the product of the two 0-255 values is divided by 255, so
        // alpha 255 keeps the source alpha and 0 clears it. Example: source alpha 128 with factor
        // 64 gives 128*64/255 = 32 after integer truncation.
        int resultAlpha = (srcAlpha * alpha) / 255;
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, resultAlpha);
    }

    /**
     * Gets color from context
     *
     * @param ctx      color source
     * @param attr     color attributes
     * @param fallback fallback color
     * @return color with specified attribute or given fallback color
     */
    public static int resolveThemeColor(Context ctx, @AttrRes int attr, @ColorInt int fallback) {
        TypedValue value = ThemeResolver.resolveAttribute(ctx, attr);
        if (value != null) {
            // The raw data of the resolved value is returned as the color, so an attribute that
            // resolves to something other than a literal color gives that data rather than the
            // fallback.
            return value.data;
        }
        return fallback;
    }

    public static int getColorByName(Context context, int attr, String colorName) {
        return ThemeResolver.getColorByName(context, attr, colorName);
    }

    /**
     * Gets color from view context
     *
     * @param view view with color source
     * @param attr color attribute
     * @return color with specified attribute
     */
    public static int getViewThemeColor(View view, int attr) {
        return ThemeResolver.getViewColor(view, attr);
    }

    /**
     * Gets color from view context, if no value is set for the attribute fallback color is returned
     *
     * @param view view with color source
     * @param attr color attribute
     * @return color with specified attribute or fallback value
     */
    public static int getViewThemeColorOrDefault(View view, int attr, int fallback) {
        return resolveThemeColor(view.getContext(), attr, fallback);
    }

    /**
     * Checks if color is bright enough to be light
     *
     * @param color color
     * @return true if color is light, otherwise false
     */
    public static boolean isColorLight(@ColorInt int color) {
        // Fully transparent is never treated as light, whatever its RGB channels are; otherwise
        // the color counts as light only when its relative luminance is above 0.5.
        return color != Color.TRANSPARENT && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5d;
    }

    /**
     * Composites two colors
     *
     * @param bg color drawn on bottom
     * @param fg color drawn on top
     * @return blended color
     */
    @ColorInt
    public static int compositeOver(@ColorInt int bg, @ColorInt int fg) {
        // The library takes foreground first and background second, so the arguments are swapped
        // here to match this method's bottom-then-top order.
        return androidx.core.graphics.ColorUtils.compositeColors(fg, bg);
    }

    /**
     * Blends two colors with given level: if level is 0 result is first color, if level is 1 result is second color. For other values result is a mixture of both colors
     *
     * @param firstColor  first color
     * @param secondColor second color
     * @param level       blending level
     * @return blended color
     */
    public static int blendColors(@ColorInt int firstColor, @ColorInt int secondColor, float level) {
        // Blending is done by drawing the second color over the first with its own alpha scaled by
        // level. Example: an opaque second color with level 0.25 gets alpha round(255*0.25) = 64.
        // Level 0 makes it invisible, giving the first color; level 1 keeps the second color's own
        // alpha.
        return compositeOver(firstColor, androidx.core.graphics.ColorUtils.setAlphaComponent(secondColor, Math.round(Color.alpha(secondColor) * level)));
    }

    /**
     * Blends colors taken from two attributes with given level
     *
     * @param view        view for color source
     * @param firstAttr   attribute of first color
     * @param secondAttr  attribute of second color
     * @param level       blending level
     * @return blended color
     */
    public static int blendViewColors(View view, @AttrRes int firstAttr, @AttrRes int secondAttr, float level) {
        int firstColor = getViewThemeColor(view, firstAttr);
        int secondColor = getViewThemeColor(view, secondAttr);
        return blendColors(firstColor, secondColor, level);
    }
}
