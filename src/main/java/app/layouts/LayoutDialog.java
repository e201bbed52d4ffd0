/*
 * Shows a dialog listing one locale's layouts as radio buttons. Checking a button records that
 * layout's display name and id. OK writes both to LayoutDatabase for the locale and hands the
 * listener a fresh cursor of all languages; Cancel only dismisses. setDatabase, setLocale and
 * populateLayouts must be called before OK can save anything.
 */
package app.layouts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixlavio.kurdkey.R;

import java.util.ArrayList;

public class LayoutDialog extends Dialog {

    private RadioGroup radioGroup;
    private ArrayList<String> layoutNames, layoutIds;
    private String selectedLayoutName, locale, selectedLayoutId;
    private LayoutDatabase database;
    private LayoutChangeListener listener;

    public LayoutDialog(Context context, int themeResId) {
        super(context, themeResId);
        setUpViews();
    }

    private void setUpViews() {
        setContentView(R.layout.kbd_layouts_dialog_view);
        setTitle("Select a layout");

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved while no button has been checked or no database is set.
                if (database != null && selectedLayoutName != null) {
                    database.setSelectedLayoutDisplayName(locale, selectedLayoutName);
                    database.setSelectedLayout(locale, selectedLayoutId);
                    if (listener != null)
                        listener.onLayoutsChanged(database.queryAllLanguages());
                }
                dismiss();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button's id is its list index, so checkedId picks the matching entry from
                // both lists.
                selectedLayoutName = layoutNames.get(checkedId);
                selectedLayoutId = layoutIds.get(checkedId);
            }
        });
    }

    public void setDatabase(LayoutDatabase db) {
        this.database = db;
    }

    public void setListener(LayoutChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The name and id lists must be the same length and in the same order, as getLayoutNames and
     * getLayoutIds return them.
     */
    public void populateLayouts(ArrayList<String> layoutNames, ArrayList<String> layoutIds, String selectedLayout) {
        this.layoutNames = layoutNames;
        this.layoutIds = layoutIds;
        RadioButton rb;
        for (int i = 0; i < layoutNames.size(); i++) {
            rb = new RadioButton(getContext());
            rb.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelSize(R.dimen.size_40_dp)));
            rb.setText(layoutNames.get(i));
            rb.setTextColor(Color.BLACK);
            // The id is the list index used by the checked-change listener.
            rb.setId(i);
            radioGroup.addView(rb);

            // The current layout is matched against display names here, not ids. Checking it also
            // fills the selection, so OK with no change saves it again.
            if (layoutNames.get(i).compareTo(selectedLayout) == 0)
                rb.setChecked(true);
        }
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
