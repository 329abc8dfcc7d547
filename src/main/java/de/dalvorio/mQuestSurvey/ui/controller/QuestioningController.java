package de.dalvorio.mQuestSurvey.ui.controller;

import de.dalvorio.core.mese.util.IOUtils;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The running questioning: its questionnaire, its result and the question shown.
 */
public class QuestioningController {

    private static QuestioningController instance;

    private IBQuestionnaire questionnaire;
    private IBResult result;
    private IBQuestion currentQuestion;
    private IBResponse currentResponse;
    /** the questioning screen showing the current question, or null */
    private AbstractQuestionTypeActivity screen;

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
    public boolean continueQuestioning(String qnnaireName, int resultId) {
        AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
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
        if (currentQuestion instanceof BQuestion) {
            BQuestion question = (BQuestion) currentQuestion;
            question.setResponse(currentResponse);
            question.setHelpImage(readHelpImage(question.getHelpImageId()));
        }
    }

    /**
     * The images of a questionnaire come to the device as its attachments (type "image"); the
     * help image is the attachment named by its id, with or without an extension ("12", "12.png").
     *
     * @return the data of the image, null if the id is -1 or there is no such attachment
     */
    private byte[] readHelpImage(int helpImageId) {
        if (helpImageId < 0) {
            return null;
        }
        String base = AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().getAttachmentFileBase();
        File[] files = new File(base, "mqAttach" + File.separator + questionnaire.getQuestionnaireId()).listFiles();
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            if (name.equals(String.valueOf(helpImageId)) || name.startsWith(helpImageId + ".")) {
                InputStream in = null;
                try {
                    in = new FileInputStream(files[i]);
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    IOUtils.copy(in, data);
                    return data.toByteArray();
                } catch (IOException e) {
                    return null;
                } finally {
                    IOUtils.closeQuietly(in);
                }
            }
        }
        return null;
    }

    /** The screen that shows the current question; it is shown again when the question changes. */
    public void setScreen(AbstractQuestionTypeActivity screen) {
        this.screen = screen;
    }

    /** The screen is closed: the controller forgets it unless another screen took its place. */
    public void releaseScreen(AbstractQuestionTypeActivity closedScreen) {
        if (screen == closedScreen) {
            screen = null;
        }
    }

    /** @return the language the questionnaire is shown in */
    public String getCurrentLanguage() {
        return ((BQuestionnaire) questionnaire).getCurrentLanguage();
    }

    public String[] getQuestionnaireLanguages() {
        return questionnaire.getLanguages();
    }

    /**
     * Shows the questioning in another language of the questionnaire from now on: the result keeps
     * the language, the current question is read and shown again in it and the wait screen ends.
     */
    public void setNewLang(String lang) {
        AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
        questionnaire = factory.getQnnaireDAO().getQuestionnaire(questionnaire.getQuestionnaireId(), lang);
        result.setLanguage(getCurrentLanguage());
        factory.getResultsDAO().storeResult(result, questionnaire.getQuestionnaireId());
        loadQuestion(currentQuestion.getQuestionId());
        showCurrentQuestion();
    }

    /**
     * Takes over the responses of the previous result, the newest other result of the same task
     * (of the questionnaire if the result belongs to no task), into the current result, and shows
     * the current question with its response again.
     *
     * @param mode 1 duplicate: every response of the previous result is copied, over the response
     *            given to the same question in the current result; 2 adopt: only the questions
     *            that the current result has no response to take over the previous response
     * @throws MQuestBusinessException if there is no previous result with responses
     */
    @SuppressWarnings("unchecked")
    public void adoptResults(int mode) throws MQuestBusinessException {
        IResultsDAO resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
        String qnnaireName = questionnaire.getQuestionnaireId();
        IBResult previous = getPreviousResult();
        if (previous == null || previous.getResponseIds() == null || previous.getResponseIds().isEmpty()) {
            throw new MQuestBusinessException(I18NTexts.getI18NText("ADOPT_DATA_NO_PREVIOUS_RESULTS_TITLE"),
                    I18NTexts.getI18NText("ADOPT_DATA_NO_PREVIOUS_RESULTS_MSG"), 2);
        }
        Hashtable responseIds = result.getResponseIds();
        if (responseIds == null) {
            responseIds = new Hashtable();
            result.setResponseIds(responseIds);
        }
        Iterator entries = previous.getResponseIds().entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer ownResponseId = (Integer) responseIds.get(entry.getKey());
            if (mode == 2 && ownResponseId != null) {
                continue;
            }
            IBResponse response = resultsDAO.getResponse(qnnaireName, ((Integer) entry.getValue()).intValue());
            if (response != null) {
                int storedId = resultsDAO.storeResponse(qnnaireName, ownResponseId == null ? -1 : ownResponseId.intValue(), response);
                responseIds.put(entry.getKey(), Integer.valueOf(storedId));
            }
        }
        resultsDAO.storeResult(result, qnnaireName);
        loadQuestion(currentQuestion.getQuestionId());
        showCurrentQuestion();
    }

    private IBResult getPreviousResult() {
        String qnnaireName = questionnaire.getQuestionnaireId();
        String resultTaskId = result.getCorrespondingTaskId();
        ResultsInformationBL resultsInfo = new ResultsInformationBL(resultTaskId, qnnaireName);
        int[] ids = StringUtil.isNullOrEmptyString(resultTaskId) ? resultsInfo.getAllResultIdList() : resultsInfo.getAllResultIdListOfTask();
        int previousId = -1;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != result.getPersistId() && ids[i] > previousId) {
                previousId = ids[i];
            }
        }
        return previousId == -1 ? null : AbstractQuestioningBaseFactory.getInstance().getResultsDAO().getResult(qnnaireName, previousId);
    }

    /**
     * Shows the chapters of the questionnaire that are meant for the overview, in their order,
     * each with its state in the result: current (the chapter of the current question), answered
     * (the result has responses to questions of it) or open.
     */
    public void showChapterOverview() {
        Hashtable answeredChapters = new Hashtable();
        if (result.getResponseIds() != null) {
            Enumeration questionIds = result.getResponseIds().keys();
            while (questionIds.hasMoreElements()) {
                IBQuestion question = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO()
                        .getQuestion(((Integer) questionIds.nextElement()).intValue(), questionnaire);
                if (question instanceof BQuestion) {
                    answeredChapters.put(Integer.valueOf(((BQuestion) question).getChapterId()), Boolean.TRUE);
                }
            }
        }
        int currentChapter = currentQuestion instanceof BQuestion ? ((BQuestion) currentQuestion).getChapterId() : -1;
        StringBuilder overview = new StringBuilder();
        Hashtable chapters = ((BQuestionnaire) questionnaire).getChapters();
        Enumeration chapterIds = chapters.keys();
        while (chapterIds.hasMoreElements()) {
            Chapter chapter = (Chapter) chapters.get(chapterIds.nextElement());
            if (!chapter.isChapteroverview()) {
                continue;
            }
            String state = chapter.getChapterId() == currentChapter ? "CHAPTER_OVERVIEW_CURRENT"
                    : answeredChapters.containsKey(Integer.valueOf(chapter.getChapterId())) ? "CHAPTER_OVERVIEW_ANSWERED"
                    : "CHAPTER_OVERVIEW_OPEN";
            overview.append(chapter.getName()).append(": ").append(I18NTexts.getI18NText(state)).append('\n');
        }
        if (overview.length() == 0) {
            overview.append(I18NTexts.getI18NText("CHAPTER_OVERVIEW_NO_CHAPTERS"));
        }
        DialogFactory.displayOkDialog(screen, I18NTexts.getI18NText("CHAPTER_OVERVIEW_TITLE"), overview.toString().trim(), 2, null);
    }

    /** Shows the current question again on the screen, which ends its wait screen. */
    private void showCurrentQuestion() {
        if (screen != null) {
            screen.refreshQuestion();
        }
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
        if (currentQuestion instanceof BQuestion) {
            ((BQuestion) currentQuestion).setResponse(response);
        }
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
