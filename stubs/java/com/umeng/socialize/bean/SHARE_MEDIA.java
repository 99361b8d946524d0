/* Plain stand-in for the Umeng social SDK (a sign-in/social service, not rebuilt): the share
 * platforms, each with the name shown on the share board. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ"),
    SINA("新浪微博"),
    QZONE("QQ空间"),
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    SMS("短信"),
    EMAIL("邮件");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    /** The name shown on the share board. */
    public String getLabel() {
        return label;
    }
}
