/*
 * Opens the single SQLite file mQuest.db for the whole process and creates every table of the app
 * the first time the file is made. Each DAO reaches the database through the static get, which
 * builds the helper lazily from the app context and returns the writable database.
 * SQLiteOpenHelper keeps that database open and hands back the same object, so all DAOs work on
 * one SQLiteDatabase. That is what lets a transaction begun through
 * MQuestTransactionManagerAndroidImpl cover the writes of other DAOs on the same thread.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.dalvorio.mQuestSurvey.context.MQuest;

/**
 * The app's database: properties, questionnaires, results, tasks and counts.
 */
public class MQuestDatabase extends SQLiteOpenHelper {

    /**
     * Created by the first call to get and kept for the life of the process.
     */
    private static MQuestDatabase instance;

    private MQuestDatabase(Context context) {
        // SQLiteOpenHelper runs onCreate only when the file does not exist yet, so a change to the
        // tables below reaches an existing file only if this version number is raised.
        super(context, "mQuest.db", null, 1);
    }

    /**
     * Synchronized so that two threads making the first call cannot build two helpers; the first
     * getWritableDatabase opens the file and runs onCreate if needed, later calls return the open
     * database.
     */
    public static synchronized SQLiteDatabase get() {
        if (instance == null) {
            // The context is taken from MQuest only on this first call.
            instance = new MQuestDatabase(MQuest.getContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per property name, so a second write of the same name replaces the first.
        db.execSQL("CREATE TABLE properties (name TEXT PRIMARY KEY, value TEXT)");
        // tasks as the sync stores them: server version, finish type, server task or generated one
        db.execSQL("CREATE TABLE tasks (id TEXT PRIMARY KEY, name TEXT, questionnaire TEXT, status INTEGER, "
                + "version INTEGER NOT NULL DEFAULT 0, finish_type INTEGER NOT NULL DEFAULT -1, task_type INTEGER NOT NULL DEFAULT 100)");
        // results: the results set of each questionnaire, its results and their responses
        db.execSQL("CREATE TABLE results_sets (questionnaire TEXT PRIMARY KEY, data BLOB)");
        // Results and responses are keyed by questionnaire plus id, so an id only has to be unique
        // within its questionnaire.
        db.execSQL("CREATE TABLE results (questionnaire TEXT, id INTEGER, data BLOB, PRIMARY KEY (questionnaire, id))");
        db.execSQL("CREATE TABLE responses (questionnaire TEXT, id INTEGER, data BLOB, PRIMARY KEY (questionnaire, id))");
        // questionnaires: the units of MQuestObjectSerializer.serializeQuestionnaire
        db.execSQL("CREATE TABLE questionnaires (name TEXT PRIMARY KEY, data BLOB NOT NULL, tree BLOB NOT NULL)");
        db.execSQL("CREATE TABLE questions (questionnaire TEXT NOT NULL, id INTEGER NOT NULL, data BLOB NOT NULL, "
                + "PRIMARY KEY (questionnaire, id))");
        // A media file maps to at most one task, because the file name is the primary key.
        db.execSQL("CREATE TABLE media_task (media_file TEXT PRIMARY KEY, task_id TEXT)");
        // AUTOINCREMENT ids are what ReviewDAOAndroidImpl takes back from insert as the persist id
        // of a new review.
        db.execSQL("CREATE TABLE reviews (id INTEGER PRIMARY KEY AUTOINCREMENT, result_id INTEGER, server_result_id INTEGER, "
                + "questionnaire TEXT, reviewer TEXT, created INTEGER, review TEXT)");
        // One value per task and counter name.
        db.execSQL("CREATE TABLE counters (task_id TEXT NOT NULL, name TEXT NOT NULL, value INTEGER, PRIMARY KEY (task_id, name))");
        db.execSQL("CREATE TABLE chapters (questionnaire TEXT NOT NULL, id INTEGER NOT NULL, parent INTEGER, names TEXT, "
                + "element_properties TEXT, PRIMARY KEY (questionnaire, id))");
        // count data of traffic questionnaires: the rides and the count of each stop and category
        db.execSQL("CREATE TABLE rides (unique_ride_id TEXT PRIMARY KEY, questionnaire TEXT NOT NULL, result_id INTEGER, "
                + "state INTEGER, server_side_id INTEGER)");
        // One count per ride, stop index and category index.
        db.execSQL("CREATE TABLE counts (unique_ride_id TEXT NOT NULL, stop_idx INTEGER NOT NULL, category_idx INTEGER NOT NULL, "
                + "value INTEGER, PRIMARY KEY (unique_ride_id, stop_idx, category_idx))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
