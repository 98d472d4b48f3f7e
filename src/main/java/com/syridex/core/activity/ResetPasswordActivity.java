/*
 * Resets a forgotten password with an SMS code. The get-code button checks the phone number, sends
 * the SMS request and starts a 60-second countdown that keeps the button disabled until it ends.
 * The reset button sends the phone number, new password and entered code; on success it opens
 * LoginActivity and closes this screen. A toggle switches the password field between hidden and
 * visible text.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.syridex.file.PhoneValidator;
import com.syridex.core.R2;
import com.syridex.core.ToastUtils;
import com.syridex.core.bean.Selfinfo;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxSubscriber;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText pinInput;
    private ToggleButton passwordToggle;
    private TextView getCodeButton;

    /**
     * Created once in initViews and restarted on each code request.
     */
    private PinCountDownTimer pinTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R2.layout.activity_resetpassword);
        initViews();
    }

    private void initViews() {
        usernameInput = (EditText) findViewById(R2.id.edt_username);
        passwordInput = (EditText) findViewById(R2.id.edt_password);
        pinInput = (EditText) findViewById(R2.id.edt_pin);
        passwordToggle = (ToggleButton) findViewById(R2.id.togglebutton);
        getCodeButton = (TextView) findViewById(R2.id.bt_getcode);
        getCodeButton.setOnClickListener(this);
        findViewById(R2.id.bt_resetpassword).setOnClickListener(this);
        findViewById(R2.id.bt_back).setOnClickListener(this);
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again, with a
                // matching background on the toggle.
                if (isChecked) {
                    passwordToggle.setBackgroundResource(R2.drawable.image_pw_visible);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordToggle.setBackgroundResource(R2.drawable.image_pw_invisible);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // 60000 ms in total with a tick each 1000 ms, so the button counts down about sixty
        // seconds.
        pinTimer = new PinCountDownTimer(60000L, 1000L);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R2.id.bt_back) {
            finish();
        } else if (view.getId() == R2.id.bt_getcode) {
            if (!PhoneValidator.isValid(usernameInput.getText().toString())) {
                ToastUtils.showToast("请输入正确的手机号码");
            } else {
                // The countdown starts right after the request is sent and does not wait for its
                // result.
                requestSmsCode();
                pinTimer.start();
            }
        } else if (view.getId() == R2.id.bt_resetpassword) {
            resetPassword();
        }
    }

    /**
     * Asks the server to send a code to the entered number; the response is ignored, as onNext
     * does nothing.
     */
    private void requestSmsCode() {

        ApiRequest.create(2, ApiConfig.VERIFY_SMS_URL)
                .setCache(false)
                .setResponseType(new TypeToken<Selfinfo>() {
                }.getType())
                .addParams("action", "send", "mobile",
                        usernameInput.getText().toString(), "reason", "login", "type", "himi")
                .subscribe(new RxSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    class PinCountDownTimer extends CountDownTimer {
        public PinCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the button and shows whole seconds left; 45500 ms left shows 45,
            // since the division drops the remainder.
            getCodeButton.setBackgroundResource(R2.drawable.rount_corner_button_gray);
            getCodeButton.setClickable(false);
            getCodeButton.setText("(" + millisUntilFinished / 1000L + ")秒后重新获取");
        }

        @Override
        public void onFinish() {
            // Restores text, clickability and background once the countdown ends, so another code
            // can be requested.
            getCodeButton.setText(R2.string.get_pin_again);
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R2.drawable.rount_corner_button_green);
        }
    }

    private void resetPassword() {
        // Checks the phone format and a non-empty password; the PIN field is sent as entered.
        if (!PhoneValidator.isValid(usernameInput.getText().toString())) {
            ToastUtils.showToast("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            ToastUtils.showToast("密码不能为空");
        } else {
            ApiRequest.create(2, ApiConfig.USER_URL)
                    .setCache(false)
                    .setResponseType(new TypeToken<Selfinfo>() {
                    }.getType())
                    .addParams("action", "forget_password",
                            "identity", usernameInput.getText().toString(),
                            "password", passwordInput.getText().toString(),
                            "sms_code", pinInput.getText().toString())
                    .subscribe(new RxSubscriber<Object>() {
                        @Override
                        public void onNext(Object o) {
                            super.onNext(o);
                            ToastUtils.showToast("重置密码成功");
                            // Opens the login screen and closes this one, so back does not return
                            // to the reset form.
                            startActivity(new Intent(ResetPasswordActivity.this, LoginActivity.class));
                            finish();
                        }
                    }.setShowLoading(true));
        }
    }
}
