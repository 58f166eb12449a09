/*
 * Holds one update offer as plain fields filled through setters. Callers read the status only
 * through hasUpdate and isMustUpdate, because it has no getter. The item is Serializable so that
 * it can travel as an intent extra, and every field must stay serializable for that to keep
 * working.
 */
package com.evrovan.kan.checkupdate;

import java.io.Serializable;

/**
 * One update offer from the update server. It travels in intents, so it is Serializable. Status 1
 * is an optional update, 2 a mandatory one, and any other value means no update.
 */
public class CheckSelfUpdateItem implements Serializable {
    private String version;
    private int versionCode;
    private String downurl;
    private String changelog;
    private String iconurl;
    /**
     * Download size in bytes; 1572864 is 1.5 × 1048576, which formatSize renders as 1.5M.
     */
    private long bytesize;
    private int status;

    public boolean hasUpdate() {
        // A status of 2 also counts here, so a mandatory offer is always an offer; 0, 3 or a
        // negative status give false.
        return status == 1 || status == 2;
    }

    public boolean isMustUpdate() {
        return status == 2;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getChangelog() {
        return changelog;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public long getBytesize() {
        return bytesize;
    }

    public void setBytesize(long bytesize) {
        this.bytesize = bytesize;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
