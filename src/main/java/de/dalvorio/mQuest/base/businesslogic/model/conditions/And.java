package de.dalvorio.mQuest.base.businesslogic.model.conditions;

/**
 * One term of a precondition: the response to a question compared with a value.
 */
public class And {

    private int questionId;
    private int operator;
    private String value;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
