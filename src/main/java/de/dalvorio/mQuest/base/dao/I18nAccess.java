package de.dalvorio.mQuest.base.dao;

/**
 * Access to the localized texts.
 */
public interface I18nAccess {

    String getI18NText(String key);
}
