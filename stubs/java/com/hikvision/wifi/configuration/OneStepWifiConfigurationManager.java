/* Plain stand-in for the Hikvision Wi-Fi configuration SDK (a device SDK, not rebuilt): keeps the
 * sending and discovery state only. Nothing is sent on any network and no device is ever found. */
package com.hikvision.wifi.configuration;

import android.content.Context;

public class OneStepWifiConfigurationManager {

    private static final int START_SENDING = 2;
    private static final int ALREADY_SENDING = 1;
    private static final int BAD_PARAMETERS = 3;

    private final String maskIpAddress;
    private DeviceDiscoveryListener listener;
    private boolean sending;
    private boolean discovering;

    public OneStepWifiConfigurationManager(Context context, String maskIpAddress) {
        this.maskIpAddress = maskIpAddress;
    }

    /** Kept only: no device is ever reported. */
    public synchronized void setDeviceDiscoveryListener(DeviceDiscoveryListener listener) {
        this.listener = listener;
    }

    public synchronized void startBonjour() {
        discovering = true;
    }

    public synchronized void stopBonjour() {
        discovering = false;
    }

    /** Returns 3 on bad parameters, 1 when already sending, 2 when sending starts; sends nothing. */
    public synchronized int startConfig(String ssid, String key, int frontCount, int waitTime) {
        if (ssid == null || ssid.length() == 0 || key == null || frontCount <= 0 || waitTime <= 0
                || maskIpAddress == null || maskIpAddress.length() == 0) {
            return BAD_PARAMETERS;
        }
        if (sending) {
            return ALREADY_SENDING;
        }
        sending = true;
        return START_SENDING;
    }

    public synchronized void stopConfig() {
        sending = false;
    }
}
