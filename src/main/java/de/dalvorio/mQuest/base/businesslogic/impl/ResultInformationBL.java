package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Tells about one result of the results DAO: which responses it has.
 */
public class ResultInformationBL {

    private final IBResult result;

    public ResultInformationBL(IResultsDAO resultsDAO, IBResult result) {
        this.result = result;
    }

    /**
     * @return the persist ids of the result's responses: first those of the questions in the
     *         order they were answered (the result sequence), then the others by question id;
     *         null if the result has none
     */
    public int[] getResponseIds() {
        Hashtable responseIds = result.getResponseIds();
        if (responseIds == null || responseIds.isEmpty()) {
            return null;
        }
        List<Integer> questions = new ArrayList<Integer>();
        int[] sequence = result.getResultSequence();
        for (int i = 0; sequence != null && i < sequence.length; i++) {
            Integer question = Integer.valueOf(sequence[i]);
            if (responseIds.containsKey(question) && !questions.contains(question)) {
                questions.add(question);
            }
        }
        List<Integer> others = new ArrayList<Integer>();
        for (Object question : responseIds.keySet()) {
            if (!questions.contains(question)) {
                others.add((Integer) question);
            }
        }
        Collections.sort(others);
        questions.addAll(others);
        int[] ids = new int[questions.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Integer) responseIds.get(questions.get(i))).intValue();
        }
        return ids;
    }
}
