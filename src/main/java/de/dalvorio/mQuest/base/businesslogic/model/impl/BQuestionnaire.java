/*
 * Holds a questionnaire as plain data: its identity (storage name, version, uuid, checksum), two
 * time values, upload settings, its languages with the current one, and tables of commands,
 * codings, text properties, quotas, properties and chapters. Each member only stores or returns a
 * value; nothing is validated or derived. The texts held are those of currentLanguage, so setting
 * currentLanguage later changes only that field and not the texts already stored.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;

import java.util.Hashtable;

/**
 * A questionnaire as read from the device; its texts are those of the current language.
 */
public class BQuestionnaire implements IBQuestionnaire {

    private String questionnaireId;
    private int version;
    private String uuid;
    private long created;
    private long lastSaved;
    private int checksum;
    /**
     * Stored as given, with no encoding or check here.
     */
    private String password;
    private int type;
    private boolean keepCanceledResult;
    private int startquest;
    private String providingCode;
    private String uploadurl;
    private String uploadHost;
    private int uploadMediaPort;
    /**
     * Returned as the stored array itself, so a change made through getLanguages shows in this
     * object.
     */
    private String[] languages;
    /**
     * Not checked against languages, so a value missing from that array is kept as it is.
     */
    private String currentLanguage;
    private String questionDefaultHeader;
    private String questionnairedesc;
    /**
     * This and the other tables here are null until their setter is called and are kept by
     * reference, unlike the two chapter tables of BResult, which exist from the start.
     */
    private Hashtable commands;
    private Hashtable codings;
    private Hashtable textproperties;
    private Hashtable quotas;
    private String[] globalvars;
    private String more;
    private Hashtable properties;
    /**
     * getChapters hands out this table itself, so a caller that adds or removes chapters through
     * it changes this questionnaire's own table.
     */
    private Hashtable chapters;
    private String elementproperties;

    /** @return the name under which the questionnaire is stored */
    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setLastSaved(long lastSaved) {
        this.lastSaved = lastSaved;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setKeepCanceledResult(boolean keepCanceledResult) {
        this.keepCanceledResult = keepCanceledResult;
    }

    public void setStartquest(int startquest) {
        this.startquest = startquest;
    }

    public void setProvidingCode(String providingCode) {
        this.providingCode = providingCode;
    }

    public void setUploadurl(String uploadurl) {
        this.uploadurl = uploadurl;
    }

    public void setUploadHost(String uploadHost) {
        this.uploadHost = uploadHost;
    }

    public void setUploadMediaPort(int uploadMediaPort) {
        this.uploadMediaPort = uploadMediaPort;
    }

    public String[] getLanguages() {
        return languages;
    }

    public void setLanguages(String[] languages) {
        this.languages = languages;
    }

    /** @return the language of the texts; set before reading to choose it */
    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public void setQuestionDefaultHeader(String questionDefaultHeader) {
        this.questionDefaultHeader = questionDefaultHeader;
    }

    public String getQuestionnairedesc() {
        return questionnairedesc;
    }

    public void setQuestionnairedesc(String questionnairedesc) {
        this.questionnairedesc = questionnairedesc;
    }

    public void setCommands(Hashtable commands) {
        this.commands = commands;
    }

    public void setCodings(Hashtable codings) {
        this.codings = codings;
    }

    public void setTextproperties(Hashtable textproperties) {
        this.textproperties = textproperties;
    }

    public void setQuotas(Hashtable quotas) {
        this.quotas = quotas;
    }

    public void setGlobalvars(String[] globalvars) {
        this.globalvars = globalvars;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public void setProperties(Hashtable properties) {
        this.properties = properties;
    }

    /** @return chapter id (Integer) -> IBChapter, in the order of the stream */
    public Hashtable getChapters() {
        return chapters;
    }

    public void setChapters(Hashtable chapters) {
        // Replaces the whole table; entries of the old table are not carried over.
        this.chapters = chapters;
    }

    public String getElementproperties() {
        return elementproperties;
    }

    public void setElementproperties(String elementproperties) {
        this.elementproperties = elementproperties;
    }
}
