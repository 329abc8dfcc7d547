package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

/**
 * Base of the migrations: runs one and tells its listener when it fails.
 */
public abstract class AbstractMQuestMigration implements IMQuestMigration {

    private final IMQuestMigrationListener listener;

    public AbstractMQuestMigration(IMQuestMigrationListener listener) {
        this.listener = listener;
    }

    public void handleMigrationError(String backupMsg, Context context) {
        listener.onMigrationError(backupMsg);
    }

    /**
     * Performs the migration if it is necessary.
     */
    public void migrate(Context context) {
        if (isMigrationNecessary(context)) {
            if (performDataMigration(context)) {
                storeMigrationPerformed(context);
            } else {
                handleMigrationError(getClass().getSimpleName() + " failed", context);
            }
        }
    }
}
