package de.dalvorio.mQuest.traffic.model;

/**
 * A ride of a traffic questionnaire; its getters are the fields of the ride data sent to the
 * server.
 */
public class Ride implements IRide {

    /** the ride is still being recorded; the sync leaves it on the device */
    public static final int STATE_ACTIVE = 1;
    /** the ride has been ended; the sync uploads it */
    public static final int STATE_ENDED = 9;

    private final String uniqueRideID;
    private final String qnnaireName;
    private final int resultId;
    private final int state;
    private long serverSideID;

    public Ride(String uniqueRideID, String qnnaireName, int resultId, int state, long serverSideID) {
        this.uniqueRideID = uniqueRideID;
        this.qnnaireName = qnnaireName;
        this.resultId = resultId;
        this.state = state;
        this.serverSideID = serverSideID;
    }

    public boolean isActive() {
        return state == STATE_ACTIVE;
    }

    public long getServerSideID() {
        return serverSideID;
    }

    public void setServerSideID(long serverSideID) {
        this.serverSideID = serverSideID;
    }

    public String getUniqueRideID() {
        return uniqueRideID;
    }

    public String getQnnaireName() {
        return qnnaireName;
    }

    public int getResultId() {
        return resultId;
    }

    public int getState() {
        return state;
    }
}
