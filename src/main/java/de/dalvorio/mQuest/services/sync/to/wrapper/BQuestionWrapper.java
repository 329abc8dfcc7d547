/*
 * Implements IBQuestion as a bean for one question: texts in I18nContainer fields, limits and
 * flags as strings, ints and booleans, display conditions, and its choices as a list of
 * BChoiceAnswerWrapper. Nothing is computed except hasAttachment and getChoices, which turns the
 * choice list into an IChoice array. Many fields have only a getter, so in the shown code they
 * stay at their start values. imageId and helpImageId start at -1 and rawDisabledQnCommands starts
 * as an empty map; the rest start at null, 0 or false.
 */
package de.dalvorio.mQuest.services.sync.to.wrapper;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Precondition;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.ui.model.IChoice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A question as the server sends it, with its texts in every language.
 */
public class BQuestionWrapper implements IBQuestion {

    private int questionId;
    private String varname;
    private int type;
    private I18nContainer rawHeader;
    private I18nContainer rawText;
    /**
     * No shown method assigns imageId, unlike helpImageId, so here it keeps its start value of -1.
     */
    private long imageId = -1;
    private String attachment;
    private String autoCompletionList;
    private boolean aclEntryRequired;
    private String autoCompletionFilter;
    private I18nContainer rawHelp;
    /**
     * Starts at -1 like imageId, but setHelpImageId can replace it with any long, -1 included.
     */
    private long helpImageId = -1;
    private I18nContainer rawHint;
    private String elementProperties;
    private I18nContainer rawDefaultvalue;
    /**
     * maxvalue and minvalue are kept as strings with no parsing or range check here, so any
     * conversion to a number happens where they are read.
     */
    private String maxvalue;
    private String minvalue;
    private int precision;
    private int scale;
    /**
     * maxchoice and minchoice are stored as given. The setters check neither that minchoice is at
     * most maxchoice nor that either is non-negative, so a minimum of 3 with a maximum of 1 is
     * kept as it is.
     */
    private int maxchoice;
    private int minchoice;
    private int characters;
    private int choiceType;
    private int chapterId;
    private boolean quickclick;
    /**
     * required and requiredMOutOfN are separate flags with their own setters, and nothing here
     * keeps them consistent with each other or with minchoice and maxchoice.
     */
    private boolean required;
    private boolean requiredMOutOfN;
    private boolean hiddeninput;
    private boolean addchoiceallowed;
    private boolean updateallowed;
    private boolean usedForIdent;
    private int dynchoiceorder;
    private String more;
    private Precondition precondition;
    /**
     * Created empty with the object and never replaced, since there is no setter, so
     * getRawDisabledQnCommands never returns null. Every change goes through the returned
     * reference.
     */
    private Map<String, I18nContainer> rawDisabledQnCommands = new HashMap<String, I18nContainer>();
    /**
     * Starts null, unlike rawDisabledQnCommands, and getChoices passes that null on instead of
     * giving an empty array.
     */
    private List<BChoiceAnswerWrapper> rawDirectAnswers;
    private int answersIncludeAnswersQuest;
    private int answersIncludeAnswersType;
    /**
     * answerCodings and conditions start as null with no shown setter, so readers of
     * getAnswerCodings and getConditions must allow for null arrays.
     */
    private int[] answerCodings;
    private Condition[] conditions;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getVarname() {
        return varname;
    }

