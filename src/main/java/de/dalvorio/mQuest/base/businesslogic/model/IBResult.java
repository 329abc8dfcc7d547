package de.dalvorio.mQuest.base.businesslogic.model;

import java.util.Hashtable;

/**
 * One questioning result of a questionnaire.
 */
public interface IBResult {

    /** @return the id of the result on the device */
    int getPersistId();

    void setPersistId(int persistId);

    /** @return the id the server gave the result, -1 if none */
    long getServersideGeneratedId();

    void setServersideGeneratedId(long serversideGeneratedId);

    String getInterviewer();

    void setInterviewer(String interviewer);

    int getStatus();

    void setStatus(int status);

    int[] getResultSequence();

    void setResultSequence(int[] resultSequence);

    Hashtable getQuotaIncrements();

    void setQuotaIncrements(Hashtable quotaIncrements);

    long getStarttime();

    void setStarttime(long starttime);

    long getEndtime();

    void setEndtime(long endtime);

    String[] getGlobalvarValues();

    void setGlobalvarValues(String[] globalvarValues);

    int getVersion();

    void setVersion(int version);

    /** @return question id -> response id */
    Hashtable getResponseIds();

    void setResponseIds(Hashtable responseIds);

    Hashtable getResultTree();

    void setResultTree(Hashtable resultTree);

    /** @return the question at which the questioning was paused */
    int getPausedQuestionID();

    void setPausedQuestionID(int pausedQuestionID);

    String getLanguage();

    void setLanguage(String language);

    /** @return the table itself, never null; readers fill it in place */
    Hashtable getRemovedResultChapters();

    /** @return the table itself, never null; readers fill it in place */
    Hashtable getSemicompleteChapterIds();

    int getQuestioningResultPersistId();

    void setQuestioningResultPersistId(int questioningResultPersistId);

    BChapterValidation getChapterValidation();

    void setChapterValidation(BChapterValidation chapterValidation);

    String getCorrespondingTaskId();

    void setCorrespondingTaskId(String correspondingTaskId);
}
