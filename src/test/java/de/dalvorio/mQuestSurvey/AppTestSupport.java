/*
 * Makes each test start from a new app by clearing, through reflection, the static instance fields
 * of three singletons and the cached app configuration, so that the next getInstance call builds
 * each of them again. It also gives tests short access to the properties DAO.
 */
package de.dalvorio.mQuestSurvey;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.dao.MQuestDatabase;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

import java.lang.reflect.Field;

/**
 * Starts every test with a fresh mQuest: the singletons of the app live as long as the process.
 */
public class AppTestSupport {

    public static Context freshApp() throws Exception {
        // Call this before MQuest.getInstance. Otherwise getInstance returns the singleton kept
        // from the previous test.
        reset(MQuest.class, "instance");
        reset(MQuestDatabase.class, "instance");
        reset(QuestioningController.class, "instance");
        // The configuration cache is static as well. Left alone, it would serve values stored by
        // an earlier test.
        AppConfig.Cache.instance().config.clear();
        return RuntimeEnvironment.getApplication();
    }

    public static IMQuestPropertiesDAO properties() {
        // Goes through MQuest.getInstance, so if no app singleton exists yet one is created here.
        return MQuest.getInstance(RuntimeEnvironment.getApplication()).getBaseFactory().getMQuestPropertiesDAO();
    }

    /**
     * The field must be static, because set with a null target writes the class field.
     * setAccessible lets it write the field whatever its access modifier, and a misspelled name
     * throws NoSuchFieldException.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
