/*
 * Holds one questioning result as plain data: who ran it, its status, the sequence of the result,
 * quota increments, times, global variable values, response ids, a result tree, the paused
 * question, the language, the chapter validation and the related task id. It computes nothing;
 * each getter returns the stored value or table itself. serversideGeneratedId and pausedQuestionID
 * start at -1 to mark no value. The two chapter tables start empty and have no setters, so callers
 * change them only through the tables their getters return.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

import java.util.Hashtable;

/**
 * One questioning result of a questionnaire.
 */
public class BResult implements IBResult {

    private int persistId;
    /**
     * Starts at -1, so code that tests for an unset id must compare with -1 rather than 0.
     */
    private long serversideGeneratedId = -1;
    private String interviewer;
    private int status;
    /**
     * Kept as the array passed in, and null until setResultSequence is called.
     */
    private int[] resultSequence;
    /**
     * Null until set, as are responseIds and resultTree, unlike the two chapter tables below,
     * which exist from the start; check for null before use.
     */
    private Hashtable quotaIncrements;
    private long starttime;
    private long endtime;
    private String[] globalvarValues;
    private int version;
    private Hashtable responseIds;
    private Hashtable resultTree;
    /**
     * Stays -1 until setPausedQuestionID is called, so -1 stands for no paused question.
     */
    private int pausedQuestionID = -1;
    private String language;
    /**
     * Created with the result and never replaced, since there is no setter; the getter hands out
     * this table, so entries added through it stay with the result.
     */
    private Hashtable removedResultChapters = new Hashtable();
    /**
     * Like removedResultChapters, one table per result for its whole life, filled only through
     * getSemicompleteChapterIds.
     */
    private Hashtable semicompleteChapterIds = new Hashtable();
    private int questioningResultPersistId;
    private BChapterValidation chapterValidation;
    private String correspondingTaskId;

    public int getPersistId() {
        return persistId;
    }

    public void setPersistId(int persistId) {
        this.persistId = persistId;
    }

    public long getServersideGeneratedId() {
        return serversideGeneratedId;
    }

    public void setServersideGeneratedId(long serversideGeneratedId) {
        this.serversideGeneratedId = serversideGeneratedId;
    }

    public String getInterviewer() {
        return interviewer;
    }

    public void setInterviewer(String interviewer) {
        this.interviewer = interviewer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int[] getResultSequence() {
        return resultSequence;
    }

    public void setResultSequence(int[] resultSequence) {
        this.resultSequence = resultSequence;
    }

    public Hashtable getQuotaIncrements() {
        return quotaIncrements;
    }

    public void setQuotaIncrements(Hashtable quotaIncrements) {
        this.quotaIncrements = quotaIncrements;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public String[] getGlobalvarValues() {
        return globalvarValues;
    }

    public void setGlobalvarValues(String[] globalvarValues) {
        this.globalvarValues = globalvarValues;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Hashtable getResponseIds() {
        return responseIds;
    }

    public void setResponseIds(Hashtable responseIds) {
        this.responseIds = responseIds;
    }

    public Hashtable getResultTree() {
        return resultTree;
    }

    public void setResultTree(Hashtable resultTree) {
        this.resultTree = resultTree;
    }

    public int getPausedQuestionID() {
        return pausedQuestionID;
    }

    public void setPausedQuestionID(int pausedQuestionID) {
        this.pausedQuestionID = pausedQuestionID;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Hashtable getRemovedResultChapters() {
        return removedResultChapters;
    }

    public Hashtable getSemicompleteChapterIds() {
        return semicompleteChapterIds;
    }

    public int getQuestioningResultPersistId() {
        return questioningResultPersistId;
    }

    public void setQuestioningResultPersistId(int questioningResultPersistId) {
        this.questioningResultPersistId = questioningResultPersistId;
    }

    public BChapterValidation getChapterValidation() {
        return chapterValidation;
    }

    public void setChapterValidation(BChapterValidation chapterValidation) {
        this.chapterValidation = chapterValidation;
    }

    public String getCorrespondingTaskId() {
        return correspondingTaskId;
    }

    public void setCorrespondingTaskId(String correspondingTaskId) {
        this.correspondingTaskId = correspondingTaskId;
    }
}
