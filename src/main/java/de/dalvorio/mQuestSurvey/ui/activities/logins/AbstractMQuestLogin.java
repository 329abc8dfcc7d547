package de.dalvorio.mQuestSurvey.ui.activities.logins;

import android.app.Activity;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;

/**
 * Base of the login dialogs: asks for the server login and then runs the waiting command.
 */
public abstract class AbstractMQuestLogin {

    protected Activity context;
    protected AbstractMQuestCommand loginCmd;
    protected String waitScreenText = "";
    private final AbstractMQuestCommand cancelLoginCmd;

    /**
     * @param loginCmd       runs once the login is stored and the connection works
     * @param cancelLoginCmd runs when the login is cancelled
     */
    public AbstractMQuestLogin(Activity context, AbstractMQuestCommand loginCmd, AbstractMQuestCommand cancelLoginCmd) {
        this.context = context;
        this.loginCmd = loginCmd;
        this.cancelLoginCmd = cancelLoginCmd;
    }

    public abstract void showLogin();

    public abstract AbstractMQuestCommand getShowLoginDialogCmd();

    /** @return the stored user of the server, or null */
    public String getExistingUser() {
        return properties().getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, false);
    }

    public AbstractMQuestCommand getCancelLoginCmd() {
        return cancelLoginCmd;
    }

    /** Forgets the stored password, so that the next server call asks for it again. */
    public void resetLoginPassword() {
        properties().setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, "", true);
    }

    private IMQuestPropertiesDAO properties() {
        return MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
    }
}
