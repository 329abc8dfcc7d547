package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.push.PushRegistrator;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * Registers the device for push: requests the device token, stores the push configuration and
 * sends the registration to the server; the token is cleared again when the server call fails.
 */
public class PushRegistrationCommand extends AbstractMQuestConnectionCommand {

    private final boolean appVersionChanged;
    private final AbstractQuestioningBaseFactory baseFactory;

    /**
     * @param appVersionChanged true if the app was updated since the last registration: the
     *                          token of the old version is replaced by a new one
     */
    public PushRegistrationCommand(Activity activity, boolean appVersionChanged) {
        super(activity);
        this.appVersionChanged = appVersionChanged;
        this.baseFactory = MQuest.getInstance(activity).getBaseFactory();
    }

    @Override
    public void runCmd() {
        if (appVersionChanged) {
            PushRegistrator.unregisterGCM(activity, baseFactory);
        }
        String deviceToken = PushRegistrator.requestDeviceToken(activity, baseFactory);
        PushRegistrator.storePushConfig(deviceToken, activity, baseFactory);

        LocalBroadcastUtils.startWaitScreen(activity, "");
        IMessage message = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD().syncPushRegistrationData(null);
        if (message.getMessageType() != 4) {
            // the server has not got the registration: without a token the next start registers again
            baseFactory.getMQuestPropertiesDAO().setUTF("push_device_token", "", true);
        }
        LocalBroadcastUtils.stopWaitScreen(activity);
        DialogFactory.displayOkDialog(activity, message.getTitle(), message.getMessage(), message.getMessageType(), null);
    }
}
