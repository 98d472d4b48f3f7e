/*
 * Holds one video's numeric id and type plus three string fields, and implements Parcelable so
 * Android can flatten it into a Parcel and rebuild it. It also implements HimiVideo, so it can be
 * passed wherever that constant-holding interface type is expected.
 */
package com.syridex.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AliyunVideo implements Parcelable,HimiVideo {
    private int id;
    private int videoType;
    private String video_id;
    private String play_auth;
    private String play;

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

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getPlay_auth() {
        return play_auth;
    }

    public void setPlay_auth(String play_auth) {
        this.play_auth = play_auth;
    }

    public String getPlay() {
        return play;
    }

    public void setPlay(String play) {
        this.play = play;
    }

    public AliyunVideo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two ints and then three strings, in this exact order. The Parcel constructor must read
        // them back in the same order, so a new field has to be added at the same position in both
        // places.
        dest.writeInt(this.id);
        dest.writeInt(this.videoType);
        dest.writeString(this.video_id);
        dest.writeString(this.play_auth);
        dest.writeString(this.play);
    }

    protected AliyunVideo(Parcel in) {
        this.id = in.readInt();
        this.videoType = in.readInt();
        this.video_id = in.readString();
        this.play_auth = in.readString();
        this.play = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name when unparceling, and calls newArray when it
     * needs a typed array.
     */
    public static final Parcelable.Creator<AliyunVideo> CREATOR = new Parcelable.Creator<AliyunVideo>() {
        @Override
        public AliyunVideo createFromParcel(Parcel source) {
            return new AliyunVideo(source);
        }

        @Override
        public AliyunVideo[] newArray(int size) {
            return new AliyunVideo[size];
        }
    };
}
