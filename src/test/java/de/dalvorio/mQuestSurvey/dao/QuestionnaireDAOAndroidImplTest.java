/*
 * Exercises the Android questionnaire DAO end to end. A SimpleQuestionnaireContainer is built in
 * memory, serialized with MQuestObjectSerializer, handed to storeQuestionnaireWithMedia as a byte
 * stream, and read back per language through getQuestionnaire and getQuestion. Several tests place
 * unusual values (a null uuid, an autocompletion list name, a chapter with an empty rotation
 * schedule) in the container and then check other fields, so a misread stream would show up as a
 * wrong later value. Other tests cover language fallback, replacing a stored questionnaire and
 * deleting one.
 */
package de.dalvorio.mQuestSurvey.dao;

import static de.dalvorio.mQuestSurvey.SurveyFixture.choice;
import static de.dalvorio.mQuestSurvey.SurveyFixture.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.sync.BRotationScheduleWrapper;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuest.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.mese.types.CommandType;
import de.dalvorio.mQuest.services.sync.to.SimpleQuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuestSurvey.AppTestSupport;
import de.dalvorio.mQuestSurvey.context.MQuest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireDAOAndroidImplTest {

    private IQuestionnaireDAO dao;

    @Before
    public void setUp() throws Exception {
        // The list assertions expect only the questionnaires each test stores, so this relies on
        // freshApp giving every test an empty store.
        dao = MQuest.getInstance(AppTestSupport.freshApp()).getBaseFactory().getQnnaireDAO();
    }

    /** questionnaire in de/en with question 10 (text, help, hint, two choices) and question 20 */
    private static SimpleQuestionnaireContainer container(String uuid, String acl) {
        // Only uuid and acl vary between calls; every text is fixed, so the read-back checks can
        // name the exact strings.
        BQuestionnaireWrapper qn = new BQuestionnaireWrapper();
        qn.setVersion(3);
        qn.setUuid(uuid);
        qn.setLanguages(new String[]{"de", "en"});
        qn.setRawQuestionnairedescMap(texts("Umfrage", "Survey"));
        qn.getRawCommands().put(CommandType.matchType(CommandType.HELP), texts("Hilfe", "Help"));
        // The order list puts question 20 before 10, and the map keys each id as a string to its
        // number.
        LinkedHashMap tree = new LinkedHashMap();
        tree.put("order", new ArrayList(Arrays.asList(20, 10)));
        LinkedHashMap map = new LinkedHashMap();
        map.put("20", 20);
        map.put("10", 10);
        tree.put("map", map);
        qn.setQnnaireTreeAsSortedHashtable(tree);

        BQuestionWrapper q = new BQuestionWrapper();
        q.setQuestionId(10);
        // The choice type is only checked to come back unchanged.
        q.setChoiceType(33);
        q.setRawText(texts("Wie alt?", "How old?"));
        q.setRawHelp(texts("Hilfe zu alt", "Help on age"));
        q.setRawHint(texts("Hinweis", "Hint"));
        q.setAutoCompletionList(acl);
        // Two choices with ids 1 and 2; when read back, each choice also carries its question's
        // id, 10, as its survey element id.
        q.setRawDirectAnswers(Arrays.asList(choice(1, "jung", "young"), choice(2, "alt", "old")));
        // Question 20 has only a text, so the stream also holds a question with no help, hint or
        // choices.
        BQuestionWrapper q2 = new BQuestionWrapper();
        q2.setQuestionId(20);
        q2.setRawText(texts("Name?", "Name?"));

        SimpleQuestionnaireContainer container = new SimpleQuestionnaireContainer();
        container.setQuestionnaire(qn);
        container.setQuestions(new IBQuestion[]{q, q2});
        return container;
    }

    /**
     * Goes through the real serializer rather than handing objects to the DAO, so what is tested
     * is the DAO's reading of the byte stream.
     */
    private void store(String name, SimpleQuestionnaireContainer container) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MQuestObjectSerializer.serializeQuestionnaire(container, new DataOutputStream(bytes));
        dao.storeQuestionnaireWithMedia(name, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "none");
    }

    @Test
    public void storedQuestionnaireIsReadBackWithItsTextsInBothLanguages() throws Exception {
        store("Survey1", container("u-1", null));

        assertArrayEquals(new String[]{"Survey1"}, dao.getQuestionnaireList());
        // The questionnaire id read back is the name it was stored under ("Survey1"), not the
        // uuid.
        BQuestionnaire en = (BQuestionnaire) dao.getQuestionnaire("Survey1", "en");
        assertEquals("Survey1", en.getQuestionnaireId());
        assertEquals(3, en.getVersion());
        assertArrayEquals(new String[]{"de", "en"}, en.getLanguages());
        assertEquals("Survey", en.getQuestionnairedesc());

        BQuestion q = (BQuestion) dao.getQuestion(10, en);
        assertEquals("How old?", q.getText());
        assertEquals("Help on age", q.getHelp());
        assertEquals("Hint", q.getHint());
        assertEquals(33, q.getChoiceType());
        assertEquals(2, q.getChoices().length);
        assertEquals("young", ((BChoiceAnswer) q.getChoices()[0]).getText());
        assertEquals(2, q.getChoices()[1].getChoiceId());
        assertEquals(10, q.getChoices()[1].getSurveyElementId());

        // Reading the same questionnaire in German must not change objects already handed out for
        // English, as the last check confirms.
        BQuestionnaire de = (BQuestionnaire) dao.getQuestionnaire("Survey1", "de");
        assertEquals("Umfrage", de.getQuestionnairedesc());
        BQuestion qde = (BQuestion) dao.getQuestion(10, de);
        assertEquals("Wie alt?", qde.getText());
        assertEquals("Hilfe zu alt", qde.getHelp());
        assertEquals("Hinweis", qde.getHint());
        assertEquals("alt", ((BChoiceAnswer) qde.getChoices()[1]).getText());
        // the English question read before stays English
        assertEquals("How old?", ((BQuestion) dao.getQuestion(10, en)).getText());
    }

    @Test
    public void languageFallsBackToTheApplicationLanguageThenToTheFirstLanguage() throws Exception {
        store("Survey1", container("u-1", null));

        // With a null language and no application language set, the first listed language, "de",
        // is chosen.
        assertEquals("de", ((BQuestionnaire) dao.getQuestionnaire("Survey1", null)).getCurrentLanguage());
        // Once the application language is "en", both an empty language and one the questionnaire
        // lacks ("fr") fall back to it.
        AppTestSupport.properties().setUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, "en", true);
        assertEquals("en", ((BQuestionnaire) dao.getQuestionnaire("Survey1", "")).getCurrentLanguage());
        assertEquals("en", ((BQuestionnaire) dao.getQuestionnaire("Survey1", "fr")).getCurrentLanguage());
    }

    @Test
    public void nullUuidAndAnAclNameStartingWithAclKeepTheStreamAligned() throws Exception {
        // A null uuid and an autocompletion list name are stored together; the hint check confirms
        // the fields around them are still read in step.
        store("Survey1", container(null, ".acl_cities"));

        BQuestionnaire qn = (BQuestionnaire) dao.getQuestionnaire("Survey1", "en");
        BQuestion q = (BQuestion) dao.getQuestion(10, qn);
        assertEquals(".acl_cities", q.getAutoCompletionList());
        assertEquals("Hint", q.getHint());
    }

    @Test
    public void chapterWithAnEmptyRotationScheduleKeepsTheStreamAligned() throws Exception {
        SimpleQuestionnaireContainer container = container("u-1", null);
        BQuestionnaireWrapper qn = (BQuestionnaireWrapper) container.getQuestionnaire();
        ChapterTransferObject chapter = new ChapterTransferObject();
        chapter.setRawName(Collections.singletonMap("de", "Teil 1"));
        // A rotation schedule with type 3 and no rotation items, parsed by Jackson into the
        // wrapper; the empty item list is the edge case under test.
        chapter.setRotationsSchedule(new ObjectMapper().readValue("{\"type\": 3, \"rotationItems\": []}", BRotationScheduleWrapper.class));
        qn.setChapterEntities(new ChapterTransferObject[]{chapter});
        // The element properties are checked after reading, so a misread chapter would surface as
        // a wrong value here.
        qn.setElementproperties("product_name=traffic");
        store("Survey1", container);

        assertEquals("product_name=traffic", ((BQuestionnaire) dao.getQuestionnaire("Survey1", "en")).getElementproperties());
    }

    @Test
    public void storingAgainReplacesAndDeleteRemovesTheQuestionnaire() throws Exception {
        store("B", container("u-1", null));
        // "B" is stored before "A", then stored a second time below; that second store must
        // replace it, not add another entry.
        store("A", container("u-1", null));
        SimpleQuestionnaireContainer update = container("u-2", null);
        // The update keeps only question 20, so question 10 from the first version must be gone
        // after the replacement.
        update.setQuestions(new IBQuestion[]{update.getQuestions()[1]});
        store("B", update);

        assertArrayEquals(new String[]{"A", "B"}, dao.getQuestionnaireList());
        BQuestionnaire b = (BQuestionnaire) dao.getQuestionnaire("B", "en");
        assertNull(dao.getQuestion(10, b));
        assertEquals("Name?", ((BQuestion) dao.getQuestion(20, b)).getText());

        // Deleting one questionnaire leaves the other readable.
        dao.deleteQuestionnaire("B");
        assertArrayEquals(new String[]{"A"}, dao.getQuestionnaireList());
        assertNull(dao.getQuestionnaire("B", "en"));
        assertFalse(dao.getQuestionnaire("A", "en") == null);
    }
}
