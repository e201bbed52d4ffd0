package com.ixlavio.kurdkey;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evernote.android.job.JobManager;
import com.ixlavio.kurdkey.Keyboard.KurdKeyIME;
import com.ixlavio.kurdkey.TextToImage.BackgroundRepository;

import app.badge.BadgeStore;
import app.clipboard.ClipboardMonitor;
import app.font.FontManager;
import app.keystyle.KeyStyleLoader;
import app.layouts.DictionaryManager;
import app.layouts.LayoutDatabase;
import app.settings.KeyboardSettings;
import app.sync.SyncJob;
import app.sync.SyncJobCreator;
import app.theme.ThemeManager;

/**
 * Holds the one shared instance of each part: the theme manager, the font manager, the languages
 * database, the preferences and the running keyboard service.
 */
public class KurdKeyApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null before the application is created.
     */
    private static KurdKeyApplication instance;
    private ThemeManager themeManager;
    private FontManager fontManager;
    private LayoutDatabase database;
    private KurdKeyIME keyboardService;

    public static KurdKeyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: the theme manager reads the instance while it loads.
        instance = this;
        themeManager = new ThemeManager();
        fontManager = new FontManager(this);
        database = new LayoutDatabase(this);
        // Parts that nothing else starts.
        KeyboardSettings.loadSettings(this);
        DictionaryManager.initialize(this);
        ClipboardMonitor.init(this);
        BadgeStore.loadBadges(this);
        BackgroundRepository.loadBackgrounds();
        // JobManager must exist before SyncJob.scheduleSync; the creator turns the job's tag into
        // a job when it runs.
        JobManager.create(this).addJobCreator(new SyncJobCreator());
        SyncJob.scheduleSync();
    }

    /**
     * Makes the package the current theme of the shared manager, saves it, reads its key styles
     * and returns the manager.
     */
    public ThemeManager loadTheme(String packageName) {
        // The package is set before reload, and key styles are read after reload, so both see the
        // new theme.
        themeManager.setThemePackage(packageName);
        themeManager.reload();
        KeyStyleLoader.reloadInstance(true);
        return themeManager;
    }

    public ThemeManager getThemeManager() {
        return themeManager;
    }

    public FontManager getFontManager() {
        return fontManager;
    }

    public LayoutDatabase getDatabase() {
        return database;
    }

    /**
     * The keyboard service writes the keyboard sizes here and the keyboard view reads them back.
     */
    public SharedPreferences getPreferences() {
        // This is a different file from the "Settings" preferences that SettingsActivity writes.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * The running keyboard service, or null while none runs.
     */
    public KurdKeyIME getKeyboardService() {
        return keyboardService;
    }

    /**
     * Passing null clears the reference.
     */
    public void setKeyboardService(KurdKeyIME keyboardService) {
        this.keyboardService = keyboardService;
    }
}
