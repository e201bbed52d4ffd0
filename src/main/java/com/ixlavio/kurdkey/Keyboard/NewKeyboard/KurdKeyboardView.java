/*
 * Lays out a keyboard as a vertical stack of KeyRow views built from a CharacterData, and handles
 * key touches, long presses, repeats, swipes and drag-to-reorder for them. setKeyboard derives key
 * sizes, groups keys into rows and then calls updateBackground, which picks a particle, parallax,
 * wallpaper or theme-drawable background. handleKeyTouch records the touched key in currentKey and
 * currentKeyView. The touch listener, the long-press and repeat runnables and the swipe listener
 * all read those two fields, so it must run before them on each touch. Language and layout popups
 * are built lazily and dropped by two broadcast receivers that are registered while the view is
 * attached.
 */
package com.ixlavio.kurdkey.Keyboard.NewKeyboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;

import engine.Engine;

import app.analytics.EventLogger;

import files.FileHandle;

import app.font.FontManager;

import gdxview.LibGdxParallaxView;
import gdxview.LibGdxParticleView;

import app.keyboard.ui.CharacterData;

import app.keyboard.view.KeyRow;
import app.keyboard.view.KeyUtils;
import app.keyboard.view.KeyView;
import app.keyboard.view.OnKeyboardActionListener;
import app.keyboard.view.SwipeTouchListener;

import app.layouts.LayoutPopup;

import parallaxlayers.ParallaxLayer;
import parallaxlayers.ParallaxScene;

import particles.ParticleEffect;

import app.popup.KeyPreviewPopup;
import app.popup.LanguagePopup;
import app.popup.MultiCharacterPopup;

import app.settings.KeyboardSettings;

import sensor.SensorTranslationUpdater;

import storage.KeyboardStore;

import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * A vertical LinearLayout, as set in initView, holding one child per KeyRow; key touches reach it
 * per key through handleKeyTouch rather than through its own onTouchEvent.
 */
public class KurdKeyboardView extends LinearLayout {

    /**
     * screenWidth and screenHeight are read from the default display on each setKeyboard call;
     * popupButtonHeight is the per-row key height and popupButtonWidth the popup width, both
     * recomputed there.
     */
    private int screenWidth, screenHeight, popupButtonHeight, popupButtonWidth;

    /**
     * The keys currently laid out, in the user's saved order when one exists, otherwise the
     * keyboard's own list; setKeyboard assigns it and writes each key's height into it.
     */
    private List<CharacterData.CharacterEntry> keys = new ArrayList<>();

    /**
     * Counts the repeats of a held key. repeatRunnable raises it while repeating is set, ACTION_UP
     * resets it, and a swipe up on delete sets it to 5 around its call. Above 10, the repeat
     * interval drops from 150 ms to 50 ms.
     */
    public int repeatCount = 0;


    private Display display;

    /**
     * Static, so one value is shared by every instance; setKeyboard resets it to -1 each time a
     * keyboard is laid out.
     */
    public static float cachedScale = -1;

    private Vibrator vibrator;

    private ThemeManager settings;

    private OnKeyboardActionListener onKeyboardActionListener;
    private ArrayList<KeyRow> rows = new ArrayList<>();

    /**
     * True for the double-tap timeout after a shift tap; resetDoubleTapRunnable clears it.
     */
    private boolean doubleTapPending;
    /**
     * The shift state that setShifted pushes to every KeyView and that setKeyboard applies again
     * to newly built rows.
     */
    private boolean shifted;

    /**
     * Created only for a parallax theme; once it is set, updateBackground returns before the
     * parallax, wallpaper and drawable branches.
     */
    private SensorTranslationUpdater sensorTranslationUpdater;
    private LibGdxParticleView particleView;
    /**
     * Looked up from the service's input view; once it holds a child, updateBackground returns at
     * once.
     */
    private LinearLayout gdxPlace;
    private ImageView backgroundImageView;
    private CharacterData keyboard;
    private KeyPreviewPopup popupPreview;
    private MultiCharacterPopup popupMultiCharacters;
    private Typeface font;
    /**
     * On each typeface change, stores the new face and rebuilds the layout through refreshKeyboard
     * so the labels pick up the font.
     */
    private FontManager.TypefaceListener fontChangeListener = new FontManager.TypefaceListener() {
        @Override
        public void onTypefaceChanged(Typeface typeface) {
            Log.d("OnChange", typeface.toString());
            KurdKeyboardView.this.font = typeface;
            refreshKeyboard();
        }
    };

    /**
     * Built lazily, and only while the current key is a language key with a view, because the
     * popup anchors on that view and takes its width; otherwise it stays null until such a key is
     * pressed. The receivers set it back to null, so the next call rebuilds it with the active
     * languages read again.
     */
    public LanguagePopup getPopupLanguages() {
        if (popupLanguages == null) {
            if (currentKey != null && currentKey.isLanguageKey() && currentKeyView != null) {
                popupLanguages = new LanguagePopup(getContext(), currentKeyView, currentKeyView.getWidth());
                popupLanguages.getLanguagesView().setKurdKeyboardView(KurdKeyboardView.this);
                popupLanguages.getLanguagesView().setLanguages(KurdKeyApplication.getInstance().getDatabase().getActiveLanguages());
            }
        }
        return popupLanguages;
    }


    public PopupWindow.OnDismissListener getPopupLanguagesOnDismissListener() {
        return popupDismissListener;
    }

