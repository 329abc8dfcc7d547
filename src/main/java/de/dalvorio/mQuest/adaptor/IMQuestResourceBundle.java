package de.dalvorio.mQuest.adaptor;

/**
 * A bundle of key value pairs read from a properties resource.
 */
public interface IMQuestResourceBundle {

    String getString(String key);

    Boolean getBoolean(String key);

    Integer getInteger(String key);

    void load() throws Exception;

    void clear();
}
