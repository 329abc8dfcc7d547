package de.dalvorio.mQuestSurvey.traffic.ui.controller;

import android.app.Activity;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.MQuestClientBaseBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.traffic.model.Count;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.model.Ride;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;

/**
 * The counts of the current ride: the ride of the current questioning, whose questionnaire must be
 * a traffic one (element property product_name=traffic). A stop of the ride has one count per
 * category; the questionnaire's element property manning_categories gives their number (1 if it
 * is missing).
 * <p>
 * No screen of the app starts or ends a ride, so a ride is stored as ended (Ride.STATE_ENDED) with
 * its first values: the next sync uploads it with its counts and removes it from the device, and
 * the next values of the questioning begin a new ride.
 */
public class CountController {

    /** element property of a traffic questionnaire: the number of count categories of a stop */
    public static final String MANNING_CATEGORIES = "manning_categories";

    private final AbstractQuestioningBaseFactory factory;
    private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(CountController.class.getName());

    private CountController(Activity activity) {
        factory = MQuest.getInstance(activity).getBaseFactory();
    }

    public static CountController getInstance(Activity activity) {
        return new CountController(activity);
    }

    /**
     * @return the manning values of the stop in the current ride, one per category, -1 where none
     *         is stored; no values if the current questioning is no traffic one
     */
    public int[] getManningValues(int stopIdx) {
        IBQuestionnaire qnnaire = getTrafficQuestionnaire();
        if (qnnaire == null) {
            return new int[0];
        }
        int[] values = new int[Math.max(0, new ElementPropertiesReader(qnnaire.getElementproperties())
                .getElementProperty(MANNING_CATEGORIES, 1))];
        Arrays.fill(values, -1);
        IRide ride = getCurrentRide(qnnaire);
        if (ride != null) {
            Vector counts = factory.getCountDataDAO().getCounts(ride.getUniqueRideID());
            for (int i = 0; i < counts.size(); i++) {
                ICount count = (ICount) counts.elementAt(i);
                if (count.getStopIdx() == stopIdx && count.getCategoryIdx() < values.length) {
                    values[count.getCategoryIdx()] = count.getValue();
                }
            }
        }
        return values;
    }

    /**
     * Stores the values of the stop in the current ride, value i as the count of category i; the
     * ride is created with the first values of the questioning.
     */
    public void storeManningValues(int stopIdx, int[] values) {
        IBQuestionnaire qnnaire = getTrafficQuestionnaire();
        if (qnnaire == null) {
            log.error("No questioning of a traffic questionnaire: the manning values of stop " + stopIdx + " are not stored");
            return;
        }
        ICountDataDAO countDataDAO = factory.getCountDataDAO();
        IRide ride = getCurrentRide(qnnaire);
        if (ride == null) {
            ride = new Ride(UUID.randomUUID().toString(), qnnaire.getQuestionnaireId(),
                    QuestioningController.getInstance().getResult().getPersistId(), Ride.STATE_ENDED, -1);
            countDataDAO.storeRide(ride);
        }
        for (int i = 0; i < values.length; i++) {
            countDataDAO.storeCount(new Count(ride.getUniqueRideID(), stopIdx, i, values[i]));
        }
    }

    /** @return the questionnaire of the current questioning if it is a traffic one, else null */
    private IBQuestionnaire getTrafficQuestionnaire() {
        QuestioningController questioning = QuestioningController.getInstance();
        IBQuestionnaire qnnaire = questioning.getQuestionnaire();
        if (qnnaire == null || questioning.getResult() == null || !new MQuestClientBaseBL().isTraffic(qnnaire)) {
            return null;
        }
        return qnnaire;
    }

    /** @return the not yet uploaded ride of the current questioning, or null */
    private IRide getCurrentRide(IBQuestionnaire qnnaire) {
        IBResult result = QuestioningController.getInstance().getResult();
        Vector rides = factory.getCountDataDAO().getAllRides(qnnaire.getQuestionnaireId());
        for (int i = 0; i < rides.size(); i++) {
            IRide ride = (IRide) rides.elementAt(i);
            if (ride.getResultId() == result.getPersistId()) {
                return ride;
            }
        }
        return null;
    }
}
