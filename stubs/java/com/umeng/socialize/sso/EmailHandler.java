/* Plain stand-in for the Umeng social SDK (a sign-in/social service, not rebuilt): the email
 * handler. */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class EmailHandler extends UMSsoHandler {

    @Override
    protected SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.EMAIL;
    }
}
