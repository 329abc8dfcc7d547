/*
 * Routes the core's log calls to Android's Log under a tag taken from the logger's class; info and
 * debug go only there, while errors are also appended as dated lines to the error file that
 * EnvAdaptorAndroidImpl uploads.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import android.util.Log;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuestSurvey.context.MQuest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Logging of mQuest into Android's log, tagged with the simple class name; errors also go to the
 * app's error log.
 */
public class LoggingAdaptorAndroidImpl implements IMQuestLoggingAdaptor {

    private String tag = "mQuest";

    public void initialize(String className) {
        if (className != null) {
            // For example "a.b.Foo" gives "Foo"; a name without a dot gives lastIndexOf -1, so the
            // whole name is kept.
            tag = className.substring(className.lastIndexOf('.') + 1);
        }
    }

    public void error(Object message) {
        if (message instanceof Throwable) {
            // A Throwable passed alone serves as both the message and the stack trace.
            error(message, (Throwable) message);
        } else {
            Log.e(tag, String.valueOf(message));
            appendToLog(String.valueOf(message));
        }
    }

    public void error(Object message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
        appendToLog(message + "\n" + Log.getStackTraceString(t));
    }

    /** Errors are kept in the app's error log too, which the sync uploads. */
    private void appendToLog(String text) {
        // The log file lies under the context's files directory, so errors raised before MQuest
        // starts reach only Android's log.
        if (MQuest.isInitialized()) {
            // The file is opened in append mode and closed after each line.
            try (Writer log = new OutputStreamWriter(new FileOutputStream(EnvAdaptorAndroidImpl.getLogFile(), true), StandardCharsets.UTF_8)) {
                log.write(new Date() + " " + tag + ": " + text + "\n");
            } catch (IOException e) {
                Log.e(tag, "The error log cannot be written", e);
            }
        }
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
