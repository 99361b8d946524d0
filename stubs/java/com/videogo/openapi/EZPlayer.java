/* Plain stand-in for the Ezviz (videogo) player, a device and a renderer not rebuilt: nothing is
 * streamed or drawn on the surface. startRealPlay() only asks the camera cloud (see EzvizAPI)
 * whether the camera is online and reports to the handler:
 * MSG_REALPLAY_PLAY_SUCCESS when online; MSG_REALPLAY_PLAY_FAIL with arg1 = ERROR_CAMERA_OFFLINE
 * (offline), ERROR_CAMERA_NOT_FOUND (not in the list) or the BaseException code (cloud error), and
 * obj = a message; MSG_REALPLAY_STOP_SUCCESS after stopRealPlay() of a playing camera. */
package com.videogo.openapi;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.List;

public class EZPlayer {

    public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    public static final int MSG_REALPLAY_PLAY_FAIL = 103;
    public static final int MSG_REALPLAY_STOP_SUCCESS = 104;

    /** arg1 of MSG_REALPLAY_PLAY_FAIL when the camera is offline. */
    public static final int ERROR_CAMERA_OFFLINE = 1;
    /** arg1 of MSG_REALPLAY_PLAY_FAIL when the camera is not in the account's list. */
    public static final int ERROR_CAMERA_NOT_FOUND = 2;

    private static final int PAGE_SIZE = 50;

    private final EzvizAPI api;
    private final String cameraId;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private boolean starting;
    private boolean playing;
    // Bumped by every start and stop, so an answer to an older start is dropped.
    private int session;

    EZPlayer(EzvizAPI api, String cameraId) {
        this.api = api;
        this.cameraId = cameraId;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Kept only: nothing is drawn. */
    public synchronized void setSurfaceHold(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /** Starts the online check; false if already starting or playing. */
    public synchronized boolean startRealPlay() {
        if (starting || playing) {
            return false;
        }
        starting = true;
        final int mySession = ++session;
        new Thread() {
            @Override
            public void run() {
                int what = MSG_REALPLAY_PLAY_FAIL;
                int error = 0;
                String message = null;
                try {
                    CameraInfo camera = findCamera();
                    if (camera == null) {
                        error = ERROR_CAMERA_NOT_FOUND;
                        message = "camera not found: " + cameraId;
                    } else if (camera.getStatus() != 1) {
                        error = ERROR_CAMERA_OFFLINE;
                        message = "camera offline: " + cameraId;
                    } else {
                        what = MSG_REALPLAY_PLAY_SUCCESS;
                    }
                } catch (BaseException e) {
                    error = e.getErrorCode();
                    message = e.getMessage();
                }
                final int finalWhat = what;
                final int finalError = error;
                final String finalMessage = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finish(mySession, finalWhat, finalError, finalMessage);
                    }
                });
            }
        }.start();
        return true;
    }

    /** Stops playing or a pending start; false if there was nothing to stop. */
    public synchronized boolean stopRealPlay() {
        boolean wasPlaying = playing;
        boolean wasStarting = starting;
        session++;
        starting = false;
        playing = false;
        if (wasPlaying && handler != null) {
            handler.sendEmptyMessage(MSG_REALPLAY_STOP_SUCCESS);
        }
        return wasPlaying || wasStarting;
    }

    private synchronized void finish(int answerSession, int what, int error, String message) {
        if (answerSession != session || !starting) {
            return;
        }
        starting = false;
        playing = what == MSG_REALPLAY_PLAY_SUCCESS;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, error, 0, message));
        }
    }

    // Pages through the account's cameras, with the access token current at each request.
    private CameraInfo findCamera() throws BaseException {
        for (int page = 0; ; page++) {
            GetCameraInfoList request = new GetCameraInfoList();
            request.setPageStart(page);
            request.setPageSize(PAGE_SIZE);
            List<CameraInfo> cameras = api.getCameraInfoList(request);
            for (CameraInfo camera : cameras) {
                if (camera.getCameraId().equals(cameraId)) {
                    return camera;
                }
            }
            if (cameras.size() < PAGE_SIZE) {
                return null;
            }
        }
    }
}
