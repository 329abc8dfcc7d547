package de.dalvorio.mQuestSurvey.traffic.ui.activities;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.traffic.ui.commands.StoreManningCommand;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;

/**
 * The manning of one stop of the current ride: one number field per count category, filled with
 * the stored values; the field of the category it was opened for has the focus. Saving stores
 * the entered texts (an empty or invalid one as -1) and closes the screen.
 */
public class ManningActivity extends AbstractMQuestBaseActivity {

    private int stopIdx;
    private EditText[] fields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_manning);
        // the extras of EditManningCommand
        stopIdx = getIntent().getIntExtra("stopIdx", 0);
        int categoryIdx = getIntent().getIntExtra("categoryIdx", 0);
        setTitle(I18NTexts.getI18NText("MANNING_TITLE") + " " + (stopIdx + 1));

        int[] values = CountController.getInstance(this).getManningValues(stopIdx);
        LinearLayout fieldsView = findViewById(R.id.manning_fields);
        fields = new EditText[values.length];
        for (int i = 0; i < values.length; i++) {
            fields[i] = new EditText(this);
            fields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            fields[i].setHint(I18NTexts.getI18NText("MANNING_CATEGORY") + " " + (i + 1));
            if (values[i] != -1) {
                fields[i].setText(String.valueOf(values[i]));
            }
            fieldsView.addView(fields[i]);
        }
        if (categoryIdx >= 0 && categoryIdx < fields.length) {
            fields[categoryIdx].requestFocus();
        }

        findViewById(R.id.manning_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] texts = new String[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    texts[i] = fields[i].getText().toString();
                }
                new StoreManningCommand(ManningActivity.this, stopIdx, texts).execute();
                finish();
            }
        });
    }
}
