package de.dalvorio.core.mese.util;

/**
 * Small string helpers used all over mQuest.
 */
public class StringUtil {

    public static boolean isNullOrEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * @return "" for null, otherwise s
     */
    public static String getEmptyStringIfNull(String s) {
        return s == null ? "" : s;
    }
}
