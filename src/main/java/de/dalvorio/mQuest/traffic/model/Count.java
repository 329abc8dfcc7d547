package de.dalvorio.mQuest.traffic.model;

/**
 * The count of one category at one stop of a ride; its getters are the fields sent to the server.
 */
public class Count implements ICount {

    private final String uniqueRideID;
    private final int stopIdx;
    private final int categoryIdx;
    private final int value;

    public Count(String uniqueRideID, int stopIdx, int categoryIdx, int value) {
        this.uniqueRideID = uniqueRideID;
        this.stopIdx = stopIdx;
        this.categoryIdx = categoryIdx;
        this.value = value;
    }

    public String getUniqueRideID() {
        return uniqueRideID;
    }

    public int getStopIdx() {
        return stopIdx;
    }

    public int getCategoryIdx() {
        return categoryIdx;
    }

    public int getValue() {
        return value;
    }
}