    /**
     * Takes the FontManager's typeface the first time one is available and keeps it; later changes
     * arrive through fontChangeListener. The lock on the view keeps two callers from racing on the
     * first assignment.
     */
    public Typeface getFont() {
        synchronized (this) {
            if (font == null && KurdKeyApplication.getInstance().getFontManager().getTypeface() != null) {
                font = KurdKeyApplication.getInstance().getFontManager().getTypeface();
                return font;
            }
            return font;
        }
    }

    public CharacterData getKeyboard() {
        return keyboard;
    }

    public DragListener getMyDragListener() {
        return dragListener;
    }

    public OnKeyboardActionListener getOnKeyboardActionListener() {
        return onKeyboardActionListener;
    }

    public SwipeTouchListener getOnSwipeTouchListener() {
        return swipeTouchListener;
    }

    public int getPopupButtonHeight() {
        return popupButtonHeight;
    }

    public int getPopupButtonWidth() {
        return popupButtonWidth;
    }

    /**
     * Replaced by a new popup on every setKeyboard call, sized from the new button width and
     * height.
     */
    public MultiCharacterPopup getPopupMultiCharacters() {
        return popupMultiCharacters;
    }

    public ArrayList<KeyRow> getRows() {
        return rows;
    }

    public SensorTranslationUpdater getSensorTranslationUpdater() {
        return sensorTranslationUpdater;
    }

    public boolean isShifted() {
        return shifted;
    }

    /**
     * Field initializers such as dragListener and swipeTouchListener run after the superclass
     * constructor and before initView; initView must finish before setKeyboard, which needs the
     * display and theme manager it sets.
     */
    public KurdKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The popup that is showing is returned as it is; otherwise it is rebuilt on every call. If
     * the service chain is null, the last popup is returned, which may be null.
     */
    public LayoutPopup getKeyboardLayoutsPopup() {
        if (keyboardLayoutsPopup != null && keyboardLayoutsPopup.isShowing()) return keyboardLayoutsPopup;
        try {
            if (KurdKeyApplication.getInstance().getKeyboardService() == null) return keyboardLayoutsPopup;
        } catch (NullPointerException e) {
            return keyboardLayoutsPopup;
        }
        // The popup is half the view's width, e.g. 1080 pixels gives 540.
        keyboardLayoutsPopup = new LayoutPopup(getContext(), this, (int) (getWidth() * .5F));
        keyboardLayoutsPopup.setDatabase(KurdKeyApplication.getInstance().getDatabase());
        String locale = KurdKeyApplication.getInstance().getKeyboardService().getKeyboardLanguage();
        keyboardLayoutsPopup.setLocale(locale);
        // Names, ids and the selected layout are all read for the locale that the service reports.
        keyboardLayoutsPopup.populateLayouts(KurdKeyApplication.getInstance().getDatabase().getLayoutNames(locale), KurdKeyApplication.getInstance().getDatabase().getLayoutIds(locale), KurdKeyApplication.getInstance().getDatabase().getSelectedLayout(locale));
        return keyboardLayoutsPopup;
    }

