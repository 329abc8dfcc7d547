/*
 * Passes begin, success mark and end straight to the shared database. Writes made between start
 * and end are committed only if setTransactionSuccessful was called before endTransaction.
 */
package de.dalvorio.mQuestSurvey.dao;

import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;

/**
 * Transactions over the app's database.
 */
public class MQuestTransactionManagerAndroidImpl implements IMQuestTransactionManager {

    public void startTansaction() {
        MQuestDatabase.get().beginTransaction();
    }

    public void setTransactionSuccessful() {
        MQuestDatabase.get().setTransactionSuccessful();
    }

    public void endTransaction() {
        MQuestDatabase.get().endTransaction();
    }
}
