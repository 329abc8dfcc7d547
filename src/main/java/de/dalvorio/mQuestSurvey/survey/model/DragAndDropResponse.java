package de.dalvorio.mQuestSurvey.survey.model;

import android.graphics.Point;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.dragdrop.DragDropResponse;
import de.dalvorio.mQuest.dragdrop.DragDropResponseParser;

import java.util.LinkedHashMap;
import java.util.Map;

/** Parse a drag and drop response, provide a map of (unique) attachments and modify the map.
 */
public class DragAndDropResponse {

    public Map<String, DragDropResponse> responses;
    public Map<String, String> dndElements;
    public String textMinX;
    public String textMaxX;
    public String textMinY;
    public String textMaxY;
    public int choiceType;
    public int valueMaxX;
    public int valueMinX;
    public int valueMaxY;
    public int valueMinY;

    /**
     * Reads axis labels and value ranges from the question's element properties, maps each choice
     * to its attachment and parses the stored response text into item positions.
     */
    public DragAndDropResponse(IQuestion question, String elementId) {

        this.choiceType = question.getChoiceType();

        ElementPropertiesReader props = new ElementPropertiesReader(question.getElementProperties());
        // axis labels
        this.textMinX = props.getElementProperty("question_dnd_label_x_min_" + elementId, "");
        this.textMaxX = props.getElementProperty("question_dnd_label_x_max_" + elementId, "");
        this.textMinY = props.getElementProperty("question_dnd_label_y_min_" + elementId, "");
        this.textMaxY = props.getElementProperty("question_dnd_label_y_max_" + elementId, "");
        // axis value ranges
        this.valueMaxX = props.getElementProperty("question_dnd_value_x_max", 100);
        this.valueMinX = props.getElementProperty("question_dnd_value_x_min", 0);
        // the y-axis range is only read for choice type 32
        if (this.choiceType == 32) {
            this.valueMaxY = props.getElementProperty("question_dnd_value_y_max", 100 );
            this.valueMinY = props.getElementProperty("question_dnd_value_y_min", 0);
        }

        IChoiceAnswer[] items = question.getChoices();
        dndElements = new LinkedHashMap<String, String>();
        for (IChoiceAnswer element : items) {
            int choiceId = element.getChoiceId();
            // Keys are "id_" plus the choice id, e.g. "id_3". A repeated choice id overwrites the
            // earlier attachment, and the LinkedHashMap keeps the choice order.
            dndElements.put("id_" + choiceId, element.getAttachment());
        }
        this.responses = DragDropResponseParser.getDragAndDropResponseMap(question.getResponse().getResponseText());
    }

    /** update or add an response item to list of responses
     *
     * @param itemId an unique item identifier
     * @param point position
     */
    public void setItemPosition(String itemId, Point point){
        // Replaces any entry with the same itemId, so each item holds at most one position.
        responses.put(itemId, new DragDropResponse(itemId, point.x, point.y));
    }

    /** remove an response item from the list of responses
     *
     * @param itemId an unique item identifier
     */
    public void removeItem(String itemId){
        // An unknown itemId leaves the map unchanged.
        responses.remove(itemId);
    }
}
