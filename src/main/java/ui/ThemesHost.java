package ui;

import android.content.Intent;

/**
 * Starts a theme package's activity for a result that comes back to ThemesAdapter.
 */
public interface ThemesHost {
    /**
     * Same signature as Activity.startActivityForResult, so an Activity implements it with no
     * extra code.
     */
    void startActivityForResult(Intent intent, int requestCode);
}
