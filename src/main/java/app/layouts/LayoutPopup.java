/*
 * Shows a popup above a keyboard key listing one locale's layouts as numbered, themed buttons
 * inside a scroll view. Picking a layout saves it to LayoutDatabase, asks the application's
 * keyboard service to switch to it, and dismisses. populateLayouts rebuilds the buttons and, once
 * layout has run, scrolls to and checks the current layout with saving turned off. showNearAnchor
 * sizes the popup to at most four rows plus the key's height and places it so its bottom-right
 * corner meets the key's. setDatabase, setLocale and populateLayouts come before showNearAnchor,
 * which reads the id list.
 */
package app.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.NestedScrollView;

import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.Language.KeyboardLayoutsView;
import com.ixlavio.kurdkey.R;

import app.util.DensityUtils;
import app.util.Logger;

import app.keyboard.view.KeyView;

import java.util.ArrayList;

public class LayoutPopup extends PopupWindow {

    private static final int[] stateCheckable = new int[]{android.R.attr.state_checkable};
    /**
     * Applied to the current layout's background so it draws as pressed and checked.
     */
    private static final int[] statePressed = new int[]{android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked};
    private ArrayList<AppCompatRadioButton> buttons = new ArrayList<>();
    private RadioGroup radioGroup;
    private ArrayList<String> layoutNames, layoutIds;
    private String selectedLayoutName, locale, selectedLayoutId;
    private LayoutDatabase database;
    private RelativeLayout root;
    private KeyboardLayoutsView layoutsView;
    private View anchor, bottomSpace;
    private NestedScrollView scrollView;
    /**
     * False only while a button is checked from code, so that check neither saves nor switches.
     */
    private boolean listenerEnabled = true;

    @SuppressLint("ClickableViewAccessibility")
    public LayoutPopup(Context context, View anchor, int width) {
        // Inflated with no parent, so its layout params are set by hand below.
        root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.kbd_layouts_popup_view, null, false);
        this.anchor = anchor;
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setWidth(width);
        setTouchable(true);
        root.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // With clipping off, the popup may be placed partly past the screen edges.
        setClippingEnabled(false);
        setUpViews();
    }

    private void setUpViews() {
        scrollView = root.findViewById(R.id.scrollView);
        radioGroup = root.findViewById(R.id.radioGroup);
        bottomSpace = root.findViewById(R.id.bottom_space);
        // Tapping the transparent strip at the bottom, which sits over the key, closes the popup.
        bottomSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bottomSpace.setBackground(new ColorDrawable(Color.TRANSPARENT));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Logger.debug("onCheckedChanged", String.valueOf(checkedId));
                // checkedId is the button's list index; the fields are set even when the listener
                // is disabled.
                selectedLayoutName = layoutNames.get(checkedId);
                selectedLayoutId = layoutIds.get(checkedId);
                if (listenerEnabled) {
                    if (database != null && selectedLayoutName != null) {
                        database.setSelectedLayoutDisplayName(locale, selectedLayoutName);
                        database.setSelectedLayout(locale, selectedLayoutId);
                        Logger.debug("onCheckedChanged", String.format("%s:%s", selectedLayoutName, selectedLayoutId));
                        Logger.debug("onCheckedChanged", String.format("%s:%s", database.getSelectedLayout(locale), selectedLayoutId));
                    }
                    // The keyboard is switched even when no database is set.
                    KurdKeyApplication.getInstance().getKeyboardService().switchKeyboard(locale, selectedLayoutId);
                    dismiss();
                }
            }
        });

        layoutsView = root.findViewById(R.id.background);
        layoutsView.setKeyboardLayoutsPopup(this);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void setDatabase(LayoutDatabase db) {
        this.database = db;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void populateLayouts(ArrayList<String> layoutNames, final ArrayList<String> layoutIds, String selectedLayout) {
        this.layoutNames = layoutNames;
        this.layoutIds = layoutIds;

        // Old buttons are removed so repeated calls rebuild the list rather than append to it.
        buttons.clear();
        radioGroup.removeAllViews();
        int padding = (int) DensityUtils.dpToPx(root.getContext(), 5);

        AppCompatRadioButton button;
        for (int i = 0; i < layoutNames.size(); i++) {
            button = new AppCompatRadioButton(root.getContext());
            button.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    root.getContext().getResources().getDimensionPixelSize(R.dimen.size_40_dp)));
            // Labels are numbered from 1: index 0 named "QWERTY" shows "1-QWERTY".
            button.setText(String.format("%d-%s", i + 1, layoutNames.get(i)));

            button.setTextColor(KurdKeyApplication.getInstance().getThemeManager().getColor("LayoutsTextColor"));
            button.setTypeface(KurdKeyApplication.getInstance().getFontManager().getTypeface());
            button.setId(i);
            button.setPadding(padding, padding, padding, padding);
            radioGroup.addView(button);
            button.setClickable(true);
            // The radio circle is removed; the themed background alone shows the state.
            button.setButtonDrawable(null);
            button.setCompoundDrawables(null, null, null, null);
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setBackground(KurdKeyApplication.getInstance().getThemeManager().getDrawable("popup_layouts_radiobutton_background"));
            buttons.add(button);

            // Unlike LayoutDialog, the current layout is matched by id here.
            if (layoutIds.get(i).compareTo(selectedLayout) == 0) {
                Logger.debug("selected_layout", selectedLayout);
                final AppCompatRadioButton finalButton = button;
                // Posted so the button is laid out and getTop is known before scrolling.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, finalButton.getTop());
                        // Check the current layout without saving it again
                        listenerEnabled = false;
                        finalButton.setChecked(true);
                        listenerEnabled = true;
                        // Forces the pressed-and-checked look on the preselected button.
                        finalButton.getBackground().setState(statePressed);
                    }
                });
            }
        }
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void showNearAnchor(KeyView anchor) {
        // Caps the list at four 40dp rows, then adds the key's height and 17dp. For example, 6
        // layouts, density 3 and a 120 px key give 4*120 + 120 + 51 = 651 px.
        int height = (int) ((layoutIds.size() <= 4 ? layoutIds.size() : 4)
                * DensityUtils.dpToPx(root.getContext(), 40)
                + anchor.getHeight() + DensityUtils.dpToPx(root.getContext(), 17));


        setHeight(height);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomSpace.getLayoutParams();
        // The dismiss strip is as tall as the key it covers.
        params.height = anchor.getHeight();
        bottomSpace.setLayoutParams(params);

        layoutsView.setSizeOfBottomPart(new Rect(0, 0, anchor.getWidth(), anchor.getHeight()));
        layoutsView.setBottomDrawable(anchor.getIcon());

        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        // Moves up by the height minus the key height, so the popup's bottom edge meets the key's
        // bottom edge.
        loc[1] -= height - anchor.getHeight();
        // Moves left so the popup's right edge lines up with the key's right edge.
        loc[0] -= getWidth() - anchor.getWidth();

        // The coordinates are relative to the window. The view passed to the constructor, not this
        // key, is the anchor given to showAtLocation.
        showAtLocation(this.anchor, Gravity.TOP | Gravity.LEFT, loc[0], loc[1]);
    }
}
