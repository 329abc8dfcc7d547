package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * The review of a result on the device (e.g. the interviewer's rating of a questioning). It is
 * uploaded once its result has an id of the server.
 */
public interface IBReview {

    int getPersistId();

    /** @return the persist id of the reviewed result on the device */
    int getResultPersistId();

    /** @return the id the server gave the reviewed result, -1 while it has none */
    long getServersideResultId();

    void setServersideResultId(long serversideResultId);
}
