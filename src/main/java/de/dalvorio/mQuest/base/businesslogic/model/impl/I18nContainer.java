package de.dalvorio.mQuest.base.businesslogic.model.impl;

import java.util.Hashtable;

/**
 * The texts of one element in each language of a questionnaire, e.g. {de: "Hallo", en: "Hello"}.
 */
public class I18nContainer {

    /** language -> text */
    private Hashtable texts = new Hashtable();

    /**
     * Sets the text of a language; null removes it.
     */
    public void setTextForLanguage(String language, String text) {
        if (text == null) {
            texts.remove(language);
        } else {
            texts.put(language, text);
        }
    }

    /**
     * @return the text of the language, null if there is none
     */
    public String getTextForLanguage(String language) {
        return language == null ? null : (String) texts.get(language);
    }

    /**
     * @return true if no language has a text
     */
    public boolean isEmpty() {
        return texts.isEmpty();
    }
}
