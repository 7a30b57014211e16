/*
 * Shows the preference screen defined by settings_zhcn; PreferenceActivity keeps its values in the
 * default shared preferences, where OpenWnnZHCN reads keyboard_layout.
 */
package com.solnora.ime.chaowen.ZH.CN;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solnora.ime.chaowen.R;

/**
 * The IME's settings: the keyboard layout and the user dictionary.
 */
public class SettingsZHCN extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_zhcn);
    }
}
