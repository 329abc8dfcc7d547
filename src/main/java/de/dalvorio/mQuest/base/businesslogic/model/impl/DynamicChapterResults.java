package de.dalvorio.mQuest.base.businesslogic.model.impl;

import java.io.Serializable;

/**
 * The results of the iterations of a dynamic chapter, stored with Java serialization
 * (MQuestObjectSerializer.deserializeDynamicChapterResultsData). No member of it is read yet.
 */
public class DynamicChapterResults implements Serializable {

    private static final long serialVersionUID = 1L;
}
