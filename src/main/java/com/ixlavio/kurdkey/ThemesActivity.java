/*
 * Shows the themes from loadThemes in a two-column grid through ThemesAdapter. It serves as the
 * adapter's host, so activities the adapter starts for a result report back here and are handed on
 * to it. Opening the screen clears the new-theme badge.
 */
package com.ixlavio.kurdkey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.badge.BadgeStore;
import app.themes.list.ThemesAdapter;
import theme.ThemeInfo;
import ui.ThemesHost;

/**
 * The installed keyboard themes: the built-in theme first, then every installed theme package.
 */
public class ThemesActivity extends Activity implements ThemesHost {
    private ThemesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ThemesAdapter(this, loadThemes(this), false);
        adapter.setHost(this);
        list.setAdapter(adapter);
        setContentView(list);
        BadgeStore.clearBadge("new_theme");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered, with its request code, to the adapter.
        adapter.onThemeActivityResult(requestCode, resultCode, data);
    }

    /**
     * A theme package is an installed package named under this app's package. The list ends with
     * the row the adapter shows as its header, which opens this screen.
     */
    public static ArrayList<ThemeInfo> loadThemes(Context context) {
        ArrayList<ThemeInfo> themes = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        String app = context.getPackageName();
        // The built-in theme uses the app's own package and resources and cannot hide the icon.
        themes.add(theme(context.getString(R.string.app_name), app, context.getResources(), false));
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            // The trailing dot keeps out the app itself and packages that only share its name as a
            // prefix, so only packages named app + "." + suffix count.
            if (info.packageName.startsWith(app + ".")) {
                try {
                    themes.add(theme(pm.getApplicationLabel(info.applicationInfo).toString(), info.packageName,
                            pm.getResourcesForApplication(info.packageName), true));
                } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // The empty package name makes theme() leave versionCode null; it is then set from the
        // app's own Theme_Version_Code.
        ThemeInfo more = theme(context.getString(R.string.more_themes), "", context.getResources(), false);
        more.versionCode = context.getString(R.string.Theme_Version_Code);
        themes.add(more);
        return themes;
    }

    private static ThemeInfo theme(String name, String packageName, Resources res, boolean canHideIcon) {
        ThemeInfo theme = new ThemeInfo();
        theme.name = name;
        theme.packageName = packageName;
        theme.imageUri = Uri.parse("android.resource://" + packageName + "/drawable/theme_preview");
        // Looked up by name in the package's own resources, so a theme package needs its own
        // Theme_Version_Code string to be listed.
        theme.versionCode = packageName.isEmpty() ? null
                : res.getString(res.getIdentifier("Theme_Version_Code", "string", packageName));
        theme.canHideIcon = canHideIcon;
        return theme;
    }
}
