package de.dalvorio.mQuestSurvey.ui.activities;

/**
 * Request and result codes that the app's screens exchange through their intents.
 */
public interface IMQuestIntentCodes {

    // result code of a screen the user left with BACK
    int RES_BACK_PRESSED = 517;
}
