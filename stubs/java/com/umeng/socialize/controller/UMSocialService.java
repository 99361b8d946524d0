/* Plain stand-in for the Umeng social SDK (a sign-in/social service, not rebuilt): keeps the share
 * content and shows a share board (an AlertDialog) whose choice is sent with Android's own share,
 * SMS and mail intents. Nothing is sent to QQ or WeChat servers; images are not attached. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

    private final Map<SHARE_MEDIA, BaseShareContent> contents = new HashMap<SHARE_MEDIA, BaseShareContent>();
    private String shareText;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    /** Keeps the content for its platform (QQ, WEIXIN or WEIXIN_CIRCLE). */
    public void setShareMedia(BaseShareContent content) {
        contents.put(content.getPlatform(), content);
    }

    /** Plain text for SMS and email, and for any platform without its own content. */
    public void setShareContent(String text) {
        shareText = text;
    }

    /** Shows the share board listing the added platforms; the boolean flag is ignored. */
    public void openShare(final Activity activity, boolean flag) {
        final List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        String[] labels = new String[platforms.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = platforms.get(i).getLabel();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(activity, platforms.get(which));
                    }
                })
                .show();
    }

    private void share(Activity activity, SHARE_MEDIA platform) {
        BaseShareContent content = contents.get(platform);
        String title = content != null ? content.getTitle() : null;
        String text = content != null && content.getShareContent() != null ? content.getShareContent() : shareText;
        if (text == null) {
            text = "";
        }
        String url = content != null ? content.getTargetUrl() : null;
        if (url != null && !text.contains(url)) {
            text = text.length() == 0 ? url : text + " " + url;
        }
        Intent intent;
        if (platform == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
        } else if (platform == SHARE_MEDIA.EMAIL) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TEXT, text);
            intent = Intent.createChooser(send, "分享到" + platform.getLabel());
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用于分享的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
