package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.MQuestClientSyncBL;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.logins.MQuestPortalLogin;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

import java.security.GeneralSecurityException;

/**
 * A command that talks to the server: it asks for the login when none is stored and checks the
 * connection first.
 */
public abstract class AbstractMQuestConnectionCommand extends AbstractMQuestCommand {

    /** time to wait for the server, in ms */
    private static final int CONNECTION_TIMEOUT = 10000;

    public AbstractMQuestConnectionCommand(Activity activity) {
        super(activity);
    }

    /**
     * Checks the connection to the configured server with the stored login.
     *
     * @param cmd offered again when the connection fails, e.g. the login dialog
     * @return true if the server could be reached
     */
    public boolean checkConnectionAndSummarizeWhenDisconnected(AbstractMQuestCommand cmd) {
        try {
            MQuestClientSyncBL.testSyncConnection(CONNECTION_TIMEOUT);
            return true;
        } catch (MQuestServiceException e) {
            LocalBroadcastUtils.stopWaitScreen(activity);
            DialogFactory.displayOkDialog(activity, e.getTitle(), e.getMessage(), 1, cmd);
            return false;
        }
    }

    /**
     * @return true if no user or password for the server is stored; the password is stored encoded
     *         and counts as it is decoded for the connection
     */
    public boolean isLoginNecessary() {
        AbstractQuestioningBaseFactory baseFactory = MQuest.getInstance(activity).getBaseFactory();
        IMQuestPropertiesDAO propDAO = baseFactory.getMQuestPropertiesDAO();
        String password = propDAO.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, false);
        try {
            return StringUtil.isNullOrEmptyString(propDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, false))
                    || StringUtil.isNullOrEmptyString(password)
                    || StringUtil.isNullOrEmptyString(baseFactory.getCxStringEncoder().decrypt(password));
        } catch (GeneralSecurityException e) {
            return true;
        }
    }

    /**
     * @return true if the command can talk to the server now; otherwise the login dialog is shown,
     *         which runs this command again once the login works
     */
    protected boolean isConnected() {
        if (isLoginNecessary()) {
            new MQuestPortalLogin(activity, this, null).showLogin();
            return false;
        }
        return checkConnectionAndSummarizeWhenDisconnected(null);
    }
}
