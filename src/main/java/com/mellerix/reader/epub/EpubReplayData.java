/*
 * Carries a key and data string pair that Android can write into a Parcel and rebuild.
 * writeToParcel writes key and then data, and the Parcel constructor reads them back in that same
 * order, so the two must stay in step. CREATOR is the factory the platform looks up to rebuild
 * instances and arrays.
 */
package com.mellerix.reader.epub;

import android.os.Parcel;
import android.os.Parcelable;

public class EpubReplayData implements Parcelable {

    public String key;
    public String data;

    public EpubReplayData(String key, String data) {
        this.key = key;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.data);
    }

    protected EpubReplayData(Parcel in) {
        this.key = in.readString();
        this.data = in.readString();
    }

    public static final Parcelable.Creator<EpubReplayData> CREATOR = new Parcelable.Creator<EpubReplayData>() {
        @Override
        public EpubReplayData createFromParcel(Parcel source) {
            return new EpubReplayData(source);
        }

        @Override
        public EpubReplayData[] newArray(int size) {
            return new EpubReplayData[size];
        }
    };
}
