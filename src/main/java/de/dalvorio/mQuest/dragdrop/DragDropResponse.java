package de.dalvorio.mQuest.dragdrop;

/**
 * The position to which an item of a drag and drop question was dragged.
 */
public class DragDropResponse {

    private final String itemId;
    private final int x;
    private final int y;

    public DragDropResponse(String itemId, int x, int y) {
        this.itemId = itemId;
        this.x = x;
        this.y = y;
    }

    /** @return the item, "id_" + choice id */
    public String getItemId() {
        return itemId;
    }

    public int getX() {
        return x;
    }

    /** @return the y position; 0 for a question with an x axis only */
    public int getY() {
        return y;
    }
}
