// Stand-in for the JPush client SDK's UPSUnRegisterCallBack: receives a vendor-channel (UPS) result.
package cn.jpush.android.ups;

public interface UPSUnRegisterCallBack {
    void onResult(TokenResult result);
}
