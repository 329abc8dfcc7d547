package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

/**
 * A migration of the app's data from an older version.
 */
public interface IMQuestMigration {

    boolean isMigrationNecessary(Context context);

    boolean performDataMigration(Context context);

    void storeMigrationPerformed(Context context);

    void handleMigrationError(String backupMsg, Context context);
}
