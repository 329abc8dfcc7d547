/*
 * Tests the drag and drop response model. DragAndDropResponse, built from a stored question, reads
 * axis labels, value ranges, the draggable elements and their placed positions, and can move or
 * remove items. DragDropResponseParser turns "id:x,y;..." texts into position entries and skips
 * anything that is not a position. position renders a response as id@x,y so that whole entries
 * compare as strings.
 */
package de.dalvorio.mQuestSurvey.ui.questioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.dragdrop.DragDropResponse;
import de.dalvorio.mQuest.dragdrop.DragDropResponseParser;
import de.dalvorio.mQuestSurvey.AppTestSupport;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.model.DragAndDropResponse;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** The drag and drop response of a stored question. */
@RunWith(RobolectricTestRunner.class)
public class DragAndDropResponseTest {

    private static String position(DragDropResponse r) {
        return r.getItemId() + "@" + r.getX() + "," + r.getY();
    }

    @Test
    public void responseOfAStoredQuestionGivesLabelsRangesElementsAndPositions() throws Exception {
        // Fresh app and stored test data, then paused result 3 is continued so the current
        // question is the drag and drop question.
        MQuest.getInstance(AppTestSupport.freshApp());
        QuestioningTestData.store();
        // paused result 3 stands at the drag and drop question 30 with two placed items
        QuestioningController.getInstance().continueQuestioning(QuestioningTestData.QNNAIRE, 3);

        DragAndDropResponse dnd = new DragAndDropResponse((BQuestion) QuestioningController.getInstance().getCurrentQuestion(), "dnd1");

        // The minimum Y label is empty, while the other three labels come from the question's
        // properties.
        assertEquals(Arrays.asList("cold", "hot", "", "wet"), Arrays.asList(dnd.textMinX, dnd.textMaxX, dnd.textMinY, dnd.textMaxY));
        assertEquals(Arrays.asList(0, 10, -5, 100), Arrays.asList(dnd.valueMinX, dnd.valueMaxX, dnd.valueMinY, dnd.valueMaxY));
        assertEquals("{id_1=sun.png, id_2=rain.png}", dnd.dndElements.toString());
        assertEquals("id_1@3,4", position(dnd.responses.get("id_1")));
        assertEquals("id_2@7,0", position(dnd.responses.get("id_2")));

        // Moving id_2 and removing id_1 leaves only id_2, at its new point.
        dnd.setItemPosition("id_2", new Point(8, 9));
        dnd.removeItem("id_1");
        assertEquals("[id_2@8,9]", Arrays.toString(dnd.responses.values().stream().map(DragAndDropResponseTest::position).toArray()));
    }

    @Test
    public void parserSkipsWhatIsNoPositionAndYRangeIsReadOnlyForChoiceType32() {
        assertTrue(DragDropResponseParser.getDragAndDropResponseMap(null).isEmpty());
        assertTrue(DragDropResponseParser.getDragAndDropResponseMap("").isEmpty());
        // Spaces around ids and numbers are trimmed (id_3 becomes 5,6). id_4 has no colon and
        // ":1,2" no id, and id_5 has a non-numeric x, so all three are dropped. id_6 with one
        // number gets x -2 and y 0, and insertion order is kept.
        Map<String, DragDropResponse> map = DragDropResponseParser.getDragAndDropResponseMap(" id_3 : 5 , 6 ;id_4;:1,2;id_5:x,1;id_6:-2");
        assertEquals("[id_3, id_6]", map.keySet().toString());
        assertEquals("id_3@5,6", position(map.get("id_3")));
        assertEquals("id_6@-2,0", position(map.get("id_6")));

        BQuestion question = new BQuestion();
        // With choice type 33 the Y range is not read, so the y max of 50 is ignored and both Y
        // bounds stay 0.
        question.setChoicetype(33);
        // The unparsable x min "abc" falls back to 0, and the X range defaults to 0 to 100.
        question.setElementProperties("question_dnd_value_y_max=50\nquestion_dnd_value_x_min=abc");
        question.setDirectAnswers(new BChoiceAnswer[0]);
        DragAndDropResponse dnd = new DragAndDropResponse(question, "e");
        assertEquals(Arrays.asList(0, 100, 0, 0), Arrays.asList(dnd.valueMinX, dnd.valueMaxX, dnd.valueMinY, dnd.valueMaxY));
        assertTrue(dnd.responses.isEmpty());
        assertTrue(dnd.dndElements.isEmpty());
    }
}
