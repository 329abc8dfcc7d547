/*
 * Adapts a java.util.ResourceBundle, chosen once in the constructor, to IMQuestResourceBundle.
 * Every getter reads through getString, and load and clear do nothing, because the JDK bundle is
 * already fully usable after construction.
 */
package de.dalvorio.core.mese.util;

import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Implementation of IMQuestResourceBundle referencing a java.util.ResourceBundle.
 */
public class MQuestResourceBundleImpl
        implements IMQuestResourceBundle {
    ResourceBundle languageBundle = null;

    public MQuestResourceBundleImpl(String name, String language) {
        // The language is also used as the country, so "de" becomes locale de_DE. A null or empty
        // language uses the default locale lookup.
        if (!StringUtil.isNullOrEmptyString(language))
            languageBundle = ResourceBundle.getBundle(name, new Locale(language, language));
        else
            languageBundle = ResourceBundle.getBundle(name);
    }

    public String getString(String key) {
        return languageBundle.getString(key);
    }

    public void load()
            throws Exception {
    }

    public Boolean getBoolean(String key) {
        String s = getString(key);
        Boolean b;

        // Any value other than "true", in any letter case, yields false and never null.
        if ("true".equalsIgnoreCase(s))
            b = new Boolean(true);
        else
            b = new Boolean(false);
        return b;
    }

    public Integer getInteger(String key) {
        Integer i = null;

        String s = getString(key);
        if (s != null)
            i = new Integer(Integer.parseInt(s));
        return i;
    }

    public void clear() {
    }
}
