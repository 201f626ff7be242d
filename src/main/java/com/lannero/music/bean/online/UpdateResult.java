/*
 * A version string and a download URL string, both read-only; no version comparison happens here.
 */
package com.lannero.music.bean.online;

public class UpdateResult {
    private String version;
    private String downloadurl;

    public String getVersion() {
        return version;
    }

    public String getDownloadurl() {
        return downloadurl;
    }
}
