package de.dalvorio.mQuestSurvey.adaptor;

import android.util.Log;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;

/**
 * Logging of mQuest into Android's log, tagged with the simple class name.
 */
public class LoggingAdaptorAndroidImpl implements IMQuestLoggingAdaptor {

    private String tag = "mQuest";

    public void initialize(String className) {
        if (className != null) {
            tag = className.substring(className.lastIndexOf('.') + 1);
        }
    }

    public void error(Object message) {
        if (message instanceof Throwable) {
            Log.e(tag, String.valueOf(message), (Throwable) message);
        } else {
            Log.e(tag, String.valueOf(message));
        }
    }

    public void error(Object message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

    public void info(Object message) {
        Log.i(tag, String.valueOf(message));
    }

    public void debug(Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public boolean isDebugEnabled() {
        return Log.isLoggable(tag, Log.DEBUG);
    }
}
