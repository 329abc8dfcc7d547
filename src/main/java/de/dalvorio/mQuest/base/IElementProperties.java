package de.dalvorio.mQuest.base;

import java.util.Set;

/**
 * The properties of a survey element.
 */
public interface IElementProperties {

    String getProperty(String key, String defaultValue);

    String getProperty(String key);

    Set getEntries();
}
