/*
 * Builds and runs one API call. create picks GET or POST from a type constant, addParams and the
 * setters configure the call, and subscribe runs the work on an io thread. Results reach the given
 * Subscriber, on the main thread unless setMainThread(false) is used. Inside subscribe, an
 * optional file cache is read first, the request runs through HttpManager, and the response's code
 * chooses between normal parsing, an error, a new sign-in or clearing the session. The detail JSON
 * is deserialized with Gson to responseType, and some types also store session cookies and the
 * profile in HimiApplication and ConfigPrefs.
 */
package com.syridex.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.storage.FileCache;
import com.syridex.core.http.CookieManager;
import com.syridex.core.http.HttpManager;
import com.syridex.core.http.RequestInfo;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.HimiApplication;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.util.PushRegistrar;
import com.syridex.api.error.ApiException;
import com.syridex.api.error.ServerException;
import com.syridex.api.model.ApiResponse;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.rx.event.LoginRequiredEvent;
import com.syridex.rx.event.ServerStatusEvent;
import com.syridex.rx.event.SigninEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;

import okhttp3.Response;

import org.reactivestreams.Subscriber;

public class ApiRequest {

  /**
   * The type constant chooses the HTTP method in methodName. It also chooses what subscribe does
   * after a successful response: types 3, 6, 7 and 8 save cookies and the profile, and type 4
   * clears the session.
   */
  public static final int TYPE_1 = 1;

  public static final int TYPE_2 = 2;

  public static final int TYPE_3 = 3;

  public static final int TYPE_4 = 4;

  public static final int TYPE_5 = 5;

  public static final int TYPE_6 = 6;

  public static final int TYPE_7 = 7;

  public static final int TYPE_8 = 8;

  private boolean cacheEnabled;

  private RequestInfo request;

  private String url;

  private Type responseType;

  private boolean mainThread = true;

  private Subscriber subscriber;

  private int requestType = TYPE_1;

  /**
   * When false, the cached result and the network result are each emitted as soon as they exist.
   * When true, only one value is emitted after the network attempt: the network result if it
   * parsed, otherwise the cached one.
   */
  private boolean emitOnce;

  private ApiRequest(int type, String url) {
    request = RequestInfo.create(methodName(type), url);
  }

  /**
   * Also records the type in requestType, which the constructor relies on, since it assigns
   * requestType nowhere else. Unknown types fall back to GET but keep their value, so they get no
   * type-specific handling after the response.
   */
  private String methodName(int type) {
    this.requestType = type;
    String methodName;
    switch (type) {
      case TYPE_1:
      case TYPE_4:
      case TYPE_7:
        methodName = "GET";
        break;
      case TYPE_2:
      case TYPE_3:
      case TYPE_5:
      case TYPE_6:
      case TYPE_8:
        methodName = "POST";
        break;
      default:
        methodName = "GET";
    }
    return methodName;
  }

  public static ApiRequest create(int type, String url) {
    return new ApiRequest(type, url);
  }

  public ApiRequest addParams(String... params) {
    request.addParams(params);
    return this;
  }

  public ApiRequest setResponseType(Type type) {
    this.responseType = type;
    return this;
  }

  public ApiRequest setCache(boolean cache) {
    this.cacheEnabled = cache;
    return this;
  }

  public ApiRequest setUrl(String url) {
    this.url = url;
    return this;
  }

  public ApiRequest setMainThread(boolean mainThread) {
    this.mainThread = mainThread;
    return this;
  }

  public ApiRequest setEmitOnce(boolean emitOnce) {
    this.emitOnce = emitOnce;
    return this;
  }

