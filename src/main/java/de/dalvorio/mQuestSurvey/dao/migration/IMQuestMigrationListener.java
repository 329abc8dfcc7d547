package de.dalvorio.mQuestSurvey.dao.migration;

/**
 * Is told when a migration fails.
 */
public interface IMQuestMigrationListener {

    void onMigrationError(String message);
}
