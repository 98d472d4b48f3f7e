/*
 * Full-screen dialog that shows the diamond and star amounts from HimiApplication.config as "+N"
 * labels. Of its two buttons, one starts LoginActivity and then closes the dialog, and the other
 * only closes it. The amounts are read once in onCreate, so later config changes do not show while
 * it is open. Taps outside the window are ignored.
 */
package com.syridex.english.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syridex.file.ScreenUtils;
import com.syridex.core.HimiApplication;
import com.syridex.core.activity.LoginActivity;
import com.syridex.english.R;

public class LoginRewardDialog extends Dialog {

    public LoginRewardDialog(@NonNull Context context) {
        super(context, R.style.Game_Word_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗体全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_login_reward);
        // 模式对话框和背景都是全屏
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ScreenUtils.screenHeight;
        lp.height = ScreenUtils.screenWidth;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);

        //显示奖励
        populateRewards();
    }

    /**
     * With config null both labels keep their layout text; otherwise init_diamonds of 20 gives
     * "+20", built by concat and turned into a String.
     */
    private void populateRewards() {
        TextView diamond = (TextView) findViewById(R.id.tv_reward_jewels);
        TextView cion = (TextView) findViewById(R.id.tv_reward_cions);
        if (HimiApplication.config != null) {
            diamond.setText(TextUtils.concat("+", String.valueOf(HimiApplication.config.init_diamonds)).toString());
            cion.setText(TextUtils.concat("+", String.valueOf(HimiApplication.config.init_stars)).toString());
        }

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The launch comes before dismiss, so the dialog closes whether or not the login
                // later succeeds.
                getContext().startActivity(new Intent(getContext().getApplicationContext(), LoginActivity.class));
                dismiss();
            }
        });
        // Closes without opening login; this dialog only shows the amounts and grants nothing
        // itself.
        findViewById(R.id.btn_colse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
