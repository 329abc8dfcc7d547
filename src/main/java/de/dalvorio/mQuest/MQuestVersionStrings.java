package de.dalvorio.mQuest;

/**
 * The version of the mQuest client (the same as the app's BuildConfig) and of the socket
 * protocol it speaks. MQuestVersionInfo reads the build number as "build-productId-prjNumber"
 * (product 0 = market research, 1 = traffic).
 */
public class MQuestVersionStrings {

    public static String applVersionID = "21.5.2";

    public static String applBuildNumber = "210502-0-21a";

    public static String applFullVersionID = applVersionID + " (" + applBuildNumber + ")";

    /** The version of the client/server socket protocol, an API level as the server names it. */
    public static String CLIENT_SERVER_PROTOCOL_VERSION_ID = "v900";
}
