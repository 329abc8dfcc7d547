/*
 * Stores review records in the reviews table and reads them back as ReviewTO objects. Both queries
 * share one column list, and load reads the columns by position, so the select and the setters
 * must stay in the same order. A persist id of -1 marks a review that is not yet stored.
 * storeOrUpdateReview inserts such a review and writes the generated row id back into it; any
 * other id updates that row.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.dalvorio.mQuest.base.businesslogic.model.IBReview;
import de.dalvorio.mQuest.base.dao.IReviewDAO;
import de.dalvorio.mQuest.reviewResults.ReviewTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The reviews of results in the app's database.
 */
public class ReviewDAOAndroidImpl implements IReviewDAO {

    /**
     * Column order must match the indexes 0 to 6 used in load.
     */
    private static final String SELECT_REVIEWS = "SELECT id, result_id, server_result_id, questionnaire, reviewer, created, review FROM reviews";

    public ReviewTO[] getSyncableReviewData() {
        // Only reviews whose server result id is not -1 are returned; a NULL server_result_id also
        // falls out, since NULL <> -1 is not true in SQL.
        return load(SELECT_REVIEWS + " WHERE server_result_id <> -1 ORDER BY id", null);
    }

    public void deleteReviewDataByPersistId(int persistId) {
        MQuestDatabase.get().delete("reviews", "id = ?", new String[]{String.valueOf(persistId)});
    }

    public IBReview[] getReviewDataByResultId(int resultPersistId) {
        // Ordered by id, which with AUTOINCREMENT is the order in which the reviews were inserted.
        return load(SELECT_REVIEWS + " WHERE result_id = ? ORDER BY id", new String[]{String.valueOf(resultPersistId)});
    }

    public void storeOrUpdateReview(IBReview review) {
        // Any IBReview that is not a ReviewTO fails here with ClassCastException.
        ReviewTO reviewTO = (ReviewTO) review;
        ContentValues values = new ContentValues();
        values.put("result_id", reviewTO.getResultPersistId());
        values.put("server_result_id", reviewTO.getServersideResultId());
        values.put("questionnaire", reviewTO.getQuestionnaireName());
        values.put("reviewer", reviewTO.getReviewer());
        values.put("created", reviewTO.getCreated());
        values.put("review", reviewTO.getReview());
        if (reviewTO.getPersistId() == -1) {
            // insertOrThrow returns the new row id, narrowed to int and kept as the persist id so
            // the next store updates instead of inserting.
            reviewTO.setPersistId((int) MQuestDatabase.get().insertOrThrow("reviews", null, values));
        } else {
            // An id that matches no row changes nothing; no row is inserted in that case.
            MQuestDatabase.get().update("reviews", values, "id = ?", new String[]{String.valueOf(reviewTO.getPersistId())});
        }
    }

    private ReviewTO[] load(String sql, String[] args) {
        List<ReviewTO> reviews = new ArrayList<ReviewTO>();
        try (Cursor c = MQuestDatabase.get().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                ReviewTO review = new ReviewTO();
                review.setPersistId(c.getInt(0));
                review.setResultPersistId(c.getInt(1));
                review.setServersideResultId(c.getLong(2));
                review.setQuestionnaireName(c.getString(3));
                review.setReviewer(c.getString(4));
                review.setCreated(c.getLong(5));
                review.setReview(c.getString(6));
                reviews.add(review);
            }
        }
        return reviews.toArray(new ReviewTO[reviews.size()]);
    }
}
