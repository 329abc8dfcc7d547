/*
 * Builds a small questionnaire in memory, serializes it with MQuestObjectSerializer and stores it
 * through the questionnaire DAO of the AbstractQuestioningBaseFactory singleton. It then saves
 * responses, results and the results index through that factory's results DAO. store must run
 * before storedChoices, because storedChoices only reads back what store wrote. Both methods use
 * the DAOs of whatever factory instance is current at the time of the call.
 */
package de.dalvorio.mQuestSurvey.ui.questioning;

import static de.dalvorio.mQuestSurvey.SurveyFixture.texts;

import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResults;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.services.sync.to.SimpleQuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BChoiceAnswerWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stores questionnaire "Survey1" (de/en; commands help, hint, language, chapter overview, adopt
 * results; chapters 1 Person and 2 Opinion in the overview, 3 not) with question 10 (chapter 1,
 * two choices, help with image 7, hint), 20 (chapter 2, three choices) and the drag and drop
 * question 30, and its results: 1 completed of task T1 (10: choice 2, 20: choice 3), 2 paused at
 * 10 of task T1 in English (20: choice 1), 3 paused at 30 without task (30: two positions).
 */
public class QuestioningTestData {

    /**
     * Name under which both the questionnaire and every response and result are stored, so lookups
     * must use the same string.
     */
    public static final String QNNAIRE = "Survey1";

    /**
     * Gets one choice per attachment argument, numbered from 1; a null argument gives a choice
     * without attachment. For example, question(20, 2, ..., null, null, null) yields choices 1 to
     * 3 with the texts "Wahl 1"/"Choice 1" and so on. Every question starts with choice type 33
     * and a maximum of one choice; callers override these afterwards where needed.
     */
    private static BQuestionWrapper question(int id, int chapter, String de, String en, String... attachments) {
        BQuestionWrapper q = new BQuestionWrapper();
        q.setQuestionId(id);
        q.setChapterId(chapter);
        q.setChoiceType(33);
        q.setMaxchoice(1);
        q.setRawText(texts(de, en));
        List<BChoiceAnswerWrapper> choices = new ArrayList<BChoiceAnswerWrapper>();
        for (int i = 0; i < attachments.length; i++) {
            BChoiceAnswerWrapper c = new BChoiceAnswerWrapper();
            // Ids start at 1, matching the choice ids that store later passes to choices(), such
            // as choices(10, 2).
            c.setChoiceId(i + 1);
            c.setRawText(texts("Wahl " + (i + 1), "Choice " + (i + 1)));
            c.setAttachment(attachments[i]);
            choices.add(c);
        }
        q.setRawDirectAnswers(choices);
        return q;
    }

    /**
     * The names map is keyed by language code in the order de, en; the overview flag is passed
     * through unchanged.
     */
    private static ChapterTransferObject chapter(int id, String de, String en, boolean overview) {
        ChapterTransferObject c = new ChapterTransferObject();
        c.setChapterId(id);
        LinkedHashMap<String, String> name = new LinkedHashMap<String, String>();
        name.put("de", de);
        name.put("en", en);
        c.setRawName(name);
        c.setChapteroverview(overview);
        return c;
    }

