/* Plain stand-in for the Hikvision Wi-Fi configuration SDK (a device SDK, not rebuilt): told when a
 * device appears or disappears. The stand-in never finds a device, so it is never called. */
package com.hikvision.wifi.configuration;

public interface DeviceDiscoveryListener {
    void onDeviceFound(DeviceInfo deviceInfo);

    void onDeviceLost(DeviceInfo deviceInfo);
}
