package de.dalvorio.mQuest.base.config;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;

/**
 * Static access to the logging adaptor of the registered base factory.
 */
public abstract class AbstractLoggingAdaptorFactory {

    public static IMQuestLoggingAdaptor getLoggingAdaptor(String className) {
        return AbstractQuestioningBaseFactory.getInstance().getLoggingAdaptor(className);
    }
}
