/*
 * Builds a horizontal list of the loaded themes in a ThemesAdapter and closes the attached
 * ThemePopup whenever that adapter reports a full data change. The popup arrives later through
 * setPopupThemes.
 */
package app.keyboard.popup;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlavio.kurdkey.R;
import com.ixlavio.kurdkey.ThemesActivity;

import app.popup.ThemePopup;
import app.themes.list.ThemesAdapter;

/**
 * The themes list inside the keyboard. Choosing a theme applies it and closes the popup.
 */
public class ThemesView extends LinearLayout {
    /**
     * Null until setPopupThemes is called, so a change reported before then closes nothing.
     */
    private ThemePopup popup;

    public ThemesView(Context context) {
        super(context);
        setBackgroundResource(R.color.MenuBackgroundColor);
        RecyclerView list = new RecyclerView(context);
        // Not reversed: themes scroll sideways in the order the adapter gives them.
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ThemesAdapter adapter = new ThemesAdapter(context, ThemesActivity.loadThemes(context), true);
        // The adapter refreshes itself once it has sent the chosen theme.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only a popup still on screen is dismissed.
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPopupThemes(ThemePopup popup) {
        this.popup = popup;
    }
}
