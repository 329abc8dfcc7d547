package de.dalvorio.mQuestSurvey.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;

/**
 * Base of the app's screens: shows and hides the wait screen it is told about, from any thread.
 * A long running task shows its progress as the label of the wait screen.
 */
public abstract class AbstractMQuestBaseActivity extends Activity implements IProgressCallbackClient {

    private ProgressDialog waitScreen;
    private String waitLabel = "";

    public String getWaitLabel() {
        return waitLabel;
    }

    public void setWaitLabel(String label) {
        showWaitScreen(label);
    }

    public void showWaitScreen(final String label) {
        waitLabel = label;
        runOnUiThread(new Runnable() {
            public void run() {
                if (waitScreen == null) {
                    waitScreen = new ProgressDialog(AbstractMQuestBaseActivity.this);
                    waitScreen.setCancelable(false);
                }
                waitScreen.setMessage(label);
                if (!waitScreen.isShowing() && !isFinishing()) {
                    waitScreen.show();
                }
            }
        });
    }

    public void hideWaitScreen() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (waitScreen != null && waitScreen.isShowing()) {
                    waitScreen.dismiss();
                }
            }
        });
    }

    /** A screen started for a result has returned: its work is over, and so is the wait screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideWaitScreen();
    }

    @Override
    protected void onDestroy() {
        if (waitScreen != null) {
            waitScreen.dismiss();
        }
        super.onDestroy();
    }
}
