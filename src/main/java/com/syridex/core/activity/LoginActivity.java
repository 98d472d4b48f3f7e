/*
 * Signs the user in by phone and password or through QQ, or starts a WeChat authorization, and
 * also registers a phone account or resets a password with an SMS code, all on one screen whose
 * widgets are shown or hidden per mode. Clicks go through onClick, which checks input and calls
 * one request method per action. Phone sign-in, registration and QQ sign-in each store a login
 * type, register push, replace HimiApplication.selfInfo, post a LoginEvent on RxBus and finish.
 * The loggingIn flag stops a second sign-in from starting while one is running. The LoginEvent
 * subscription made in onCreate is released in onDestroy.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.file.PhoneValidator;
import com.syridex.file.ResourceUtils;
import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.core.ToastUtils;
import com.syridex.core.bean.Config;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.util.PushRegistrar;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.event.RxUtils;
import com.syridex.rx.event.LoginEvent;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "LoginActivity";
    public static int LOGIN_TYPE_PHONE = 0;
    public static int LOGIN_TYPE_QQ = 1;
    public static int LOGIN_TYPE_WECHAT = 2;

    private ImageView closeButton;
    private ImageView backButton;
    private ToggleButton passwordToggle;
    private ImageView loginButton, registerButton;
    private ImageView resetPasswordButton;
    private EditText usernameInput, passwordInput;
    private EditText pinInput;
    private TextView getCodeButton;
    private RelativeLayout multiFunctionLayout;
    private RelativeLayout otherActionLayout;

    /**
     * Subscription made in onCreate and released in onDestroy through RxUtils.dispose.
     */
    private Disposable subscription;
    /**
     * Set when a phone, QQ or WeChat sign-in starts; while it is true, further sign-in clicks only
     * show a toast. Request callbacks, the QQ listener and onResume clear it.
     */
    private boolean loggingIn;
    /**
     * Created again for each QQ authorization and used to fetch the QQ profile.
     */
    private UserInfo qqUserInfo;
    private ResendCodeTimer resendCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();

        // Any LoginEvent closes this screen unless the current selfInfo has auto_signup set,
        // including the events this screen posts itself after a sign-in.
        subscription = RxBus.getInstance().toObservable(LoginEvent.class).subscribe(new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent event) throws Exception {
                if (!HimiApplication.selfInfo.auto_signup)
                    finish();
            }
        });
    }

    private void initViews() {
        usernameInput = (EditText) findViewById(R.id.edt_username);
        passwordInput = (EditText) findViewById(R.id.edt_password);
        pinInput = (EditText) findViewById(R.id.edt_mutifunction);
        getCodeButton = (TextView) findViewById(R.id.bt_getcode);
        closeButton = (ImageView) findViewById(R.id.bt_close);
        backButton = (ImageView) findViewById(R.id.bt_back);
        loginButton = (ImageView) findViewById(R.id.bt_login);
        registerButton = (ImageView) findViewById(R.id.bt_register);
        resetPasswordButton = (ImageView) findViewById(R.id.bt_resetpassword);

        multiFunctionLayout = (RelativeLayout) findViewById(R.id.rl_mutifunction);
        otherActionLayout = (RelativeLayout) findViewById(R.id.rl_otheraction);
        passwordToggle = (ToggleButton) findViewById(R.id.togglebutton);
        // Switches the password field between plain and masked text by changing both the input
        // type and the transformation method; the toggle's background drawable follows the same
        // state.
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordToggle.setBackgroundResource(R.drawable.image_pw_visible);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordToggle.setBackgroundResource(R.drawable.image_pw_invisible);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        closeButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);

        // bt_back is looked up again here; it is the same view that backButton holds, and the
        // layout methods change its visibility.
        this.findViewById(R.id.bt_back).setOnClickListener(this);
        this.findViewById(R.id.bt_qq).setOnClickListener(this);
        this.findViewById(R.id.bt_wechat).setOnClickListener(this);
        this.findViewById(R.id.tv_register).setOnClickListener(this);
        this.findViewById(R.id.tv_findpassword).setOnClickListener(this);

        // A 60-second countdown that ticks once a second and locks the get-code button after an
        // SMS code is requested.
        resendCodeTimer = new ResendCodeTimer(60 * 1000, 1000);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The three show…Layout calls only change visibility and hints,
        // while the other branches check input and send requests.
        if (view.getId() == R.id.bt_close) {
            onBackPressed();
        } else if (view.getId() == R.id.bt_back) {
            showSignInLayout();
        } else if (view.getId() == R.id.tv_register) {
            showRegisterLayout();
        } else if (view.getId() == R.id.tv_findpassword) {
            showResetPasswordLayout();
        } else if (view.getId() == R.id.bt_getcode) {
            // A code is only requested for a number that PhoneValidator accepts. The countdown
            // starts as soon as the request is sent, without waiting for its result, so the button
            // stays locked for 60 s even if the send fails.
            if (!PhoneValidator.isValid(usernameInput.getText().toString())) {
                ToastUtils.showToast("请输入正确的手机号码");
                return;
            }

            sendSmsCode();
            resendCodeTimer.start();
        } else if (view.getId() == R.id.bt_register) {
            registerAccount();
        } else if (view.getId() == R.id.bt_resetpassword) {
            resetPassword();
        } else if (view.getId() == R.id.bt_wechat) {
            loginWithWeChat();
        } else if (view.getId() == R.id.bt_qq) {
            loginWithQq();
        } else if (view.getId() == R.id.bt_login) {
            loginWithPhone();
        }
    }

    /**
     * Register mode: the extra field pinInput repeats the password, so the get-code button and the
     * password toggle are hidden and only the register button is shown.
     */
    private void showRegisterLayout() {
        usernameInput.setHint(ResourceUtils.getString(R.string.hint_username2));
        backButton.setVisibility(View.VISIBLE);

        multiFunctionLayout.setVisibility(View.VISIBLE);
        passwordToggle.setVisibility(View.GONE);
        getCodeButton.setVisibility(View.GONE);
        otherActionLayout.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        resetPasswordButton.setVisibility(View.GONE);
        registerButton.setVisibility(View.VISIBLE);

        passwordInput.setHint(R.string.hint_password);
        pinInput.setHint(R.string.hint_password2);
    }

    /**
     * Reset mode uses pinInput for the SMS code, so the get-code button is shown. The username
     * hint is not changed and keeps whatever the previous mode set.
     */
    private void showResetPasswordLayout() {
        backButton.setVisibility(View.VISIBLE);
        multiFunctionLayout.setVisibility(View.VISIBLE);
        passwordToggle.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.VISIBLE);
        otherActionLayout.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        resetPasswordButton.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.GONE);
        passwordInput.setHint(R.string.hint_resetpassword);
        pinInput.setHint(R.string.hint_pin);
    }

    /**
     * Restores the sign-in widgets and hides the extra field. It runs from the back button and
     * also after a successful password reset. It does not touch getCodeButton or pinInput's hint.
     */
    private void showSignInLayout() {
        usernameInput.setHint(ResourceUtils.getString(R.string.hint_username));
        backButton.setVisibility(View.GONE);

        multiFunctionLayout.setVisibility(View.GONE);
        passwordToggle.setVisibility(View.GONE);
        otherActionLayout.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        resetPasswordButton.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);

        passwordInput.setHint(R.string.hint_password);
    }

    /**
     * Checks the phone format and a non-empty password, then sends a signin request with
     * password_type, utype and campus fixed. loggingIn stays true until onComplete or onError.
     */
    private void loginWithPhone() {
        if (!PhoneValidator.isValid(usernameInput.getText().toString())) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (loggingIn) {
            ToastUtils.showToast("登录中...");
        } else {
            loggingIn = true;
            ApiRequest
                    .create(3, ApiConfig.USER_URL)
                    .setCache(false)
                    .setResponseType(new TypeToken<Selfinfo>() {
                    }.getType())
                    .addParams(
                            "action", "signin",
                            "identity", usernameInput.getText().toString(),
                            "password", passwordInput.getText().toString(),
                            "password_type", "1",
                            "utype", "1",
                            "campus", "0"
                    )
                    .subscribe(new RxSubscriber<Selfinfo>() {
                        @Override
                        public void onNext(Selfinfo selfinfo) {
                            super.onNext(selfinfo);

                            // selfInfo is replaced before LoginEvent is posted, so subscribers,
                            // including the one in onCreate that reads auto_signup, see the new
                            // user.
                            ConfigPrefs.getInstance().putInt("login_type", LOGIN_TYPE_PHONE);
                            PushRegistrar.registerPush();
                            HimiApplication.selfInfo = selfinfo;
                            RxBus.getInstance().post(new LoginEvent());
                            // The app config is fetched only if none is loaded yet. loadConfig
                            // stores it when its response arrives, which can be after this screen
                            // has closed.
                            if (HimiApplication.config == null) {
                                loadConfig();
                            }
                            LoginActivity.this.finish();
                            // Reports the sign-in to Umeng analytics with the returned user_id and
                            // the "phone" source.
                            com.umeng.analytics.MobclickAgent.onProfileSignIn(selfinfo.user_id, "phone");
                            LoginActivity.this.finish();
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            loggingIn = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            loggingIn = false;
                        }
                    }.setShowLoading(true));
        }
    }

    /**
     * Needs a WeChat API object and the WeChat app to be installed. This method only sends an
     * authorization request with scope snsapi_userinfo. No callback in this class clears loggingIn
     * for WeChat; onResume does that when the user comes back.
     */
    private void loginWithWeChat() {
        if (HimiApplication.wxApi == null ||!HimiApplication.wxApi.isWXAppInstalled()) {
            ToastUtils.showToast("用户未安装微信");
            return;
        }

        if (loggingIn) {
            ToastUtils.showToast("登录中...");
        } else {
            loggingIn = true;

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "app_wechat";
            HimiApplication.wxApi.sendReq(req);
        }
    }

    /**
     * Starts QQ login with scope "all". The outcome reaches qqLoginListener, either directly or
     * through handleLoginData in onActivityResult.
     */
    private void loginWithQq() {
        if (loggingIn) {
            ToastUtils.showToast("登录中...");
        } else {
            loggingIn = true;
            HimiApplication.tencent.login(this, "all", qqLoginListener);
        }
    }

    /**
     * Needs a valid phone number and two passwords that are non-empty and equal. It does not check
     * or set loggingIn.
     */
    private void registerAccount() {
        if (!PhoneValidator.isValid(usernameInput.getText().toString())) {
            ToastUtils.showToast("请输入正确的手机号码");
            return;
        }

        if (TextUtils.isEmpty(passwordInput.getText().toString()) || TextUtils.isEmpty(pinInput.getText().toString())) {
            ToastUtils.showToast("密码不能为空");
            return;
        }

        if (!passwordInput.getText().toString().equals(pinInput.getText().toString())) {
            ToastUtils.showToast("两次密码不一致");
            return;
        }

        // Sends the signup_betatest action. On success the user is treated as signed in by phone,
        // as in loginWithPhone, but no config is loaded and no analytics event is sent.
        ApiRequest.create(6, ApiConfig.USER_URL)
                .setCache(false)
                .setResponseType(new TypeToken<Selfinfo>() {
                }.getType())
                .addParams(
                        "action", "signup_betatest",
                        "mobile", usernameInput.getText().toString(),
                        "password", passwordInput.getText().toString(),
                        "password_type", "1"
                )
                .subscribe(new RxSubscriber<Selfinfo>() {
                    @Override
                    public void onNext(Selfinfo selfinfo) {
                        super.onNext(selfinfo);

                        ConfigPrefs.getInstance().putInt("login_type", LOGIN_TYPE_PHONE);
                        PushRegistrar.registerPush();
                        HimiApplication.selfInfo = selfinfo;
                        RxBus.getInstance().post(new LoginEvent());
                        LoginActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }.setShowLoading(true));
    }

    /**
     * Drives the get-code button while the user waits. Each tick greys it out, blocks clicks and
     * shows the seconds left; onFinish restores the text, clickability and the green background.
     */
    class ResendCodeTimer extends CountDownTimer {
        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setBackgroundResource(R.drawable.rount_corner_button_gray);
            getCodeButton.setClickable(false);
            // Integer division truncates, so 42700 ms left shows (42).
            getCodeButton.setText("(" + millisUntilFinished / 1000 + ")秒后重新获取");
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(R.string.get_pin_again);
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.rount_corner_button_green);
        }
    }

    /**
     * Asks the SMS endpoint to send a login code to the typed number. The response is ignored and
     * no loading indicator is shown.
     */
    private void sendSmsCode() {
        ApiRequest
                .create(2, ApiConfig.VERIFY_SMS_URL)
                .setCache(false)
                .setResponseType(new TypeToken<Selfinfo>() {
                }.getType())
                .addParams(
                        "action", "send",
                        "mobile", usernameInput.getText().toString(),
                        "reason", "login",
                        "type", "himi"
                )
                .subscribe(new RxSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    /**
     * Needs a valid number and a non-empty new password. The SMS code from pinInput is not checked
     * here, so the server decides whether it is empty or wrong.
     */
    private void resetPassword() {
        if (!PhoneValidator.isValid(usernameInput.getText().toString())){
            ToastUtils.showToast("请输入正确的手机号码");
            return;
        }

        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            ToastUtils.showToast("密码不能为空");
            return;
        }

        ApiRequest.create(2, ApiConfig.USER_URL)
                .setCache(false)
                .setResponseType(new TypeToken<Selfinfo>() {
                }.getType())
                .addParams(
                        "action", "forget_password",
                        "identity", usernameInput.getText().toString(),
                        "password", passwordInput.getText().toString(),
                        "sms_code", pinInput.getText().toString()
                )
                .subscribe(new RxSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // On success the screen goes back to sign-in mode instead of closing.
                        super.onNext(o);
                        ToastUtils.showToast("重置密码成功");
                        showSignInLayout();
                    }
                }.setShowLoading(true));
    }

    /**
     * Fetches the app config with caching on. onNext is the only override, so only a successful
     * response sets HimiApplication.config.
     */
    private void loadConfig() {
        ApiRequest
                .create(1, ApiConfig.HIMI_URL)
                .setCache(true)
                .setResponseType(new TypeToken<Config>() {
                }.getType())
                .addParams("action", "config")
                .subscribe(new RxSubscriber<Config>() {
                    @Override
                    public void onNext(Config config) {
                        HimiApplication.config = config;
                    }
                });
    }

    /**************************** 腾讯授权登陆 **********************************/
    private IUiListener qqLoginListener = new IUiListener() {
        // First QQ step: the authorization result supplies the token, expiry and openid, which are
        // set on the shared Tencent instance before a second call fetches the profile. loggingIn
        // is cleared at once, so the profile and server requests that follow are not guarded by
        // it.
        @Override
        public void onComplete(Object o) {
            JSONObject userObj = (JSONObject) o;
            loggingIn = false;

            try {
                // A missing key throws JSONException, which is only printed, and the flow stops
                // without any message to the user.
                final String accessToken = userObj.getString("access_token");
                final String expires_in = userObj.getString("expires_in");
                final String openId = userObj.getString("openid");

                HimiApplication.tencent.setAccessToken(accessToken, expires_in);
                HimiApplication.tencent.setOpenId(openId);

                QQToken qqToken = HimiApplication.tencent.getQQToken();
                qqUserInfo = new UserInfo(getApplicationContext(), qqToken);
                // Profile step: the nickname and gender go with the openid and access token to the
                // server's qq_login action. Its success path matches phone sign-in but stores
                // LOGIN_TYPE_QQ.
                qqUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Log.e(TAG, "登录成功" + o.toString());
                        try {
                            JSONObject jsonObject = (JSONObject) o;
                            Log.e(TAG, jsonObject.toString());
                            final String username = jsonObject.getString("nickname");
                            jsonObject.getString("figureurl_qq_2");
                            final String gender = jsonObject.getString("gender");

                            ApiRequest.create(3, ApiConfig.USER_URL)
                                    .setCache(false)
                                    .setResponseType(new TypeToken<Selfinfo>() {
                                    }.getType())
                                    .addParams(
                                            "action", "qq_login",
                                            "name", username,
                                            "openid", openId,
                                            "sex", gender,
                                            "access_token", accessToken
                                    )
                                    .subscribe(new RxSubscriber<Selfinfo>() {
                                        @Override
                                        public void onNext(Selfinfo selfinfo) {
                                            super.onNext(selfinfo);

                                            PushRegistrar.registerPush();
                                            ConfigPrefs.getInstance().putInt("login_type", LOGIN_TYPE_QQ);
                                            HimiApplication.selfInfo = selfinfo;
                                            RxBus.getInstance().post(new LoginEvent());
                                            LoginActivity.this.finish();
                                            com.umeng.analytics.MobclickAgent.onProfileSignIn(selfinfo.user_id, "QQ");
                                            LoginActivity.this.finish();
                                        }
                                    }.setShowLoading(true));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        Log.e(TAG, "登录失败" + uiError.toString());
                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG, "登录取消");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An authorization error only logs and clears loggingIn, so the sign-in buttons work
        // again.
        @Override
        public void onError(UiError uiError) {
            Log.e(TAG, "授权失败");
            loggingIn = false;
        }

        // A cancelled authorization also clears loggingIn.
        @Override
        public void onCancel() {
            loggingIn = false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here lets a sign-in be retried after returning from another app, such
        // as WeChat, because nothing else in this class clears it for that path.
        loggingIn = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtils.dispose(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the QQ login screen
        if (requestCode == 11101) {
            // Passes the returned data to the QQ SDK, which then reports to qqLoginListener. super
            // runs afterwards for every request code.
            HimiApplication.tencent.handleLoginData(data, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving without a signed-in user triggers ApiRequest.autoSignIn. The close button also
        // goes through here.
        if (!HimiApplication.isLogin()) {
            ApiRequest.autoSignIn();
        }
    }
}
