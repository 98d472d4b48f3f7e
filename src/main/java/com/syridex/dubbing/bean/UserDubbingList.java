/*
 * Wraps a list of per-user dubbing records so that the whole list can be passed as one Android
 * Parcelable. The outer class delegates to Parcel's generic list methods, and each element writes
 * and reads its own eight fields through UserDubbing's methods.
 */
package com.syridex.dubbing.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

public class UserDubbingList implements Parcelable,UnMix {

    public ArrayList<UserDubbing> user_dubbing;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element with a type tag and, for a Parcelable, its class name, so
        // readList below needs the element class loader. A null list is written as length -1.
        dest.writeList(user_dubbing);
    }

    /**
     * Unlike the Parcel constructor, this public no-arg constructor lets callers build an empty
     * holder and assign user_dubbing themselves.
     */
    public UserDubbingList() {

    }

    protected UserDubbingList(Parcel in) {
        // readList appends into the list it is given, so a fresh ArrayList must exist first. A
        // list written as null comes back empty, not null.
        user_dubbing = new ArrayList<>();
        in.readList(user_dubbing, UserDubbing.class.getClassLoader());
    }

    public static class UserDubbing implements Parcelable,UnMix {

        public int id;
        public int dubbing_id;
        public int dubbing_ts;
        public String difficulty;
        public int shows;
        public String pic;
        public String title;
        public int score;

        /**
         * The field order id, dubbing_id, dubbing_ts, difficulty, shows, pic, title, score must
         * match writeToParcel.
         */
        protected UserDubbing(Parcel in) {
            id = in.readInt();
            dubbing_id = in.readInt();
            dubbing_ts = in.readInt();
            difficulty = in.readString();
            shows = in.readInt();
            pic = in.readString();
            title = in.readString();
            score = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(dubbing_id);
            dest.writeInt(dubbing_ts);
            dest.writeString(difficulty);
            dest.writeInt(shows);
            dest.writeString(pic);
            dest.writeString(title);
            dest.writeInt(score);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UserDubbing> CREATOR = new Creator<UserDubbing>() {
            @Override
            public UserDubbing createFromParcel(Parcel in) {
                return new UserDubbing(in);
            }

            @Override
            public UserDubbing[] newArray(int size) {
                return new UserDubbing[size];
            }
        };
    }

    public static final Creator<UserDubbingList> CREATOR = new Creator<UserDubbingList>() {
        @Override
        public UserDubbingList createFromParcel(Parcel in) {
            return new UserDubbingList(in);
        }

        @Override
        public UserDubbingList[] newArray(int size) {
            return new UserDubbingList[size];
        }
    };


}
