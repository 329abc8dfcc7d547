/*
 * Round-trips results, result sets and responses through the paired serialize and deserialize
 * calls of MQuestObjectSerializer, and checks that each field survives. It also checks the order
 * of the result tree and of the chapter validations, and the defaults that fields never set come
 * back with. Each deserialize call fills an empty object passed in, rather than returning one. A
 * separate migration reader is fed a hand-built byte layout of an older response format. setUp
 * rebuilds the app singletons before each test, and tearDown puts back the static timestamp flag
 * that one test switches off.
 */
package de.dalvorio.mQuest.mese.persist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResults;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuestSurvey.AppTestSupport;
import de.dalvorio.mQuestSurvey.context.MQuest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class MQuestObjectSerializerTest {

    @Before
    public void setUp() throws Exception {
        // Resets the app singletons and builds them again, so no state from an earlier test in the
        // same process is seen by the serializer.
        MQuest.getInstance(AppTestSupport.freshApp());
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the test.
        // responseWithoutTimestampsOrAclKeyAndTheOldFormat sets it to false, and without this line
        // every later test would write responses without start and end times.
        MQuestConfiguration.uploadResponseTimestamp = true;
    }

    @Test
    public void resultRoundTripKeepsItsValuesTreeOrderAndValidations() throws Exception {
        BResult result = new BResult();
        result.setServersideGeneratedId(77L);
        result.setInterviewer("anna");
        result.setStatus(2);
        result.setResultSequence(new int[]{10, 20});
        result.setStarttime(1000L);
        result.setEndtime(2000L);
        result.setGlobalvarValues(new String[]{"DeviceID=4711"});
        result.setVersion(3);
        // A single pair maps question 10 to response id 5, which is read back at the first
        // getResponseIds check.
        result.setResponseIds(new Hashtable(Collections.singletonMap(10, 5)));
        // Keys go in as 30, 10, 20, out of numeric order. The enumeration checks expect the same
        // sequence back, so the format must keep insertion order and not sort the keys.
        SortedHashtable tree = new SortedHashtable();
        tree.put(30, 1);
        tree.put(10, 2);
        tree.put(20, 3);
        result.setResultTree(tree);
        result.setPausedQuestionID(20);
        result.setLanguage("de");
        result.getSemicompleteChapterIds().put(4, Boolean.TRUE);
        result.setQuestioningResultPersistId(9);
        // Two validations in the order 6 then 7. The entry for 7 maps to next id 50 and has
        // chapter 8 being reworked, and these three values are what the last validation assertions
        // read.
        BChapterValidation validation = new BChapterValidation();
        validation.addChapterValidationIdToOrderForSerialization(6);
        validation.addChapterValidationIdToOrderForSerialization(7);
        validation.addChapterValidationEntryForSerialization(40, 6);
        validation.addChapterValidationEntryForSerialization(50, 7);
        validation.getChapterValidationEntry(7).setCurReworkedChapter(8);
        result.setChapterValidation(validation);

        BResult read = new BResult();
        // Serialize gives the bytes, and deserialize writes them into the fresh result, leaving
        // fields the format lacks at their defaults.
        MQuestObjectSerializer.deserializeResultData(MQuestObjectSerializer.serializeResultObj(result), read);

        assertEquals(77L, read.getServersideGeneratedId());
        assertEquals("anna", read.getInterviewer());
        assertEquals(2, read.getStatus());
        assertArrayEquals(new int[]{10, 20}, read.getResultSequence());
        assertEquals(2000L, read.getEndtime());
        assertArrayEquals(new String[]{"DeviceID=4711"}, read.getGlobalvarValues());
        assertEquals(5, read.getResponseIds().get(10));
        Enumeration keys = read.getResultTree().keys();
        assertEquals(30, keys.nextElement());
        assertEquals(10, keys.nextElement());
        assertEquals(20, keys.nextElement());
        assertEquals(20, read.getPausedQuestionID());
        assertEquals("de", read.getLanguage());
        assertEquals(Boolean.TRUE, read.getSemicompleteChapterIds().get(4));
        // Quota increments were never set and come back as an empty table, not null.
        assertTrue(read.getQuotaIncrements().isEmpty());
        assertEquals(9, read.getQuestioningResultPersistId());
        assertEquals(2, read.getChapterValidation().getNumberOfActiveValidations());
        assertEquals(7, read.getChapterValidation().getChapterValidationOrder().elementAt(1));
        assertEquals(50, read.getChapterValidation().getChapterValidationEntry(7).getNextIdAfterValidation());
        assertEquals(8, read.getChapterValidation().getChapterValidationEntry(7).getCurrentEditedChapter());
        // The task id was never set and reads back as the empty string.
        assertEquals("", read.getCorrespondingTaskId());
    }

    @Test
    public void resultsRoundTripReplacesMissingTables() throws Exception {
        BResults results = new BResults();
        results.setQuestionnaireId("Survey1");
        results.setQuestionnaireVersion(3);
        results.setCanceledquestionings(1);
        results.setResultIds(new int[]{1, 2});

        BResults read = new BResults();
        // Only the id, version, cancel count and result ids are set here.
        MQuestObjectSerializer.deserializeResultsData(MQuestObjectSerializer.serializeResultsObject(results), read);

        assertEquals("Survey1", read.getQuestionnaireId());
        assertEquals(3, read.getQuestionnaireVersion());
        assertEquals(1, read.getCanceledquestionings());
        assertArrayEquals(new int[]{1, 2}, read.getResultIds());
        // The states table and the quota table were never filled, yet after reading each is an
        // empty table rather than null.
        assertTrue(read.getResultsStates().isEmpty());
        assertTrue(read.getCumulativeQuotaVarValues().isEmpty());
    }

    /**
     * Shared fixture: question 10 with one selected choice 2, text "42", update count 1, ACL key
     * "DE" and times 1000 to 2000. Both response tests start from it.
     */
    private static BResponse response() {
        BResponse response = new BResponse();
        response.setQuestionId(10);
        response.setStarttime(1000L);
        response.setEndtime(2000L);
        BChoiceAnswer choice = new BChoiceAnswer();
        choice.setChoiceAnswerId(2);
        choice.setQuestionId(10);
        choice.setSelected(true);
        response.setSelectedChoices(new IChoice[]{choice});
        response.setResponseText("42");
        response.setUpdateCount(1);
        response.setResponseAclKey("DE");
        return response;
    }

    @Test
    public void responseRoundTripKeepsChoicesTextsAndTimes() throws Exception {
        BResponse read = new BResponse();
        MQuestObjectSerializer.deserializeResponseData(MQuestObjectSerializer.serializeResponseObj(response()), read);

        assertEquals(10, read.getQuestionId());
        assertEquals(1000L, read.getStarttime());
        assertEquals(2000L, read.getEndtime());
        assertEquals(1, read.getSelectedChoices().length);
        assertEquals(2, read.getSelectedChoices()[0].getChoiceId());
        assertEquals(10, read.getSelectedChoices()[0].getSurveyElementId());
        assertTrue(read.getSelectedChoices()[0].isSelected());
        assertEquals("42", read.getResponseText());
        // The comment was never set and reads back as the empty string.
        assertEquals("", read.getResponseComment());
        assertEquals(1, read.getUpdateCount());
        assertEquals("DE", read.getResponseAclKey());
    }

    @Test
    public void responseWithoutTimestampsOrAclKeyAndTheOldFormat() throws Exception {
        // With the flag off the times are not written, so the reader reports -1 for both. A null
        // ACL key comes back as null.
        MQuestConfiguration.uploadResponseTimestamp = false;
        BResponse response = response();
        response.setResponseAclKey(null);
        BResponse read = new BResponse();
        MQuestObjectSerializer.deserializeResponseData(MQuestObjectSerializer.serializeResponseObj(response), read);
        assertEquals(-1L, read.getStarttime());
        assertEquals(-1L, read.getEndtime());
        assertNull(read.getResponseAclKey());

        // v9.2: the iteration id stands between the response and the update count
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The old layout is built by hand. RemoteSerializer writes the response body, and after it
        // come the iteration id 5, the update count 3, a true flag and the ACL key "AT".
        DataOutputStream out = new DataOutputStream(bytes);
        RemoteSerializer.getRuseableInstance().externalizeResponse(response(), true, out);
        out.writeLong(5L);
        out.writeInt(3);
        out.writeBoolean(true);
        out.writeUTF("AT");
        BResponse old = new BResponse();
        // The migration reader has to consume the fields in exactly this order. A wrong offset
        // would shift the update count and the key, and the text "42" from the body is checked
        // too.
        MQuestObjectSerializer.deserializeResponseDataForMigrationFromV92ToV10(bytes.toByteArray(), old);
        assertEquals(5L, old.getDynamicChapterIterationId());
        assertEquals(3, old.getUpdateCount());
        assertEquals("AT", old.getResponseAclKey());
        assertEquals("42", old.getResponseText());
    }
}
