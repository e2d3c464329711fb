package com.app.dynamictextlib.logo.ex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logo template an element was made with; StaticElement keeps it and parcels it.
 */
public class LogoTemplate implements Parcelable {

    public LogoTemplate() {
    }

    protected LogoTemplate(Parcel in) {
    }

    /**
     * Writes nothing, and the parcel constructor reads nothing. Any field added must be written
     * and read in the same order in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LogoTemplate> CREATOR = new Creator<LogoTemplate>() {
        @Override
        public LogoTemplate createFromParcel(Parcel in) {
            return new LogoTemplate(in);
        }

        @Override
        public LogoTemplate[] newArray(int size) {
            return new LogoTemplate[size];
        }
    };
}
