/* Stand-in for the Umeng update SDK: update(context) POSTs the installed versionCode to the update
 * service named by system property "umeng.update" (default http://au.umeng.com/api/check_app_update)
 * and expects {"update":true|false,"version":"1.1","versionCode":2,"log":"..."}. No Wi-Fi check is
 * made (setUpdateOnlyWifi only keeps the flag) and no new version is ever downloaded. */
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {

    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;

    /** Kept only: the check is made on any network. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Checks for a newer version in the background. On the main thread, the listener set at that
     * moment gets Yes (with the response), No or Timeout (any failure); with auto popup on, Yes also
     * shows the update dialog.
     */
    public static void update(final Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed under this name: ask with versionCode 0.
        }
        final String url = System.getProperty("umeng.update", "http://au.umeng.com/api/check_app_update");
        final String body = "versionCode=" + versionCode;
        new Thread() {
            @Override
            public void run() {
                int status;
                UpdateResponse response = null;
                try {
                    JSONObject json = new JSONObject(post(url, body));
                    if (json.getBoolean("update")) {
                        status = UpdateStatus.Yes;
                        response = new UpdateResponse(json.optString("version"), json.optString("log"));
                    } else {
                        status = UpdateStatus.No;
                    }
                } catch (Exception e) {
                    status = UpdateStatus.Timeout;
                }
                final int finalStatus = status;
                final UpdateResponse finalResponse = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UmengUpdateListener listener = updateListener;
                        if (listener != null) {
                            listener.onUpdateReturned(finalStatus, finalResponse);
                        }
                        if (updateAutoPopup && finalStatus == UpdateStatus.Yes) {
                            showUpdateDialog(context, finalResponse);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Shows 发现新版本 with the version and log. Both buttons only close it: nothing is downloaded.
     * Skipped unless the context is an Activity that is still showing.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || response == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + response.version + "\n\n" + response.updateLog)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", null)
                .show();
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
