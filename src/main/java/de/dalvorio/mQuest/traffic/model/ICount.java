package de.dalvorio.mQuest.traffic.model;

/**
 * One count of a ride of a traffic questionnaire; uploaded as a JSON bean.
 */
public interface ICount {

    String getUniqueRideID();

    /** @return the index of the stop of the ride */
    int getStopIdx();

    /** @return the index of the count category, the field of the stop */
    int getCategoryIdx();

    /** @return the counted number, -1 if none was entered */
    int getValue();
}
