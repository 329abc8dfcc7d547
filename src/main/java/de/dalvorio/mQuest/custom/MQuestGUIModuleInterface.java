package de.dalvorio.mQuest.custom;

import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;

/**
 * Module to change startscreen an and text fields
 *
 *
 */
public interface MQuestGUIModuleInterface {


    public String getStartScreenTitle();
    
    /**
     * Returns Object, so callers must know the concrete type of the start screen content.
     */
    public Object getStartScreenContent();
    
    public String getQningTitle(IQuestionnaire questionnaire); 
    
    public String getCancelInterviewCmdLabel();
}
