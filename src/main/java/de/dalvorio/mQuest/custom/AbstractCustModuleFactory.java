package de.dalvorio.mQuest.custom;

import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractCustomVariableResolver;

/**
 * Hands out the custom modules of a project; this product has none.
 */
public abstract class AbstractCustModuleFactory {

    public static QningWorkflowListener getQningWorkflowListener() {
        return null;
    }

    public static AbstractCustomVariableResolver[] getCustomFormulaVariableResolverModules() {
        return new AbstractCustomVariableResolver[0];
    }
}
