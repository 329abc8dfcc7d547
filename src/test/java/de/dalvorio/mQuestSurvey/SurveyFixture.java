/*
 * Builds test data through the same DAOs the app uses. A questionnaire is serialized with
 * MQuestObjectSerializer and stored from those bytes, and tasks are stored from transfer objects.
 * A result is stored as a response, then the result pointing at it, then the result set updated to
 * list it with a state. waitFor polls a condition while draining the main looper, so that work
 * posted by background commands gets to run.
 */
package de.dalvorio.mQuestSurvey;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.services.sync.to.SimpleQuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BChoiceAnswerWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Puts questionnaires, tasks and paused results on the device as the sync and the questioning do.
 */
public class SurveyFixture {

    /**
     * One text container holding a German and an English text.
     */
    public static I18nContainer texts(String de, String en) {
        I18nContainer c = new I18nContainer();
        c.setTextForLanguage("de", de);
        c.setTextForLanguage("en", en);
        return c;
    }

    /**
     * A choice wrapper with the given id and its two-language text.
     */
    public static BChoiceAnswerWrapper choice(int id, String de, String en) {
        BChoiceAnswerWrapper c = new BChoiceAnswerWrapper();
        c.setChoiceId(id);
        c.setRawText(texts(de, en));
        return c;
    }

    /** Stores a questionnaire in de/en whose question 10 has two choices. */
    public static void storeQuestionnaire(String name) throws Exception {
        BQuestionnaireWrapper qn = new BQuestionnaireWrapper();
        qn.setLanguages(new String[]{"de", "en"});
        // The tree is given as plain maps and lists: an "order" list holding 10 and a "map" from
        // the key "10" to 10.
        LinkedHashMap tree = new LinkedHashMap();
        tree.put("order", new ArrayList(Arrays.asList(10)));
        LinkedHashMap map = new LinkedHashMap();
        map.put("10", 10);
        tree.put("map", map);
        qn.setQnnaireTreeAsSortedHashtable(tree);
        BQuestionWrapper q = new BQuestionWrapper();
        q.setQuestionId(10);
        q.setMaxchoice(1);
        // Choice type 33 is the one SmallPublicCallsInAppTest relies on when it cuts the
        // orientation from a response text.
        q.setChoiceType(33);
        q.setRawText(texts("Wie alt?", "How old?"));
        q.setRawDirectAnswers(Arrays.asList(choice(1, "jung", "young"), choice(2, "alt", "old")));
        SimpleQuestionnaireContainer container = new SimpleQuestionnaireContainer();
        container.setQuestionnaire(qn);
        container.setQuestions(new IBQuestion[]{q});

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The container is written to bytes and the DAO stores it by reading that stream, so the
        // questionnaire goes through the serialized form rather than being handed over as objects.
        MQuestObjectSerializer.serializeQuestionnaire(container, new DataOutputStream(bytes));
        AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO()
                .storeQuestionnaireWithMedia(name, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "none");
    }

    public static void storeTask(String taskId, String qnnaireName) {
        // The task's name is "Task " followed by its id, and it is linked to the questionnaire by
        // name.
        TaskTransferObject task = new TaskTransferObject();
        task.setId(taskId);
        task.setName("Task " + taskId);
        task.setQuestionnaireName(qnnaireName);
        AbstractQuestioningBaseFactory.getInstance().getTaskDAO().storeOrUpdateTask(task);
    }

    /** Stores a result of the task paused at question 10 in German, with the choice answered. */
    public static void storePausedResult(String qnnaireName, String taskId, int resultId, long endtime, int choiceId) {
        storeResult(qnnaireName, taskId, resultId, endtime, choiceId, ResultsInformationBL.STATE_PAUSED);
    }

    /** Stores a result of the task in the state, at question 10 in German, with the choice answered. */
    @SuppressWarnings("unchecked")
    public static void storeResult(String qnnaireName, String taskId, int resultId, long endtime, int choiceId, int state) {
        // The response is stored first, because the result can only refer to it by the id that
        // storeResponse returns.
        IResultsDAO dao = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
        BChoiceAnswer chosen = new BChoiceAnswer();
        chosen.setChoiceAnswerId(choiceId);
        chosen.setQuestionId(10);
        chosen.setSelected(true);
        BResponse response = new BResponse();
        response.setQuestionId(10);
        response.setSelectedChoices(new IChoice[]{chosen});
        int responseId = dao.storeResponse(qnnaireName, -1, response);

        BResult result = new BResult();
        result.setPersistId(resultId);
        result.setEndtime(endtime);
        result.setLanguage("de");
        result.setPausedQuestionID(10);
        result.setCorrespondingTaskId(taskId);
        // Maps question 10 to the stored response id.
        Hashtable responseIds = new Hashtable();
        responseIds.put(Integer.valueOf(10), Integer.valueOf(responseId));
        result.setResponseIds(responseIds);
        dao.storeResult(result, qnnaireName);

        // The result set gets the new id appended to a copy of its id array. For example ids [1,
        // 2] and resultId 3 give [1, 2, 3]. There is no duplicate check, so storing the same id
        // twice lists it twice.
        IBResults results = dao.getResults(qnnaireName);
        int[] ids = Arrays.copyOf(results.getResultIds(), results.getResultIds().length + 1);
        ids[ids.length - 1] = resultId;
        results.setResultIds(ids);
        // The state goes into the set's state table under the same id.
        results.getResultsStates().put(Integer.valueOf(resultId), Integer.valueOf(state));
        dao.storeResults(results);
    }

    /** Lets the main looper run what background commands posted until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checked once before any sleep, so a condition that already holds returns at once.
        boolean holds = condition.getAsBoolean();
        // At most 3000 rounds of 10 ms, about 30 seconds in all, after which assertTrue fails.
        for (int i = 0; i < 3000 && !holds; i++) {
            TimeUnit.MILLISECONDS.sleep(10);
            // idle runs whatever was posted to the main looper. Without it, results posted there
            // by background work would never arrive and the condition could not change.
            shadowOf(Looper.getMainLooper()).idle();
            holds = condition.getAsBoolean();
        }
        assertTrue(holds);
    }
}
