package de.dalvorio.mQuest.traffic.persist;

import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;

import java.util.Vector;

/**
 * The count data (rides) of traffic questionnaires.
 */
public interface ICountDataDAO {

    void deleteAllRides(String qnnaireName, int state);

    /** @return the rides (IRide) of the questionnaire */
    Vector getAllRides(String qnnaireName);

    void storeRide(IRide ride);

    /** @return the counts (ICount) of the ride */
    Vector getCounts(String uniqueRideID);

    void deleteRide(String uniqueRideID);

    /** Stores the count, in place of the ride's count of the same stop and category. */
    void storeCount(ICount count);
}
