package de.dalvorio.mQuest.base.model;

import java.io.Serializable;

/**
 * An update of the client software that the server offers: where to get it.
 */
public class MQuestClientUpdateTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public MQuestClientUpdateTO(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
