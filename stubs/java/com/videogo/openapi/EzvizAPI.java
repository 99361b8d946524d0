/* Stand-in for the Ezviz (videogo) open SDK: a client of the camera cloud named by system property
 * "ezviz.host" (default https://open.ys7.com/api/). getCameraInfoList POSTs accessToken, pageStart
 * and pageSize to <host>/camera/list and reads
 * {"result":{"code":"200","msg":"ok","data":[{"cameraId":..,"cameraName":..,"picUrl":..,"status":1}]}}.
 * The access token is fetched by the app, not here. */
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EzvizAPI {

    private static final EzvizAPI INSTANCE = new EzvizAPI();

    private volatile String accessToken;

    private EzvizAPI() {
    }

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** A player for one camera (a stand-in: see EZPlayer). */
    public EZPlayer createPlayer(String cameraId) {
        return new EZPlayer(this, cameraId);
    }

    /** Asks the cloud for one page of cameras on the caller's thread. */
    public List<CameraInfo> getCameraInfoList(GetCameraInfoList request) throws BaseException {
        String body = "accessToken=" + encode(accessToken)
                + "&pageStart=" + request.getPageStart()
                + "&pageSize=" + request.getPageSize();
        String reply = post(cloudUrl("camera/list"), body);
        try {
            JSONObject result = new JSONObject(reply).getJSONObject("result");
            String code = result.optString("code");
            if (!"200".equals(code)) {
                int errorCode = BaseException.ERROR_UNKNOWN;
                try {
                    errorCode = Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    // Keep ERROR_UNKNOWN.
                }
                throw new BaseException(errorCode, result.optString("msg"));
            }
            List<CameraInfo> cameras = new ArrayList<CameraInfo>();
            JSONArray data = result.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                cameras.add(new CameraInfo(item.optString("cameraId"), item.optString("cameraName"),
                        item.optString("picUrl"), item.optInt("status")));
            }
            return cameras;
        } catch (JSONException e) {
            throw new BaseException(BaseException.ERROR_UNKNOWN, "unreadable reply: " + e.getMessage());
        }
    }

    private static String cloudUrl(String path) {
        String host = System.getProperty("ezviz.host", "https://open.ys7.com/api/");
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + "/" + path;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String post(String url, String body) throws BaseException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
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
                throw new BaseException(BaseException.ERROR_UNKNOWN, "HTTP " + code);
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
        } catch (IOException e) {
            throw new BaseException(BaseException.ERROR_UNKNOWN, "network error: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
