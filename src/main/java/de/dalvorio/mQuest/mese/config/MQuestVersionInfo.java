/*
 * Reads parts of the inherited build number string, splitting it at its first and second dashes
 * into a product id, its label and the text that follows each dash.
 */
package de.dalvorio.mQuest.mese.config;

import de.dalvorio.mQuest.MQuestVersionStrings;

public class MQuestVersionInfo extends MQuestVersionStrings {

    public static int getProductId() {
        int startIdx = applBuildNumber.indexOf("-");
        int endIdx = applBuildNumber.indexOf("-", startIdx+1);
        // For a build number like "A-1-42" the dashes sit at 1 and 3, so the id is 1, getPrefix
        // gives "1-42" and getPrjNumber "42". With fewer than two dashes the id is -1, and
        // non-digits between the dashes make parseInt throw.
        return (startIdx > -1 && endIdx > -1) ? Integer.parseInt(applBuildNumber.substring(startIdx+1, endIdx)) : -1;
    }

    public static String getProductIdText() {
        return (getProductId() == 0) ? "market research" : ((getProductId() == 1) ? "traffic" :  "");
    }

    public static String getPrefix() {
        int startIdx = applBuildNumber.indexOf("-")+1;
        return (startIdx > 0 && startIdx < applBuildNumber.length()) ? applBuildNumber.substring(startIdx) : "";
    }

    public static String getAppNameWithVersion(String appname, String appendix) {
        return appname + " " + applVersionID + " " + getProductIdText() + appendix;
    }

    public static String getPrjNumber() {
        int startIdx = applBuildNumber.indexOf("-");
        startIdx = applBuildNumber.indexOf("-", startIdx+1);
        return (startIdx > -1) ? applBuildNumber.substring(startIdx+1) : "";
    }
}
