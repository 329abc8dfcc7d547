package de.dalvorio.mQuest.dragdrop;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the response text of a drag and drop question: one entry per placed item, separated by
 * ';', each "itemId:x,y" (y may be left out for a question with an x axis only), e.g.
 * "id_1:10,20;id_3:75,0".
 */
public class DragDropResponseParser {

    /**
     * @return item id -> position, in the order of the text; empty for a null or empty text.
     *         Entries that cannot be read are left out.
     */
    public static Map<String, DragDropResponse> getDragAndDropResponseMap(String responseText) {
        Map<String, DragDropResponse> responses = new LinkedHashMap<String, DragDropResponse>();
        if (responseText == null) {
            return responses;
        }
        String[] entries = responseText.split(";");
        for (int i = 0; i < entries.length; i++) {
            int colon = entries[i].indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String itemId = entries[i].substring(0, colon).trim();
            String[] position = entries[i].substring(colon + 1).split(",");
            try {
                int x = Integer.parseInt(position[0].trim());
                int y = position.length > 1 ? Integer.parseInt(position[1].trim()) : 0;
                responses.put(itemId, new DragDropResponse(itemId, x, y));
            } catch (NumberFormatException e) {
                // not a position: the entry is left out
            }
        }
        return responses;
    }
}
