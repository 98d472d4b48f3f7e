package com.syridex.english.ertong.tencent.wxapi;

import com.syridex.core.wechat.WxPayEntryActivity;

/**
 * The class name and wxapi package follow the WeChat SDK callback convention. All behaviour comes
 * from WxPayEntryActivity.
 */
public class WXPayEntryActivity extends WxPayEntryActivity {
}
