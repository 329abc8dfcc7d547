package de.dalvorio.mQuestSurvey.ui.controller;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

import java.util.Hashtable;

/**
 * The running questioning: its questionnaire, its result and the question shown.
 */
public class QuestioningController {

    private static QuestioningController instance;

    private String taskId;
    private IBQuestionnaire questionnaire;
    private IBResult result;
    private IBQuestion currentQuestion;
    private IBResponse currentResponse;

    public static synchronized QuestioningController getInstance() {
        if (instance == null) {
            instance = new QuestioningController();
        }
        return instance;
    }

    /**
     * Loads a paused result and its questionnaire in the result's language, at the paused question.
     *
     * @return false if there is no such result or questionnaire
     */
    public boolean continueQuestioning(String taskId, String qnnaireName, int resultId) {
        AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
        this.taskId = taskId;
        result = factory.getResultsDAO().getResult(qnnaireName, resultId);
        questionnaire = result == null ? null : factory.getQnnaireDAO().getQuestionnaire(qnnaireName, result.getLanguage());
        if (questionnaire == null) {
            return false;
        }
        loadQuestion(result.getPausedQuestionID());
        return currentQuestion != null;
    }

    private void loadQuestion(int questionId) {
        AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
        currentQuestion = factory.getQnnaireDAO().getQuestion(questionId, questionnaire);
        Object responseId = result.getResponseIds() == null ? null : result.getResponseIds().get(Integer.valueOf(questionId));
        currentResponse = responseId == null ? null
                : factory.getResultsDAO().getResponse(questionnaire.getQuestionnaireId(), ((Integer) responseId).intValue());
    }

    /**
     * Stores the response to the current question in the result.
     */
    @SuppressWarnings("unchecked")
    public void storeResponse(IBResponse response) {
        IResultsDAO resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
        String qnnaireName = questionnaire.getQuestionnaireId();
        Hashtable responseIds = result.getResponseIds();
        if (responseIds == null) {
            responseIds = new Hashtable();
            result.setResponseIds(responseIds);
        }
        Integer questionId = Integer.valueOf(currentQuestion.getQuestionId());
        Integer responseId = (Integer) responseIds.get(questionId);
        int storedId = resultsDAO.storeResponse(qnnaireName, responseId == null ? -1 : responseId.intValue(), response);
        if (responseId == null) {
            responseIds.put(questionId, Integer.valueOf(storedId));
            resultsDAO.storeResult(result, qnnaireName);
        }
        currentResponse = response;
    }

    public String getTaskId() {
        return taskId;
    }

    public IBQuestionnaire getQuestionnaire() {
        return questionnaire;
    }

    public IBResult getResult() {
        return result;
    }

    public IBQuestion getCurrentQuestion() {
        return currentQuestion;
    }

    /** @return the stored response to the current question, or null */
    public IBResponse getCurrentResponse() {
        return currentResponse;
    }
}
