/*
 * Describes one entry of the unit and letter lists: it is read from JSON and passed between
 * screens as a Parcelable Intent extra.
 */
package com.syridex.phonics.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.syridex.mark.UnMix;

/**
 * 菜单条目
 */
public class MenuItem implements Parcelable, UnMix {

    public int id;
    public String name;
    public String image;
    public String order_img;
    /**
     * Gson fills this from the JSON key down_url, and the cache uses it as the key for a unit's
     * extracted folder.
     */
    @SerializedName("down_url")
    public String dataUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is id, name, image, order_img, dataUrl, and the Parcel constructor must
        // read in the same order or values shift into the wrong fields.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.order_img);
        dest.writeString(this.dataUrl);
    }

    public MenuItem() {
    }

    protected MenuItem(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.image = in.readString();
        this.order_img = in.readString();
        this.dataUrl = in.readString();
    }

    /**
     * Parcel uses this static CREATOR to rebuild items, such as when an Intent extra of this type
     * is read back.
     */
    public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {
        @Override
        public MenuItem createFromParcel(Parcel source) {
            return new MenuItem(source);
        }

        @Override
        public MenuItem[] newArray(int size) {
            return new MenuItem[size];
        }
    };
}
