package de.dalvorio.mQuest.base.config;

/**
 * Keys of the settings in the properties DAO.
 */
public class MQuestConfigurationKeys {

    public static final String APPLICATION_LANGUAGE = "ApplicationLanguage";
    public static final String QUESTIONING_LANGUAGE = "QuestioningLanguage";
    public static final String LOGIN_DATA_EXPIRES = "LoginDataExpires";
    public static final String MANDATOR_ID = "MandatorId";
    public static final String GATEWAY_HOST = "GatewayHost";
    public static final String GATEWAY_PROTOCOL = "GatewayProtocol";
    public static final String GATEWAY_PORT = "GatewayPort";
    public static final String GATEWAY_USER = "GatewayUser";
    public static final String GATEWAY_PASSWORD = "GatewayPassword";
    public static final String PARTICIPATION_KEY = "ParticipationKey";
    public static final String UPLOAD_RESULTS_AFTER_QNING = "UploadResultsAfterQning";
    public static final String SOCKET_PROFILE_KEY_PREFIX = "socket_";
    public static final String AUTOMATIC_READ_OUT = "AutomaticReadOut";
    public static final String USE_NATIVE_DEVICE_ID = "UseNativeDeviceId";
    /** how the sync reaches the server over USB: "tethering", "sync_tool" or none (the gateway host) */
    public static final String ANDROID_USB_CONNECTION_TYPE = "AndroidUsbConnectionType";
    /** "true": media files of responses are uploaded only over a WLAN connection */
    public static final String SYNC_MEDIA_RESPONSES_ONLY_ON_WIFI_CONNECTION = "SyncMediaResponsesOnlyOnWifiConnection";
}
