/* Plain stand-in for the Umeng social SDK (a sign-in/social service, not rebuilt): a share image
 * by URL. The URL is kept only; the image is never loaded. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
