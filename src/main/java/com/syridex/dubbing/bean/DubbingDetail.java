/*
 * Groups a dubbing item with the user's result, a list of users, share texts and an upload target,
 * and lets the whole tree travel as an Android Parcel. Each nested type writes its fields in a
 * fixed sequence and reads them back in that same sequence from its protected Parcel constructor,
 * reached through its CREATOR. The outer writeToParcel nests the children through writeParcelable
 * and writeTypedList, so the outer read order has to match as well.
 */
package com.syridex.dubbing.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

/**
 * Has only the protected Parcel constructor, so outside this package and its subclasses an
 * instance can only be rebuilt from a Parcel through CREATOR.
 */
public class DubbingDetail implements Parcelable, UnMix {

    public Dubbing dubbing;
    public UserDubbing user_dubbing;
    public ArrayList<User> users;
    public ShareInfo share_info;
    public UploadInfo upload_info;

    public static class Dubbing implements Parcelable, UnMix {

        public String subtitle;
        public String subtitle_md5;
        public String video;
        public String video_md5;
        public String audio;
        public String audio_md5;
        public int views;
        public String pic;
        public String difficulty;
        public String title;
        public String desc;
        public int id;
        public int shows;


        /**
         * Reads the 13 fields in exactly the order writeToParcel writes them. Parcel stores values
         * untagged, so adding, removing or moving a field on one side only shifts every later
         * read; for example, swapping video and video_md5 here would silently exchange their
         * values.
         */
        protected Dubbing(Parcel in) {
            subtitle = in.readString();
            subtitle_md5 = in.readString();
            video = in.readString();
            video_md5 = in.readString();
            audio = in.readString();
            audio_md5 = in.readString();
            views = in.readInt();
            pic = in.readString();
            difficulty = in.readString();
            title = in.readString();
            desc = in.readString();
            id = in.readInt();
            shows = in.readInt();
        }

        /**
         * Mirrors the Parcel constructor. A null string is written as a null marker and comes back
         * as null, while views, id and shows are plain ints.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(subtitle);
            dest.writeString(subtitle_md5);
            dest.writeString(video);
            dest.writeString(video_md5);
            dest.writeString(audio);
            dest.writeString(audio_md5);
            dest.writeInt(views);
            dest.writeString(pic);
            dest.writeString(difficulty);
            dest.writeString(title);
            dest.writeString(desc);
            dest.writeInt(id);
            dest.writeInt(shows);
        }

        /**
         * Returns 0 because no field holds a file descriptor, and the same holds for every type in
         * this file.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Static factory that Parcel-reading code uses to rebuild a Dubbing; newArray returns an
         * array of the given size filled with null.
         */
        public static final Creator<Dubbing> CREATOR = new Creator<Dubbing>() {
            @Override
            public Dubbing createFromParcel(Parcel in) {
                return new Dubbing(in);
            }

            @Override
            public Dubbing[] newArray(int size) {
                return new Dubbing[size];
            }
        };
    }
    public static class UserDubbing implements Parcelable, UnMix {

        public int total_score;
        public String user_video_url;
        public int ts;

        /**
         * Reads total_score, user_video_url and ts in that order, which must match writeToParcel
         * below.
         */
        protected UserDubbing(Parcel in) {
            total_score = in.readInt();
            user_video_url = in.readString();
            ts = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(total_score);
            dest.writeString(user_video_url);
            dest.writeInt(ts);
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
    /**
     * Carries only photo. DubbingDetail writes a list of these with writeTypedList, which stores
     * no class name per element, so this CREATOR is what createTypedArrayList relies on to read
     * them back.
     */
    public static class User implements Parcelable, UnMix {

        public String photo;

        protected User(Parcel in) {
            photo = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(photo);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<User> CREATOR = new Creator<User>() {
            @Override
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };
    }
    public static class ShareInfo implements Parcelable, UnMix {

        public String url;
        public String desc;
        public String title;
        public String publish_url;
        public String publish_desc;
        public String publish_title;

        /**
         * Reads six strings in the same order they are written; any of them may be null.
         */
        protected ShareInfo(Parcel in) {
            url = in.readString();
            desc = in.readString();
            title = in.readString();
            publish_url = in.readString();
            publish_desc = in.readString();
            publish_title = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(desc);
            dest.writeString(title);
            dest.writeString(publish_url);
            dest.writeString(publish_desc);
            dest.writeString(publish_title);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
            @Override
            public ShareInfo createFromParcel(Parcel in) {
                return new ShareInfo(in);
            }

            @Override
            public ShareInfo[] newArray(int size) {
                return new ShareInfo[size];
            }
        };
    }
    public static class UploadInfo implements Parcelable, UnMix {

        public String object_name;
        public String bucket;

        /**
         * Reads object_name and then bucket, the order writeToParcel uses.
         */
        protected UploadInfo(Parcel in) {
            object_name = in.readString();
            bucket = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(object_name);
            dest.writeString(bucket);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UploadInfo> CREATOR = new Creator<UploadInfo>() {
            @Override
            public UploadInfo createFromParcel(Parcel in) {
                return new UploadInfo(in);
            }

            @Override
            public UploadInfo[] newArray(int size) {
                return new UploadInfo[size];
            }
        };
    }

    /**
     * Reads the children in the order writeToParcel wrote them: dubbing, user_dubbing, users,
     * share_info, upload_info. readParcelable reads the class name that writeParcelable stored and
     * resolves it with the given loader, and a child written as null comes back as null.
     */
    protected DubbingDetail(Parcel in) {
        dubbing = in.readParcelable(Dubbing.class.getClassLoader());
        user_dubbing = in.readParcelable(UserDubbing.class.getClassLoader());
        // Returns null if users was null when written, because writeTypedList then stores -1 as
        // the length.
        users = in.createTypedArrayList(User.CREATOR);
        share_info = in.readParcelable(ShareInfo.class.getClassLoader());
        upload_info = in.readParcelable(UploadInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the child's class name before its fields, which is why the
        // reading side passes a class loader. users instead goes through writeTypedList, which
        // stores no class names and depends on User.CREATOR.
        dest.writeParcelable(dubbing, flags);
        dest.writeParcelable(user_dubbing, flags);
        dest.writeTypedList(users);
        dest.writeParcelable(share_info, flags);
        dest.writeParcelable(upload_info, flags);
    }

    /**
     * Entry point that Parcel-reading code uses to rebuild a DubbingDetail through the protected
     * constructor above.
     */
    public static final Creator<DubbingDetail> CREATOR = new Creator<DubbingDetail>() {
        @Override
        public DubbingDetail createFromParcel(Parcel in) {
            return new DubbingDetail(in);
        }

        @Override
        public DubbingDetail[] newArray(int size) {
            return new DubbingDetail[size];
        }
    };

}
