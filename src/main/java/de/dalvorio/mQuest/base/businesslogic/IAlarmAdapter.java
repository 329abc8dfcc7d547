package de.dalvorio.mQuest.base.businesslogic;

/**
 * Sets alarms of the platform.
 */
public interface IAlarmAdapter {
}
