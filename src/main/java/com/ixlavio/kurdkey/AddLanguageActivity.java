/*
 * Shows one checkbox per language row, checked when active_kbd is 1. Toggling one writes 1 or 0
 * for that row's id straight away and broadcasts a change intent. The list sits in a ScrollView.
 */
package com.ixlavio.kurdkey;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.layouts.LayoutDatabase;

/**
 * Every language of the keyboard with a switch; the keyboard reloads its languages after each
 * change.
 */
public class AddLanguageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutDatabase database = KurdKeyApplication.getInstance().getDatabase();
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // The cursor is read in full here and then closed; each listener keeps only its row id, so
        // it still works after the close.
        Cursor languages = database.queryAllLanguages();
        for (languages.moveToFirst(); !languages.isAfterLast(); languages.moveToNext()) {
            int id = languages.getInt(languages.getColumnIndex("_id"));
            CheckBox language = new CheckBox(this);
            language.setText(languages.getString(languages.getColumnIndex("display_name")));
            language.setChecked(languages.getInt(languages.getColumnIndex("active_kbd")) == 1);
            // Every toggle writes and broadcasts at once, with no batching.
            language.setOnCheckedChangeListener((box, checked) -> {
                database.setActiveLayout(id, checked ? 1 : 0);
                // setPackage limits delivery to receivers inside this app.
                sendBroadcast(new Intent("com.ixlavio.kurdkey.languages.change").setPackage(getPackageName()));
            });
            list.addView(language);
        }
        languages.close();
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
