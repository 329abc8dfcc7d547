package de.dalvorio.mQuest.traffic.persist;

/**
 * The count data (rides) of traffic questionnaires.
 */
public interface ICountDataDAO {

    void deleteAllRides(String qnnaireName, int state);
}
