/*
 * Holds one question as plain data, filled through its setters and read through IBQuestion and
 * IQuestion. Most members only store and return what they are given, and two read methods add
 * logic. getChoices returns the same array as getDirectAnswers, so both views share one choices
 * array. getResponse creates an empty BResponse on its first call, tagged with the current
 * questionId, and keeps it, so later calls return that object until setResponse replaces it. For
 * this reason setQuestionId should come before the first getResponse call.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Precondition;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IQuestion;

import java.util.Hashtable;

/**
 * A question as read from the device; its texts are those of the current language of the
 * questionnaire it was read with.
 */
public class BQuestion implements IBQuestion, IQuestion {

    private int questionId;
    private String varname;
    private int type;
    private String header;
    private String text;
    private boolean textContainsLink;
    private int imageId;
    private String attachment;
    /**
     * Null in a new object; the "" that getAutoCompletionList documents for no list holds only
     * once setAutoCompletionList has been called with it.
     */
    private String autoCompletionList;
    private boolean aclEntryRequired;
    private String autoCompletionFilter;
    private String help;
    /**
     * Starts at 0 in a new object; the -1 that getHelpImageId documents for no image holds only
     * once setHelpImageId(-1) has been called.
     */
    private int helpImageId;
    private String hint;
    private String elementProperties;
    private String defaultvalue;
    private String maxvalue;
    private String minvalue;
    private int precision;
    private int scale;
    private int maxchoice;
    private int minchoice;
    private int characters;
    private int choicetype;
    private int chapterid;
    private boolean quickclick;
    private boolean required;
    private boolean requiredMOutOfN;
    private boolean hiddeninput;
    private boolean addchoiceallowed;
    private boolean updateallowed;
    private boolean usedforident;
    private int dynchoiceorder;
    private String more;
    private Precondition precondition;
    /**
     * Null until setDisabledCommands; the table passed in is kept and returned as is, so a change
     * made through either side shows on both.
     */
    private Hashtable disabledCommands;
    private int answersIncludeAnswersQuest;
    private int answersIncludeAnswersType;
    private int[] answerCodings;
    /**
     * Null in a new object until setDirectAnswers is called; getChoices then returns null as well,
     * since both read this field.
     */
    private BChoiceAnswer[] directAnswers;
    private Condition[] conditions;
    /**
     * Null until getResponse creates one or setResponse supplies one; read it only through
     * getResponse to get that fallback.
     */
    private IBResponse response;
    /**
     * Independent of helpImageId: setting one neither sets nor clears the other.
     */
    private byte[] helpImage;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setVarname(String varname) {
        this.varname = varname;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextContainsLink(boolean textContainsLink) {
        this.textContainsLink = textContainsLink;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    /** @return the name of the auto-completion list, "" if none */
    public String getAutoCompletionList() {
        return autoCompletionList;
    }

    public void setAutoCompletionList(String autoCompletionList) {
        this.autoCompletionList = autoCompletionList;
    }

    public void setAclEntryRequired(boolean aclEntryRequired) {
        this.aclEntryRequired = aclEntryRequired;
    }

    public void setAutoCompletionFilter(String autoCompletionFilter) {
        this.autoCompletionFilter = autoCompletionFilter;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    /** @return the id of the help image, -1 if none */
    public int getHelpImageId() {
        return helpImageId;
    }

    public void setHelpImageId(int helpImageId) {
        this.helpImageId = helpImageId;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getElementProperties() {
        return elementProperties;
    }

    public void setElementProperties(String elementProperties) {
        this.elementProperties = elementProperties;
    }

    public void setDefaultvalue(String defaultvalue) {
        this.defaultvalue = defaultvalue;
    }

    public void setMaxvalue(String maxvalue) {
        this.maxvalue = maxvalue;
    }

    public void setMinvalue(String minvalue) {
        this.minvalue = minvalue;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getMaxchoice() {
        return maxchoice;
    }

    public void setMaxchoice(int maxchoice) {
        this.maxchoice = maxchoice;
    }

    public void setMinchoice(int minchoice) {
        this.minchoice = minchoice;
    }

    public void setCharacters(int characters) {
        this.characters = characters;
    }

    public int getChoiceType() {
        return choicetype;
    }

    public void setChoicetype(int choicetype) {
        this.choicetype = choicetype;
    }

    public int getChapterId() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public void setQuickclick(boolean quickclick) {
        this.quickclick = quickclick;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setRequiredMOutOfN(boolean requiredMOutOfN) {
        this.requiredMOutOfN = requiredMOutOfN;
    }

    public void setHiddeninput(boolean hiddeninput) {
        this.hiddeninput = hiddeninput;
    }

    public void setAddchoiceallowed(boolean addchoiceallowed) {
        this.addchoiceallowed = addchoiceallowed;
    }

    public void setUpdateallowed(boolean updateallowed) {
        this.updateallowed = updateallowed;
    }

    public void setUsedforident(boolean usedforident) {
        this.usedforident = usedforident;
    }

    public void setDynchoiceorder(int dynchoiceorder) {
        this.dynchoiceorder = dynchoiceorder;
    }

    public void setMore(String more) {
        this.more = more;
    }

    /**
     * Kept by reference and null until set; no empty Precondition is made here, so callers must
     * allow for null.
     */
    public void setPrecondition(Precondition precondition) {
        this.precondition = precondition;
    }

    /** @return command id (Integer) -> text; "" for a disabled command; null if none */
    public Hashtable getDisabledCommands() {
        return disabledCommands;
    }

    public void setDisabledCommands(Hashtable disabledCommands) {
        this.disabledCommands = disabledCommands;
    }

    public void setAnswersIncludeAnswersQuest(int answersIncludeAnswersQuest) {
        this.answersIncludeAnswersQuest = answersIncludeAnswersQuest;
    }

    public void setAnswersIncludeAnswersType(int answersIncludeAnswersType) {
        this.answersIncludeAnswersType = answersIncludeAnswersType;
    }

    public void setAnswerCodings(int[] answerCodings) {
        this.answerCodings = answerCodings;
    }

    /** @return the choices of the question, never null once read */
    public BChoiceAnswer[] getDirectAnswers() {
        return directAnswers;
    }

    public void setDirectAnswers(BChoiceAnswer[] directAnswers) {
        this.directAnswers = directAnswers;
    }

    /**
     * Stored as given with no copy, and null until set.
     */
    public void setConditions(Condition[] conditions) {
        this.conditions = conditions;
    }

    /**
     * Null and "" both count as no attachment; e.g. setAttachment("") leaves this false.
     */
    public boolean hasAttachment() {
        return attachment != null && attachment.length() > 0;
    }

    /** @return the choices of the question (its direct answers) */
    public IChoiceAnswer[] getChoices() {
        return directAnswers;
    }

    /** @return the response shown with the question; an empty one if none was set */
    public IBResponse getResponse() {
        // The fallback response takes questionId as it is at this moment, and a later
        // setQuestionId does not update it. Example: setQuestionId(7) then getResponse() gives a
        // response for question 7; calling setQuestionId(8) afterwards leaves that response at 7.
        if (response == null) {
            response = new BResponse();
            response.setQuestionId(questionId);
        }
        return response;
    }

    /**
     * Replaces the kept response outright; passing null makes the next getResponse build a new
     * empty one for the current questionId.
     */
    public void setResponse(IBResponse response) {
        this.response = response;
    }

    /** @return the data of the help image (see getHelpImageId), null if none was set */
    public byte[] getHelpImage() {
        return helpImage;
    }

    public void setHelpImage(byte[] helpImage) {
        this.helpImage = helpImage;
    }
}