  public <T> ApiRequest subscribe(@Nullable Subscriber<T> subscriber) {
    this.subscriber = subscriber;
    Flowable.create(new FlowableOnSubscribe<T>() {
      @Override public void subscribe(FlowableEmitter<T> emitter)
          throws Exception {
        // 读取缓存
        String cacheKey = null;
        Response response = null;
        T cacheResult = null;
        if (cacheEnabled) {
          // The key is built before the hash parameter is added below, so the later cache write
          // uses the same key as this read.
          cacheKey = request.buildUrl();
          String content = FileCache.getInstance().readFileSafe(cacheKey);
          if (!TextUtils.isEmpty(content)) {
            ApiResponse cache = ApiResponse.parse(content);
            request.addParam("hash", cache.hash);
            // A cached response with a nonzero code yields no result, but its hash is still sent.
            if (cache.code == 0 && responseType != null) {
              cacheResult = new Gson().fromJson(cache.detail, responseType);
              if (!emitOnce) {
                emitter.onNext(cacheResult);
              }
            }
          }
        }
        // 发起请求
        try {
          HttpManager manager = HttpManager.getInstance();
          // The device id is attached when nobody is signed in or when selfInfo.auto_signup is
          // set.
          manager.setWithDeviceId(!HimiApplication.isLogin()
              || HimiApplication.selfInfo.auto_signup);
          response = manager.execute(request);
        } catch (Exception e) {
          // A failed call leaves response null, which is handled below instead of ending the
          // stream.
          e.printStackTrace();
        }

        // 解析响应
        if (response == null) {
          // 返回缓存
          if (cacheResult != null) {
            emitter.onNext(cacheResult);
          } else {
            emitter.onError(new ServerException(ApiRequest.this,
                "response is null,please check network"));
          }
        } else {
          T result = cacheResult;
          // break parse jumps to the result check below. It skips the type handling,
          // deserialization and the cache write, so only a cached value, if any, is delivered.
          parse:
          if (response.isSuccessful()) {
            // An OkHttp body can be read only once, so this one string is both parsed and, when
            // caching is on, written to the file cache.
            String content = response.body().string();
            ApiResponse apiResponse = ApiResponse.parse(content);
            switch (apiResponse.code) {
              case 0:
                break;
              // An exception thrown inside Flowable.create reaches the subscriber's onError.
              case 1:
                // 返回错误 直接抛对外异常
                throw new ApiException(apiResponse.text);
              case 10:
                // A separate auto sign-in starts while this response is still parsed as a success.
                autoSignIn();
                break;
              // These codes clear the session and trigger a new sign-in, and the response itself
              // yields no result.
              case 1000:
              case 1001:
              case 1002:
                // 清除COOKIE，工号信息
                handleAuthExpired();
                break parse;
              case 2000:
                RxBus.getInstance().post(new ServerStatusEvent());
                break parse;
              default:
                break parse;
            }

            // This is reached only for codes 0 and 10.
            switch (requestType) {
              case TYPE_3:
              case TYPE_6:
              case TYPE_7:
              case TYPE_8:
                CookieManager.saveCookies(response.headers("Set-Cookie"));
                ConfigPrefs.getInstance().putString("selfinfo",
                    apiResponse.detail);
                break;
              case TYPE_4:
                handleAuthExpired();
                break;
            }

            // 解析JSON
            // GSON反序列化
            if (responseType != null) {
              // This replaces any cached value, so from here on result holds the network value.
              result = new Gson().fromJson(apiResponse.detail, responseType);
              if (!emitOnce) {
                emitter.onNext(result);
              }
            }

            if (cacheEnabled) {
              FileCache.getInstance().writeAltFile(cacheKey, content);
            }
          }

          // With no value at all, the stream simply completes without an error.
          if (result == null) {
            emitter.onComplete();
          } else if (emitOnce) {
            emitter.onNext(result);
          }
        }
      }
    }, BackpressureStrategy.BUFFER)
        .subscribeOn(Schedulers.io())
        .observeOn(mainThread ? AndroidSchedulers.mainThread() : Schedulers.io())
        .subscribe(subscriber);

    return this;
  }

  /**
   * Drops the cookies and the stored profile, and posts LoginRequiredEvent only when the current
   * profile is not marked auto_signup. It then starts an automatic sign-in.
   */
  private void handleAuthExpired() {
    CookieManager.clearCookie();
    ConfigPrefs.getInstance().putString("selfinfo", "");
    Selfinfo info = HimiApplication.selfInfo;
    if (info != null && !info.auto_signup) {
      RxBus.getInstance().post(new LoginRequiredEvent());
    }
    HimiApplication.selfInfo = null;
    ApiRequest.autoSignIn();
  }

  /**
   * Runs the same request again for the last subscriber, building a new Flowable each time.
   */
  public void resubscribe() {
    subscribe(subscriber);
  }

  /**
   * Returns true only when an active network exists that is both connected and in the CONNECTED
   * state. A missing service gives false.
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
        Context.CONNECTIVITY_SERVICE);
    if (manager != null) {
      NetworkInfo info = manager.getActiveNetworkInfo();
      if (info != null && info.isConnected()
          && info.getState() == NetworkInfo.State.CONNECTED) {
        return true;
      }
    }
    return false;
  }

  public static void autoSignIn() {
    // Type 3 makes this a POST whose successful response also saves the cookies and the raw
    // profile JSON in subscribe. onSigninSuccess then keeps the parsed profile in HimiApplication,
    // registers push and posts SigninEvent.
    ApiRequest.create(ApiRequest.TYPE_3, ApiConfig.USER_URL)
        .setCache(false)
        .setResponseType(new TypeToken<Selfinfo>() {}.getType())
        .addParams("action", "auto_signin")
        .subscribe(new RxSubscriber() {
          @Override public void onNext(Object o) {
            onSigninSuccess((Selfinfo) o);
          }

          public void onSigninSuccess(Selfinfo selfinfo) {
            super.onNext(selfinfo);
            PushRegistrar.registerPush();
            HimiApplication.selfInfo = selfinfo;
            RxBus.getInstance().post(new SigninEvent());
          }

          @Override public void onComplete() {
            super.onComplete();
          }

          @Override public void onError(Throwable t) {
            super.onError(t);
          }
        }.setShowLoading(false));
  }
}
