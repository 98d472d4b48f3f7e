/*
 * Describes one plan shown in menus: step counts, time limit, limit type, rewards, status, texts
 * and images. It is Parcelable so it can be passed between screens as an intent extra.
 * writeToParcel and the Parcel constructor mirror each other field by field. isComplete works out
 * completion from the two step counters rather than from status. The STATUS_ and LIMIT_TYPE_
 * constants name the int values used for status and limit_type.
 */
package com.syridex.keep.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridex.mark.UnMix;

public class KeepMenu implements Parcelable, UnMix {
    /**
     * Status values, with no name for 4 here. STATUS_DONE has the same value as KeepStatus.DONE
     * (both 2), which KeepResultActivity compares against.
     */
    public static final int STATUS_UNCLAIM = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_EXPIRED = 3;
    public static final int STATUS_COMPLETE = 5;

    /**
     * Values for limit_type, the same numbers as KeepLimitType.
     */
    public static final int LIMIT_TYPE_NONE = 0;
    public static final int LIMIT_TYPE_GLOBAL = 1;
    public static final int LIMIT_TYPE_NODE = 2;


    private int all_step_count;
    private int time_limit;
    private int limit_type;
    private String name;
    private int finish_step_count;
    private int diamond_reward;
    private int star_reward;
    private int status;
    private int id;
    private String desc;
    /**
     * The result screen loads this string as the URI of the reward image.
     */
    private String goods_reward;
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    private String goods_reward_name;
    private String pic;
    private String icon;
    private int scene_island;
    private boolean isRecommend;

    public int getAll_step_count() {
        return all_step_count;
    }

    public void setAll_step_count(int all_step_count) {
        this.all_step_count = all_step_count;
    }

    public int getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(int time_limit) {
        this.time_limit = time_limit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFinish_step_count() {
        return finish_step_count;
    }

    public void setFinish_step_count(int finish_step_count) {
        this.finish_step_count = finish_step_count;
    }

    public int getDiamond_reward() {
        return diamond_reward;
    }

    public void setDiamond_reward(int diamond_reward) {
        this.diamond_reward = diamond_reward;
    }

    public int getStar_reward() {
        return star_reward;
    }

    public void setStar_reward(int star_reward) {
        this.star_reward = star_reward;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGoods_reward() {
        return goods_reward;
    }

    public void setGoods_reward(String goods_reward) {
        this.goods_reward = goods_reward;
    }

    public int getLimit_type() {
        return limit_type;
    }

    public String getGoods_reward_name() {
        return goods_reward_name;
    }

    public void setGoods_reward_name(String goods_reward_name) {
        this.goods_reward_name = goods_reward_name;
    }

    public void setLimit_type(int limit_type) {
        this.limit_type = limit_type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getScene_island() {
        return scene_island;
    }

    public void setScene_island(int scene_island) {
        this.scene_island = scene_island;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    /**
     * True when the finished count equals the total, for example 4 of 4. A menu with 0 steps and 0
     * finished also counts as complete, and a finished count above the total does not.
     */
    public boolean isComplete() {
        return all_step_count == finish_step_count;
    }

    public KeepMenu() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back in the same order.
     * icon is written before pic, unlike the field declarations. Adding or moving a field here
     * needs the same change there, or later values are read into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.all_step_count);
        dest.writeInt(this.time_limit);
        dest.writeInt(this.limit_type);
        dest.writeString(this.name);
        dest.writeInt(this.finish_step_count);
        dest.writeInt(this.diamond_reward);
        dest.writeInt(this.star_reward);
        dest.writeInt(this.status);
        dest.writeInt(this.id);
        dest.writeString(this.desc);
        dest.writeString(this.goods_reward);
        dest.writeString(this.goods_reward_name);
        dest.writeString(this.icon);
        dest.writeString(this.pic);
        dest.writeInt(this.scene_island);
        // The boolean travels as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isRecommend ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds a menu by reading values in exactly the order writeToParcel wrote them; any nonzero
     * final byte restores isRecommend as true.
     */
    protected KeepMenu(Parcel in) {
        this.all_step_count = in.readInt();
        this.time_limit = in.readInt();
        this.limit_type = in.readInt();
        this.name = in.readString();
        this.finish_step_count = in.readInt();
        this.diamond_reward = in.readInt();
        this.star_reward = in.readInt();
        this.status = in.readInt();
        this.id = in.readInt();
        this.desc = in.readString();
        this.goods_reward = in.readString();
        this.goods_reward_name = in.readString();
        this.icon = in.readString();
        this.pic = in.readString();
        this.scene_island = in.readInt();
        this.isRecommend = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract; getParcelableExtra uses it to rebuild the KeepMenu that
     * the result screen reads.
     */
    public static final Creator<KeepMenu> CREATOR = new Creator<KeepMenu>() {
        @Override
        public KeepMenu createFromParcel(Parcel source) {
            return new KeepMenu(source);
        }

        @Override
        public KeepMenu[] newArray(int size) {
            return new KeepMenu[size];
        }
    };
}
