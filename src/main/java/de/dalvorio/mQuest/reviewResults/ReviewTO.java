/*
 * Holds one review of a result as a plain IBReview bean. Each private field has a getter and a
 * setter, and nothing is checked or derived, so whatever a caller sets is returned unchanged.
 */
package de.dalvorio.mQuest.reviewResults;

import de.dalvorio.mQuest.base.businesslogic.model.IBReview;

/**
 * The review of a result: the questionnaire, the reviewed result (device and server id), who
 * reviewed when, and the review itself (a text, e.g. a comment or a rating).
 */
public class ReviewTO implements IBReview {

    /**
     * Starts at -1 until setPersistId gives it another value, so a persistId of -1 marks a review
     * whose id was never set.
     */
    private int persistId = -1;
    private int resultPersistId;
    /**
     * Starts at -1 like persistId, whereas resultPersistId has no start value and stays 0 until
     * setResultPersistId is called.
     */
    private long serversideResultId = -1;
    private String questionnaireName;
    private String reviewer;
    /**
     * A long whose unit is not checked here; it stays 0 until setCreated is called.
     */
    private long created;
    private String review;

    public int getPersistId() {
        return persistId;
    }

    public void setPersistId(int persistId) {
        this.persistId = persistId;
    }

    public int getResultPersistId() {
        return resultPersistId;
    }

    public void setResultPersistId(int resultPersistId) {
        this.resultPersistId = resultPersistId;
    }

    public long getServersideResultId() {
        return serversideResultId;
    }

    public void setServersideResultId(long serversideResultId) {
        this.serversideResultId = serversideResultId;
    }

    public String getQuestionnaireName() {
        return questionnaireName;
    }

    public void setQuestionnaireName(String questionnaireName) {
        this.questionnaireName = questionnaireName;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }
}
