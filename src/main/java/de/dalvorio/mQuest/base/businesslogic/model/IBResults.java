package de.dalvorio.mQuest.base.businesslogic.model;

import java.util.Hashtable;

/**
 * The results of one questionnaire on the device.
 */
public interface IBResults {

    /** @return the id of the results set; there is one set per questionnaire */
    String getId();

    String getQuestionnaireId();

    void setQuestionnaireId(String questionnaireId);

    int getQuestionnaireVersion();

    void setQuestionnaireVersion(int questionnaireVersion);

    int getCanceledquestionings();

    void setCanceledquestionings(int canceledquestionings);

    /** @return result id (Integer) -> state */
    Hashtable getResultsStates();

    void setResultsStates(Hashtable resultsStates);

    int[] getResultIds();

    void setResultIds(int[] resultIds);

    /** @return quota var name -> value, summed over the results */
    Hashtable getCumulativeQuotaVarValues();

    void setCumulativeQuotaVarValues(Hashtable cumulativeQuotaVarValues);
}
