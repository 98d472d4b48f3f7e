/*
 * Inherits all behavior from WxPayEntryActivity without adding any members.
 */
package com.syridex.english.wxapi;

import com.syridex.core.wxapi.WxPayEntryActivity;

public class WXPayEntryActivity extends WxPayEntryActivity {
}
