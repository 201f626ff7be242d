// Stand-in for the playerbase video player library (not served by the registry): a decoder the video view can play
// through: a BaseInternalPlayer class with a public no-argument constructor, under an id.
package com.kk.taurus.playerbase.entity;

public class DecoderPlan {

    private final int idNumber;
    private final String classPath;
    private final String desc;

    public DecoderPlan(int idNumber, String classPath, String desc) {
        this.idNumber = idNumber;
        this.classPath = classPath;
        this.desc = desc;
    }

    public int getIdNumber() {
        return idNumber;
    }

    public String getClassPath() {
        return classPath;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "DecoderPlan{id=" + idNumber + ", classPath='" + classPath + "', desc='" + desc + "'}";
    }
}
