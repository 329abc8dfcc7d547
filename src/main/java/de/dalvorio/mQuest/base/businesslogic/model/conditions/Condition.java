/*
 * Holds one condition of a question as plain data: a formula string with its condition type, the
 * id of the question to go to, and a validation text in German and one in English. Nothing here
 * evaluates the formula. Each setter stores its argument as given, and each getter returns it.
 */
package de.dalvorio.mQuest.base.businesslogic.model.conditions;

/**
 * A condition of a question: a formula with its type, the question to go to and the validation
 * texts in German and English.
 */
public class Condition {

    private String formula;
    private String conditionType;
    /**
     * Starts at 0 in a new object, so a condition built without setGotoQuest names question id 0.
     */
    private int gotoQuest;
    private String validationTextDe;
    private String validationTextEn;

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public int getGotoQuest() {
        return gotoQuest;
    }

    public void setGotoQuest(int gotoQuest) {
        this.gotoQuest = gotoQuest;
    }

    public String getValidationTextDe() {
        return validationTextDe;
    }

    public void setValidationTextDe(String validationTextDe) {
        this.validationTextDe = validationTextDe;
    }

    public String getValidationTextEn() {
        return validationTextEn;
    }

    public void setValidationTextEn(String validationTextEn) {
        this.validationTextEn = validationTextEn;
    }
}
