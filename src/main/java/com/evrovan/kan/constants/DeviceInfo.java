/*
 * Mutable holder of device and app attributes, reached through KanApplication.getAppConfig() and
 * read by the request and pingback code. Its fields are public and are written directly.
 */
package com.evrovan.kan.constants;

public class DeviceInfo {

    public String uuid;
    public String ssuv;
    public String imei;
    public String currentVersion;
    /**
     * Held as text; the update URL and the pingbacks use it as given.
     */
    public String versionCode;
    public String resolution;
    public String channel;
    public String packageName;
    public String sdkVersion;
    public String ua;
    public String model;
    public String manufacturer;
    /**
     * Rewritten by NetChangeReceiver on each connectivity broadcast, and filled on demand by
     * PingBackReporter when empty.
     */
    public String net;

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "uuid='" + uuid + '\'' +
                ", ssuv='" + ssuv + '\'' +
                ", imei='" + imei + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", resolution='" + resolution + '\'' +
                ", channel='" + channel + '\'' +
                ", packageName='" + packageName + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", ua='" + ua + '\'' +
                ", model='" + model + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", net='" + net + '\'' +
                '}';
    }
}
