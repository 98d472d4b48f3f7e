/*
 * Holds a user's profile fields. Stars, diamonds and photo are private, and their setters store
 * the value and then post StarsChangedEvent, DiamondsChangedEvent or PhotoChangedEvent through
 * RxUtils. Setting those fields any other way posts no event.
 */
package com.syridex.core.bean;

import android.text.TextUtils;

import com.syridex.mark.UnMix;
import com.syridex.event.RxUtils;
import com.syridex.rx.event.DiamondsChangedEvent;
import com.syridex.rx.event.PhotoChangedEvent;
import com.syridex.rx.event.StarsChangedEvent;

import java.util.List;

public class Selfinfo implements UnMix {

    public int readsum;
    public String user_id;
    public int user_age;
    public int birth_year;
    public int calls;
    public String mobile;
    public String nickname;
    private String photo;
    public List<Integer> buy_avatars;
    public int sex;
    public String ip;
    private int stars;
    public boolean auto_signup;
    public boolean third_part;
    public boolean modify_pass;
    public String default_pass;
    public int user_type;
    private int diamonds;
    public String campus;

    public List<String> unlock_levels;

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        // The event is posted after the assignment, so a listener calling getStars sees the new
        // value. It is posted even when the value did not change.
        this.stars = stars;
        RxUtils.post(new StarsChangedEvent());
    }

    public int getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
        RxUtils.post(new DiamondsChangedEvent());
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
        RxUtils.post(new PhotoChangedEvent());
    }

    public boolean isLogin(){
        // TextUtils.isEmpty treats null and "" as empty, so null, "" and "0" all give false, and
        // any other id gives true.
        return !TextUtils.isEmpty(user_id) && !"0".equals(user_id);
    }
}
