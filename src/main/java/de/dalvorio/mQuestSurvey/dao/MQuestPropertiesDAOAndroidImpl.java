package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * The settings of mQuest in the app's database. Global vars are stored under the prefix "globalVar.".
 * Values are stored and read alike whatever the flags say.
 */
public class MQuestPropertiesDAOAndroidImpl implements IMQuestPropertiesDAO {

    private static final String GLOBAL_VAR_PREFIX = "globalVar.";

    public String getUTF(String key, boolean global, boolean useDefault) {
        try (Cursor c = MQuestDatabase.get().rawQuery("SELECT value FROM properties WHERE name = ?", new String[]{key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void setUTF(String key, String value, boolean global) {
        ContentValues values = new ContentValues();
        values.put("name", key);
        values.put("value", value);
        MQuestDatabase.get().insertWithOnConflict("properties", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Boolean getBoolean(String key, boolean global, boolean useDefault) {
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
}
