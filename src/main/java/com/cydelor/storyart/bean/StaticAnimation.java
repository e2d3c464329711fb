/*
 * Mutable holder for a name, a resource directory and an int type, filled through setters after
 * the no-argument constructor or rebuilt from a Parcel. The Parcel constructor and writeToParcel
 * handle the fields in the same order: name, resourceDirectory, then type.
 */
package com.cydelor.storyart.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StaticAnimation implements Parcelable {


    private String name;
    private String resourceDirectory;
    /**
     * Stored and parcelled as a raw int; nothing in this class checks its range.
     */
    private int type;

    public StaticAnimation() {

    }


    /**
     * Strings and the int share one stream, so this order must stay identical to writeToParcel or
     * type is read from the wrong bytes.
     */
    protected StaticAnimation(Parcel in) {
        name = in.readString();
        resourceDirectory = in.readString();
        type = in.readInt();
    }

    public static final Creator<StaticAnimation> CREATOR = new Creator<StaticAnimation>() {
        @Override
        public StaticAnimation createFromParcel(Parcel in) {
            return new StaticAnimation(in);
        }

        @Override
        public StaticAnimation[] newArray(int size) {
            return new StaticAnimation[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getResourceDirectory() {
        return resourceDirectory;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResourceDirectory(String resourceDirectory) {
        this.resourceDirectory = resourceDirectory;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(resourceDirectory);
        dest.writeInt(type);
    }
}
