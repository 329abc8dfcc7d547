/*
 * Reports whether the app currently holds a given permission, by comparing the context's
 * self-check result with PERMISSION_GRANTED.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells which permissions the app has.
 */
public class PermissionsHandler {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
