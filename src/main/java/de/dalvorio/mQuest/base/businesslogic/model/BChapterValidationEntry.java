package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * One active chapter validation: the validated chapter, the chapter being reworked and the
 * question to go on with after the validation.
 */
public class BChapterValidationEntry {

    private int nextIdAfterValidation;
    private int currentValidatedChpId;
    private int curReworkedChapter = -1;

    public BChapterValidationEntry(int nextIdAfterValidation, int currentValidatedChpId) {
        this.nextIdAfterValidation = nextIdAfterValidation;
        this.currentValidatedChpId = currentValidatedChpId;
    }

    public void setCurReworkedChapter(int curReworkedChapter) {
        this.curReworkedChapter = curReworkedChapter;
    }

    public int getCurrentValidatedChpId() {
        return currentValidatedChpId;
    }

    /** @return the chapter being reworked, -1 if none */
    public int getCurrentEditedChapter() {
        return curReworkedChapter;
    }

    public int getNextIdAfterValidation() {
        return nextIdAfterValidation;
    }
}
