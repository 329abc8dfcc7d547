package de.dalvorio.mQuest.base.dao;

/**
 * Transactions over the device data.
 */
public interface IMQuestTransactionManager {

    void startTansaction();

    void setTransactionSuccessful();

    void endTransaction();
}
