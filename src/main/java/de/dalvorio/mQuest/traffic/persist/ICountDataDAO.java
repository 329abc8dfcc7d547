package de.dalvorio.mQuest.traffic.persist;

public interface ICountDataDAO {
}
