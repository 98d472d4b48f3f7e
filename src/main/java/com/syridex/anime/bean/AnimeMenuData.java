/*
 * Carries one page of the cartoon list, read only through its getters. isEmpty marks the end of
 * paging. Each CartoonBean entry is Parcelable, so a chosen cartoon can be put into an Intent or
 * Bundle and rebuilt on another screen. writeToParcel and the Parcel constructor must write and
 * read the four fields in the same order.
 */
package com.syridex.anime.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * One page of the cartoon list. p is the page to ask for next. An instance without cartoons is
 * the "no more data" event.
 */
public class AnimeMenuData implements UnMix {

    private int p;
    private boolean has_more;
    private List<CartoonBean> cartoons;

    public int getP() {
        return p;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public List<CartoonBean> getCartoons() {
        return cartoons;
    }

    /**
     * A null list and an empty list both mean there is nothing more to show.
     */
    public boolean isEmpty() {
        return cartoons == null || cartoons.isEmpty();
    }

    /**
     * One cartoon as shown in the list. video_count is its number of episodes as the server
     * reports it.
     */
    public static class CartoonBean implements Parcelable, UnMix {

        private int id;
        private String name;
        private String pic;
        private int video_count;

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

        @Override
        public int describeContents() {
            // Zero means the parcel carries no file descriptors or other special objects.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes id, name, pic, video_count in this order. The constructor below reads them
            // back in exactly this order, and swapping any two would put values into the wrong
            // fields.
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(pic);
            dest.writeInt(video_count);
        }

        /**
         * Reads the fields in the order writeToParcel wrote them. It is only reached through
         * CREATOR.
         */
        protected CartoonBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
            pic = in.readString();
            video_count = in.readInt();
        }

        /**
         * Android looks up this public static CREATOR field to rebuild CartoonBean objects, and
         * arrays of them, from a Parcel.
         */
        public static final Creator<CartoonBean> CREATOR = new Creator<CartoonBean>() {
            @Override
            public CartoonBean createFromParcel(Parcel source) {
                return new CartoonBean(source);
            }

            @Override
            public CartoonBean[] newArray(int size) {
                return new CartoonBean[size];
            }
        };
    }
}
