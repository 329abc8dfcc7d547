/*
 * Keeps the mQuest settings as name and text-value rows in the properties table of MQuestDatabase.
 * Every typed getter and setter goes through getUTF and setUTF, so every value is held as text:
 * booleans as "true" or "false" and numbers in decimal. Global vars and quota vars are ordinary
 * properties whose names carry a prefix. That prefix is what lets getGlobalVarValueConfig find the
 * global vars by name.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.Hashtable;

/**
 * The settings of mQuest in the app's database. Global vars are stored under the prefix "globalVar.".
 * Values are stored and read alike whatever the flags say.
 */
public class MQuestPropertiesDAOAndroidImpl implements IMQuestPropertiesDAO {

    /**
     * Stripped again from the names that getGlobalVarValueConfig returns.
     */
    private static final String GLOBAL_VAR_PREFIX = "globalVar.";
    private static final String QUOTA_VAR_PREFIX = "quotaVar.";

    public String getUTF(String key, boolean global, boolean useDefault) {
        try (Cursor c = MQuestDatabase.get().rawQuery("SELECT value FROM properties WHERE name = ?", new String[]{key})) {
            // Null both when no row exists and when the stored value is null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void setUTF(String key, String value, boolean global) {
        ContentValues values = new ContentValues();
        values.put("name", key);
        values.put("value", value);
        // CONFLICT_REPLACE on the primary key name makes this an insert or an overwrite.
        MQuestDatabase.get().insertWithOnConflict("properties", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Boolean getBoolean(String key, boolean global, boolean useDefault) {
        // A missing key gives FALSE, never null; only the exact lowercase text "true" counts, so
        // "TRUE" reads as false.
        return Boolean.valueOf("true".equals(getUTF(key, global, useDefault)));
    }

    public void setBoolean(String key, boolean value, boolean global) {
        setUTF(key, String.valueOf(value), global);
    }

    public void setGlobalVarValue(String name, String value) {
        setUTF(GLOBAL_VAR_PREFIX + name, value, true);
    }

    public void setMandator(String mandator) {
        setUTF(MQuestConfigurationKeys.MANDATOR_ID, mandator, true);
    }

    public String getApplicationLanguage() {
        return getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, true, true);
    }

    public Integer getInt(String key, boolean global, boolean useDefault) {
        String value = getUTF(key, global, useDefault);
        try {
            // Whitespace is trimmed, so " 8080 " gives 8080; text that is not an int, such as
            // "80a", gives null like a missing key.
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getServiceGatewayHost() {
        return getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true);
    }

    public int getServiceGatewayPort() {
        Integer port = getInt(MQuestConfigurationKeys.GATEWAY_PORT, true, true);
        // A stored port always wins; without one the port follows the protocol, e.g. "HTTPS" gives
        // 443 and anything else, or no protocol, gives 80.
        return port != null ? port.intValue() : (isSSLEnabled() ? 443 : 80);
    }

    public boolean isSSLEnabled() {
        return "https".equalsIgnoreCase(getUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, true, true));
    }

    public String getMandator() {
        return getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, true);
    }

    public String getServiceGatewayUser() {
        return getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true);
    }

    public String getServiceGatewayPassword() {
        return getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, true);
    }

    public String getI18NText(String key) {
        return I18NTexts.getI18NText(key);
    }

    public String getQnnaireLanguage() {
        return getUTF(MQuestConfigurationKeys.QUESTIONING_LANGUAGE, true, true);
    }

    public void removeProperty(String key, boolean global) {
        MQuestDatabase.get().delete("properties", "name = ?", new String[]{key});
    }

    public String getInterviewer() {
        // The interviewer is the stored gateway user.
        return getServiceGatewayUser();
    }

    public Hashtable getGlobalVarValueConfig() {
        Hashtable globalVars = new Hashtable();
        // Compares the leading characters of each name, as many as the prefix has, with the
        // prefix, so only names that begin with "globalVar." match, case-sensitively.
        try (Cursor c = MQuestDatabase.get().rawQuery("SELECT name, value FROM properties WHERE substr(name, 1, ?) = ?",
                new String[]{String.valueOf(GLOBAL_VAR_PREFIX.length()), GLOBAL_VAR_PREFIX})) {
            while (c.moveToNext()) {
                // Rows with a null value are left out, as a Hashtable cannot hold null values.
                if (c.getString(1) != null) {
                    // The key is the name without the prefix, e.g. "globalVar.region" becomes
                    // "region".
                    globalVars.put(c.getString(0).substring(GLOBAL_VAR_PREFIX.length()), c.getString(1));
                }
            }
        }
        return globalVars;
    }

    /** Quota vars are stored under "quotaVar." + questionnaire + "." + quota var. */
    public Integer getQuotaVarValue(String qnnaireName, String quotaVarName) {
        // For questionnaire "q1" and var "count" the key is "quotaVar.q1.count"; a missing or
        // non-numeric value gives null.
        return getInt(QUOTA_VAR_PREFIX + qnnaireName + "." + quotaVarName, true, false);
    }

    public void setQuotaVar(String qnnaireName, String quotaVarName, int value) {
        // Stored as decimal text so that getInt can read it back.
        setUTF(QUOTA_VAR_PREFIX + qnnaireName + "." + quotaVarName, String.valueOf(value), true);
    }
}
