package de.dalvorio.mQuest.base.dao;

/**
 * The settings and global vars of mQuest on the device.
 */
public interface IMQuestPropertiesDAO extends I18nAccess {

    /** @return the stored value, or null if the key is not stored */
    String getUTF(String key, boolean global, boolean useDefault);

    void setUTF(String key, String value, boolean global);

    /** @return true if the stored value is "true", false otherwise */
    Boolean getBoolean(String key, boolean global, boolean useDefault);

    void setBoolean(String key, boolean value, boolean global);

    void setGlobalVarValue(String name, String value);

    void setMandator(String mandator);

    String getApplicationLanguage();
}
