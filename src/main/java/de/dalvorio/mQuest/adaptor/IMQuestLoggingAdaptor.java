package de.dalvorio.mQuest.adaptor;

/**
 * Logging of mQuest; each environment names its implementation in MQuestBaseConfig.
 */
public interface IMQuestLoggingAdaptor {

    void initialize(String className);

    void error(Object message);

    void error(Object message, Throwable t);

    void info(Object message);

    void debug(Object message);

    boolean isDebugEnabled();
}
