package de.dalvorio.mQuest.base;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Reads the element properties of a questionnaire or question, given as "key=value" lines.
 */
public class ElementPropertiesReader {

    private final IElementProperties properties;

    public ElementPropertiesReader(String elementProperties) {
        Properties props = new Properties();
        if (elementProperties != null) {
            try {
                props.load(new StringReader(elementProperties));
            } catch (IOException e) {
                // a string can always be read
            }
        }
        properties = new MQuestElementProperties(props);
    }

    public String getElementProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /** @return the value as a number, or the default if it is missing or no number */
    public int getElementProperty(String key, int defaultValue) {
        try {
            return Integer.parseInt(properties.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
