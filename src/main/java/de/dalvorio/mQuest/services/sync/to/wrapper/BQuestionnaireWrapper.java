/*
 * Implements IBQuestionnaire as a bean for one questionnaire: its ids and version, its texts in
 * I18nContainer fields, command and coding tables keyed by id, quotas, chapters, and a nested tree
 * of chapters and questions. Nothing is derived: each getter returns the stored reference, so
 * changes made through a returned map reach this object. Several fields, such as checksum,
 * password, type and quotas, have getters only.
 */
package de.dalvorio.mQuest.services.sync.to.wrapper;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A questionnaire as the server sends it, with its texts in every language.
 */
public class BQuestionnaireWrapper implements IBQuestionnaire {

    private String questionnaireId;
    /**
     * images and rawCommands start as empty tables while the other maps start as null, but
     * setImages and setRawCommands can still put null in their place.
     */
    private Hashtable images = new Hashtable();
    private int version;
    private String uuid;
    private long created;
    private long lastSaved;
    /**
     * No shown method assigns checksum and nothing computes it here, so in this code it stays 0.
     */
    private int checksum;
    private String password;
    private int type;
    private boolean keepCanceledResult;
    private String[] languages;
    private I18nContainer rawQuestionDefaultHeader;
    private I18nContainer rawQuestionnairedescMap;
    /**
     * Keyed by Integer command ids. As a Hashtable it throws NullPointerException on put with a
     * null key or a null text, so a missing text cannot be stored as null.
     */
    private Hashtable<Integer, I18nContainer> rawCommands = new Hashtable<Integer, I18nContainer>();
    /**
     * rawCodings, rawTextProperties and quotas have getters only and start as null, so their
     * readers must allow for null maps.
     */
    private Map<Integer, I18nContainer> rawCodings;
    private Map<String, I18nContainer> rawTextProperties;
    private Map quotas;
    private String[] globalvars;
    private String more;
    private ChapterTransferObject[] chapterEntities;
    private String elementproperties;
    /**
     * As a LinkedHashMap it iterates in insertion order. Its raw type lets the "map" entries hold
     * either an Integer or another tree, so readers must tell the two apart by checking the type
     * before casting.
     */
    private LinkedHashMap qnnaireTreeAsSortedHashtable;

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    /** @return image name -> image id (Integer) */
    public Hashtable getImages() {
        return images;
    }

    public void setImages(Hashtable images) {
        this.images = images;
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

    public String getPassword() {
        return password;
    }

    public int getType() {
        return type;
    }

    public boolean isKeepCanceledResult() {
        return keepCanceledResult;
    }

    public String[] getLanguages() {
        return languages;
    }

    public void setLanguages(String[] languages) {
        this.languages = languages;
    }

    public I18nContainer getRawQuestionDefaultHeader() {
        return rawQuestionDefaultHeader;
    }

    public void setRawQuestionDefaultHeader(I18nContainer rawQuestionDefaultHeader) {
        this.rawQuestionDefaultHeader = rawQuestionDefaultHeader;
    }

    public I18nContainer getRawQuestionnairedescMap() {
        return rawQuestionnairedescMap;
    }

    public void setRawQuestionnairedescMap(I18nContainer rawQuestionnairedescMap) {
        this.rawQuestionnairedescMap = rawQuestionnairedescMap;
    }

    /** @return command id -> text, for the active commands */
    public Hashtable<Integer, I18nContainer> getRawCommands() {
        return rawCommands;
    }

    public void setRawCommands(Hashtable<Integer, I18nContainer> rawCommands) {
        this.rawCommands = rawCommands;
    }

    public Map<Integer, I18nContainer> getRawCodings() {
        return rawCodings;
    }

    public Map<String, I18nContainer> getRawTextProperties() {
        return rawTextProperties;
    }

    /** @return quota var name -> condition */
    public Map getQuotas() {
        return quotas;
    }

    public String[] getGlobalvars() {
        return globalvars;
    }

    public String getMore() {
        return more;
    }

    public ChapterTransferObject[] getChapterEntities() {
        return chapterEntities;
    }

    public void setChapterEntities(ChapterTransferObject[] chapterEntities) {
        this.chapterEntities = chapterEntities;
    }

    public String getElementproperties() {
        return elementproperties;
    }

    public void setElementproperties(String elementproperties) {
        this.elementproperties = elementproperties;
    }

    /** @return the tree of chapters and questions: "order" -> list of Integer keys, "map" -> key as text -> Integer or nested tree */
    public LinkedHashMap getQnnaireTreeAsSortedHashtable() {
        return qnnaireTreeAsSortedHashtable;
    }

    /**
     * Stores the given tree as is; nothing here checks that it has the "order" and "map" entries.
     */
    public void setQnnaireTreeAsSortedHashtable(LinkedHashMap qnnaireTreeAsSortedHashtable) {
        this.qnnaireTreeAsSortedHashtable = qnnaireTreeAsSortedHashtable;
    }
}
