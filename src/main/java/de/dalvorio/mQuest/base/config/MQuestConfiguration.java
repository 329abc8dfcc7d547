package de.dalvorio.mQuest.base.config;

import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.Map;

/**
 * The configuration of the core: the external app configuration is stored in the properties,
 * then the flags are read from them.
 */
public class MQuestConfiguration {

    public static boolean useNativeDeviceId = true;

    /**
     * Whether a response is stored and sent with its start and end time. The flag goes into the
     * stream with the response, so readers follow it.
     */
    public static boolean uploadResponseTimestamp = true;

    /** Whether uploading results also uploads the client log. */
    public static boolean automaticLogUpload = false;

    /**
     * Whether a questionnaire that was loaded for a task stays on the device when no task uses it
     * any more (else the full sync deletes it if it has no results).
     */
    public static boolean shouldQuestionnaireLoadedByTaskStayOnDevice = false;

    public static void initializeConfig(IMQuestPropertiesDAO dao) {
        for (Map.Entry<String, String> entry : AppConfig.Cache.instance().config.entrySet()) {
            dao.setUTF(entry.getKey(), entry.getValue(), true);
        }
        // applied once: later settings, e.g. of the login, are not overwritten by the next start
        AppConfig.Cache.instance().config.clear();
        useNativeDeviceId = !"false".equals(dao.getUTF(MQuestConfigurationKeys.USE_NATIVE_DEVICE_ID, true, true));
    }
}
