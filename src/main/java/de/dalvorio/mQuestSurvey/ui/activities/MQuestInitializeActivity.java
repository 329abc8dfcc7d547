package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.view.View;
import android.widget.Toast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.MQuestClientBaseBL;
import de.dalvorio.mQuest.core.StartScreenCmds;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.config.IntentConfig;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.context.MQuestConfigurationInitializer;
import de.dalvorio.mQuestSurvey.dao.migration.IMQuestMigrationListener;
import de.dalvorio.mQuestSurvey.dao.migration.MQuestPreferencesMigration;
import de.dalvorio.mQuestSurvey.push.PushRegistrator;
import de.dalvorio.mQuestSurvey.ui.commands.SyncCommando;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;

/**
 * The launcher: starts mQuest, applies a configuration link, migrates old preferences and shows
 * the start screen with its commands; keeps the push registration in step with the configuration.
 */
public class MQuestInitializeActivity extends AbstractMQuestBaseActivity implements IMQuestMigrationListener, View.OnClickListener {

    /** The start screen commands whose code exists in this app */
    static final String[] START_SCREEN_CMDS = {StartScreenCmds.CONTPAUSED, StartScreenCmds.RESULTSUPLOAD, StartScreenCmds.SYNC};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MQuest.getInstance(this);
        new MQuestPreferencesMigration(this).migrate(this);
        MQuestConfigurationInitializer.initCoreConfiguration();
        MQuestConfigurationInitializer.initPlatformConfiguration(this);

        Intent intent = getIntent();
        if (IntentConfig.isAppSchemeAppConfigIntent(intent) || IntentConfig.isHttpAppConfigIntent(intent)) {
            IntentConfig.applyIntentConfiguration(intent.getData(), this);
        }
        showStartScreen();
        PushRegistrator.applyPushNotification(this, MQuest.getInstance(this).getBaseFactory());
    }

    private void showStartScreen() {
        setContentView(R.layout.mquest_start_screen);
        LinearLayout commands = findViewById(R.id.start_screen_commands);
        for (final String cmd : START_SCREEN_CMDS) {
            Button button = new Button(this);
            button.setText(I18NTexts.getI18NText("STARTSCREEN_" + cmd.toUpperCase()));
            button.setTag(cmd);
            button.setOnClickListener(this);
            commands.addView(button);
        }
    }

    /** Runs the start screen command of the button. */
    public void onClick(View button) {
        String cmd = (String) button.getTag();
        if (StartScreenCmds.CONTPAUSED.equals(cmd)) {
            Intent paused = new Intent(this, ShowPausedQnnaires.class);
            paused.putExtra(ShowPausedQnnaires.TASKS, ManagementController.getInstance(this).getTasksWithPausedQnings());
            startActivity(paused);
        } else if (StartScreenCmds.RESULTSUPLOAD.equals(cmd)) {
            Intent upload = new Intent(this, UploadResults.class);
            upload.putExtra(UploadResults.UPLOADABLE_RESULTS, new MQuestClientBaseBL().getAllResults());
            startActivity(upload);
        } else if (StartScreenCmds.SYNC.equals(cmd)) {
            new SyncCommando(this).startCommand();
        }
    }

    public void onMigrationError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
