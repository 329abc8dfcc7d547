/*
 * Pushes configuration into the shared mQuest properties store at two points.
 * applyExternalConfiguration merges externally supplied key/value pairs into AppConfig.Cache and
 * then calls initCoreConfiguration, which initializes MQuestConfiguration from the properties DAO,
 * writes the language settings and stores a push token cached earlier. initPlatformConfiguration
 * writes build and device values and the device id, may blank the gateway password and hides the
 * demo hint when an external configuration exists. Both obtain the DAO from the
 * AbstractQuestioningBaseFactory singleton.
 */
package de.dalvorio.mQuestSurvey.context;

import android.content.Context;
import android.os.Build;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.adaptor.EnvAdapterInterface;
import de.dalvorio.mQuestSurvey.BuildConfig;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey.push.Push;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

import java.util.Locale;
import java.util.Map;

public class MQuestConfigurationInitializer {

    /**
     * Status codes returned by applyExternalConfiguration; IntentConfig passes them on to its
     * caller unchanged.
     */
    public static final int INVALID_APP_CONFIG = 1;
    public static final int CANNOT_APPLY_CONNECTION_SETTINGS_WITH_ACTIVE_SESSION = 2;
    public static final int APP_CONFIG_APPLIED = 3;

    public static int applyExternalConfiguration(Map<String, String> config, Context ctx) {
        if (config == null)
            return INVALID_APP_CONFIG;

        // Connection settings are rejected while a valid refresh token exists, and this check runs
        // before the merge, so a rejected map leaves the cache untouched; maps without connection
        // settings are applied even during a session.
        if (Authenticathor.getToken(ctx).hasValidRefreshToken() && AppConfig.configContainsConnectionSettings(config))
            return CANNOT_APPLY_CONNECTION_SETTINGS_WITH_ACTIVE_SESSION;

        AppConfig.Cache appCfg = AppConfig.Cache.instance();
        // putAll overwrites keys already in the cache and keeps all others, so settings accumulate
        // across calls.
        appCfg.config.putAll(config);
        initCoreConfiguration();
        return APP_CONFIG_APPLIED;
    }


    public static void initCoreConfiguration() {
        IMQuestPropertiesDAO mquestPropertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
        MQuestConfiguration.initializeConfig(mquestPropertiesDAO);

        // store the language settings in the local properties
        initializeGlobalLanguageSettings(mquestPropertiesDAO);

        // save a push token that was cached before the configuration was loaded
        Push push = Push.instance();
        if (push.new_token_cache != null)
            Push.saveToken(push.new_token_cache, mquestPropertiesDAO);
    }

    public static void initPlatformConfiguration(Context ctx) {
        IMQuestPropertiesDAO mquestPropertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
        initializeGlobalVars(mquestPropertiesDAO);
        initializeDeviceId(mquestPropertiesDAO);
        resetLoginPasswordIfTimeoutLoginIsConfigured(mquestPropertiesDAO);

        disableMquestDemoInfoIfExternConfigurationIsAvailable(ctx);
    }

    private static void resetLoginPasswordIfTimeoutLoginIsConfigured(IMQuestPropertiesDAO dao) {
        // When LOGIN_DATA_EXPIRES is on, the stored gateway password is set to an empty string
        // every time initPlatformConfiguration runs.
        boolean isTimeoutLoginConfigured = dao.getBoolean(MQuestConfigurationKeys.LOGIN_DATA_EXPIRES, true, false);
        if (isTimeoutLoginConfigured) {
            dao.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, "", true);
        }
    }

    /**
     * Stores the application version, build number and build date as properties
     * and the device vendor and model as global vars.
     *
     * @param dao mQuestPropertiesDAO
     */
    private static void initializeGlobalVars(IMQuestPropertiesDAO dao) {
        // version
        dao.setUTF("ApplicationVersionID", BuildConfig.VERSION_NAME, false);
        // The int version code is stored as text, e.g. 210502 becomes "210502".
        dao.setUTF("ApplicationBuildNumber", String.valueOf(BuildConfig.VERSION_CODE), false);
        dao.setUTF("ApplicationBuildDate", BuildConfig.BUILD_TIME, false);
        // vendor & model
        String vendor = Build.MANUFACTURER;
        // Vendor and model are written only when non-empty; otherwise any earlier global var value
        // stays as it was.
        if (!StringUtil.isNullOrEmptyString(vendor)) {
            dao.setGlobalVarValue("vendor", vendor);
        }
        String model = Build.MODEL;
        if (!StringUtil.isNullOrEmptyString(model)) {
            dao.setGlobalVarValue("model", model);
        }
    }

    private static void initializeGlobalLanguageSettings(IMQuestPropertiesDAO dao) {
        String selectedApplicationLanguage = AbstractEnvAdaptorFactory.getInstance().getDefaultApplicationLanguage();
        dao.setUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, selectedApplicationLanguage, true);
        String selectedQuestionnaireLanguage = getDefaultQuestioningLanguage(dao);
        dao.setUTF(MQuestConfigurationKeys.QUESTIONING_LANGUAGE, selectedQuestionnaireLanguage, true);
        // The system text language follows the application language, not the questioning language
        // chosen above.
        I18NTexts.setSystemLanguage(selectedApplicationLanguage);
    }

    private static String getDefaultQuestioningLanguage(IMQuestPropertiesDAO dao) {
        // A stored questioning language always wins; only when none is stored is the device locale
        // used, e.g. de_DE gives "de", while fr_FR or an empty language gives "en".
        String result = dao.getUTF(MQuestConfigurationKeys.QUESTIONING_LANGUAGE, true, true);
        if (result == null) {
            // language is detected from the locale settings of the os
            result = Locale.getDefault().getLanguage();
            // only "de" and "en" are accepted, anything else falls back to "en"
            if (result == null || (!result.equals("de") && !result.equals("en"))) {
                result = "en";
            }
        }
        return result;
    }

    private static void initializeDeviceId(IMQuestPropertiesDAO dao) {
        // The DeviceID global var is written only when useNativeDeviceId is set; a null id from
        // the environment is stored as "n/a".
        if (MQuestConfiguration.useNativeDeviceId) {
            // get native id from the environment and attach it to the global var
            String nativeDeviceId = AbstractEnvAdaptorFactory.getInstance().getDeviceId();

            dao.setGlobalVarValue("DeviceID", nativeDeviceId == null ? "n/a" : nativeDeviceId);
        }
    }

    /**
     * If an external configuration is available, the hint to start MQuestDemo is not shown again
     */
    private static void disableMquestDemoInfoIfExternConfigurationIsAvailable(Context ctx) {
        EnvAdapterInterface factory = AbstractEnvAdaptorFactory.getInstance();
        boolean externConfigurationAvailable = factory.existsExternConfiguration();
        if (externConfigurationAvailable) {
            MQuestPreferences prefs = new MQuestPreferences();
            // The preference counts as true when unset and is written only while still true, so an
            // already hidden hint causes no write.
            if (prefs.getPreferenceValue(ctx.getApplicationContext(), "showMQuestDemoInfo", true)) {
                prefs.setPreferenceValue(ctx.getApplicationContext(), "showMQuestDemoInfo", false);
            }
        }
    }
}
