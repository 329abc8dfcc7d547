package de.dalvorio.mQuest.base.businesslogic.model.conditions;

/**
 * The precondition of a question: the question is asked if one Or holds, otherwise the
 * questioning goes on with the else-goto question.
 */
public class Precondition {

    private int elsegotoquest;
    private Or[] or;

    public int getElsegotoquest() {
        return elsegotoquest;
    }

    public void setElsegotoquest(int elsegotoquest) {
        this.elsegotoquest = elsegotoquest;
    }

    public Or[] getOr() {
        return or;
    }

    public void setOr(Or[] or) {
        this.or = or;
    }
}
