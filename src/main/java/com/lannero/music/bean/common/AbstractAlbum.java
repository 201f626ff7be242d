package com.lannero.music.bean.common;

/**
 * Base of the album beans. Subclasses keep their own cn_name and isfullflac fields (Gson refuses
 * a JSON name declared twice in one class hierarchy), so those accessors are abstract here.
 */
public abstract class AbstractAlbum extends AbstractDomain {
    protected String name;
    protected String smallimg;

    public String getName() {
        return name;
    }

    public String getSmallimg() {
        return smallimg;
    }

    public abstract String getCn_name();

    public abstract void setCn_name(String cn_name);

    public abstract float getIsfullflac();
}
