package de.dalvorio.mQuestSurvey._mq.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import de.dalvorio.mQuestSurvey.R;

/**
 * Base of the app's screens: the content view holds the ViewStub {@code R.id.mq_root_stub} that a subclass
 * fills with its own layout, and a floating action button showing the subclass' drawable.
 */
public abstract class AbstractAppCompatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mq_activity_base);

        // a drawable id that is no resource (e.g. -123) means: no FAB on this screen
        int fabDrawableId = getFabDrawableId();
        if (fabDrawableId > 0) {
            ImageButton fab = findViewById(R.id.mq_fab);
            fab.setImageResource(fabDrawableId);
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return the drawable of the screen's floating action button; a negative value for none
     */
    protected abstract int getFabDrawableId();
}
