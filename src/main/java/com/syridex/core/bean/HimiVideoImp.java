/*
 * Carries a video's id, type and play URL so it can pass between Android components as a
 * Parcelable. writeToParcel stores the three fields, and CREATOR rebuilds an instance through the
 * protected Parcel constructor.
 */
package com.syridex.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Play info of a video played from its URL (action video_play_info). writeToParcel and the Parcel
 * constructor keep the same field order.
 */
public class HimiVideoImp implements Parcelable, HimiVideo {
    private int id;
    private int videoType;
    private String play_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /**
     * There is no setter; within this class play_url is assigned only by the Parcel constructor,
     * and the no-argument constructor leaves it null.
     */
    public String getPlay_url() {
        return play_url;
    }

    public HimiVideoImp() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.videoType);
        dest.writeString(this.play_url);
    }

    /**
     * Reads must mirror writeToParcel exactly; swapping two reads would shift values into the
     * wrong fields.
     */
    protected HimiVideoImp(Parcel in) {
        this.id = in.readInt();
        this.videoType = in.readInt();
        this.play_url = in.readString();
    }

    public static final Parcelable.Creator<HimiVideoImp> CREATOR = new Parcelable.Creator<HimiVideoImp>() {
        @Override
        public HimiVideoImp createFromParcel(Parcel source) {
            return new HimiVideoImp(source);
        }

        @Override
        public HimiVideoImp[] newArray(int size) {
            return new HimiVideoImp[size];
        }
    };
}
