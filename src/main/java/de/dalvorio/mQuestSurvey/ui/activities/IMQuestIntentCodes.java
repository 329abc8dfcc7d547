package de.dalvorio.mQuestSurvey.ui.activities;

/**
 * Request and result codes that the app's screens exchange through their intents.
 */
public interface IMQuestIntentCodes {
}
