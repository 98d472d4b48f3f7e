/*
 * Inherits all behavior from WxLoginActivity without adding any members.
 */
package com.syridex.english.wxapi;

import com.syridex.core.wxapi.WxLoginActivity;

public class WXEntryActivity extends WxLoginActivity {
}
