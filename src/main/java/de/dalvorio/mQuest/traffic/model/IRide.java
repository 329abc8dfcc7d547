package de.dalvorio.mQuest.traffic.model;

/**
 * A ride of a traffic questionnaire with its counts; uploaded as a JSON bean.
 */
public interface IRide {

    /** @return true while the ride has not been ended */
    boolean isActive();

    /** @return the id the server gave the ride, 0 or less if it has none yet */
    long getServerSideID();

    void setServerSideID(long serverSideID);

    String getUniqueRideID();

    /** @return the name of the traffic questionnaire the ride was recorded with */
    String getQnnaireName();

    /** @return the persist id of the result of the questioning the ride belongs to */
    int getResultId();

    /** @return Ride.STATE_ACTIVE or Ride.STATE_ENDED */
    int getState();
}
