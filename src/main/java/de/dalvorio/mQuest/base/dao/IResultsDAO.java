package de.dalvorio.mQuest.base.dao;

public interface IResultsDAO {
}
