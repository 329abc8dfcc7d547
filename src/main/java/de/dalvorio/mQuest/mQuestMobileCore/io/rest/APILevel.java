package de.dalvorio.mQuest.mQuestMobileCore.io.rest;

/**
 * An API level of the sync server such as "v900" or "v1191", compared by its number (so v900 is
 * older than v1191, which a string comparison would get wrong). A level without a number counts
 * as 0.
 */
public class APILevel implements Comparable<APILevel> {

    private final int level;

    public APILevel(String apiLevel) {
        int number = 0;
        if (apiLevel != null) {
            String digits = apiLevel.trim();
            if (digits.startsWith("v") || digits.startsWith("V")) {
                digits = digits.substring(1);
            }
            try {
                number = Integer.parseInt(digits);
            } catch (NumberFormatException e) {
                number = 0;
            }
        }
        this.level = number;
    }

    public int compareTo(APILevel other) {
        return Integer.compare(level, other.level);
    }
}
