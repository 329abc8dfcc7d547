package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.core.mese.util.SortedHashtable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The chapter validations of a result: the order in which the validations were started and one
 * entry per active validation, keyed by the validated chapter id.
 */
public class BChapterValidation {

    /** validation ids (Integer) in the order the validations were started */
    private Vector chapterValidationOrder = new Vector();

    /** validated chapter id (Integer) -> BChapterValidationEntry, in the sequence of insertion */
    private SortedHashtable entries = new SortedHashtable();

    public int getNumberOfActiveValidations() {
        return entries.size();
    }

    public Vector getChapterValidationOrder() {
        return chapterValidationOrder;
    }

    /** @return the validated chapter ids (Integer) of the active validations */
    public Enumeration getActiveChapterValidationIds() {
        return entries.keys();
    }

    public BChapterValidationEntry getChapterValidationEntry(Integer currentValidatedChpId) {
        return (BChapterValidationEntry) entries.get(currentValidatedChpId);
    }

    public void addChapterValidationIdToOrderForSerialization(int chapterValidationId) {
        chapterValidationOrder.addElement(Integer.valueOf(chapterValidationId));
    }

    public void addChapterValidationEntryForSerialization(int nextIdAfterValidation, int currentValidatedChpId) {
        entries.put(Integer.valueOf(currentValidatedChpId), new BChapterValidationEntry(nextIdAfterValidation, currentValidatedChpId));
    }

    /**
     * Takes over the single validation entry of an old stream, in order and entries alike.
     */
    public void addLegacyChapterValidationEntryForSerialization(BChapterValidationEntry entry) {
        Integer id = Integer.valueOf(entry.getCurrentValidatedChpId());
        chapterValidationOrder.addElement(id);
        entries.put(id, entry);
    }
}
