/*
 * Completes a WeChat login from the SDK's auth callback. The code from an OK SendAuth response is
 * exchanged for an access token, the token and openId fetch the user's profile, and the profile
 * plus the stored accessToken go to the app's own login endpoint. On success the returned Selfinfo
 * becomes the global profile, a LoginEvent is posted and the main screen opens. Every failure or
 * cancel along the chain just finishes the activity. Each step starts the next only from the
 * previous one's success callback, so the calls always run in that order.
 */
package com.syridex.core.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syridex.core.http.HttpManager;
import com.syridex.core.log.PrettyLogger;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.HimiApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.LoginActivity;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.util.PushRegistrar;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.api.model.WxOAuthResult;
import com.syridex.api.model.WxUserInfo;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.rx.event.LoginEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class WxLoginActivity extends com.umeng.socialize.weixin.view.WXCallbackActivity {

	private static final String TAG = "WXEntryCoreActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest callback, not the one
		// that first created the activity.
		setIntent(intent);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e(TAG, "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only auth responses are handled; any other response type closes the activity at once.
		if (resp instanceof SendAuth.Resp) {
			handleAuthResponse(resp);
		} else {
			finish();
		}
	}

	private void handleAuthResponse(BaseResp resp) {
		Log.e(TAG, "onResp");
		// Cancel, denial and unknown codes all end the same way, by closing without a message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.e(TAG, "ERR_OK");
			SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
			if (sendAuthResp != null) {
				requestAccessToken(sendAuthResp.code);
			} else {
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.e(TAG, "ERR_USER_CANCEL");
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.e(TAG, "ERR_AUTH_DENIED");
			finish();
			break;
		default:
			PrettyLogger.debug("resp.errCode:" + resp.errCode);
			finish();
			break;
		}
	}

	private void requestAccessToken(String code) {
		// Exchanges the one-time code for a token with grant_type authorization_code; the request
		// is sent asynchronously on the shared client.
		String url = ApiConfig.WECHAT_API_URL + "/sns/oauth2/access_token?appid="
				+ HimiApplication.wechatAppId
				+ "&secret="
				+ HimiApplication.wechatAppSecret
				+ "&code="
				+ code
				+ "&grant_type=authorization_code";
		Request request = new Request.Builder().url(url).build();
		Call call = HttpManager.getInstance().getClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(TAG, "gettoken onFailure");
				finish();
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				WxOAuthResult result = WxOAuthResult.parse(response.body()
						.string());
				// A nonzero errCode in the parsed body means the exchange failed; its code and
				// message are shown before closing.
				if (result.errCode != 0) {
					ToastUtils.showToast("errcode:" + result.errCode
							+ " msg:" + result.errMsg);
					finish();
				} else {
					accessToken = result.accessToken;
					fetchUserInfo(result.accessToken, result.openId);
				}
			}
		});
	}

	/**
	 * Set only after a successful token exchange and before fetchUserInfo runs, because
	 * loginWithUserInfo sends it to the login endpoint after the profile call.
	 */
	private String accessToken;

	private void fetchUserInfo(String accessToken, String openId) {
		String url = ApiConfig.WECHAT_API_URL + "/sns/userinfo?access_token="
				+ accessToken + "&openid=" + openId;
		Request request = new Request.Builder().url(url).build();
		Call call = HttpManager.getInstance().getClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				finish();
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				WxUserInfo userInfo = WxUserInfo.parse(response.body()
						.string());
				if (userInfo.errCode != 0) {
					ToastUtils.showToast("errcode:" + userInfo.errCode
							+ " msg:" + userInfo.errMsg);
					finish();
				} else {
					loginWithUserInfo(userInfo);
				}
			}
		});
	}

	private void loginWithUserInfo(WxUserInfo userInfo) {
		// addParams takes alternating key and value arguments; sex is sent as text.
		ApiRequest
				.create(3, ApiConfig.USER_URL)
				.setCache(false)
				.setResponseType(new com.google.gson.reflect.TypeToken<Selfinfo>() {
				}.getType())
				.addParams("action", "wechat_login", "name",
						userInfo.nickname, "openid", userInfo.openId,
						"unionid", userInfo.unionId, "sex",
						String.valueOf(userInfo.sex), "access_token",
						accessToken)
				.subscribe(
						new RxSubscriber() {
							@Override
							public void onNext(Object selfinfo) {
								onLoginSuccess((Selfinfo) selfinfo);
							}

							@Override
							public void onComplete() {
								// The activity closes when the request stream ends or fails; on
								// success openMainActivity also calls finish.
								super.onComplete();
								finish();
							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								finish();
							}

							public void onLoginSuccess(
									com.syridex.core.bean.Selfinfo selfinfo) {
								super.onNext(selfinfo);
								// selfInfo is assigned before LoginEvent is posted, so subscribers
								// reading HimiApplication.selfInfo see the new user.
								ConfigPrefs.getInstance().putInt(
										"login_type",
										LoginActivity.LOGIN_TYPE_WECHAT);
								PushRegistrar.registerPush();
								HimiApplication.selfInfo = selfinfo;
								RxBus.getInstance().post(
										new LoginEvent());
								MobclickAgent.onProfileSignIn(selfinfo.user_id,
										"WX");
								openMainActivity();
							}
						}.setShowLoading(true));
	}

	@SuppressWarnings("rawtypes")
	private void openMainActivity() {
		try {
			// The main screen is resolved by class name at runtime, so this module has no
			// compile-time reference to it; if lookup or start fails, the error is printed and the
			// finish below is skipped.
			Class clazz = Class
					.forName("com.syridex.english.activity.HimiMainActivity");
			startActivity(new Intent(this, clazz));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
