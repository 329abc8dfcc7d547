package de.dalvorio.mQuestSurvey.ui.commands.to;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Transfers configurations given via Intent, intended to be used for URL
 * openings, specifying the desired scheme.
 *
 */
public class UrlIntentConfiguration {

    /** Scheme for calling mQuest via url intent */
    public final static String SCHEME_MQUEST = "decluetecmquestsurvey";

    /**
     * Filled only in the constructor. The getter returns this same instance, so a caller's changes
     * show up in later reads.
     */
    private Map<String, String> configMap = new HashMap<>();
    private String configString = "";

    /**
     * Constructor
     * 
     * @param url a Uri, which potentially contains configurations for the
     *            app-start
     */
    public UrlIntentConfiguration(Uri url) {
        modifiyConfigFromUrlQueryParams(url);
    }

    /**
     * extracts key and values from url-config-parameters
     * 
     * @param url Uri, which potentially contains configurations for the
     *            app-start
     */
    private void modifiyConfigFromUrlQueryParams(Uri url) {
        // extract key and values from a Uri-Object
        // e.g.: decluetecmquestsurvey://?URL_LOAD=lalelu&questionnaire_id=1

        Set<String> keys = url.getQueryParameterNames();

        StringBuilder stringBuilder = new StringBuilder();

        // With a null key set, the map stays empty and configString ends up "".
        if (keys != null) {
            for (String key : keys) {
                // For a repeated key this yields only the first value, and the key set lists each
                // key once, so later values are dropped.
                String value = url.getQueryParameter(key);
                configMap.put(key, value);

                // For "?a=1&b=2" this builds "a=1\nb=2\n", in key-set order. Every entry ends with
                // a line break, including the last.
                stringBuilder.append(key + "=" + value + "\n");
            }

        }
        configString = stringBuilder.toString();
    }

    /**
     * returns a configMap
     * 
     * @return a Map with key-value-pairs
     */
    public Map<String, String> getIntentUrlConfigAsMap() {
        return configMap;
    }

    /**
     * returns configStrings
     * 
     * @return a String with key=value entries separated by line breaks
     */
    public String getIntentUrlConfigAsString() {
        return configString;
    }

}
