package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * A command of the app's screens. startCommand runs it off the UI thread, execute in place.
 *
 * @param <P> the parameter type of a command
 * @param <R> the result type of a command
 */
public abstract class AbstractMQuestCommand<P, R> {

    protected Activity activity;

    protected IMQuestLoggingAdaptor log;

    public AbstractMQuestCommand(Activity activity) {
        this.activity = activity;
        this.log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(getClass().getName());
    }

    public abstract void runCmd();

    /**
     * Runs the command in a background thread.
     */
    public void startCommand() {
        new Thread(new Runnable() {
            public void run() {
                execute();
            }
        }, getClass().getSimpleName()).start();
    }

    /**
     * Runs the command in the calling thread; an error is logged.
     */
    public void execute() {
        try {
            runCmd();
        } catch (RuntimeException e) {
            log.error("Command " + getClass().getName() + " failed", e);
        }
    }
}
