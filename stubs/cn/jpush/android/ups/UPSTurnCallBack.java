// Stand-in for the JPush client SDK's UPSTurnCallBack: receives a vendor-channel (UPS) result.
package cn.jpush.android.ups;

public interface UPSTurnCallBack {
    void onResult(TokenResult result);
}
