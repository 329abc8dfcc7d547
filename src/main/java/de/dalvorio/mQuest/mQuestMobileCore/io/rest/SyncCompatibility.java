/*
 * Adjusts a stored response text before sync: for questions whose choice type is 33, a text made
 * of at least three %-separated parts loses its last %-separated part.
 */
package de.dalvorio.mQuest.mQuestMobileCore.io.rest;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;

public class SyncCompatibility {

    public static void prepareResponseTextCompatibility(IQuestionnaireDAO qnnaireDAO, 
            IBQuestionnaire qnnaire, IBResponse response) 
    {
        
        // The DAO is used only when both the questionnaire and the response are present; otherwise
        // the response is left unchanged.
        if (qnnaire != null && response != null)
        {
            IBQuestion question  = qnnaireDAO.getQuestion(response.getQuestionId(), qnnaire);            
                    
            if (question.getChoiceType() == 33)
            {                 
                String responseText = response.getResponseText();
                
                if (responseText != null && responseText.length() > 0)
                {
                    // strip the trailing orientation part from the response text
                    if (responseText.split("%").length > 2)
                    {      
                        int lastIndexOf = responseText.lastIndexOf("%");                
                        
                        String responseTextWithoutOrientation = responseText.substring(0, lastIndexOf);                
                        response.setResponseText(responseTextWithoutOrientation);
                    }                    
                }                                
            }                     
        }        
    }
}
