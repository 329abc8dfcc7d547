package de.dalvorio.mQuest.traffic.bl;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

/**
 * Business logic of the rides that traffic questionnaires record.
 */
public class RideBL {

    private static final RideBL INSTANCE = new RideBL();

    public static RideBL getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes the rides of the questionnaire in the given state (-1: all).
     */
    public void deleteAllRides(String qnnaireName, int state) {
        ICountDataDAO countDataDAO = AbstractQuestioningBaseFactory.getInstance().getCountDataDAO();
        if (countDataDAO != null) {
            countDataDAO.deleteAllRides(qnnaireName, state);
        }
    }
}
