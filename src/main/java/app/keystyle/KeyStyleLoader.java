/*
 * Loads key styling from the theme's KeyStyle.json asset into one shared loader object. The
 * constructor reads the whole asset into a single string and hands that same text to five inner
 * style classes. Each class parses only its own section (view, iconStyle, iconHintStyle,
 * KeyLabelStyle, popupCharactersStyle) and keeps the colors, Typeface style, shadow, gravity or
 * padding it finds. Callers obtain the loader through getInstance, or through reloadInstance to
 * rebuild it, and then read values through the style getters. Each style catches its own
 * JSONException, so a bad or missing section leaves only that style with zero defaults for the
 * fields it had not yet set.
 */
package app.keystyle;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import com.ixlavio.kurdkey.KurdKeyApplication;

import app.theme.ThemeManager;
import app.util.DensityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyStyleLoader {

    private static KeyStyleLoader instance;

    private final int[] textAttrs = {
            android.R.attr.textColor,
            android.R.attr.textStyle,
            android.R.attr.shadowRadius,
            android.R.attr.shadowColor,
            android.R.attr.shadowDx,
            android.R.attr.shadowDy,
            android.R.attr.gravity};

    private final int[] iconAttrs = {
            android.R.attr.tint,
            android.R.attr.gravity};

    /**
     * The style objects are built once per loader instance; fresh values require a new loader,
     * which reloadInstance creates.
     */
    private IconStyle iconStyle;
    private IconHintStyle iconHintStyle;
    private KeyLabelStyle keyLabelStyle;
    private PopupCharactersStyle popupCharactersStyle;
    private ViewStyle viewStyle;

    public KeyStyleLoader() {
        String json;
        // The asset is opened from the theme context, so the file that is read depends on the
        // theme the ThemeManager currently holds.
        ThemeManager themeManager = KurdKeyApplication.getInstance().getThemeManager();
        try {
            InputStream is = themeManager.getThemeContext().getAssets().open("KeyStyle.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // Lines are joined without separators; this is harmless for JSON, where line breaks
            // are only whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            is.close();
            json = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // When the asset cannot be read, each style constructor still runs with this fallback
            // text, and its own catch block absorbs the resulting parse failure.
            json = "";
        }

        // All five styles parse the same full text independently and read none of each other's
        // fields, so their order here does not affect the result.
        this.iconStyle = new IconStyle(json);
        this.iconHintStyle = new IconHintStyle(json);
        this.keyLabelStyle = new KeyLabelStyle(json);
        this.popupCharactersStyle = new PopupCharactersStyle(json);
        this.viewStyle = new ViewStyle(json);
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static KeyStyleLoader getInstance() {
        // The instance is created lazily on the first call, and later calls return that same
        // object.
        if (instance == null) {
            instance = new KeyStyleLoader();
        }
        return instance;
    }

    /**
     * With force true, this builds a new loader that rereads the asset from the theme context
     * current at that moment; with force false it behaves like getInstance.
     */
    public static KeyStyleLoader reloadInstance(boolean force) {
        if (instance == null || force) {
            instance = new KeyStyleLoader();
        }
        return instance;
    }

    public IconStyle getIconStyle() {
        return iconStyle;
    }

    public IconHintStyle getIconHintStyle() {
        return iconHintStyle;
    }

    public KeyLabelStyle getKeyLabelStyle() {
        return keyLabelStyle;
    }

    public PopupCharactersStyle getPopupCharactersStyle() {
        return popupCharactersStyle;
    }

    public ViewStyle getViewStyle() {
        return viewStyle;
    }


    /**
     * Holds the fields shared by the styles. Each subclass fills only the fields its JSON section
     * supplies, and the rest stay at 0.
     */
    private class StyleBase {
        protected int textColor;
        protected int textStyle;
        protected float shadowRadius;
        protected int shadowColor;
        protected float shadowDx;
        protected float shadowDy;
        protected int gravity;
        /**
         * Only IconStyle and IconHintStyle set tint; only KeyLabelStyle and PopupCharactersStyle
         * set the text color, text style and shadow fields.
         */
        protected int tint;

        public int getGravity() {
            return gravity;
        }

        public int getShadowColor() {
            return shadowColor;
        }

        public float getShadowDx() {
            return shadowDx;
        }

        public float getShadowDy() {
            return shadowDy;
        }

        public float getShadowRadius() {
            return shadowRadius;
        }

        /**
         * Returns textColor, which is 0 for the icon styles because they never assign it.
         */
        public int getColor() {
            return textColor;
        }

        public int getTintColor() {
            return tint;
        }

        /**
         * The output omits tint, so icon styles show only their gravity and zeroed text fields.
         */
        @Override
        public String toString() {
            return "{ textColor:" + textColor +
                    " , textStyle:" + textStyle +
                    " , shadowRadius:" + shadowRadius +
                    " , shadowColor:" + shadowColor +
                    " , shadowDx:" + shadowDx +
                    " , shadowDy:" + shadowDy +
                    " , gravity:" + gravity + " }";
        }
    }

    public class ViewStyle {
        private float padding;

        @SuppressLint("ResourceType")
        private ViewStyle(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                jsonObject = jsonObject.getJSONObject("view");
                // The padding is stored as a JSON string in dp and converted to pixels for the
                // application's display density; for example, "8" becomes 8 dp expressed in px.
                padding = DensityUtils.dpToPx(KurdKeyApplication.getInstance(),
                        Float.parseFloat(jsonObject.getString("padding")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public float getPadding() {
            return padding;
        }
    }

    public class IconStyle extends StyleBase {

        @SuppressLint("ResourceType")
        private IconStyle(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                jsonObject = jsonObject.getJSONObject("iconStyle");
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for other text, which this catch block does not handle.
                tint = Color.parseColor(jsonObject.getString("tint"));
                // Because getString throws when a key is missing, a missing tint skips the gravity
                // lookup. A gravity value that matches no case leaves gravity at 0.
                switch (jsonObject.getString("gravity")) {
                    case "left":
                        gravity = Gravity.LEFT;
                        break;
                    case "right":
                        gravity = Gravity.RIGHT;
                        break;
                    case "center":
                        gravity = Gravity.CENTER;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class IconHintStyle extends StyleBase {

        @SuppressLint("ResourceType")
        private IconHintStyle(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // The parsing is the same as in IconStyle but reads the iconHintStyle section, so
                // the two icon styles can differ.
                jsonObject = jsonObject.getJSONObject("iconHintStyle");
                tint = Color.parseColor(jsonObject.getString("tint"));
                switch (jsonObject.getString("gravity")) {
                    case "left":
                        gravity = Gravity.LEFT;
                        break;
                    case "right":
                        gravity = Gravity.RIGHT;
                        break;
                    case "center":
                        gravity = Gravity.CENTER;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class KeyLabelStyle extends StyleBase {

        @SuppressLint("ResourceType")
        private KeyLabelStyle(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // This section name starts with a capital K, unlike the other camel-case section
                // keys.
                jsonObject = jsonObject.getJSONObject("KeyLabelStyle");

                textColor = Color.parseColor(jsonObject.getString("textColor"));
                // The same Typeface styles as PopupCharactersStyle.
                switch (jsonObject.getString("textStyle").toLowerCase()) {
                    case "bold":
                        textStyle = Typeface.BOLD;
                        break;
                    case "italic":
                        textStyle = Typeface.ITALIC;
                        break;
                    case "normal":
                        textStyle = Typeface.NORMAL;
                        break;
                    case "bold_italic":
                        textStyle = Typeface.BOLD_ITALIC;
                        break;
                }

                shadowRadius = Float.valueOf(jsonObject.getString("shadowRadius"));
                // Shadow keys are read only when the radius is non-zero. With "0" they may be
                // omitted and shadowColor stays 0, which is transparent. With "1.5", all three
                // keys must be present, or a JSONException ends parsing before gravity is read.
                if (shadowRadius != 0) {
                    shadowColor = Color.parseColor(jsonObject.getString("shadowColor"));
                    shadowDx = Float.valueOf(jsonObject.getString("shadowDx"));
                    shadowDy = Float.valueOf(jsonObject.getString("shadowDy"));
                }

                // optString tolerates a missing gravity key; that value matches no case, so
                // gravity stays 0 without an error.
                switch (jsonObject.optString("gravity").toLowerCase()) {
                    case "left":
                        gravity = Gravity.LEFT;
                        break;
                    case "right":
                        gravity = Gravity.RIGHT;
                        break;
                    case "center":
                        gravity = Gravity.CENTER;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class PopupCharactersStyle extends StyleBase {

        @SuppressLint("ResourceType")
        private PopupCharactersStyle(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                jsonObject = jsonObject.getJSONObject("popupCharactersStyle");

                textColor = Color.parseColor(jsonObject.getString("textColor"));
                // As in KeyLabelStyle, the text style is lowercased before matching, and unmatched
                // values fall back to 0 (NORMAL).
                switch (jsonObject.getString("textStyle").toLowerCase()) {
                    case "bold":
                        textStyle = Typeface.BOLD;
                        break;
                    case "italic":
                        textStyle = Typeface.ITALIC;
                        break;
                    case "normal":
                        textStyle = Typeface.NORMAL;
                        break;
                    case "bold_italic":
                        textStyle = Typeface.BOLD_ITALIC;
                        break;
                }

                shadowRadius = Float.valueOf(jsonObject.getString("shadowRadius"));
                if (shadowRadius != 0) {
                    shadowColor = Color.parseColor(jsonObject.getString("shadowColor"));
                    shadowDx = Float.valueOf(jsonObject.getString("shadowDx"));
                    shadowDy = Float.valueOf(jsonObject.getString("shadowDy"));
                }

                // Unlike KeyLabelStyle, this gravity is not lowercased, so only lowercase "left",
                // "right" or "center" are recognized; "Center" leaves gravity at 0.
                switch (jsonObject.optString("gravity")) {
                    case "left":
                        gravity = Gravity.LEFT;
                        break;
                    case "right":
                        gravity = Gravity.RIGHT;
                        break;
                    case "center":
                        gravity = Gravity.CENTER;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
