package de.dalvorio.mQuest.mese.types;

/**
 * The commands of the questioning screen, by name and id. The ids go into the questionnaire
 * stream (MQuestObjectSerializer) and are read back into the command tables of the questionnaire
 * and its questions.
 * <p>
 * Help and hint have the numbers ShowHintOrHelpCommando takes (5, 6). The serializer sends every
 * default command that a questionnaire does not define as disabled, and the commands of
 * DISABLED_QNNAIRE_COMMANDS as disabled for every questionnaire.
 */
public class CommandType {

    public static final String NEXT             = "next";
    public static final String BACK             = "back";
    public static final String PAUSE            = "pause";
    public static final String CANCEL           = "cancel";
    public static final String HELP             = "help";
    public static final String HINT             = "hint";
    public static final String LANGUAGE         = "language";
    public static final String CHAPTER_OVERVIEW = "chapteroverview";
    public static final String ADOPT_RESULTS    = "adoptresults";

    /** the command names; the id of a command is its index + 1 */
    private static final String[] TYPES = {NEXT, BACK, PAUSE, CANCEL, HELP, HINT, LANGUAGE, CHAPTER_OVERVIEW, ADOPT_RESULTS};

    public static final String[] DEFAULT_COMMANDS = {NEXT, BACK, PAUSE, CANCEL, HELP, HINT, LANGUAGE};

    public static final String[] DISABLED_QNNAIRE_COMMANDS = {CHAPTER_OVERVIEW, ADOPT_RESULTS};

    /**
     * @return the id of the named command, -1 for an unknown name
     */
    public static int matchType(String name) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(name)) {
                return i + 1;
            }
        }
        return -1;
    }
}
