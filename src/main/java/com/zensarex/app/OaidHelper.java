package com.zensarex.app;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the MSA SDK for the device ids and hands them to the updater as a map with "isSupport",
 * "oaid", "vaid" and "aaid" (empty strings when unknown).
 */
public class OaidHelper implements IIdentifierListener {
    public interface AppIdsUpdater {
        void onIdsValid(Map map);
    }

    private final AppIdsUpdater updater;

    public OaidHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    public void getDeviceIds(Context context) {
        int code = MdidSdkHelper.InitSdk(context, false, this);
        // Only a rejected call never reaches onSupport; answer it here with empty ids.
        if (code == MdidSdkHelper.INIT_ERROR_BAD_ARGUMENT) {
            report(false, "", "", "");
        }
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        if (supplier == null) {
            report(false, "", "", "");
        } else {
            report(supplier.isSupported(), supplier.getOAID(), supplier.getVAID(), supplier.getAAID());
        }
    }

    private void report(boolean supported, String oaid, String vaid, String aaid) {
        Map<String, Object> map = new HashMap<>();
        map.put("isSupport", supported);
        map.put("oaid", oaid == null ? "" : oaid);
        map.put("vaid", vaid == null ? "" : vaid);
        map.put("aaid", aaid == null ? "" : aaid);
        if (updater != null) {
            updater.onIdsValid(map);
        }
    }
}