    public static void store() throws Exception {
        BQuestionnaireWrapper qn = new BQuestionnaireWrapper();
        qn.setLanguages(new String[]{"de", "en"});
        // The command ids 5 to 9 go into the wrapper's raw command map as given, each with a
        // German and an English button text.
        qn.getRawCommands().put(5, texts("Hilfe", "Help"));
        qn.getRawCommands().put(6, texts("Hinweis", "Hint"));
        qn.getRawCommands().put(7, texts("Sprache", "Language"));
        qn.getRawCommands().put(8, texts("Kapitel", "Chapters"));
        qn.getRawCommands().put(9, texts("Ergebnisse übernehmen", "Adopt results"));
        qn.setChapterEntities(new ChapterTransferObject[]{chapter(1, "Person", "Person", true),
                chapter(2, "Meinung", "Opinion", true), chapter(3, "Intern", "Internal", false)});
        // Raw tree with an "order" list and a "map" from string id to integer id. It lists 10, 20
        // and 30 flat at the top, with no chapter subtrees, even though the questions name
        // chapters 1 and 2.
        LinkedHashMap tree = new LinkedHashMap();
        tree.put("order", new ArrayList(Arrays.asList(10, 20, 30)));
        LinkedHashMap map = new LinkedHashMap();
        map.put("10", 10);
        map.put("20", 20);
        map.put("30", 30);
        tree.put("map", map);
        qn.setQnnaireTreeAsSortedHashtable(tree);

        // The two null attachments are what give question 10 its two choices.
        BQuestionWrapper q10 = question(10, 1, "Wie alt?", "How old?", null, null);
        q10.setRawHelp(texts("<b>Hilfe</b> zum Alter", "<b>Help</b> on age"));
        q10.setHelpImageId(7);
        q10.setRawHint(texts("Hinweis zum Alter", "Hint on age"));
        BQuestionWrapper q20 = question(20, 2, "Meinung?", "Opinion?", null, null, null);
        BQuestionWrapper q30 = question(30, 2, "Wetter?", "Weather?", "sun.png", "rain.png");
        // Set after question() because the helper always writes 33; the element properties are
        // newline-separated key=value lines.
        q30.setChoiceType(32);
        q30.setElementProperties("question_dnd_label_x_min_dnd1=cold\nquestion_dnd_label_x_max_dnd1=hot\n"
                + "question_dnd_label_y_max_dnd1=wet\nquestion_dnd_value_x_max=10\nquestion_dnd_value_y_min=-5\n");

        SimpleQuestionnaireContainer container = new SimpleQuestionnaireContainer();
        container.setQuestionnaire(qn);
        container.setQuestions(new IBQuestion[]{q10, q20, q30});
        // The container is serialized into memory and handed back as an input stream, since
        // storeQuestionnaireWithMedia reads the questionnaire from a DataInputStream.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MQuestObjectSerializer.serializeQuestionnaire(container, new DataOutputStream(bytes));
        AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().storeQuestionnaireWithMedia(QNNAIRE,
                new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "none");

        // A pausedAt of -1 is used for the completed result; the paused results name the question
        // they stopped at.
        result(1, "T1", -1, "de", choices(10, 2), choices(20, 3));
        result(2, "T1", 10, "en", choices(20, 1));
        BResponse dnd = new BResponse();
        dnd.setQuestionId(30);
        // The drag-and-drop answer is kept as raw response text, given exactly as written, rather
        // than as selected choices.
        dnd.setResponseText("id_1:3,4;id_2:7");
        result(3, null, 30, "en", dnd);
        // Each result is already stored by result(); this index then ties ids 1 to 3 to the
        // questionnaire and records their states.
        BResults results = new BResults();
        results.setQuestionnaireId(QNNAIRE);
        results.setResultIds(new int[]{1, 2, 3});
        Hashtable states = new Hashtable();
        states.put(1, ResultsInformationBL.STATE_COMPLETED);
        states.put(2, ResultsInformationBL.STATE_PAUSED);
        states.put(3, ResultsInformationBL.STATE_PAUSED);
        results.setResultsStates(states);
        dao().storeResults(results);
    }

    /**
     * Builds a response in which each given id becomes a selected choice of that question. For
     * example, choices(20, 3) gives one choice with id 3, and no ids give an empty array.
     */
    static BResponse choices(int questionId, int... choiceIds) {
        BResponse response = new BResponse();
        response.setQuestionId(questionId);
        IChoice[] selected = new IChoice[choiceIds.length];
        for (int i = 0; i < choiceIds.length; i++) {
            BChoiceAnswer choice = new BChoiceAnswer();
            choice.setChoiceAnswerId(choiceIds[i]);
            choice.setQuestionId(questionId);
            choice.setSelected(true);
            selected[i] = choice;
        }
        response.setSelectedChoices(selected);
        return response;
    }

    /**
     * Stores each response first, then maps its question id to the id that storeResponse returned.
     * If two responses share a question id, the later one overwrites the earlier one in the
     * Hashtable. The result is stored last, together with that map; taskId may be null, as for
     * result 3.
     */
    private static void result(int id, String taskId, int pausedAt, String language, BResponse... responses) {
        BResult result = new BResult();
        result.setPersistId(id);
        result.setCorrespondingTaskId(taskId);
        result.setPausedQuestionID(pausedAt);
        result.setLanguage(language);
        Hashtable responseIds = new Hashtable();
        for (BResponse response : responses) {
            responseIds.put(response.getQuestionId(), dao().storeResponse(QNNAIRE, -1, response));
        }
        result.setResponseIds(responseIds);
        dao().storeResult(result, QNNAIRE);
    }

    /** @return the choice ids selected in the stored response of the result to the question, or null */
    static List<Integer> storedChoices(int resultId, int questionId) {
        // The response map is a raw Hashtable keyed by question id, hence the cast of the
        // looked-up value to Integer below.
        Object responseId = dao().getResult(QNNAIRE, resultId).getResponseIds().get(questionId);
        if (responseId == null) {
            return null;
        }
        List<Integer> ids = new ArrayList<Integer>();
        // Choice ids are collected in the order the stored response returns its selected choices.
        for (IChoice choice : dao().getResponse(QNNAIRE, (Integer) responseId).getSelectedChoices()) {
            ids.add(choice.getChoiceId());
        }
        return ids;
    }

    static IResultsDAO dao() {
        // Looked up on every call rather than cached, so it always uses the DAO of the factory
        // instance that is current at that moment.
        return AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
    }
}
