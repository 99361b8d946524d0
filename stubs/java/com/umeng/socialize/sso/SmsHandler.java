/* Plain stand-in for the Umeng social SDK (a sign-in/social service, not rebuilt): the SMS
 * handler. */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsHandler extends UMSsoHandler {

    @Override
    protected SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.SMS;
    }
}
