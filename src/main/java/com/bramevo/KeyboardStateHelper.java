/*
 * Stores the Chinese-input flag under chinese_state in the default shared preferences; apply
 * updates memory at once and writes to disk later.
 */
package com.bramevo;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps whether the keyboard is in Chinese input.
 */
public class KeyboardStateHelper {
    public static void setChineseState(Context context, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("chinese_state", on).apply();
    }
}
