package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

/**
 * Resolves custom variables in formulas.
 */
public abstract class AbstractCustomVariableResolver {
}
