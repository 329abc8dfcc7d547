package de.dalvorio.core.mese.util;

/**
 * Helpers for arrays and other data structures.
 */
public class DataStructUtil {

    /** @return true if the array (which may be null) holds the value */
    public static boolean arrayContains(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return true;
                }
            }
        }
        return false;
    }
}
