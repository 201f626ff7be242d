/*
 * Holds the version data of an app update: current, lowest and highest version strings, whether
 * the update is forced, the download address and the update subject and text. Only localVersion
 * has a setter, so the caller adds it beside the read-only rest.
 */
package com.lannero.music.entity;

public class VersionInfo {
    private String currentVersion;
    private String lowVersion;
    private String highVersion;
    private boolean forceed;
    private String url;
    private String updateSubject;
    private String updateContent;
    private int localVersion;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getLowVersion() {
        return lowVersion;
    }

    public String getHighVersion() {
        return highVersion;
    }

    public boolean isForceed() {
        return forceed;
    }

    public String getUrl() {
        return url;
    }

    public String getUpdateSubject() {
        return updateSubject;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public int getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(int localVersion) {
        this.localVersion = localVersion;
    }
}
