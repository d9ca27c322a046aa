// Stand-in for the JPush client SDK's TokenResult: the answer to a vendor-channel (UPS) call; 0 means ok.
package cn.jpush.android.ups;

public class TokenResult {
    private final int returnCode;

    public TokenResult(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
