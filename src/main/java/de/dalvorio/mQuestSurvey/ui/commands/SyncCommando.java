/*
 * Runs the full client synchronization once isConnected has found a stored login and a reachable
 * server, then shows the message that the synchronization returns.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * The full synchronization with the server; the wait screen shows its steps, a dialog its message.
 */
public class SyncCommando extends AbstractMQuestConnectionCommand {

    public SyncCommando(Activity activity) {
        super(activity);
    }

    @Override
    public void runCmd() {
        if (!isConnected()) {
            return;
        }
        LocalBroadcastUtils.startWaitScreen(activity, "");
        // The activity must implement IProgressCallbackClient because it receives the progress;
        // otherwise the cast throws, and execute only logs the error.
        IMessage message = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD()
                .syncMQuestClient((IProgressCallbackClient) activity);
        LocalBroadcastUtils.stopWaitScreen(activity);
        DialogFactory.displayOkDialog(activity, message.getTitle(), message.getMessage(), message.getMessageType(), null);
    }
}
