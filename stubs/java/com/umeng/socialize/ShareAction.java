// Stand-in for Umeng Share's com.umeng.socialize.ShareAction (vendor SDK, not served). open() shows
// a plain share board (a list dialog of the display list). Picking a platform reports onStart and
// then, where its app (QQ for QQ and Qzone, WeChat for WeChat and Moments) is on the phone,
// onResult, as once that app has taken the share; where it is not, onError. Closing the board
// reports nothing.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb media;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;
    private AlertDialog board;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].toString();
        }
        board = new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA platform = displayList[which];
                        if (listener != null) {
                            listener.onStart(platform);
                            if (isInstalled(platform)) {
                                // Reports success without sending the web page anywhere, where
                                // Umeng hands it to QQ or WeChat and reports once that app
                                // answers.
                                listener.onResult(platform);
                            } else {
                                listener.onError(platform, new Throwable("2008 " + platform + " app is not installed"));
                            }
                        }
                    }
                })
                .show();
    }

    private boolean isInstalled(SHARE_MEDIA platform) {
        boolean qq = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE;
        try {
            activity.getPackageManager().getPackageInfo(qq ? "com.tencent.mobileqq" : "com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void close() {
        if (board != null) {
            board.dismiss();
        }
    }
}
