/*
 * Reads and writes boolean flags in one private shared-preferences file named by PREFERENCES; a
 * set value is written with apply, so a later get on the same file already sees it.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.content.Context;

/**
 * Flags of the app in its shared preferences.
 */
public class MQuestPreferences {

    private static final String PREFERENCES = "mQuestPreferences";

    public boolean getPreferenceValue(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public void setPreferenceValue(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
