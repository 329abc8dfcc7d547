/*
 * Holds the results set of one questionnaire on the device: the questionnaire's id and version,
 * the count of canceled questionings, a table of result states, the ids of its results, and a
 * table of cumulative quota variable values. getId and getQuestionnaireId both return
 * questionnaireId, so the set is identified by its questionnaire, and setQuestionnaireId changes
 * what both return.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBResults;

import java.util.Hashtable;

/**
 * The results of one questionnaire on the device.
 */
public class BResults implements IBResults {

    private String questionnaireId;
    private int questionnaireVersion;
    /**
     * A plain value set from outside; nothing here increments it.
     */
    private int canceledquestionings;
    private Hashtable resultsStates;
    /**
     * Returned as the stored array itself, so a change made through getResultIds reaches this
     * object.
     */
    private int[] resultIds;
    private Hashtable cumulativeQuotaVarValues;

    /** @return the questionnaire, which identifies its results set */
    public String getId() {
        return questionnaireId;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public int getQuestionnaireVersion() {
        return questionnaireVersion;
    }

    public void setQuestionnaireVersion(int questionnaireVersion) {
        this.questionnaireVersion = questionnaireVersion;
    }

    public int getCanceledquestionings() {
        return canceledquestionings;
    }

    public void setCanceledquestionings(int canceledquestionings) {
        this.canceledquestionings = canceledquestionings;
    }

    public Hashtable getResultsStates() {
        return resultsStates;
    }

    public void setResultsStates(Hashtable resultsStates) {
        this.resultsStates = resultsStates;
    }

    public int[] getResultIds() {
        return resultIds;
    }

    public void setResultIds(int[] resultIds) {
        this.resultIds = resultIds;
    }

    public Hashtable getCumulativeQuotaVarValues() {
        return cumulativeQuotaVarValues;
    }

    public void setCumulativeQuotaVarValues(Hashtable cumulativeQuotaVarValues) {
        this.cumulativeQuotaVarValues = cumulativeQuotaVarValues;
    }
}
