/*
 * Derives a device identifier from a network hardware address. It tries the Wi-Fi manager first,
 * then the wlan0 and eth0 address files under /sys. The value is kept in a static field once a
 * non-empty one is found, and getDeviceId is synchronized so concurrent first calls do not race on
 * it.
 */
package com.xb.topnews.cache;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public final class DeviceIdUtils {

    private static String cachedDeviceId;

    public static synchronized String getDeviceId(Context context) {

        if (cachedDeviceId == null) {
            String macAddress = getWifiMac(context);
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = readSysFile("/sys/class/net/wlan0/address");
            }
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = readSysFile("/sys/class/net/eth0/address");
            }


            // Only cache a found address, so an empty result is retried next time
            if (!TextUtils.isEmpty(macAddress)) {
                cachedDeviceId = macAddress;
            }
        }

        // Returns "" rather than null when no address was found.
        return TextUtils.isEmpty(cachedDeviceId) ? "" : cachedDeviceId;
    }

    private static String readSysFile(final String filePath) {
        String line = "";
        String macId = "";
        try {
            // Runs cat as a separate process and reads its standard output; an IOException is
            // printed and "" is returned.
            Process process = Runtime.getRuntime().exec("cat " + filePath);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // line starts as "" so the first pass reads. A null read ends the loop on the next
            // check; otherwise the first line, trimmed, is kept and the loop breaks. An empty file
            // therefore gives "".
            while (true) {
                if (line == null) {
                    break;
                }

                line = input.readLine();
                if (line == null) {
                    continue;
                }

                macId = line.trim();
                break;
            }
            input.close();
            process.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return macId;
    }

    private static String getWifiMac(Context context) {
        String mac = "";

        try {
            // A null manager, null connection info or any exception leaves mac as "".
            // getMacAddress may also return null, which TextUtils.isEmpty in getDeviceId treats as
            // not found.
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            // Retrieve a WifiInfo object for the currently connected network.

            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager
                    .getConnectionInfo();

            if (wifiInfo != null) {
                mac = wifiInfo.getMacAddress();
            }
        } catch (Exception ignored) {

        }

        return mac;
    }

}