    @SuppressLint("StaticFieldLeak")
    public synchronized void setKeyboard(CharacterData keyboard) {
        if (keyboard == null) return;
        cachedScale = -1.0F;
        this.keyboard = keyboard;
        getFont();
        /*
        Set Listener On OnChange Typeface Font
         */
        KurdKeyApplication.getInstance().getFontManager().addTypefaceListener(fontChangeListener);
        Log.d("userKeyboardName", getKeyboardNameForUserKeyboard());
        // A keyboard saved by the user loads its saved key order; otherwise the default keys are
        // used. Keys are dragged only in move mode (KeyUtils). Each saved keyboard is looked up by name
        // plus database version, so a new version does not load the old saved order.
        if (KeyboardStore.hasSavedKeyboard(getContext(), getKeyboardNameForUserKeyboard())) {
            // A NullPointerException while loading the saved order falls back to the keyboard's
            // default keys.
            try {
                keys = KeyUtils.loadSavedKeys(getContext(), getKeyboardNameForUserKeyboard(), keyboard.getKeys());
            } catch (NullPointerException ignored) {
                keys = keyboard.getKeys();
            }
        } else {
            keys = keyboard.getKeys();
        }

        ArrayList<CharacterData.CharacterEntry> rowKeys = new ArrayList<>();
        rows.clear();

        int rowsCount = 0;
        /*
        Count Rows
         */
        for (int i = 0; i < keys.size(); i++) {
            if (i == 0 || keys.get(i - 1).row < keys.get(i).row) {
                rowsCount++;
            }
        }

        // A keyboard without keys lays out no rows.
        if (rowsCount == 0) {
            removeAllViews();
            return;
        }

        // The saved total keyboard height is looked up per orientation; -1 means none has been
        // saved.
        int oldH = KurdKeyApplication.getInstance().getPreferences().getInt(KurdKeyApplication.getInstance().getKeyboardService().isPortrait() ? "KeyBoard_Size_portrait" : "KeyBoard_Size_landscape", -1);
        // Fetch screen height and width
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        // Without a saved height, the rows share 40% of the screen height in portrait and 60% in
        // landscape. A portrait screen 2000 pixels tall with 5 rows gives 800 / 5 = 160 per row.
        if (oldH == -1) {
            int h = KurdKeyApplication.getInstance().getKeyboardService().isPortrait() ? 40 : 60;
            this.popupButtonHeight = Math.round((int) (screenHeight * (float) h / 100) / rowsCount);
        } else {
            // With a saved height, it is split over the rows that will show. A saved 900 with 5
            // rows, the number row off and a Number key first gives 900 / 4 = 225. keys is known
            // to be non-empty here because rowsCount is above 0.
            int shownRows = 0;
            /*
            Check If Number Row Enable Or Not
             */
            if (!KeyboardSettings.isNumberRow() && keys.get(0).type != null && keys.get(0).type.equals("Number")) {
                shownRows = rowsCount - 1;
            } else {
                shownRows = rowsCount;
            }
            this.popupButtonHeight = oldH / shownRows;
        }
        // The popups are a third wider than the first key, using integer division: a width of 90
        // gives 90 + 30 = 120.
        this.popupButtonWidth = keys.get(0).width + keys.get(0).width / 3;

        currentKeyView = null;

        // A showing preview is dismissed before its field is replaced, so the old window is not
        // left on screen without a reference.
        if (popupPreview != null && popupPreview.isShowing()) {
            popupPreview.dismiss();
        }
        this.popupPreview = new KeyPreviewPopup(settings.requireThemeContext(), this, popupButtonWidth, popupButtonHeight);
        popupPreview.setKeyboardView(this);
        this.popupMultiCharacters = new MultiCharacterPopup(settings.requireThemeContext(), this, popupButtonWidth, popupButtonHeight);

        // Number keys get three quarters of the row height: 160 / 2 + 160 / 4 = 120.
        int numberKeyHeight = popupButtonHeight / 2 + popupButtonHeight / 4;
        boolean hasNumber = false;
        keyboard.getKeyCodeMap().clear();
        for (CharacterData.CharacterEntry key : keys) {
            int bh = popupButtonHeight;
            if (key.type != null) {
                if (key.type.equals("Number")) {
                    bh = numberKeyHeight;
                }
            }
            // Once a Number key has been seen and the number row is on, the other keys grow by a
            // quarter of the height the number keys gave up: 160 + (160 - 120) / 4 = 170. With the
            // number row off, or before any Number key, keys keep the full row height.
            if (key.type != null && key.type.equals("Number")) {
                hasNumber = true;
                key.height = bh;
            } else if (hasNumber && KeyboardSettings.isNumberRow()) {
                key.height = popupButtonHeight + (popupButtonHeight - numberKeyHeight) / 4;
            } else {
                key.height = popupButtonHeight;
            }
            // The key-code map is keyed by the first character of the label and of the popup
            // characters, so later keys overwrite earlier ones that share a first character. The
            // map is cleared above, so codes from a previous keyboard do not carry over.
            if (key.label != null && key.nearKeyCodes != null) {
                keyboard.getKeyCodeMap().put((int) key.label.charAt(0), key.nearKeyCodes);
            }
            if (key.popupCharacters != null && key.nearKeyCodes != null) {
                keyboard.getKeyCodeMap().put((int) key.popupCharacters.charAt(0), key.nearKeyCodes);
            }
        }
        // Keys are regrouped into KeyRow views. A rise in row number closes the current group and
        // starts a new one, and the final group is added when the last key joins it; row numbers
        // 0,0,1,1 give two rows of two keys.
        for (int i = 0; i < keys.size(); i++) {
            if (i == 0) {
                rowKeys.add(keys.get(i));
                continue;
            }
            if (keys.get(i - 1).row >= keys.get(i).row) {
                rowKeys.add(keys.get(i));
                if (i == keys.size() - 1) {
                    KeyRow row = new KeyRow(getContext());
                    row.setKeys(rowKeys);
                    rows.add(row);
                }
            } else {
                KeyRow row = new KeyRow(getContext());
                row.setKeys(rowKeys);
                rows.add(row);
                rowKeys = new ArrayList<>();
                rowKeys.add(keys.get(i));
            }
        }
        // The old row views are removed before the new ones are added in order below.
        removeAllViews();
        // Only the first row is dropped, so this expects the number keys to form the first row;
        // the same test decides shownRows above.
        if (!KeyboardSettings.isNumberRow() && keys.get(0).type != null && keys.get(0).type.equals("Number")) {
            rows.remove(0);
        }
        if (!KeyboardSettings.isKeyLayoutChanger()) {
            // The layout changer key is looked for third from the end of the bottom row, so this
            // expects that row to hold at least four keys. The keyboard's spaceMerged flag records
            // that the width was already given away, so a rebuild does not add it twice: widths
            // 300 and 60 become 360 once.
            ArrayList<KeyView> keysView = rows.get(rows.size() - 1).getKeysView();
            ArrayList<CharacterData.CharacterEntry> keys = rows.get(rows.size() - 1).getKeys();
            // Hide the layout changer key and give its width to the key before it
            if (keys.get(keys.size() - 3).codes[0] == -32) {
                if (!keyboard.spaceMerged) {
                    keys.get(keys.size() - 4).width = keys.get(keys.size() - 4).width + keys.get(keys.size() - 3).width;
                }
                // The view is removed before the key, because both removals use an index computed
                // from the current size of keys.
                keysView.remove(keys.size() - 3);
                keys.remove(keys.size() - 3);
                rows.get(rows.size() - 1).relayout();
                keyboard.spaceMerged = true;
            }
        } else {
            ArrayList<CharacterData.CharacterEntry> keys = rows.get(rows.size() - 1).getKeys();
            if (keys.get(keys.size() - 3).codes[0] == -32) {
                if (keyboard.spaceMerged) {
                    // With the changer setting on again, the width lent earlier is taken back from
                    // the neighbour, 360 - 60 = 300, and relayout applies it.
                    keys.get(keys.size() - 4).width = keys.get(keys.size() - 4).width - keys.get(keys.size() - 3).width;
                    keyboard.spaceMerged = false;
                    rows.get(rows.size() - 1).relayout();
                }
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            addView(rows.get(i));
        }
        // New key views start from the XML labels; they show the keyboard's current shift state.
        setShiftedAllKeys(shifted);
        invalidate();
        // A keyboard with a custom font also passes that font to a view of the keyboard service.
        if (KurdKeyApplication.getInstance() != null && keyboard.usesCustomFont()) {
            KurdKeyApplication.getInstance().getKeyboardService().getKarzanDictView().setMeanFont(getFont());
        }
        // Runs after every layout, but returns early once a GDX view or a sensor updater already
        // exists.
        updateBackground();
    }

    private boolean supportBackgroundImage = false;
    private boolean supportButtonParticleEffect = false;

    /**
     * Runs on the render thread. The background effect is always loaded, while the button effect
     * and the background image load only when updateBackground has set supportButtonParticleEffect
     * and supportBackgroundImage from the theme before posting this.
     */
    private void configureParticleEffect(ParticleEffect
                                                 particleEffect, String BackgroundParticleEffectFile, String ParticleImagesDir,
                                         int ParticleSize, int ParticlePosition,
                                         String ButtonParticlePosition, String ButtonParticleEffectFile,
                                         String ParticleBackgroundColor, String BackgroundImage) {

        particleEffect.load(BackgroundParticleEffectFile, ParticleImagesDir, ParticleSize, ParticlePosition);
        if (supportButtonParticleEffect) {
            particleEffect.setButtonPosition(ButtonParticlePosition.toUpperCase());
            particleEffect.loadButtonEffect(ButtonParticleEffectFile, ParticleImagesDir);
        }
        particleEffect.setBackgroundColor(ParticleBackgroundColor);
        if (supportBackgroundImage) {
            particleEffect.setBackgroundImage(new FileHandle(BackgroundImage));
        }
    }

    /**
     * Picks the first background the theme enables, in this order: particle effect, parallax
     * layers, the device wallpaper, and otherwise the theme's keyboard_background drawable. A
     * theme that lacks one of the flags is treated as not enabling it.
     */
    public void updateBackground() {
        if (gdxPlace != null) {
            // A GDX view that is already placed means a particle or parallax background is
            // running, so nothing is rebuilt; gdxPlace stays null until the first particle or
            // parallax setup.
            if (gdxPlace.getChildCount() > 0) return;
        }
        boolean isSupportParallaxBackground = false;
        boolean isScreenBackground;
        boolean particleBackground = false;


        try {
            particleBackground = settings.getThemeResources().getBoolean(
                    settings.getBoolId("isSupportParticleBackground")
            );
        } catch (Resources.NotFoundException ignored) {

        }

        if (particleBackground) {
            try {
                supportBackgroundImage = settings.getThemeResources().getBoolean(
                        settings.getBoolId("isSupportBackgroundImage")
                );
            } catch (Resources.NotFoundException ignored) {
                supportBackgroundImage = false;
            }
            try {
                supportButtonParticleEffect = settings.getThemeResources().getBoolean(
                        settings.getBoolId("isSupportButtonParticleEffect")
                );
            } catch (Resources.NotFoundException ignored) {
                supportButtonParticleEffect = false;
            }
            // All theme values are read here on the calling thread and captured as finals, so the
            // render-thread task does not touch the theme manager.
            final String BackgroundParticleEffectFile = settings.getString("BackgroundParticleEffectFile");
            final String ParticleImagesDir = settings.getString("ParticleImagesDir");
            String ParticleBackgroundColor = settings.getString("ParticleBackgroundColor");
            int ParticleSize = settings.getThemeResources().getInteger(settings.getIntegerId("ParticleSize"));
            int ParticlePosition = settings.getThemeResources().getInteger(settings.getIntegerId("ParticlePosition"));
            final String ButtonParticleEffectFile = settings.getString("ButtonParticleEffectFile");
            final String BackgroundImage = settings.getString("BackgroundImage");
            final String ButtonParticlePosition = settings.getString("ButtonParticlePosition");
            gdxPlace = (LinearLayout) KurdKeyApplication.getInstance().getKeyboardService().getInputView().findViewById(R.id.gdxPlace);
            particleView = new LibGdxParticleView(settings.requireThemeContext());
            particleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // gdxPlace is emptied first so it holds only the new view; the effect object is taken
            // from that view and configured on the render thread.
            gdxPlace.removeAllViews();
            gdxPlace.addView(particleView);
            ParticleEffect libGDXParticle = particleView.getLibGDXParticle();
            Engine.application.runOnRenderThread(() -> configureParticleEffect(
                    libGDXParticle,
                    BackgroundParticleEffectFile,
                    ParticleImagesDir,
                    ParticleSize,
                    ParticlePosition,
                    ButtonParticlePosition,
                    ButtonParticleEffectFile,
                    ParticleBackgroundColor,
                    BackgroundImage)
            );
            return;
        }


        try {
            isSupportParallaxBackground = settings.getThemeResources().getBoolean(
                    settings.getBoolId("isSupportParallaxBackground")
            );
        } catch (Resources.NotFoundException ignored) {

        }

        // A parallax setup already exists, so this call leaves the background as it is.
        if (sensorTranslationUpdater != null)
            return;
        if (isSupportParallaxBackground) {
            sensorTranslationUpdater = new SensorTranslationUpdater(getContext());
            // The static image is cleared before the parallax view is added over it.
            backgroundImageView.setImageDrawable(null);
            String[] layers = settings.getStringArray("ParallaxLayers");
            gdxPlace = (LinearLayout) KurdKeyApplication.getInstance().getKeyboardService().getInputView().findViewById(R.id.gdxPlace);
            LibGdxParallaxView parallaxView = new LibGdxParallaxView(settings.requireThemeContext());
            ParallaxScene parallax = parallaxView.getLibGDXParallax();
            ArrayList<ParallaxLayer> layerList = new ArrayList<>();
            // Each layer is built on the render thread as a FileHandle layer at offset 0 with size
            // 150 by 150; the same list object is handed to setLayers from this thread.
            Engine.application.runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    for (String layer : layers) {
                        layerList.add(new ParallaxLayer(new FileHandle(layer), 0.0F, 0.0F, 150.0F, 150.0F));
                    }
                }
            });
            parallaxView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parallax.setSpeedX(0.02f);
            parallax.setSpeedY(0.05f);
            parallax.setLayers(layerList);
            gdxPlace.removeAllViews();
            gdxPlace.addView(parallaxView);
            // Sensor readings are forwarded to the scene as translations; sensor state changes are
            // ignored.
            this.sensorTranslationUpdater.addListener(new SensorTranslationUpdater.OnTranslationListener() {
                @Override
                public void onTranslationChanged(float[] values) {
                    parallax.applyTranslation(values);
                }

                @Override
                public void onSensorStateChanged(boolean running) {
                }
            });
            // The sensor starts 300 ms later, on a Handler of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KurdKeyboardView.this.sensorTranslationUpdater.start();
                }
            }, 300);

            return;
        }


        try {
            isScreenBackground = settings.getThemeResources().getBoolean(
                    settings.getBoolId("isScreenBackground")
            );
        } catch (Resources.NotFoundException ignored) {
            isScreenBackground = false;
            ignored.printStackTrace();
        }

        // The wallpaper is read only while READ_EXTERNAL_STORAGE is granted; without it, the image
        // view keeps what it showed.
        if (isScreenBackground) {
            final WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            backgroundImageView.setImageDrawable(wallpaperDrawable);
        } else {
            // An IllegalArgumentException from the theme lookup is printed and leaves the image
            // unchanged.
            try {
                backgroundImageView.setImageDrawable(settings.getDrawable("keyboard_background"));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBackgroundImageView(ImageView view) {
        this.backgroundImageView = view;
    }

    /**
     * Saved layouts are keyed by name plus database version, e.g. a keyboard "base" at version 3
     * gives "base_3". With no keyboard set, the name is empty.
     */
    public String getKeyboardNameForUserKeyboard() {
        if (getKeyboard() != null) {
            return getKeyboard().getName() + "_" + KurdKeyApplication.getInstance().getDatabase().getKeyboardVersion(getKeyboard().getName());
        }
        return "";
    }

    /**
     * Applies one shift state to every key view in every row; rows built later need it applied
     * again, as setKeyboard does.
     */
    private void setShiftedAllKeys(boolean shifted) {
        for (int i = 0; i < rows.size(); i++) {
            ArrayList<KeyView> keys = rows.get(i).getKeysView();
            for (KeyView key : keys) {
                key.setShifted(shifted);
            }
        }
    }

    /**
     * Stores the state and pushes it to all keys; always returns true.
     */
    public boolean setShifted(boolean shifted) {
        this.shifted = shifted;
        setShiftedAllKeys(shifted);
        return true;
    }

    Rect debugRectCandidate, debugRectKeyboard;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Both rectangles are drawn once debugRectCandidate is set, so debugRectKeyboard must be
        // set along with it.
        if (debugRectCandidate != null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.RED);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(1);
            canvas.drawRect(debugRectCandidate, p);
            canvas.drawRect(debugRectKeyboard, p);
        }
    }

    /**
     * Reports the candidate view's height only while the app, service and view exist and the view
     * is visible; otherwise 0.
     */
    public int getCandidateViewHeight() {
        if (KurdKeyApplication.getInstance() != null && KurdKeyApplication.getInstance().getKeyboardService() != null && KurdKeyApplication.getInstance().getKeyboardService().getCandidateView() != null && KurdKeyApplication.getInstance().getKeyboardService().getCandidateView().getVisibility() == View.VISIBLE) {
            return KurdKeyApplication.getInstance().getKeyboardService().getCandidateView().getHeight();
        }
        return 0;
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        this.onKeyboardActionListener = listener;
    }

    /**
     * Two receivers clear the cached popups. One listens to local resize broadcasts and the other
     * to system-wide theme changes, so the next access builds the popups with the current size and
     * theme. They are registered while the view is attached to a window.
     */
    synchronized void initView(final Context context) {
        // Hardware layering, vertical orientation and a match-parent width are set before any
        // keyboard is laid out; the vibrator, theme manager and display fetched here are used
        // later by touch handling and setKeyboard.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.settings = KurdKeyApplication.getInstance().getThemeManager();
        this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        // A popup that is showing is not dismissed; dropping the reference only makes the next
        // getter call build a new one.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                popupLanguages = null;
                keyboardLayoutsPopup = null;
            }
        };
        resizePopupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                popupLanguages = null;
                keyboardLayoutsPopup = null;
                Log.d("resize", "com.ixlavio.kurdkey.kb.resize");
            }
        };
    }

    private BroadcastReceiver broadcastReceiver, resizePopupReceiver;
    /**
     * Set when a long press, a repeat or a popup has taken over the key, which stops ACTION_UP
     * from sending its code; cleared on DOWN, after UP, and when a popup using
     * popupDismissListener closes.
     */
    private boolean longPressHandled;
    /**
     * Set by handleKeyTouch on every event and read later by the runnables and listeners;
     * setKeyboard clears the view.
     */
    private KeyView currentKeyView;
    private CharacterData.CharacterEntry currentKey;
    private LayoutPopup keyboardLayoutsPopup;
    private LanguagePopup popupLanguages;

    /**
     * Used as the slow repeat interval by repeatRunnable; the time before a long press fires comes
     * from KeyboardSettings.
     */
    private final int longPressDelay = 150;
    private final int repeatDelay = 50;
    private boolean repeating = false;
    /**
     * Fires once when a key is held past the long-press duration. The language key is checked
     * first and returns. A repeatable key starts repeats and still goes on to the hint-code and
     * popup-character checks. Each branch that takes over the key sets longPressHandled.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (KeyboardSettings.isKeyPressVibration()) {
                vibrator.vibrate(KeyboardSettings.getKeyPressVibrationTime());
            }

            // Only the delete key counts its repeats toward the faster rate. Other
            // repeatable keys keep repeatCount at 0, so they stay at the slower rate.
            if (currentKey.codes[0] == Keyboard.KEYCODE_DELETE) {
                repeating = true;
                repeatCount = 0;
            } else {
                repeating = false;
            }

            if (currentKey.isLanguageKey()) {
                longPressHandled = true;
                // getPopupLanguages builds the popup here, since the current key is a language
                // key.
                synchronized (getPopupLanguages()) {
                    getPopupLanguages().showForKey(currentKeyView);
                    return;
                }
            } else {
                // Besides repeatable keys, two key codes whose first popup character is one
                // specific character also repeat; repeatRunnable then sends that popup character.
                if (currentKey.repeatable || ((currentKey.codes[0] == 1604 || currentKey.codes[0] == 1578) && (currentKey.popupCharacters != null && currentKey.popupCharacters.charAt(0) == '\u0640'))) {
                    // The repeats send the key; ACTION_UP sends it no more.
                    longPressHandled = true;
                    postDelayed(repeatRunnable, 20);
                }

                if (currentKey.hintCodes != null) {
                    longPressHandled = true;
                    // A first hint code of -33 opens the layouts popup at the key, and on a
                    // BadTokenException it is shown once more; any other hint code is sent as a
                    // key.
                    if (currentKey.hintCodes[0] == -33) {
                        try {
                            getKeyboardLayoutsPopup().showNearAnchor(currentKeyView);
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                            getKeyboardLayoutsPopup().showNearAnchor(currentKeyView);
                        }
                    } else if (onKeyboardActionListener != null) {
                        onKeyboardActionListener.onKey(currentKey.hintCodes[0], null, currentKey.nearKeyCodes);
                    }
                    return;
                } else if (KeyboardSettings.isPopupPreview()) {
                    // With previews on, popup characters act only while the preview is showing. A
                    // single one replaces the preview text and is sent at once; several close the
                    // preview and open the multi-character popup bound to this key.
                    if (popupPreview.isShowing() && currentKey.popupCharacters != null) {
                        if (currentKey.popupCharacters.length() == 1) {
                            longPressHandled = true;
                            popupPreview.previewView.showCharacter(currentKey.popupCharacters.charAt(0) + "", false);
                            if (onKeyboardActionListener != null) {
                                onKeyboardActionListener.onKey(currentKey.popupCharacters.charAt(0), null, currentKey.nearKeyCodes);
                            }
                        } else {
                            longPressHandled = true;
                            if (popupPreview.isShowing()) {
                                popupPreview.dismiss();
                            }
                            getPopupMultiCharacters().showForCharacters(currentKeyView, currentKey);
                            getPopupMultiCharacters().multiCharView.bindKey(currentKeyView, currentKey);
                        }
                    }
                } else if (currentKey.popupCharacters != null) {
                    if (currentKey.popupCharacters.length() == 1) {
                        longPressHandled = true;
                        if (onKeyboardActionListener != null) {
                            onKeyboardActionListener.onKey(currentKey.popupCharacters.charAt(0), null, currentKey.nearKeyCodes);
                        }
                    } else {
                        longPressHandled = true;
                        getPopupMultiCharacters().showForCharacters(currentKeyView, currentKey);
                        getPopupMultiCharacters().multiCharView.bindKey(currentKeyView, currentKey);
                    }
                }
            }
            Log.d("key", "onLongClick");
        }
    };

    /**
     * Sends the held key, schedules itself again and vibrates if enabled, until ACTION_UP, CANCEL
     * or OUTSIDE removes it. For delete, repeatCount rises each run: runs 1 to 10 wait 150 ms, and
     * from run 11 the wait is 50 ms.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (repeating) {
                repeatCount++;
            } else {
                repeatCount = 0;
            }
            if (onKeyboardActionListener != null) {
                // Code 1688, and the two codes that repeat through their popup character, send the
                // first popup character instead of the key code.
                if (currentKey.codes[0] == 1688 || ((currentKey.codes[0] == 1604 || currentKey.codes[0] == 1578) && currentKey.popupCharacters != null)) {
                    onKeyboardActionListener.onKey(currentKey.popupCharacters.charAt(0), null, currentKey.nearKeyCodes);
                } else {
                    onKeyboardActionListener.onKey(currentKey.codes[0], null, currentKey.nearKeyCodes);
                }
            }
            postDelayed(this, repeatCount > 10 ? repeatDelay : longPressDelay);
            if (KeyboardSettings.isKeyPressVibration()) {
                vibrator.vibrate(KeyboardSettings.getKeyPressVibrationTime());
            }
        }
    };

    /**
     * Ends the shift double-tap window opened by the last shift tap.
     */
    private Runnable resetDoubleTapRunnable = new Runnable() {
        @Override
        public void run() {
            doubleTapPending = false;
        }
    };

    /**
     * Handles one key's touch stream as set by handleKeyTouch, returning false for every event
     * when no key view is set. DOWN starts feedback and the long-press timer, UP commits the key,
     * and CANCEL or OUTSIDE only stops the timers and the preview.
     */
    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Log.d("onTouch", event.toString());
            if (currentKeyView == null) {
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Both timers are removed first, so no repeat or long press fires after the finger
                // lifts.
                removeCallbacks(repeatRunnable);
                removeCallbacks(longPressRunnable);
                if (!longPressHandled && !currentKeyView.isSwipeConsumed()) {
                    // The shift key gets double-tap handling. A second tap within the system
                    // double-tap timeout sets shift state 3 and sends the key again only when the
                    // first tap turned shift off (an auto-capitalised field). A single tap sets
                    // state 1 or 0, depending on the shifted flag.
                    if (currentKey.codes[0] == Keyboard.KEYCODE_SHIFT) {
                        if (onKeyboardActionListener != null && (!doubleTapPending || !isShifted())) {
                            onKeyboardActionListener.onKey(currentKey.codes[0], null, currentKey.nearKeyCodes);
                        }

                        // The reset is restarted, so the window counts from this tap. With a 300
                        // ms timeout, taps at 0 ms and 200 ms make the second one set state 3.
                        removeCallbacks(resetDoubleTapRunnable);
                        currentKeyView.setShifted(isShifted());

                        KurdKeyApplication.getInstance().getKeyboardService().setShiftState(doubleTapPending ? 3 : (isShifted() ? 1 : 0));
                        doubleTapPending = true;
                        postDelayed(resetDoubleTapRunnable, ViewConfiguration.getDoubleTapTimeout());
                    } else {
                        // A key other than shift is not sent while the language popup is showing.
                        if (onKeyboardActionListener != null && (getPopupLanguages() == null || !getPopupLanguages().isShowing())) {
                            onKeyboardActionListener.onKey(currentKey.codes[0], null, currentKey.nearKeyCodes);
                        }
                    }
                }
                // Long-press and repeat state is reset for the next touch, whether or not the key
                // was sent.
                longPressHandled = false;
                repeating = false;
                repeatCount = 0;
                if (KeyboardSettings.isPopupPreview()) {
                    if (popupPreview != null && popupPreview.isShowing()) {
                        // The preview is dismissed in a posted task, after this event has
                        // returned.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                popupPreview.dismiss();
                            }
                        });
                    }
                }
                // The language popup is closed 50 ms later, on a new Handler of this thread.
                if (getPopupLanguages() != null && getPopupLanguages().isShowing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPopupLanguages().dismiss();
                        }
                    }, 50);
                }
                // The particle view gets only the UP event from here; on DOWN, only its spawn area
                // is moved.
                if (particleView != null) {
                    particleView.dispatchTouchEvent(event);
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {


                // longPressHandled stays set while the language popup shows, so a later UP does
                // not send the key; popupDismissListener clears it.
                longPressHandled = getPopupLanguages() != null && getPopupLanguages().isShowing();

                removeCallbacks(repeatRunnable);
                removeCallbacks(longPressRunnable);
                if (KeyboardSettings.isPopupPreview()) {
                    if (popupPreview != null && popupPreview.isShowing()) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                popupPreview.dismiss();
                            }
                        });
                    }
                }

                return true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Particles spawn over the pressed key, using its size and its position in the
                // window.
                if (particleView != null) {
                    int points[] = new int[2];
                    currentKeyView.getLocationInWindow(points);
                    particleView.getLibGDXParticle().setSpawnArea(currentKeyView.getWidth(), currentKeyView.getHeight(), points[0], points[1]);
                }
                // With key-press sound on, one event is logged per press: EVENT_DELETE for delete,
                // EVENT_SPACE for code 32 and EVENT_KEY otherwise.
                if (KeyboardSettings.isKeyPressSound()) {
                    EventLogger.logEvent(currentKey.codes[0] == Keyboard.KEYCODE_DELETE ? EventLogger.EVENT_DELETE : currentKey.codes[0] == 32 ? EventLogger.EVENT_SPACE : EventLogger.EVENT_KEY);
                }
                if (KeyboardSettings.isKeyPressVibration()) {
                    vibrator.vibrate(KeyboardSettings.getKeyPressVibrationTime());
                }
                longPressHandled = false;
                // Keys with a label show the preview, except the mode change key.
                if (KeyboardSettings.isPopupPreview()) {
                    if (currentKey.label != null) {
                        if (currentKey.codes[0] != Keyboard.KEYCODE_MODE_CHANGE) {
                            popupPreview.showForKey(currentKeyView);
                        }
                    }
                }
                // The long press is scheduled after the configured duration; UP or CANCEL before
                // then removes it.
                postDelayed(longPressRunnable, KeyboardSettings.getLongPressDuration());
                return true;
            }
            return false;
        }
    };

    private DragListener dragListener = new DragListener();

    /**
     * Records the key first so every handler below sees it. In drag mode, a draggable key starts a
     * system drag on DOWN, with its view as the local state, and hides itself. Other drag-mode
     * events are consumed without key handling; outside drag mode, the touch listener decides.
     */
    public boolean handleKeyTouch(final KeyView keyView, CharacterData.CharacterEntry key, MotionEvent event) {
        this.currentKey = key;
        this.currentKeyView = keyView;
        if (KeyUtils.isDragMode() && KeyUtils.canDragKey(key, false) && event.getAction() == MotionEvent.ACTION_DOWN) {
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(keyView);
            // startDragAndDrop is used from API 24, and startDrag before that.
            if (Build.VERSION.SDK_INT >= 24) {
                keyView.startDragAndDrop(data, shadowBuilder, keyView, 0);
            } else {
                keyView.startDrag(data, shadowBuilder, keyView, 0);
            }
            keyView.setVisibility(View.GONE);
            return true;
        } else if (KeyUtils.isDragMode() || touchListener.onTouch(keyView, event)) {
            return true;
        }
        return false;
    }

    /**
     * Reorders key views within a container: the dragged view arrives as the local state and is
     * inserted where the target view sits.
     */
    public class DragListener implements OnDragListener {

        /**
         * highlightBackground is taken from the first view the listener sees and restores every
         * target's background on exit and at the end of the drag.
         */
        Drawable highlightBackground;
        Drawable shapeDropDrawable = getResources().getDrawable(R.drawable.shape_drop);

        private DragListener() {
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            if (highlightBackground == null) {
                highlightBackground = v != null ? v.getBackground() : highlightBackground;
            }
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d("action", "ACTION_DRAG_STARTED");
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d("action", "ACTION_DRAG_ENTERED");
                    ViewCompat.setBackground(v, shapeDropDrawable);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d("action", "ACTION_DRAG_EXITED");
                    ViewCompat.setBackground(v, highlightBackground);
                    break;
                case DragEvent.ACTION_DROP:
                    Log.d("action", "ACTION_DROP");
                    // The dragged view is removed from its parent first, so the target index is
                    // read after that removal. Dropping on the last child appends, dropping on the
                    // first inserts at 0, and otherwise the view is inserted at the target's
                    // index; with 5 children, a drop on index 4 appends.
                    View view = (View) event.getLocalState();
                    if (view != null) {
                        ViewGroup owner = (ViewGroup) view.getParent();
                        owner.removeView(view);
                        LinearLayout container = (LinearLayout) v.getParent();
                        int index = container.indexOfChild(v);
                        Log.d("action", "ACTION_DROP:" + index + ":" + container.getChildCount());
                        if (container.getChildCount() == index + 1) {
                            container.addView(view);
                        } else if (index == 0) {
                            container.addView(view, 0);
                        } else {
                            container.addView(view, index);
                        }
                        view.setVisibility(View.VISIBLE);
                        container.requestLayout();
                    }
                    break;
                // At the end of a drag, the dragged view is shown again even when no drop
                // happened, and the target's background is restored.
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d("action", "ACTION_DRAG_ENDED");
                    view = (View) event.getLocalState();
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    ViewCompat.setBackground(v, highlightBackground);
                default:
                    break;
            }
            return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The resize receiver goes through LocalBroadcastManager; the theme receiver is registered
        // on the context with RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not reach
        // it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(resizePopupReceiver, new IntentFilter("com.ixlavio.kurdkey.kb.resize"));
        ContextCompat.registerReceiver(getContext(), broadcastReceiver, new IntentFilter("com.ixlavio.kurdkey.themes.change"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each receiver is unregistered with the same manager it was registered with; attach and
        // detach must stay paired, because unregisterReceiver throws for a receiver that is not
        // registered.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resizePopupReceiver);
        getContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }


    /**
     * Clears longPressHandled when a popup using this listener closes, undoing the flag that
     * CANCEL keeps for the language popup.
     */
    private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            longPressHandled = false;
        }
    };

    /**
     * Created during field initialization after the superclass constructor, so getContext is
     * available; each swipe acts on the key recorded by handleKeyTouch.
     */
    private SwipeTouchListener swipeTouchListener = new SwipeTouchListener(getContext()) {
        @Override
        public boolean onSwipeDown() {
            if (currentKey != null) {
                if (currentKey.isLanguageKey()) {
                    if (getPopupLanguages() != null) {
                        getPopupLanguages().getLanguagesView().selectPreviousLanguage();
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onSwipeLeft() {
            return super.onSwipeLeft();
        }

        @Override
        public boolean onSwipeUp() {
            // Swiping up on the delete key runs the service's swipe delete with repeatCount set to 5
            // for the duration of the call, then sets it back to 0.
            if (currentKey != null) {
                if (KurdKeyApplication.getInstance().getKeyboardService() != null && currentKey.codes[0] == Keyboard.KEYCODE_DELETE) {
                    repeatCount = 5;
                    KurdKeyApplication.getInstance().getKeyboardService().handleDeleteSwipe();
                    repeatCount = 0;
                    return true;
                } else if (currentKey.isLanguageKey()) {
                    if (getPopupLanguages() != null) {
                        getPopupLanguages().getLanguagesView().selectNextLanguage();
                    }
                    return true;
                }
            }
            return false;
        }

        // A swipe right sends the first popup character when the key has one, otherwise the key's
        // own code; both cases need a current key and a listener.
        @Override
        public boolean onSwipeRight() {
            if (currentKey != null && onKeyboardActionListener != null) {
                if (currentKey.popupCharacters != null) {
                    onKeyboardActionListener.onKey(currentKey.popupCharacters.charAt(0), null, currentKey.nearKeyCodes);
                    return true;
                }
            }
            if (currentKey != null && onKeyboardActionListener != null) {
                onKeyboardActionListener.onKey(currentKey.codes[0], null, currentKey.nearKeyCodes);
                return true;
            }
            return false;
        }
    };


    /**
     * Runs setKeyboard again with the current keyboard, in a task posted to a Handler of the
     * calling thread, so this returns before the rebuild; the TimerTask serves only as a Runnable.
     */
    public void refreshKeyboard() {
        new Handler().post(new TimerTask() {
            @Override
            public void run() {
                if (getKeyboard() != null) {
                    setKeyboard(getKeyboard());
                }
            }
        });
    }

}
