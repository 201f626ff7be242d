/*
 * Holds a group's id, name, type and sort index, sends them through a Parcel, and orders groups by
 * that index. writeToParcel and the protected Parcel constructor must handle the four fields in
 * the same order (long, String, int, int); otherwise a rebuilt copy gets shifted values. CREATOR
 * rebuilds each instance through that constructor.
 */
package com.lannero.music.bean.online;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * A catalogue group (album category, artist group or column). It travels in Intent extras as a
 * Parcelable, and an instance also serves as the Comparator that orders groups by orderIndex.
 */
public class GroupItem implements Parcelable, Comparator<GroupItem> {
    private long id;
    private String name;
    private int type;
    private int orderIndex;

    /**
     * The no-arg constructor leaves every field at its default, and the setters fill them in
     * afterwards.
     */
    public GroupItem() {
    }

    protected GroupItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        type = in.readInt();
        orderIndex = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    @Override
    public int compare(GroupItem item1, GroupItem item2) {
        // Integer.compare cannot overflow the way a plain subtraction can; for example, MIN_VALUE
        // minus 1 wraps around. Equal indexes return 0, and the comparing instance's own fields
        // play no part.
        return Integer.compare(item1.getOrderIndex(), item2.getOrderIndex());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(orderIndex);
    }

    public static final Creator<GroupItem> CREATOR = new Creator<GroupItem>() {
        @Override
        public GroupItem createFromParcel(Parcel in) {
            return new GroupItem(in);
        }

        @Override
        public GroupItem[] newArray(int size) {
            // The slots start null and are filled by the Parcelable framework.
            return new GroupItem[size];
        }
    };
}
