package de.dalvorio.core.mese.util;

/**
 * Small string helpers used all over mQuest.
 */
public class StringUtil {

    public static boolean isNullOrEmptyString(String s) {
        return s == null || s.length() == 0;
    }
}
