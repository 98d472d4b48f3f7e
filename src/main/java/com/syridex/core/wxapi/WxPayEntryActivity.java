/*
 * Receives payment results routed through the shared HimiApplication.wxApi, both at creation and
 * when the running instance gets a new intent. A response of type 5 triggers a reload of the user
 * profile, which replaces the global selfInfo and posts a ProfileRefreshEvent. The activity always
 * finishes right after onResp, without waiting for that request.
 */
package com.syridex.core.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syridex.core.HimiApplication;
import com.syridex.core.R2;
import com.syridex.core.bean.Selfinfo;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.rx.event.ProfileRefreshEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

public class WxPayEntryActivity extends Activity implements IWXAPIEventHandler {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R2.layout.pay_result);
    // handleIntent parses the intent and calls back onReq or onResp on this activity.
    HimiApplication.wxApi.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    HimiApplication.wxApi.handleIntent(intent, this);
	}

  @Override
  public void onReq(BaseReq req) {
  }

  @Override
  public void onResp(BaseResp resp) {
    if (resp == null) {
      finish();
      return;
    }
    // Reloads regardless of resp.errCode; other types go straight to finish.
    if (resp.getType() == 5) {
      ApiRequest.create(7, ApiConfig.HIMI_URL)
          .setCache(false)
          .setResponseType(new com.google.gson.reflect.TypeToken<Selfinfo>() {
          }.getType())
          .addParams("action", "stu_profile")
          .subscribe(new RxSubscriber() {
            @Override
            public void onNext(Object o) {
              onProfileLoaded((Selfinfo) o);
            }

            public void onProfileLoaded(Selfinfo o) {
              super.onNext(o);
              HimiApplication.selfInfo = o;
              RxBus.getInstance().post(new ProfileRefreshEvent());
            }
          });

    }
    // Runs without waiting for the profile request, whose result only touches shared state and the
    // event bus, not this activity.
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
	}

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
}
