package de.dalvorio.mQuest.base.businesslogic.model.conditions;

/**
 * A conjunction of terms; a precondition holds if one of its Or holds.
 */
public class Or {

    private And[] and;

    public And[] getAnd() {
        return and;
    }

    public void setAnd(And[] and) {
        this.and = and;
    }
}
