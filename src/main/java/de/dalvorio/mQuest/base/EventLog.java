/*
 * Writes one info line per call through the logging adaptor named "EventLog". The methods that
 * take an event code write "event <code>: " followed by the details. The other methods write plain
 * messages with ids or counts. No adaptor is kept in a field, and the methods share no state.
 */
package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * The event log of the device: each event is logged with its code.
 */
public class EventLog {

    /**
     * The adaptor is looked up on each call, so whichever adaptor the factory returns at that
     * moment is used.
     */
    private static IMQuestLoggingAdaptor log() {
        return AbstractLoggingAdaptorFactory.getLoggingAdaptor("EventLog");
    }

    public static void log(String message) {
        log().info(message);
    }

    public static void logContinueSurvey(int eventCode, String taskId, int resultId) {
        log().info("event " + eventCode + ": continue survey of task " + taskId + ", result " + resultId);
    }

    public static void logUserEvent(int eventCode) {
        log().info("event " + eventCode + ": user action");
    }

    /** Ends the event sequence begun by the last user event. */
    public static void logEventDone() {
        log().info("event done");
    }

    public static void logQuestionnaireEvent(String qnnaireName, int eventCode) {
        log().info("event " + eventCode + ": questionnaire " + qnnaireName);
    }

    /** @param version the version of the questionnaire, -1 if unknown */
    public static void logQuestionnaireEvent(String qnnaireName, int version, int eventCode) {
        // A version of -1 is left out: ("Q1", -1, 5) gives "event 5: questionnaire Q1", while
        // ("Q1", 3, 5) gives "event 5: questionnaire Q1 V3".
        log().info("event " + eventCode + ": questionnaire " + qnnaireName + (version == -1 ? "" : " V" + version));
    }

    public static void logTaskEvent(IBTask task, int eventCode) {
        // task must not be null; a null id, name or questionnaire is written as the text "null".
        log().info("event " + eventCode + ": task " + task.getId() + " (" + task.getName() + ") of questionnaire "
                + task.getQuestionnaire());
    }

    public static void logSynchronizedRejectedTasks(String[] taskIds) {
        // Arrays.toString writes the ids as "[a, b]" and a null array as "null"; the same holds
        // for the next two methods.
        log().info("rejected tasks synchronized: " + Arrays.toString(taskIds));
    }

    public static void logSynchronizedCanceledTasks(String[] taskIds) {
        log().info("canceled tasks synchronized: " + Arrays.toString(taskIds));
    }

    public static void logSynchronizedExpiredTasks(String[] taskIds) {
        log().info("expired tasks synchronized: " + Arrays.toString(taskIds));
    }

    public static void logSynchronizedRemainingMediaFilesOfQuestionnaire(String qnnaireName, int count) {
        log().info(count + " remaining media files of questionnaire " + qnnaireName + " synchronized");
    }

    /** @param syncedResultIds server side result id -> number of media files uploaded with it */
    public static void logSynchronizedResultsOfQuestionnaire(String qnnaireName, int version, Hashtable syncedResultIds) {
        // The table must not be null and prints as {serverId=count, ...}. For example, two results
        // give "2 results of questionnaire Q V3 synchronized (server id=media files): {17=1,
        // 18=0}", with entries in hash table order.
        log().info(syncedResultIds.size() + " results of questionnaire " + qnnaireName + " V" + version
                + " synchronized (server id=media files): " + syncedResultIds);
    }

    public static void logReviewDataEvent(String qnnaireName, int count, int eventCode) {
        log().info("event " + eventCode + ": " + count + " review data " + qnnaireName);
    }

    public static void logTrafficRideDataEvent(String qnnaireName, int count, int eventCode) {
        log().info("event " + eventCode + ": " + count + " rides of questionnaire " + qnnaireName);
    }
}
