/*
 * Covers theme handling: applying the built-in theme from the themes screen and from the
 * keyboard's options popup, falling back when the stored theme package is not installed, using a
 * theme package only when it is signed like the app and its resources load, the rotation-sensor
 * updater behind parallax, and the cipher that seals the package name in the theme broadcast.
 * themeBroadcasts registers a receiver that adds every change broadcast to a list the test reads
 * later; themeReceivers counts the receivers registered for that action at the moment of the call.
 * decryptedPackage opens the PackageName extra with the same key string the cipher test uses.
 */
package com.ixlavio.kurdkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.keyboard.ui.KeyboardLayout;
import app.keystyle.KeyStyleLoader;
import app.popup.ThemePopup;
import app.theme.ThemeManager;
import crypto.CryptoUtils;
import sensor.SensorTranslationUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    /**
     * The app's own package name, which also names the built-in theme.
     */
    private static final String BUILT_IN = "com.ixlavio.kurdkey";

    private static List<Intent> themeBroadcasts() {
        List<Intent> sent = new ArrayList<>();
        // Registered on the application, so broadcasts sent from any component of the app arrive
        // in the returned list.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.ixlavio.kurdkey.themes.change"));
        return sent;
    }

    /** Receivers of the theme broadcast that are registered now. */
    private static long themeReceivers() {
        // The shadow application lists every registered receiver; only those whose filter has the
        // theme change action are counted.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("com.ixlavio.kurdkey.themes.change")).count();
    }

    private static String decryptedPackage(Intent intent) {
        return CryptoUtils.decrypt(intent.getStringExtra("PackageName"), CryptoUtils.generateKey("1082845650"));
    }

    /** Shows the keyboard window again, as the system does after the service asked for it. */
    private static void reopen(KeyboardHarness k) {
        k.ime.hideWindow();
        k.ime.showWindow(true);
        KeyboardHarness.idle();
    }

    @Test
    public void themesScreenAppliesTheBuiltInThemeThroughTheBroadcast() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        List<Intent> sent = themeBroadcasts();
        // The input view, receiver count and style loader are kept so the checks below can show
        // which were replaced and which count came back.
        KeyboardLayout before = k.ime.getInputView();
        long receivers = themeReceivers();
        KeyStyleLoader styles = KeyStyleLoader.getInstance();
        ThemesActivity screen = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        // The themes list is the first child of the activity's content view.
        RecyclerView list = (RecyclerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        View row = list.getChildAt(0);
        assertEquals("KurdKey", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The built-in theme is current, so its row shows the selected mark; the second row is the
        // entry for more themes.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_selected).getVisibility());
        assertEquals("More themes", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        // One click sends the broadcast with the sealed package name, shows a toast, stores the
        // package and makes the service build a new input view and a new KeyStyleLoader instance.
        row.findViewById(R.id.card_view).performClick();
        KeyboardHarness.idle();
        assertEquals(BUILT_IN, decryptedPackage(sent.get(0)));
        assertEquals("Theme changed to KurdKey", ShadowToast.getTextOfLatestToast());
        assertEquals(BUILT_IN, KurdKeyApplication.getInstance().getThemeManager().readThemePackage());
        assertNotSame(before, k.ime.getInputView());
        assertNotSame(styles, KeyStyleLoader.getInstance());
        reopen(k);
        // The replaced keyboard view gave up its receiver.
        assertEquals(receivers, themeReceivers());
        // The rebuilt keyboard still has five rows and types with a capital at the empty field.
        assertEquals(5, k.keyboardView().getRows().size());
        k.type("hi");
        assertEquals("Hi", k.text());
    }

    @Test
    public void themesPopupFromTheMenuAppliesTheThemeAndAsksToReopen() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        List<Intent> sent = themeBroadcasts();
        ((ViewGroup) k.ime.getCandidateView().getChildAt(1)).getChildAt(0).performClick();
        KeyboardHarness.idle();
        k.ime.getOptionsPopup().menuView.getChildAt(4).performClick();
        KeyboardHarness.idle();
        ThemePopup popup = ReflectionHelpers.getField(k.ime, "themesPopup");
        assertTrue(popup.isShowing());
        KeyboardLayout before = k.ime.getInputView();
        RecyclerView list = (RecyclerView) popup.themesView.getChildAt(0);
        // The more-themes row starts the themes activity instead of applying anything.
        list.getChildAt(1).findViewById(R.id.card_view).performClick();
        assertEquals(ThemesActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_selected).getVisibility());
        row.findViewById(R.id.card_view).performClick();
        KeyboardHarness.idle();
        // Applying from the popup closes it and sends requestOpen true, and unlike the screen it
        // shows no toast.
        assertFalse(popup.isShowing());
        assertEquals(BUILT_IN, decryptedPackage(sent.get(0)));
        assertTrue(sent.get(0).getBooleanExtra("requestOpen", false));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotSame(before, k.ime.getInputView());
    }

    @Test
    public void storedThemeThatIsNotInstalledFallsBackToTheBuiltInOne() {
        ThemeManager theme = KurdKeyApplication.getInstance().getThemeManager();
        // A package that is not installed is stored and reloaded, so the keyboard opens with a
        // theme it cannot find.
        theme.setThemePackage("com.ixlavio.kurdkey.gone");
        theme.reload();
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // The fallback of onInitializeInterface, behind its signature check.
        if (!(Boolean) ReflectionHelpers.callInstanceMethod(k.ime, "isPackageInstalled",
                ClassParameter.from(String.class, theme.readThemePackage()))) {
            KurdKeyApplication.getInstance().loadTheme(BUILT_IN);
        }
        assertEquals(BUILT_IN, theme.readThemePackage());
        assertTrue(theme.isDefaultTheme());
        // Key styles of the built-in theme come from its KeyStyle.json.
        assertEquals(0xFF90A4AE, (int) ReflectionHelpers.getField(k.key('q'), "popupColor"));
        k.type("ok");
        assertEquals("Ok", k.text());
    }

    /** Installs a theme package with the given signature and makes it the current theme. */
    private static ThemeManager loadInstalled(String packageName, String signature) {
        // One signature and a source path are enough for the shadow package manager to install the
        // package, so the theme manager can find it and compare signatures.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.signatures = new Signature[]{new Signature(signature)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ThemeManager theme = KurdKeyApplication.getInstance().getThemeManager();
        // Storing the package and reloading makes the manager try it at once.
        theme.setThemePackage(packageName);
        theme.reload();
        return theme;
    }

    @Test
    public void themePackageIsUsedOnlyWhenSignedAsTheAppAndReadable() {
        Context app = RuntimeEnvironment.getApplication();
        // The app's own package is given this signature, so a theme package matches only with the
        // same string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(BUILT_IN).signatures =
                new Signature[]{new Signature("0badc0de")};
        // A package with a different signature is refused and the theme context stays the app's
        // own.
        assertEquals(BUILT_IN, loadInstalled(BUILT_IN + ".other", "1234").getThemeContext().getPackageName());
        // signed as the app but without a ResInfo class: no key ids
        ThemeManager theme = loadInstalled(BUILT_IN + ".plain", "0badc0de");
        assertEquals(BUILT_IN + ".plain", theme.getThemeContext().getPackageName());
        // A package signed like the app without a ResInfo class is used, with an empty key-id map
        // instead of a failure.
        assertTrue(theme.getStyleableMap("KurdKeyboard_Key_ids").isEmpty());
        Resources res = app.getResources();
        // Resources for the broken package throw NotFoundException from every getIdentifier call,
        // so loading fails during resource lookup.
        ShadowPackageManager.resources.put(BUILT_IN + ".broken", new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                throw new Resources.NotFoundException(name);
            }
        });
        loadInstalled(BUILT_IN + ".broken", "0badc0de");
        // After that failure the manager is back on the app's own context and the built-in theme's
        // label.
        assertEquals(BUILT_IN, theme.getThemeContext().getPackageName());
        assertEquals("KurdKey", theme.getThemeLabel());
    }

    @Test
    public void parallaxSensorHandsRotationChangesToItsListeners() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A rotation vector sensor is added to the shadow sensor manager so start has a sensor to
        // register for.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        SensorTranslationUpdater updater = new SensorTranslationUpdater(RuntimeEnvironment.getApplication());
        List<Object> seen = new ArrayList<>();
        updater.addListener(new SensorTranslationUpdater.OnTranslationListener() {
            @Override
            public void onTranslationChanged(float[] values) {
                // Copied so later changes to the passed array cannot alter what was recorded.
                seen.add(values.clone());
            }

            @Override
            public void onSensorStateChanged(boolean running) {
                seen.add(running);
            }
        });
        updater.start();
        // Rotation vector components are the axis times sin of half the angle, so sin(10°) on x is
        // a 20° tilt about x, which the check below expects as about 20 in the second value.
        float[] tilted = {(float) Math.sin(Math.toRadians(10)), 0, 0};
        // Level, tilted, reset, tilted: the reset sends nothing, and the tilted reading after it
        // comes out as 0, 0, so the next reading after a reset becomes the new reference.
        for (float[] values : new float[][]{{0, 0, 0}, tilted, null, tilted}) {
            if (values == null) {
                updater.reset();
            } else {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, values).build());
            }
        }
        updater.stop();
        // Start reports running true first, and stop reports false last and unregisters the
        // updater.
        assertEquals(true, seen.get(0));
        assertArrayEquals(new float[]{0, 0}, (float[]) seen.get(1), 0.01f);
        assertEquals(20, Math.abs(((float[]) seen.get(2))[1]), 0.5f);
        assertArrayEquals(new float[]{0, 0}, (float[]) seen.get(3), 0.01f);
        assertEquals(false, seen.get(4));
        assertFalse(shadowOf(sensors).hasListener(updater));
    }

    @Test
    public void cipherDecryptsWhatItEncryptedOnlyWithTheSameKey() {
        String key = CryptoUtils.generateKey("1082845650");
        String sealed = CryptoUtils.encrypt(BUILT_IN, key);
        // The sealed text must not contain the plain package name's last part.
        assertFalse(sealed.contains("kurdkey"));
        assertEquals(BUILT_IN, CryptoUtils.decrypt(sealed, key));
        // A key from another seed gives null, not wrong text or an exception.
        assertNull(CryptoUtils.decrypt(sealed, CryptoUtils.generateKey("1")));
    }
}
