package theme;

import android.net.Uri;

/**
 * A keyboard theme: an installed theme package in the themes list, or the newest theme the sync
 * server names.
 */
public class ThemeInfo {
    public String name;
    public String packageName;
    public Uri imageUri;
    /** Numeric text, compared with the app's Theme_Version_Code. */
    public String versionCode;
    /**
     * In ThemesActivity, this is true only for installed theme packages.
     */
    public boolean canHideIcon;
    public String imageUrl;
    public String linkUrl;
    public boolean hot;
    public String price;
    public boolean isNew;
}
