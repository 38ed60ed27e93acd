package com.talrelio.movieguide2019;

import android.net.Uri;
import android.os.Build;

/**
 * The device's model name, sent after the "emu" parameter of every catalog request.
 */
public class DeviceInfo {

    public static String getDeviceCode() {
        return Uri.encode(Build.MODEL);
    }
}
