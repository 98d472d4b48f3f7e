/*
 * Holds one page of the song list; callers use p and has_more to page on. Each SongsBean can be
 * written to a Parcel and rebuilt from one.
 */
package com.syridex.songs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * One page of the song list. p is the page to ask for next. An instance without songs is the
 * "no more data" event.
 */
public class SongMenuData implements UnMix {

    private int p;
    private boolean has_more;
    private List<SongsBean> songs;

    public int getP() {
        return p;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public List<SongsBean> getSongs() {
        return songs;
    }

    public boolean isEmpty() {
        // True for a null list as well as an empty one, so a page that has no songs field never
        // throws here.
        return songs == null || songs.isEmpty();
    }

    public static class SongsBean implements Parcelable, UnMix {

        private int id;
        private String name;
        private String pic;
        private int video_count;
        /**
         * Opened in a web page when the song has exactly one video.
         */
        private String play_url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public int getVideo_count() {
            return video_count;
        }

        public String getPlay_url() {
            return play_url;
        }

        @Override
        public int describeContents() {
            // 0, because the parcel holds only ints and strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order must match the Parcel constructor exactly, because a Parcel is read back
            // by position; a new field goes in at the same spot in both places.
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(pic);
            dest.writeInt(video_count);
            dest.writeString(play_url);
        }

        protected SongsBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
            pic = in.readString();
            video_count = in.readInt();
            play_url = in.readString();
        }

        /**
         * Android looks up this static CREATOR to rebuild SongsBean objects and arrays from a
         * Parcel.
         */
        public static final Creator<SongsBean> CREATOR = new Creator<SongsBean>() {
            @Override
            public SongsBean createFromParcel(Parcel source) {
                return new SongsBean(source);
            }

            @Override
            public SongsBean[] newArray(int size) {
                return new SongsBean[size];
            }
        };
    }
}
