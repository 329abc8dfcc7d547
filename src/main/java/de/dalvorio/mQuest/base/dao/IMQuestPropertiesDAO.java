package de.dalvorio.mQuest.base.dao;

import java.util.Hashtable;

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

    /** @return the stored value as number, or null if it is not stored or no number */
    Integer getInt(String key, boolean global, boolean useDefault);

    /** @return the host of the mQuest server (sync gateway), or null if none is set */
    String getServiceGatewayHost();

    /** @return the port of the sync gateway; if none is set 443 with SSL, else 80 */
    int getServiceGatewayPort();

    /** @return true if the gateway protocol is https */
    boolean isSSLEnabled();

    String getMandator();

    String getServiceGatewayUser();

    /** @return the password of the gateway user as stored, encrypted with the ICxStringEncoder */
    String getServiceGatewayPassword();

    /** @return the language the questionnaires are asked in, null for their default */
    String getQnnaireLanguage();

    void removeProperty(String key, boolean global);

    /** @return the interviewer working on this device (the user of the sync gateway) */
    String getInterviewer();

    /** @return name -> value of every global var */
    Hashtable getGlobalVarValueConfig();

    /** @return the value of the quota var of the questionnaire, null if none is stored */
    Integer getQuotaVarValue(String qnnaireName, String quotaVarName);

    void setQuotaVar(String qnnaireName, String quotaVarName, int value);
}
