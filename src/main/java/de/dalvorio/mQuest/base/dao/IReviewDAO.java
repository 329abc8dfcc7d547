package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.model.IBReview;
import de.dalvorio.mQuest.reviewResults.ReviewTO;

/**
 * The reviews of results on the device.
 */
public interface IReviewDAO {

    /** @return the reviews whose result has an id of the server (only those can be uploaded) */
    ReviewTO[] getSyncableReviewData();

    void deleteReviewDataByPersistId(int persistId);

    /** @return the reviews of the result with this persist id */
    IBReview[] getReviewDataByResultId(int resultPersistId);

    /** Stores a review; one with persist id -1 gets a new persist id. */
    void storeOrUpdateReview(IBReview review);
}
