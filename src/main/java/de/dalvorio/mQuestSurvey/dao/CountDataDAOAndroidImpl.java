/*
 * Keeps rides and their counts in the tables rides and counts of MQuestDatabase, linked by the
 * unique ride id. Reads build Ride and Count objects from cursor rows and return them in Vectors.
 * Each deletion removes the counts first and then the rides, inside one transaction, so both
 * tables change together or not at all.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dalvorio.mQuest.traffic.model.Count;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.model.Ride;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

import java.util.Vector;

/**
 * The rides of traffic questionnaires and their counts in the app's database (tables rides and
 * counts).
 */
public class CountDataDAOAndroidImpl implements ICountDataDAO {

    /**
     * Deletes the rides of the questionnaire in the state (Ride.STATE_ACTIVE, Ride.STATE_ENDED) with
     * their counts; -1 deletes all of them.
     */
    public void deleteAllRides(String qnnaireName, int state) {
        // With -1 the state condition is dropped; otherwise the state is bound as a string
        // argument.
        String where = state == -1 ? "questionnaire = ?" : "questionnaire = ? AND state = ?";
        String[] args = state == -1 ? new String[]{qnnaireName} : new String[]{qnnaireName, String.valueOf(state)};
        SQLiteDatabase db = MQuestDatabase.get();
        db.beginTransaction();
        try {
            // The same where clause and arguments select the rides in the subquery; the counts
            // must go first, because once the rides are deleted the subquery would find no ride
            // ids.
            db.delete("counts", "unique_ride_id IN (SELECT unique_ride_id FROM rides WHERE " + where + ")", args);
            db.delete("rides", where, args);
            // Without this mark, endTransaction rolls both deletes back, for example when a delete
            // throws.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** @return the rides of the questionnaire in the order they were first stored */
    public Vector getAllRides(String qnnaireName) {
        Vector rides = new Vector();
        // Ordering by rowid gives insertion order, which storeRide keeps by updating rows in
        // place.
        try (Cursor c = MQuestDatabase.get().rawQuery("SELECT unique_ride_id, questionnaire, result_id, state, server_side_id "
                + "FROM rides WHERE questionnaire = ? ORDER BY rowid", new String[]{qnnaireName})) {
            while (c.moveToNext()) {
                // The column order of the select matches the Ride constructor; server_side_id is
                // read as a long.
                rides.addElement(new Ride(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3), c.getLong(4)));
            }
        }
        return rides;
    }

    public void storeRide(IRide ride) {
        ContentValues values = new ContentValues();
        values.put("unique_ride_id", ride.getUniqueRideID());
        values.put("questionnaire", ride.getQnnaireName());
        values.put("result_id", ride.getResultId());
        values.put("state", ride.getState());
        values.put("server_side_id", ride.getServerSideID());
        // an update keeps the row, so the ride keeps its place among the rides
        if (MQuestDatabase.get().update("rides", values, "unique_ride_id = ?", new String[]{ride.getUniqueRideID()}) == 0) {
            // Insert happens only when the update matched no row; insertOrThrow raises an
            // exception on failure instead of returning -1.
            MQuestDatabase.get().insertOrThrow("rides", null, values);
        }
    }

    /** @return the counts of the ride by stop and category */
    public Vector getCounts(String uniqueRideID) {
        Vector counts = new Vector();
        // Ordered by stop, then category, e.g. (0,0), (0,1), (1,0).
        try (Cursor c = MQuestDatabase.get().rawQuery("SELECT stop_idx, category_idx, value FROM counts "
                + "WHERE unique_ride_id = ? ORDER BY stop_idx, category_idx", new String[]{uniqueRideID})) {
            while (c.moveToNext()) {
                // The ride id comes from the argument, not from a selected column.
                counts.addElement(new Count(uniqueRideID, c.getInt(0), c.getInt(1), c.getInt(2)));
            }
        }
        return counts;
    }

    public void deleteRide(String uniqueRideID) {
        SQLiteDatabase db = MQuestDatabase.get();
        db.beginTransaction();
        try {
            // Same order and transaction as deleteAllRides: counts first, then the ride.
            db.delete("counts", "unique_ride_id = ?", new String[]{uniqueRideID});
            db.delete("rides", "unique_ride_id = ?", new String[]{uniqueRideID});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void storeCount(ICount count) {
        ContentValues values = new ContentValues();
        values.put("unique_ride_id", count.getUniqueRideID());
        values.put("stop_idx", count.getStopIdx());
        values.put("category_idx", count.getCategoryIdx());
        values.put("value", count.getValue());
        // With CONFLICT_REPLACE, a row that clashes on a unique key is removed and this one is
        // inserted, which is how a second count of the same stop and category takes the old one's
        // place.
        MQuestDatabase.get().insertWithOnConflict("counts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
