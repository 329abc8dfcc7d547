/*
 * Builds Android alert dialogs and shows them from any thread, since background commands call it.
 * Each public method fills a builder with a title and a message or view, then hands it to show.
 * show adds the buttons and posts the display to the UI thread. A button press goes to run, which
 * starts that button's command in its own thread.
 */
package de.dalvorio.mQuestSurvey.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;

/**
 * Shows the app's dialogs on the UI thread. A command given to a button runs when it is pressed;
 * a dismissing button without a command ends the wait screen. A dialog that takes a cancel command
 * has a cancel button. The dialog type is not shown.
 */
public class DialogFactory {

    public static void displayDialogWithView(Activity activity, String title, int type, View content,
            AbstractMQuestCommand okCmd) {
        // A cancel label of 0 leaves out the cancel button, so this dialog has only OK.
        show(activity, new AlertDialog.Builder(activity).setTitle(title).setView(content), android.R.string.ok, okCmd, 0, null);
    }

    public static void displayDialogWithView(Activity activity, String title, int type, View content,
            AbstractMQuestCommand okCmd, AbstractMQuestCommand cancelCmd) {
        displayDialogWithView(activity, title, type, content, okCmd, cancelCmd, true);
    }

    /**
     * With cancelable false, the back key does not close the dialog, so it ends only through one
     * of its buttons.
     */
    public static void displayDialogWithView(Activity activity, String title, int type, View content,
            AbstractMQuestCommand okCmd, AbstractMQuestCommand cancelCmd, boolean cancelable) {
        show(activity, new AlertDialog.Builder(activity).setTitle(title).setView(content).setCancelable(cancelable),
                android.R.string.ok, okCmd, android.R.string.cancel, cancelCmd);
    }

    public static void displayOkDialog(Activity activity, String title, String message, int type,
            AbstractMQuestCommand okCmd) {
        show(activity, new AlertDialog.Builder(activity).setTitle(title).setMessage(message),
                android.R.string.ok, okCmd, 0, null);
    }

    public static void displayYesOrNoDialog(Activity activity, String title, String message, int type,
            AbstractMQuestCommand yesCmd, AbstractMQuestCommand noCmd) {
        show(activity, new AlertDialog.Builder(activity).setTitle(title).setMessage(message),
                android.R.string.yes, yesCmd, android.R.string.no, noCmd);
    }

    private static void show(final Activity activity, final AlertDialog.Builder builder, int okLabel,
            final AbstractMQuestCommand okCmd, int cancelLabel, final AbstractMQuestCommand cancelCmd) {
        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                run(activity, okCmd);
            }
        });
        // 0 marks a dialog without a cancel button; cancelCmd is then not used.
        if (cancelLabel != 0) {
            builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    run(activity, cancelCmd);
                }
            });
        }
        // Callers run on threads started by startCommand, and Android shows dialogs only from the
        // UI thread. A finishing activity gets no dialog, so none of its commands runs and the
        // wait screen is not ended by it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!activity.isFinishing()) {
                    builder.show();
                }
            }
        });
    }

    /**
     * startCommand puts the command on a new thread, so the click returns at once. Without a
     * command, the button ends the wait screen, for example OK after a failed upload.
     */
    private static void run(Activity activity, AbstractMQuestCommand cmd) {
        if (cmd != null) {
            cmd.startCommand();
        } else {
            LocalBroadcastUtils.stopWaitScreen(activity);
        }
    }
}
