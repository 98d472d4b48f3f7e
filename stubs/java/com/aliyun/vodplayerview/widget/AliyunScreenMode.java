// Stand-in for the Aliyun player view's com.aliyun.vodplayerview.widget.AliyunScreenMode (vendor
// SDK demo view, not served): small (in the page) or full screen.
package com.aliyun.vodplayerview.widget;

public enum AliyunScreenMode {
    Small, Full
}
