/*
 * Holds one process-wide list of background choices, each a drawable resource paired with the text
 * styling to draw over it. loadBackgrounds appends a fixed set of entries to the static list, and
 * getBackgrounds hands out that same list object, so any holder sees whatever has been loaded.
 * loadBackgrounds does not clear the list first, so a second call appends every entry again.
 */
package com.ixlavio.kurdkey.TextToImage;

import android.graphics.Color;
import android.widget.ImageView;

import com.ixlavio.kurdkey.R;

import java.util.ArrayList;

public class BackgroundRepository {
    /**
     * Starts empty, so getBackgrounds returns an empty list until loadBackgrounds has run.
     */
    private static ArrayList<BackgroundItem> backgrounds = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so a change made through it is seen by every other holder
     * of the list.
     */
    public static ArrayList<BackgroundItem> getBackgrounds() {
        return backgrounds;
    }

    /**
     * Appends 24 items in a fixed order, numbers 1 to 18 and then 24 to 29. List order matters
     * because the adapter indexes this list by grid position. Numbers 19 to 23 are built
     * separately by TextToImageView's fixed buttons.
     */
    public static void loadBackgrounds() {
        BackgroundItem item = new BackgroundItem(R.drawable.tti_bg_1, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_2, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_3, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_4, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_5, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_6, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_7, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_8, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_9, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_10, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_11, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_12, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_13, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_14, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_15, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_16, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_17, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_18, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_24, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_25, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_26, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_27, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_28, Color.WHITE);
        backgrounds.add(item);

        item = new BackgroundItem(R.drawable.tti_bg_29, Color.WHITE);
        backgrounds.add(item);
    }

    /**
     * Only the image and the text color come from the constructor. The shadow and scale fields
     * keep their defaults because nothing here sets them. The fields are protected, so
     * same-package code such as the adapter reads imageResId directly.
     */
    public static class BackgroundItem {
        protected int imageResId;
        protected int textColor = Color.WHITE;
        protected float shadowRadius = 5f;
        /**
         * ARGB black with alpha 0x71, which is 113 of 255, so the shadow is about 44 percent
         * opaque.
         */
        protected int shadowColor = 0x71000000;
        protected float shadowDx = 5f;
        protected float shadowDy = 5f;
        /**
         * FIT_XY stretches the image to fill both dimensions and ignores its aspect ratio.
         */
        protected ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

        public BackgroundItem(int imageResId, int textColor) {
            this.imageResId = imageResId;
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
