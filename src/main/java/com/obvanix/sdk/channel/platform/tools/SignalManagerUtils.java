package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi signal the device has now, as a level from 0 (none) to 4.
 */
public class SignalManagerUtils {
    private static final SignalManagerUtils instance = new SignalManagerUtils();

    public static SignalManagerUtils getInstance() {
        return instance;
    }

    public int getSignalStrength(Activity activity) {
        // Uses the application context, so the WifiManager does not hold on to the activity.
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Five levels give values from 0 to 4.
        return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
    }
}
