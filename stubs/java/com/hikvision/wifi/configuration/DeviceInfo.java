/* Plain stand-in for the Hikvision Wi-Fi configuration SDK (a device SDK, not rebuilt): a device
 * found on the network. */
package com.hikvision.wifi.configuration;

public class DeviceInfo {

    public String serial;
    public String ip;

    @Override
    public String toString() {
        return "serial: " + serial + "\nip: " + ip;
    }
}
