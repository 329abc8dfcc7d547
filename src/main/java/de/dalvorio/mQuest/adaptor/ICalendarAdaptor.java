package de.dalvorio.mQuest.adaptor;

import java.util.Date;

/**
 * A calendar of the platform: set a point in time, read its fields.
 */
public interface ICalendarAdaptor {

    /**
     * @param field a field number of {@link java.util.Calendar}, e.g. Calendar.YEAR
     * @return the value of the field at the time set last
     */
    int get(int field);

    void setTime(Date date);
}
