package de.dalvorio.mQuest.base.businesslogic.model;

import java.io.Serializable;

/**
 * The context of a survey element during a questioning, stored with Java serialization
 * (MQuestObjectSerializer.deserializeSurveyElementContextData). No member of it is read yet.
 */
public class SurveyElementContext implements Serializable {

    private static final long serialVersionUID = 1L;
}
