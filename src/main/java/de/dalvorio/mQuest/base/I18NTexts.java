package de.dalvorio.mQuest.base;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The localized texts of mQuest, read from the class-path resource /i18n/I18NTexts[_lang].properties.
 */
public class I18NTexts {

    private static Properties texts;

    public static synchronized void setSystemLanguage(String language) {
        Properties defaults = load("/i18n/I18NTexts.properties", new Properties());
        texts = load("/i18n/I18NTexts_" + language + ".properties", new Properties(defaults));
    }

    /** @return the text of the key in the system language, or the key if there is none */
    public static synchronized String getI18NText(String key) {
        if (texts == null) {
            setSystemLanguage("en");
        }
        return texts.getProperty(key, key);
    }

    private static Properties load(String name, Properties target) {
        try (InputStream in = I18NTexts.class.getResourceAsStream(name)) {
            if (in != null) {
                target.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // no texts of this language: the defaults are used
        }
        return target;
    }
}
