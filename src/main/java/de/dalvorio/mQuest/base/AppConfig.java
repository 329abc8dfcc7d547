package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration that reaches the app from outside, e.g. through a configuration link.
 */
public class AppConfig {

    private static final String[] CONNECTION_SETTINGS = {MQuestConfigurationKeys.MANDATOR_ID,
            MQuestConfigurationKeys.GATEWAY_HOST, MQuestConfigurationKeys.GATEWAY_PROTOCOL,
            MQuestConfigurationKeys.GATEWAY_PORT, MQuestConfigurationKeys.GATEWAY_USER,
            MQuestConfigurationKeys.GATEWAY_PASSWORD};

    public static boolean configContainsConnectionSettings(Map<String, String> config) {
        for (String key : CONNECTION_SETTINGS) {
            if (config.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The external configuration that is applied to the core configuration.
     */
    public static class Cache {

        private static final Cache INSTANCE = new Cache();

        public final Map<String, String> config = new HashMap<>();

        public static Cache instance() {
            return INSTANCE;
        }
    }
}
