/*
 * Full-screen dialog whose two buttons report the choice, tourist or account, to an
 * OnChooseListener and then close the dialog. The listener is fixed at construction and may be
 * null, in which case a tap only closes it. Taps outside the window are ignored.
 */
package com.syridex.english.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.syridex.file.ScreenUtils;
import com.syridex.english.R;

public class ChooseIdentityDialog extends Dialog implements View.OnClickListener {

    public interface OnChooseListener {
        /**
         * 由用户选择身份
         * @param asTourist 作为游客进入，否则使用账号
         */
        void onChoose(boolean asTourist);
    }

    /**
     * May be null; each click checks it before calling.
     */
    private OnChooseListener listener;

    public ChooseIdentityDialog(@NonNull Context context, OnChooseListener listener) {
        super(context, R.style.Game_Word_Dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_choose_identity);
        //模式对话框和背景都是全屏
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The size comes from the static ScreenUtils fields at creation time: the height field
        // sets the width and the width field sets the height.
        lp.width = ScreenUtils.screenHeight;
        lp.height = ScreenUtils.screenWidth;
        getWindow().setAttributes(lp);
        // Outside taps are ignored, so only a button or the Back key closes it.
        setCanceledOnTouchOutside(false);
        bindButtons();
    }

    private void bindButtons() {
        findViewById(R.id.btn_turists).setOnClickListener(this);
        findViewById(R.id.btn_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is called first and dismiss follows only while the dialog is still showing;
        // btn_turists passes true, btn_account passes false, and any other view id does nothing.
        switch (v.getId()) {
            case R.id.btn_turists:
                if (listener != null) {
                    listener.onChoose(true);
                }
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.btn_account:
                if (listener != null) {
                    listener.onChoose(false);
                }
                if (isShowing()) {
                    dismiss();
                }
                break;
        }
    }
}
