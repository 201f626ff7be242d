package com.lannero.music.playassistant;

/**
 * A stream or download address on cloud storage, as the server answers it in JSON: url is a
 * plain address; play is a signed address to be requested with the headers date, Authorization
 * and x-oss-security-token taken from date, authorization and xOssSecurity.
 */
public class YunOssInfo {

    private String url;
    private String play;
    private String date;
    private String authorization;
    private String xOssSecurity;

    public String geturl() {
        return url;
    }

    public void seturl(String url) {
        this.url = url;
    }

    public String getPlay() {
        return play;
    }

    public void setPlay(String play) {
        this.play = play;
    }

    public String getdate() {
        return date;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getXOssSecurity() {
        return xOssSecurity;
    }

    public void setXOssSecurity(String xOssSecurity) {
        this.xOssSecurity = xOssSecurity;
    }

    @Override
    public String toString() {
        return "YunOssInfo{url=" + url + ", play=" + play + ", date=" + date
                + ", authorization=" + authorization + ", xOssSecurity=" + xOssSecurity + "}";
    }
}
