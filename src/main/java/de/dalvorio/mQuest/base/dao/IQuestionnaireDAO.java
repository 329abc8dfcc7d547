package de.dalvorio.mQuest.base.dao;

public interface IQuestionnaireDAO {

    /** @return the names of the questionnaires on the device */
    String[] getQuestionnaireList();
}
