/*
 * Signs a user up with a mobile number and password. A tap on register runs local checks, then
 * posts a signup request. On success it registers for push, stores the returned user info in the
 * application's global field, posts LoginSuccessEvent and opens the main screen.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.syridex.file.PhoneValidator;
import com.syridex.core.HimiApplication;
import com.syridex.core.R2;
import com.syridex.core.ToastUtils;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.util.PushRegistrar;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.rx.event.LoginSuccessEvent;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inflateContent comes from BaseActivity and must run before initViews looks up the
        // fields.
        inflateContent(R2.layout.activity_register);
        initViews();
    }

    private void initViews() {
        usernameInput = (EditText) findViewById(R2.id.edt_username);
        passwordInput = (EditText) findViewById(R2.id.edt_password);
        confirmPasswordInput = (EditText) findViewById(R2.id.edt_password2);
        findViewById(R2.id.bt_register).setOnClickListener(this);
        findViewById(R2.id.bt_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R2.id.bt_back) {
            finish();
        } else if (view.getId() == R2.id.bt_register) {
            submitRegistration();
        }
    }

    private void submitRegistration() {
        // Checks run in order and stop at the first failure: phone format, then both passwords
        // filled, then both equal; only when all pass is the request sent.
        if (!PhoneValidator.isValid(usernameInput.getText().toString())) {
            ToastUtils.showToast("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(passwordInput.getText().toString()) || TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            ToastUtils.showToast("密码不能为空");
        } else if(!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())){
            ToastUtils.showToast("两次密码不一致");
        } else {
            // The signup action sends the mobile number as the account, the password as typed and
            // password type 1.
            ApiRequest.create(6, ApiConfig.USER_URL)
                    .setCache(false)
                    .setResponseType(new TypeToken<Selfinfo>() {
                    }.getType())
                    .addParams("action", "signup_betatest",
                            "mobile", usernameInput.getText().toString(),
                            "password", passwordInput.getText().toString(),
                            "password_type", "1")
                    .subscribe(new RxSubscriber<Selfinfo>() {
                        @Override
                        public void onNext(Selfinfo selfInfo) {
                            super.onNext(selfInfo);
                            PushRegistrar.registerPush();
                            // Stored globally before the event is posted, so anything reacting to
                            // LoginSuccessEvent sees the new user info.
                            HimiApplication.selfInfo = selfInfo;
                            RxBus.getInstance().post(new LoginSuccessEvent());
                            goToMain();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    }.setShowLoading(true));
        }
    }

    private void goToMain() {
        try {
            // The main activity is found by class name at runtime, so this module needs no
            // compile-time reference to it.
            Class<?> keepMainActivity = Class.forName("com.syridex.english.activity.HimiMainActivity");
            startActivity(new Intent(RegisterActivity.this, keepMainActivity));
            finish();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
