/* Plain stand-in for the Umeng social SDK (a sign-in/social service, not rebuilt): the QQ handler.
 * The app id and key are not used. */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    @Override
    protected SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.QQ;
    }
}
