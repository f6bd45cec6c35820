/*
 * Stand-in for the Belbelix ad SDK's DeviceUtils, missing from the first commit. The SDK sends no
 * location here: getLocation gives none.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.location.Location;

public class DeviceUtils {

    private DeviceUtils() {
    }

    public static Location getLocation(Context context) {
        return null;
    }
}
