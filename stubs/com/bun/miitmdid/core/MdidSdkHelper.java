// Stand-in for the MSA OAID SDK's MdidSdkHelper: it plays a device that has the identifier service. The
// OAID (device-wide), VAID (per vendor) and AAID (per app) are derived from ANDROID_ID; a device without an
// ANDROID_ID is unsupported, with empty ids.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20000;
    public static final int INIT_OK = 0;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1;
    public static final int INIT_ERROR_BAD_ARGUMENT = 2;

    /** Answers the listener at once with the device's ids; returns INIT_OK, or why they are not available. */
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        if (context == null || listener == null) {
            return INIT_ERROR_BAD_ARGUMENT;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final boolean supported = androidId != null && !androidId.isEmpty();
        final String oaid = id(supported, "", androidId);
        final String vaid = id(supported, Build.MANUFACTURER, androidId);
        final String aaid = id(supported, context.getPackageName(), androidId);
        listener.onSupport(new IdSupplier() {
            public boolean isSupported() {
                return supported;
            }

            public String getOAID() {
                return oaid;
            }

            public String getVAID() {
                return vaid;
            }

            public String getAAID() {
                return aaid;
            }
        });
        return supported ? INIT_OK : INIT_ERROR_DEVICE_NOSUPPORT;
    }

    private static String id(boolean supported, String scope, String androidId) {
        return supported ? UUID.nameUUIDFromBytes((scope + androidId).getBytes(StandardCharsets.UTF_8)).toString() : "";
    }
}
