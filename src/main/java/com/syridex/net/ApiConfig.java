package com.syridex.net;

public class ApiConfig {

  public static final String HOST_LOCAL = "172.16.1.10";

  public static final String HOST_TEST = "172.16.1.21";

  public static final String HOST_IP = "203.0.113.7";

  public static final String HOST_DOMAIN = "www.app-server.example";
  public static final String API_VERSION = "v1.2";
  public static final String URL_LOCAL =
      "http://" + HOST_LOCAL + "/api/" + API_VERSION;
  public static final String URL_TEST =
      "http://" + HOST_TEST + "/api/" + API_VERSION;
  public static final String URL_IP =
      "http://" + HOST_IP + "/api/" + API_VERSION;
  public static final String URL_DOMAIN =
      "http://" + HOST_DOMAIN + "/api/" + API_VERSION;

  /**
   * Assigning BASE_URL alone does not move the endpoints, which were computed from it when the
   * class loaded, so call updateUrls afterwards.
   */
  public static String BASE_URL = URL_DOMAIN;
  /** WeChat's web API, where a sign-in's code is exchanged for a token and the user's profile. */
  public static String WECHAT_API_URL = "https://api.weixin.qq.com";
  public static String APP_URL = ApiConfig.BASE_URL + "/app";
  public static String USER_URL = ApiConfig.APP_URL + "/user";
  public static String VERIFY_SMS_URL = ApiConfig.BASE_URL + "/verifysms";

  public static String BOOK_URL = ApiConfig.APP_URL + "/book";
  public static String PLAN_URL = ApiConfig.APP_URL + "/plan";
  public static String PREBUY_URL =
      ApiConfig.BASE_URL + "/android/prebuy/app_diamonds";
  public static String BUY_URL =
      ApiConfig.BASE_URL + "/android/buy/app_diamonds";

  public static String APP_VERSION_URL =
      ApiConfig.BASE_URL + "/app_version";

  public static String PUSH_URL = ApiConfig.BASE_URL + "/push";

  public static String HIMI_URL = ApiConfig.APP_URL + "/himi";
  public static String API_URL = ApiConfig.APP_URL + "/api";
  public static String SERVER_URL = ApiConfig.BASE_URL;

  /**
   * Rebuilds every derived URL from the current BASE_URL. APP_URL is reassigned first because
   * USER_URL, BOOK_URL, PLAN_URL, HIMI_URL and API_URL are built from it. For example, after
   * setting BASE_URL to URL_TEST and calling this, USER_URL becomes URL_TEST + "/app/user".
   * WECHAT_API_URL is left unchanged.
   */
  public static void updateUrls() {
    APP_URL = BASE_URL + "/app";
    USER_URL = APP_URL + "/user";
    VERIFY_SMS_URL = BASE_URL + "/verifysms";

    BOOK_URL = APP_URL + "/book";
    PLAN_URL = APP_URL + "/plan";
    PREBUY_URL = BASE_URL + "/android/prebuy/app_diamonds";
    BUY_URL = BASE_URL + "/android/buy/app_diamonds";

    APP_VERSION_URL = BASE_URL + "/app_version";
    PUSH_URL = BASE_URL + "/push";
    HIMI_URL = APP_URL + "/himi";
    API_URL = APP_URL + "/api";
    SERVER_URL = BASE_URL;
  }
}
