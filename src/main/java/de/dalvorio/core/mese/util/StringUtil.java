package de.dalvorio.core.mese.util;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Small string helpers used all over mQuest.
 */
public class StringUtil {

    public static boolean isNullOrEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Sorts a copy of the strings.
     *
     * @param ascending  false sorts descending
     * @param ignoreCase true compares by the rules of the default locale, ignoring case
     */
    public static String[] sortStrings(String[] strings, boolean ascending, boolean ignoreCase) {
        String[] sorted = strings.clone();
        Comparator<Object> order;
        if (ignoreCase) {
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.SECONDARY);
            order = collator;
        } else {
            order = new Comparator<Object>() {
                public int compare(Object a, Object b) {
                    return ((String) a).compareTo((String) b);
                }
            };
        }
        Arrays.sort(sorted, ascending ? order : Collections.reverseOrder(order));
        return sorted;
    }

    /**
     * @return "" for null, otherwise s
     */
    public static String getEmptyStringIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * @return the strings of the first array (in its order) that the second does not hold; either
     *         array may be null
     */
    public static Vector getExclusiveSubset(String[] strings, String[] without) {
        Vector subset = new Vector();
        if (strings != null) {
            for (int i = 0; i < strings.length; i++) {
                if (without == null || !Arrays.asList(without).contains(strings[i])) {
                    subset.addElement(strings[i]);
                }
            }
        }
        return subset;
    }
}
