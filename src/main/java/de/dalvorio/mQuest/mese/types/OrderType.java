package de.dalvorio.mQuest.mese.types;

/**
 * The orders of the elements of a chapter (chapter permutation), by name and id. The name goes
 * into the questionnaire stream (MQuestObjectSerializer), the id is kept in the chapter.
 * <p>
 * 1 is the fixed order, the fallback of the serializer.
 */
public class OrderType {

    public static final String FIXED    = "fixed";
    public static final String RANDOM   = "random";
    public static final String ROTATION = "rotation";

    /** the order names; the id of an order is its index + 1 */
    private static final String[] TYPES = {FIXED, RANDOM, ROTATION};

    /**
     * @return the id of the named order, -1 for an unknown name
     */
    public static int matchType(String name) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(name)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * @return the name of the order with the id, null for an unknown id
     */
    public static String matchType(int type) {
        return (type >= 1 && type <= TYPES.length) ? TYPES[type - 1] : null;
    }
}
