// Stand-in for the JPush client SDK's UPSRegisterCallBack: receives a vendor-channel (UPS) result.
package cn.jpush.android.ups;

public interface UPSRegisterCallBack {
    void onResult(TokenResult result);
}
