package com.syridex.english.ertong.tencent.wxapi;

import com.syridex.core.wechat.WxLoginActivity;

/**
 * The class name and wxapi package follow the WeChat SDK callback convention. All behaviour comes
 * from WxLoginActivity.
 */
public class WXEntryActivity extends WxLoginActivity {
}
