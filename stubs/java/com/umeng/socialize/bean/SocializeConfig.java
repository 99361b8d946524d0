/* Plain stand-in for the Umeng social SDK (a sign-in/social service, not rebuilt): the shared
 * config and the registry of platforms added by the handlers' addToSocialSDK(). */
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

    private static final SocializeConfig INSTANCE = new SocializeConfig();

    private final List<SHARE_MEDIA> added = new ArrayList<SHARE_MEDIA>();
    private final List<SHARE_MEDIA> order = new ArrayList<SHARE_MEDIA>();

    public static SocializeConfig getSocializeConfig() {
        return INSTANCE;
    }

    public synchronized void setPlatformOrder(SHARE_MEDIA... platforms) {
        order.clear();
        order.addAll(Arrays.asList(platforms));
    }

    /** Adds a platform to the share board once; later adds of the same platform are ignored. */
    public synchronized void addPlatform(SHARE_MEDIA platform) {
        if (!added.contains(platform)) {
            added.add(platform);
        }
    }

    /** The added platforms: those named in the platform order first, then the rest as added. */
    public synchronized List<SHARE_MEDIA> getPlatforms() {
        List<SHARE_MEDIA> result = new ArrayList<SHARE_MEDIA>();
        for (SHARE_MEDIA platform : order) {
            if (added.contains(platform) && !result.contains(platform)) {
                result.add(platform);
            }
        }
        for (SHARE_MEDIA platform : added) {
            if (!result.contains(platform)) {
                result.add(platform);
            }
        }
        return result;
    }
}
