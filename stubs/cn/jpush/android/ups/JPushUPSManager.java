// Stand-in for the JPush client SDK's JPushUPSManager: vendor-channel register/unregister/turn on/off, answered later on the main looper.
package cn.jpush.android.ups;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

public class JPushUPSManager {
    static final int OK = 0;
    static final int INVALID_ARGUMENT = -1;

    /**
     * appKey and appSecret are ignored, and only a null context or an empty appId fails. The real
     * SDK registers with the push service and reports that outcome.
     */
    public static void registerToken(Context context, String appId, String appKey, String appSecret,
            UPSRegisterCallBack callback) {
        int code = INVALID_ARGUMENT;
        if (context != null && !TextUtils.isEmpty(appId)) {
            JPushInterface.init(context);
            code = OK;
        }
        final int result = code;
        answer(() -> callback.onResult(new TokenResult(result)), callback != null);
    }

    public static void unRegisterToken(Context context, UPSUnRegisterCallBack callback) {
        JPushInterface.stopPush(context);
        answer(() -> callback.onResult(new TokenResult(OK)), callback != null);
    }

    public static void turnOnPush(Context context, UPSTurnCallBack callback) {
        JPushInterface.resumePush(context);
        answer(() -> callback.onResult(new TokenResult(OK)), callback != null);
    }

    public static void turnOffPush(Context context, UPSTurnCallBack callback) {
        JPushInterface.stopPush(context);
        answer(() -> callback.onResult(new TokenResult(OK)), callback != null);
    }

    private static void answer(Runnable r, boolean hasCallback) {
        if (hasCallback) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
