package de.dalvorio.mQuestSurvey.ui.activities;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list screens: an info text, a list of entries and OK and cancel buttons.
 * Several entries can be chosen unless a subclass sets another choice mode.
 */
public abstract class AbstractManagementListActivity extends AbstractMQuestBaseActivity {

    protected TextView infoView;
    protected ListView listView;
    protected String[] listData = new String[0];
    protected ManagementController managementController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mquest_management_list);
        infoView = findViewById(R.id.management_info);
        listView = findViewById(R.id.management_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        managementController = ManagementController.getInstance(this);
        findViewById(R.id.management_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOkSubmit();
            }
        });
        findViewById(R.id.management_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancelSubmit();
            }
        });
        initManagementListView();
    }

    protected abstract void initManagementListView();

    protected abstract void onOkSubmit();

    protected void onCancelSubmit() {
        finish();
    }

    /** @return the chosen entries of the list in list order */
    public String[] getSelectedItems() {
        List<String> selected = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < listData.length; i++) {
            if (checked.get(i)) {
                selected.add(listData[i]);
            }
        }
        return selected.toArray(new String[selected.size()]);
    }

    public void showWaitscreen(String label) {
        showWaitScreen(label);
    }
}
