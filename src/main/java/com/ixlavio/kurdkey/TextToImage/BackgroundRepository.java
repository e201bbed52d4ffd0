package com.ixlavio.kurdkey.TextToImage;

import android.graphics.Color;
import android.widget.ImageView;

import com.ixlavio.kurdkey.R;

import java.util.ArrayList;

/**
 * Static in-memory store of the selectable backgrounds, shared by every adapter.
 */
public class BackgroundRepository {
    /**
     * Shared mutable list: adapters hold this same instance, and later additions show up in them
     * without a copy.
     */
    private static ArrayList<BackgroundItem> backgrounds = new ArrayList<>();

    public static ArrayList<BackgroundItem> getBackgrounds() {
        return backgrounds;
    }

    /**
     * Appends on every call and never clears, so calling it twice lists each background twice.
     */
    public static void loadBackgrounds() {
        // Passing -1 as the text colour gives 0xFFFFFFFF, the same value as Color.WHITE.
        BackgroundItem item = new BackgroundItem(R.drawable.tti_bg_1, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_2, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_3, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_4, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_5, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_6, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_7, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_8, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_9, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_10, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_11, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_12, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_13, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_14, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_15, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_16, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_17, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_18, -1);
        backgrounds.add(item);

        // Numbers 19 to 23 are absent here because those drawables are the fixed buttons in
        // TextToImageView.onClick.
        item = new BackgroundItem(R.drawable.tti_bg_24, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_25, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_26, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_27, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_28, -1);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_29, -1);
        backgrounds.add(item);
    }

    /**
     * Styling applied to the preview text when a background is picked. Only the image and text
     * colour vary by constructor; shadow and scale type are shared defaults.
     */
    public static class BackgroundItem {
        protected int imageResId;
        protected int textColor = Color.WHITE;
        protected float shadowRadius = 5f;
        /**
         * ARGB colour: an alpha of 0x71 over black gives a partly transparent shadow.
         */
        protected int shadowColor = 0x71000000;
        protected float shadowDx = 5f;
        protected float shadowDy = 5f;
        /**
         * FIT_XY stretches the image to fill the preview, ignoring its aspect ratio.
         */
        protected ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

        public BackgroundItem(int imageResId, int textColor) {
            this.imageResId = imageResId;
            // Overrides the field's WHITE default, so callers must pass a full ARGB colour.
            this.textColor = textColor;
        }

        public ImageView.ScaleType getScaleType() {
            return scaleType;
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

        public int getTextColor() {
            return textColor;
        }
    }
}
