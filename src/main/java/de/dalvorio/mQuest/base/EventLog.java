package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * The event log of the device: each event is logged with its code.
 */
public class EventLog {

    private static IMQuestLoggingAdaptor log() {
        return AbstractLoggingAdaptorFactory.getLoggingAdaptor("EventLog");
    }

    public static void log(String message) {
        log().info(message);
    }

    public static void logContinueSurvey(int eventCode, String taskId, int resultId) {
        log().info("event " + eventCode + ": continue survey of task " + taskId + ", result " + resultId);
    }
}
