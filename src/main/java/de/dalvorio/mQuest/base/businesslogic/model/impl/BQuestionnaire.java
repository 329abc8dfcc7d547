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
    private String password;
    private int type;
    private boolean keepCanceledResult;
    private int startquest;
    private String providingCode;
    private String uploadurl;
    private String uploadHost;
    private int uploadMediaPort;
    private String[] languages;
    private String currentLanguage;
    private String questionDefaultHeader;
    private String questionnairedesc;
    private Hashtable commands;
    private Hashtable codings;
    private Hashtable textproperties;
    private Hashtable quotas;
    private String[] globalvars;
    private String more;
    private Hashtable properties;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getLastSaved() {
        return lastSaved;
    }

    public void setLastSaved(long lastSaved) {
        this.lastSaved = lastSaved;
    }

    public int getChecksum() {
        return checksum;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isKeepCanceledResult() {
        return keepCanceledResult;
    }

    public void setKeepCanceledResult(boolean keepCanceledResult) {
        this.keepCanceledResult = keepCanceledResult;
    }

    /** @return the id of the first question */
    public int getStartquest() {
        return startquest;
    }

    public void setStartquest(int startquest) {
        this.startquest = startquest;
    }

    public String getProvidingCode() {
        return providingCode;
    }

    public void setProvidingCode(String providingCode) {
        this.providingCode = providingCode;
    }

    public String getUploadurl() {
        return uploadurl;
    }

    public void setUploadurl(String uploadurl) {
        this.uploadurl = uploadurl;
    }

    public String getUploadHost() {
        return uploadHost;
    }

    public void setUploadHost(String uploadHost) {
        this.uploadHost = uploadHost;
    }

    public int getUploadMediaPort() {
        return uploadMediaPort;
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

    public String getQuestionDefaultHeader() {
        return questionDefaultHeader;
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

    /** @return command id (Integer) -> text; "" for a disabled command; null if none */
    public Hashtable getCommands() {
        return commands;
    }

    public void setCommands(Hashtable commands) {
        this.commands = commands;
    }

    /** @return coding id (Integer) -> text */
    public Hashtable getCodings() {
        return codings;
    }

    public void setCodings(Hashtable codings) {
        this.codings = codings;
    }

    /** @return key -> text */
    public Hashtable getTextproperties() {
        return textproperties;
    }

    public void setTextproperties(Hashtable textproperties) {
        this.textproperties = textproperties;
    }

    /** @return quota var name -> condition */
    public Hashtable getQuotas() {
        return quotas;
    }

    public void setQuotas(Hashtable quotas) {
        this.quotas = quotas;
    }

    public String[] getGlobalvars() {
        return globalvars;
    }

    public void setGlobalvars(String[] globalvars) {
        this.globalvars = globalvars;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    /** @return key -> value in the application language */
    public Hashtable getProperties() {
        return properties;
    }

    public void setProperties(Hashtable properties) {
        this.properties = properties;
    }

    /** @return chapter id (Integer) -> IBChapter, in the order of the stream */
    public Hashtable getChapters() {
        return chapters;
    }

    public void setChapters(Hashtable chapters) {
        this.chapters = chapters;
    }

    public String getElementproperties() {
        return elementproperties;
    }

    public void setElementproperties(String elementproperties) {
        this.elementproperties = elementproperties;
    }
}
