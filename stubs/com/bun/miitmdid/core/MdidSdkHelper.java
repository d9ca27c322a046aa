// Stand-in for the MSA OAID SDK's MdidSdkHelper: there is no MSA service here, so OAID/VAID are unsupported
// and the app-scoped AAID is derived from ANDROID_ID.
package com.bun.miitmdid.core;

import android.content.Context;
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

    /** Answers the listener at once with what Android has; returns why OAID is not available. */
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        if (context == null || listener == null) {
            return INIT_ERROR_BAD_ARGUMENT;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String aaid = androidId == null || androidId.isEmpty() ? ""
                : UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        listener.onSupport(new IdSupplier() {
            public boolean isSupported() {
                return false;
            }

            public String getOAID() {
                return "";
            }

            public String getVAID() {
                return "";
            }

            public String getAAID() {
                return aaid;
            }
        });
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