    public void setVarname(String varname) {
        this.varname = varname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public I18nContainer getRawHeader() {
        return rawHeader;
    }

    public void setRawHeader(I18nContainer rawHeader) {
        this.rawHeader = rawHeader;
    }

    public I18nContainer getRawText() {
        return rawText;
    }

    public void setRawText(I18nContainer rawText) {
        this.rawText = rawText;
    }

    /** @return the id of the question image, -1 if none */
    public long getImageId() {
        return imageId;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAutoCompletionList() {
        return autoCompletionList;
    }

    public void setAutoCompletionList(String autoCompletionList) {
        this.autoCompletionList = autoCompletionList;
    }

    public boolean isAclEntryRequired() {
        return aclEntryRequired;
    }

    public String getAutoCompletionFilter() {
        return autoCompletionFilter;
    }

    public I18nContainer getRawHelp() {
        return rawHelp;
    }

    public void setRawHelp(I18nContainer rawHelp) {
        this.rawHelp = rawHelp;
    }

    /** @return the id of the help image, -1 if none */
    public long getHelpImageId() {
        return helpImageId;
    }

    public void setHelpImageId(long helpImageId) {
        this.helpImageId = helpImageId;
    }

    public I18nContainer getRawHint() {
        return rawHint;
    }

    public void setRawHint(I18nContainer rawHint) {
        this.rawHint = rawHint;
    }

    public String getElementProperties() {
        return elementProperties;
    }

    public void setElementProperties(String elementProperties) {
        this.elementProperties = elementProperties;
    }

    public I18nContainer getRawDefaultvalue() {
        return rawDefaultvalue;
    }

    public String getMaxvalue() {
        return maxvalue;
    }

    public String getMinvalue() {
        return minvalue;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public int getMaxchoice() {
        return maxchoice;
    }

    public void setMaxchoice(int maxchoice) {
        this.maxchoice = maxchoice;
    }

    public int getMinchoice() {
        return minchoice;
    }

    public void setMinchoice(int minchoice) {
        this.minchoice = minchoice;
    }

    public int getCharacters() {
        return characters;
    }

    public int getChoiceType() {
        return choiceType;
    }

    public void setChoiceType(int choiceType) {
        this.choiceType = choiceType;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public boolean isQuickclick() {
        return quickclick;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequiredMOutOfN() {
        return requiredMOutOfN;
    }

    public void setRequiredMOutOfN(boolean requiredMOutOfN) {
        this.requiredMOutOfN = requiredMOutOfN;
    }

    public boolean isHiddeninput() {
        return hiddeninput;
    }

    public boolean isAddchoiceallowed() {
        return addchoiceallowed;
    }

    public boolean isUpdateallowed() {
        return updateallowed;
    }

    public boolean isUsedForIdent() {
        return usedForIdent;
    }

    public int getDynchoiceorder() {
        return dynchoiceorder;
    }

    public String getMore() {
        return more;
    }

    public Precondition getPrecondition() {
        return precondition;
    }

    /** @return command id as text -> text, for the commands the question disables */
    public Map<String, I18nContainer> getRawDisabledQnCommands() {
        return rawDisabledQnCommands;
    }

    /** @return the choices, or null for a question without answer block */
    public List<BChoiceAnswerWrapper> getRawDirectAnswers() {
        return rawDirectAnswers;
    }

    public void setRawDirectAnswers(List<BChoiceAnswerWrapper> rawDirectAnswers) {
        this.rawDirectAnswers = rawDirectAnswers;
    }

    public int getAnswersIncludeAnswersQuest() {
        return answersIncludeAnswersQuest;
    }

    public int getAnswersIncludeAnswersType() {
        return answersIncludeAnswersType;
    }

    public int[] getAnswerCodings() {
        return answerCodings;
    }

    public Condition[] getConditions() {
        return conditions;
    }

    /**
     * Uses the same test as the choice wrapper: null or an empty string means no attachment, while
     * any other string, even one space, counts as one.
     */
    public boolean hasAttachment() {
        return attachment != null && attachment.length() > 0;
    }

    /** @return the choices of the question, or null */
    public IChoice[] getChoices() {
        // Copies the list into a new array sized to the list, so an empty list gives a zero-length
        // array and only a null list gives null. The array keeps the list's order. Later changes
        // to the list do not reach the array, though both share the same choice objects.
        return rawDirectAnswers == null ? null : rawDirectAnswers.toArray(new IChoice[rawDirectAnswers.size()]);
    }
}
