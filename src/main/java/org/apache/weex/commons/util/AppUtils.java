/*
 * Static helpers that pass calls through to the UMConfigure and MobclickAgent analytics classes,
 * plus one pass-through to ZipFileUtils. initUMeng submits the privacy grant result first and only
 * then calls UMConfigure.init. preInit and setLogEnabled are separate calls that a caller makes on
 * its own. getOaid hands the anonymous device identifier to a Weex JSCallback.
 */
package org.apache.weex.commons.util;

import android.content.Context;

import com.taobao.weex.bridge.JSCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.HashMap;

public class AppUtils {

    /**
     * 是否启用日志
     * */
    public static void setLogEnabled(boolean logEnabled){
        UMConfigure.setLogEnabled(logEnabled);
    }

    /**
     * 预初始化。
     */
    public static void preInit(Context context,String appKey,String channel){
        UMConfigure.preInit(context, appKey, channel);
    }

    /**
     * Treats the privacy policy as already agreed by passing true to the four-argument overload.
     */
    public static void initUMeng(Context context,String appKey, String channel){
        initUMeng(context,appKey,channel,true);
    }

    /**
     * 初始化友盟
     */
    public static void initUMeng(Context context,String appKey, String channel,boolean isUserAgreedPrivacyPolicy){
        // The grant result is recorded before UMConfigure.init, so init runs with the user's
        // choice already submitted.
        submitPolicyGrantResult(context,isUserAgreedPrivacyPolicy);
        //必须初始化
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * 状态拒绝个人信息保护协议
     * */
    public static void unInitUMeng(Context context){
        // Only submits a refusal. No other UMConfigure call is made here.
        UMConfigure.submitPolicyGrantResult(context, false);
    }

    /**
     * 友盟自定义事件
     */
    public static void UMengEvent(Context context, String id, String label) {
        MobclickAgent.onEvent(context,id,label);
    }

    /**
     * 友盟自定义事件
     */
    public static void UMengEvent(Context context, String id, HashMap map) {
        MobclickAgent.onEvent(context,id,map);
    }

    /**
     * 初始化zip服务
     * zip解压后文件目录。要求：可被wx读取
     * */
    public static void initZipFile(Context context,String filePath){
        ZipFileUtils.initZipUtils(filePath,context);
    }


    /**
     * 用户隐私授权
     * 若app无用户隐私协议弹出框，则需要手动授权
     * */
    public static void submitPolicyGrantResult(Context context,boolean isUserAgreedPrivacyPolicy){
        UMConfigure.submitPolicyGrantResult(context, isUserAgreedPrivacyPolicy);
    }


    /**
     * 获取匿名设备标识符
     * */
    public static void getOaid(Context context, JSCallback callback){
        // The listener can fire after this method returns. With a null callback the identifier is
        // dropped.
        UMConfigure.getOaid(context, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String s) {
                if(callback!=null)
                    callback.invoke(s);
            }
        });
    }
}
