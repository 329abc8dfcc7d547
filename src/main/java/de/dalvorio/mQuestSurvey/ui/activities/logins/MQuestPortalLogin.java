/*
 * Shows a portal login dialog for user name and password, saves the entered values in the
 * properties store, then checks the connection before running the login command. showLogin stops
 * the wait screen and builds the dialog on the UI thread. The dialog's OK action validates the
 * input, stores it, starts the wait screen and runs the connection command. Empty input reopens
 * the dialog with a toast. A failed connection check resets the stored password. The code uses
 * context, loginCmd, waitScreenText and resetLoginPassword from the base login class.
 */
package de.dalvorio.mQuestSurvey.ui.activities.logins;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestConnectionCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public class MQuestPortalLogin extends AbstractMQuestLogin {

    public MQuestPortalLogin(Activity context, AbstractMQuestCommand loginCmd, AbstractMQuestCommand cancelLoginCmd) {
        super(context, loginCmd, cancelLoginCmd);
    }

    @Override
    public void showLogin() {
        // The stored user is read before posting to the UI thread and held in a final local so the
        // Runnable can capture it.
        final String existingUser = getExistingUser();
        LocalBroadcastUtils.stopWaitScreen(context);
        // Inflating views and showing dialogs must happen on the UI thread, and showLogin may be
        // called from a command running elsewhere.
        context.runOnUiThread(new Runnable() {

            public void run() {
                View portalLoginDialogContent = getPortalLoginDialogContent(existingUser);
                // The OK action reads its fields from this same inflated view, so the view passed
                // as content and the one given to getLoginAction must be the one instance.
                DialogFactory.displayDialogWithView(context, null, 6,
                        portalLoginDialogContent, getLoginAction(portalLoginDialogContent), getCancelLoginCmd(), false);
            }
        });
    }

    @Override
    public AbstractMQuestCommand getShowLoginDialogCmd() {
        // Wraps showLogin as a command so the connection check can take it as its follow-up action
        // when disconnected.
        return new AbstractMQuestCommand(context) {
            @Override
            public void runCmd() {
                MQuestPortalLogin.this.showLogin();
            }
        };
    }

    private View getPortalLoginDialogContent(String existingUser) {
        View portalLoginDialogContent = context.getLayoutInflater().inflate(R.layout.mquest_login_dialog, null);
        TextView loginMessage = portalLoginDialogContent.findViewById(R.id.login_dialog_msg);
        loginMessage.setText(I18NTexts.getI18NText("DEMO_PORTAL_LOGIN_MESSAGE"));
        TextView loginUserLabel = portalLoginDialogContent.findViewById(R.id.login_dialog_user_label);
        loginUserLabel.setText(I18NTexts.getI18NText("DEMO_PORTAL_LOGIN_USER"));
        EditText loginUserInput = portalLoginDialogContent.findViewById(R.id.login_dialog_user_input);
        loginUserInput.requestFocus();
        // With a known user, the field is prefilled and focus moves on to the password field;
        // otherwise focus stays on the user field.
        if (existingUser != null && existingUser.length() > 0) {
            loginUserInput.setText(existingUser);
            EditText passwordInput = portalLoginDialogContent.findViewById(R.id.login_dialog_password_input);
            passwordInput.requestFocus();
        }
        TextView loginPasswordLabel = portalLoginDialogContent
                .findViewById(R.id.login_dialog_password_label);
        loginPasswordLabel.setText(I18NTexts.getI18NText("DEMO_PORTAL_LOGIN_PASSWORD"));
        return portalLoginDialogContent;
    }

    private AbstractMQuestCommand getLoginAction(final View loginDialogContent) {
        return new AbstractMQuestCommand(context) {
            @Override
            public void runCmd() {
                EditText loginUserInput = loginDialogContent.findViewById(R.id.login_dialog_user_input);
                EditText loginPasswordInput = loginDialogContent
                        .findViewById(R.id.login_dialog_password_input);
                // Only the user name is trimmed, so a user of only spaces counts as empty, while
                // spaces in the password are kept.
                String user = loginUserInput.getText().toString().trim();
                String password = loginPasswordInput.getText().toString();
                // Only filled-in credentials are stored. The user name also becomes the mandator.
                if (user.length() > 0 && password.length() > 0) {
                    // Credentials are saved before the connection check, so they stay stored even
                    // when the check fails.
                    MQuestPortalLogin.this.storeDemoPortalLogin(user, password);
                    LocalBroadcastUtils.startWaitScreen(MQuestPortalLogin.this.context,
                            MQuestPortalLogin.this.waitScreenText);
                    MQuestPortalLogin.this.checkConnectionAndLoginCmd().execute();
                } else {
                    LocalBroadcastUtils.showToast(activity, I18NTexts.getI18NText("DEMO_PORTAL_LOGIN_INPUT_REQUIRED"));
                    // Reopens a newly inflated dialog; this code does not carry over what was
                    // typed.
                    MQuestPortalLogin.this.showLogin();
                }
            }
        };
    }

    private AbstractMQuestCommand checkConnectionAndLoginCmd() {
        return new AbstractMQuestConnectionCommand(context) {
            @Override
            public void runCmd() {
                // The show-dialog command is handed to the check for the disconnected case.
                boolean connectionOk = super.checkConnectionAndSummarizeWhenDisconnected(
                        MQuestPortalLogin.this.getShowLoginDialogCmd());
                if (connectionOk) {
                    MQuestPortalLogin.this.loginCmd.execute();
                } else {
                    // Clears the password saved just before, leaving the stored user name as it
                    // was.
                    MQuestPortalLogin.this.resetLoginPassword();
                }
            }
        };
    }

    private void storeDemoPortalLogin(String user, String password) {
        IMQuestPropertiesDAO mQuestPropertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
        mQuestPropertiesDAO.setMandator(user);
        mQuestPropertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_USER, user, true);
        // Only the password is encrypted before storage; the user name is stored as typed.
        String encryptedPassword = MQuest.getInstance(context).getBaseFactory().getCxStringEncoder().encrypt(password);
        mQuestPropertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, encryptedPassword, true);
    }
}
