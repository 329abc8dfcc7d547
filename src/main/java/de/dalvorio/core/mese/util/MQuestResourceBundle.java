package de.dalvorio.core.mese.util;

import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class MQuestResourceBundle implements IMQuestResourceBundle {
    private Hashtable map = null;
    private final String name;

    private MQuestResourceBundle(String name, String language, boolean ignoreI18n) {
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("name cannot be empty");

        if (!ignoreI18n) {
            if (StringUtil.isNullOrEmptyString(language))
                language = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getApplicationLanguage();

            if (language != null) {
                StringBuffer languageSpecificName = new StringBuffer(name);
                languageSpecificName.append("_");
                languageSpecificName.append(language);
                languageSpecificName.append(".properties");

                InputStream is = getClass().getResourceAsStream(languageSpecificName.toString());

                if (is != null)     // language specific file exists
                {
                    try {
                        is.close();
                    } catch (IOException ignore) {
                    }

                    this.name = languageSpecificName.toString();
                } else
                    this.name = name + ".properties";
            } else
                this.name = name + ".properties";
        } else {
            if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7)
                this.name = "/assets" + name + ".properties";     //Application properties
            else
                this.name = name + ".properties";
        }
    }

    /**
     * Create a language sentive ResourceBundle like document_xx.properties file.
     */
    public MQuestResourceBundle(String name) {
        this(name, false);
    }

    /**
     * Create a language sentive ResourceBundle like document_xx.properties file.
     */
    public MQuestResourceBundle(String name, String language) {
        this(name, language, false);
    }

    /**
     * Create a resource bundle from an existing file. <br>
     *
     * @param name     file name
     * @param ignoreI18n - if true doesn't consider the internationalization of the
     *                 file.  Use the property file with out any changes.
     */
    public MQuestResourceBundle(String name, boolean ignoreI18n) {
        this(name, null, ignoreI18n);
    }

    /**
     * Get a value as <code>long</code>.
     *
     * @param key key
     * @return value
     */
    public final Long getLong(String key) {
        Long l = null;

        String s = getString(key);
        if (s != null)
            l = new Long(Long.parseLong(s));
        return l;
    }

    /**
     * Get a value as <code>int</code>.
     *
     * @param key key
     * @return value
     */
    public final Integer getInteger(String key) {
        Integer i = null;

        String s = getString(key);
        if (s != null)
            i = new Integer(Integer.parseInt(s));
        return i;
    }

    /**
     * Get a value as <code>boolean</code>
     *
     * @param key key
     * @return value
     */
    public final Boolean getBoolean(String key) {
        Boolean b = null;

        String s = getString(key);
        if (s != null) {
            if (s.equals("true"))
                b = new Boolean(true);
            else if (s.equals("false"))
                b = new Boolean(false);
            else
                throw new NumberFormatException("String cannot be parsed as a boolean");
        }

        return b;
    }

    /**
     * Read a string
     *
     * @param key key
     * @return value
     */
    public final String getString(String key) {
        String s = null;
        if (key != null && key.length() != 0) {
            if (map == null) {
                try {
                    // not cached: read the single value directly from the resource
                    s = readResource(key);
                } catch (Exception e2) {    // handle I/O exceptions
                }
            } else {
                s = (String) map.get(key);
            }
        }
        return s;
    }

    /**
     * Clear the cache of this ResourceBundle.
     */
    public void clear() {
        if (map != null) {
            map.clear();
            map = null;
        }
    }

    /**
     * Read into cache.
     */
    public void load() throws Exception {
        if (map == null) {
            map = new Hashtable();
        } else {
            map.clear();
        }
        readResource(null);    // fill cache with all key-value pairs
    }

    ////////////////////////////////////
    // Private Part
    ////////////////////////////////////
    private String readResource(String key4SingleEntry)
            throws IOException {
        int crAdditive;
        int charCount;
        int lineTerminator;
        int lastLineTerminator;
        String beginningOfNextLine;
        String oneLine;
        String key;
        InputStream in = getClass().getResourceAsStream(name);
        if (in != null) {
            InputStreamReader reader = new InputStreamReader(in);
            char buffer[] = new char[256];
            StringBuffer lineBuffer = new StringBuffer();
            lineTerminator = -1;    // index of next "line terminator"
            crAdditive = 0;
            try {
                do {
                    charCount = reader.read(buffer);
                    if (charCount != -1) {
                        lineBuffer.append(buffer, 0, charCount);
                        do    // parse line delimited with \n or \r\n
                        {
                            lastLineTerminator = lineTerminator + crAdditive;

                            lineTerminator = lineBuffer.toString().indexOf(0x0d, lastLineTerminator + 1);
                            crAdditive = 1;
                            if (lineTerminator == -1) {
                                lineTerminator = lineBuffer.toString().indexOf(0x0a, lastLineTerminator + 1);
                                crAdditive = 0;
                            }

                            if (lineTerminator != -1)    // another line found
                            {
                                oneLine = lineBuffer.toString().substring(lastLineTerminator + 1, lineTerminator);

                                if (oneLine.startsWith("#") == false)    // not a comment line
                                {
                                    if (oneLine.indexOf('=') >= 0)    // not an empty line
                                    {
                                        key = oneLine.substring(0, oneLine.indexOf('='));
                                        if (key4SingleEntry != null) {
                                            if (key.equals(key4SingleEntry))
                                                return oneLine.substring(oneLine.indexOf('=') + 1);
                                        } else
                                            map.put(key, oneLine.substring(oneLine.indexOf('=') + 1));
                                    }
                                }
                            } else    // cut of all lines parsed so far from the lineBuffer
                            {
                                if (lineBuffer.toString().length() > lastLineTerminator)
                                    beginningOfNextLine = lineBuffer.toString().substring(lastLineTerminator + 1);
                                else
                                    beginningOfNextLine = lineBuffer.toString().substring(lastLineTerminator - 1);
                                lineBuffer.setLength(0);
                                lineBuffer.append(beginningOfNextLine);
                            }
                        } while (lineTerminator != -1);
                    } else    // end of file, now create the map entry for the current line
                    {
                        oneLine = lineBuffer.toString();
                        if (oneLine.startsWith("#") == false)    // not a comment line
                        {
                            if (oneLine.indexOf('=') >= 0)    // not an empty line
                            {
                                key = oneLine.substring(0, oneLine.indexOf('='));
                                if (key4SingleEntry != null) {
                                    if (key.equals(key4SingleEntry))
                                        return oneLine.substring(oneLine.indexOf('=') + 1);
                                } else
                                    map.put(key, oneLine.substring(oneLine.indexOf('=') + 1));
                            }
                        }
                    }
                } while (charCount != -1);
            } catch (final EOFException e) {
            } finally {
                reader.close();
            }
        }
        return null;
    }
}
