/* Plain stand-in for the Umeng social SDK (a sign-in/social service, not rebuilt): a platform
 * handler; addToSocialSDK() puts its platform on the share board. No sign-in is done. */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    protected abstract SHARE_MEDIA getPlatform();

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().addPlatform(getPlatform());
    }
}
