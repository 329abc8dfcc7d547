package de.dalvorio.mQuestSurvey.context;

import android.content.Context;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.QuestioningBaseDefaultFactory;

/**
 * The mQuest context of the app: runs the core as environment 7 (Android) with the default base factory.
 */
public class MQuest {

    private static MQuest instance;

    private final Context context;
    private final AbstractQuestioningBaseFactory baseFactory;

    private MQuest(Context context) {
        this.context = context.getApplicationContext();
        // the environment must be set before the factory reads its configuration
        System.setProperty("mQuestEnv", "7");
        baseFactory = new QuestioningBaseDefaultFactory();
        AbstractQuestioningBaseFactory.setInstance(baseFactory);
    }

    public static synchronized MQuest getInstance(Context context) {
        if (instance == null) {
            instance = new MQuest(context);
        }
        return instance;
    }

    /** @return true once mQuest runs */
    public static boolean isInitialized() {
        return instance != null;
    }

    /** @return the application context of the running mQuest */
    public static Context getContext() {
        return instance.context;
    }

    public AbstractQuestioningBaseFactory getBaseFactory() {
        return baseFactory;
    }

    /**
     * Initializes the core and its configuration without a screen, e.g. for a service.
     */
    public static AbstractQuestioningBaseFactory initializeForBackgroundMode(Context context) {
        AbstractQuestioningBaseFactory factory = getInstance(context).getBaseFactory();
        MQuestConfigurationInitializer.initCoreConfiguration();
        MQuestConfigurationInitializer.initPlatformConfiguration(context);
        return factory;
    }
}
