package de.dalvorio.mQuestSurvey.push;

import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * Holds a push token that arrived before the configuration was loaded.
 */
public class Push {

    private static final Push INSTANCE = new Push();

    public String new_token_cache;

    public static Push instance() {
        return INSTANCE;
    }

    public static void saveToken(String token, IMQuestPropertiesDAO dao) {
        dao.setUTF("push_device_token", token, false);
        INSTANCE.new_token_cache = null;
    }
}
