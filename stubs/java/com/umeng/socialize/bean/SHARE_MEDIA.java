// Stand-in for Umeng Share's com.umeng.socialize.bean.SHARE_MEDIA (vendor SDK, not served).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only four platforms here; Umeng's enum has many more.
     */
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
