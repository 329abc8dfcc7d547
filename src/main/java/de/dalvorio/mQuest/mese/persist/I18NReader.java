package de.dalvorio.mQuest.mese.persist;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Singleton reads multilanguage strings from streams
 *
 */
public class I18NReader {
    private static I18NReader singleton;

    private String[] languages = null;
    private String currentLanguage = null;
    private int currentLanguagePos = -1;

    private I18NReader(String[] languages) {
        super();
        if (null == languages || languages.length < 1) {
            throw new IllegalArgumentException("languages cannot be empty");
        }
        this.languages = languages;
    }

    /**
     * Only the first call checks that languages is non-empty; later calls swap in the new array
     * and keep the current language position unchanged.
     */
    public static I18NReader getI18Reader(String[] languages) {
        if (singleton == null) {
            singleton = new I18NReader(languages);
        } else {
            singleton.languages = languages;
        }
        return singleton;
    }

    public static I18NReader getI18Reader() {
        if (singleton == null) {
            throw new IllegalStateException("Not initialized yet");
        }

        return singleton;
    }

    /**
     * Getter.
     * 
     * @return the languages
     */
    public String[] getLanguages() {
        return languages;
    }

    /**
     * Getter.
     * 
     * @return the languageCount
     */
    public int getLanguageCount() {
        return languages != null ? languages.length : 0;
    }

    /**
     * Getter.
     * 
     * @return the currentLanguage
     */
    public String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Setter.
     */
    public void setCurrentLanguage(String language) {
        // A null or empty language clears the selection before throwing; an unknown language
        // throws but keeps the previous selection.
        if (null == language || language.length() < 1) {
            currentLanguage = null;
            currentLanguagePos = -1;
            throw new NoSuchElementException("language not found");
        } else {
            boolean languageFound = false;
            for (int i = 0; i < languages.length; i++) {
                if (language.equals(languages[i])) {
                    currentLanguage = language;
                    currentLanguagePos = i;
                    languageFound = true;
                    break;
                }
            }

            if (!languageFound) {
                throw new NoSuchElementException("language not found");
            }
        }
    }

    /**
     * Read text in the current language from stream, skipping the texts of all other
     * languages (each stored with its length in bytes as unsigned short header).
     * 
     * @param in
     *            input stream
     * @return read text
     * @exception IllegalStateException
     *                if the stream ends prematurely.
     */
    public String getText(final DataInput in) throws IOException {

        if (in == null) {
            throw new IllegalArgumentException("in stream cannot be null");
        }

        String i18nText = null;
        try {
            // The stream holds one entry per configured language, in the order of the languages
            // array, and every entry is consumed. With no language selected (position -1) all
            // entries are skipped and null is returned.
            for (int i = 0; i < getLanguageCount(); i++) {
                if (i == currentLanguagePos) {
                    // read text
                    i18nText = in.readUTF();
                } else {
                    // skip next string
                    int skipBytes = in.readUnsignedShort();
                    // The unsigned short read here is the same two-byte length header readUTF
                    // expects, so skipping that many bytes reaches the next entry.
                    in.skipBytes(skipBytes);
                }
            }
        } catch (EOFException e) {
            // Only end of stream is converted; other IOExceptions propagate unchanged.
            throw new IllegalStateException("corrupt stream content");
        }
        return i18nText;
    }

}
