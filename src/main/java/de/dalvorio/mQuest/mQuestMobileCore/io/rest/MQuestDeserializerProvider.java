/*
 * Gives Jackson concrete classes for two model interfaces: when a mapper uses this resolver and
 * meets IBQuestionnaire or IBQuestion, it builds BQuestionnaireWrapper or BQuestionWrapper
 * instead.
 */
package de.dalvorio.mQuest.mQuestMobileCore.io.rest;

import com.fasterxml.jackson.databind.module.SimpleAbstractTypeResolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;

public class MQuestDeserializerProvider extends SimpleAbstractTypeResolver {

    private static final long serialVersionUID = 1L;

    public MQuestDeserializerProvider() {
        super();
        addMapping(IBQuestionnaire.class, BQuestionnaireWrapper.class);
        addMapping(IBQuestion.class, BQuestionWrapper.class);
    }

}
