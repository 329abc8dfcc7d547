/*
 * Carries the four strings of a push registration in a bean with one getter and one setter per
 * field. Every field starts as null and no setter checks its value, so a getter returns null for
 * anything never set.
 */
package de.dalvorio.mQuest.services.push.to;

/**
 * The push registration of this device as the server gets it.
 */
public class ClientPushRegistrationTO {

    private String deviceToken;
    private String deviceType;
    private String pushIdentifier;
    private String osVersion;

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getPushIdentifier() {
        return pushIdentifier;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setPushIdentifier(String pushIdentifier) {
        this.pushIdentifier = pushIdentifier;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
