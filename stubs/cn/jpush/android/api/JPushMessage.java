// Stand-in for the JPush client SDK's JPushMessage: the result of a tag, alias or mobile-number operation.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    private final int sequence;
    private final int errorCode;
    private final Set<String> tags;
    private final String alias;
    private final String checkTag;
    private final String mobileNumber;

    public JPushMessage(int sequence, int errorCode, Set<String> tags, String alias, String checkTag,
            String mobileNumber) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.tags = tags;
        this.alias = alias;
        this.checkTag = checkTag;
        this.mobileNumber = mobileNumber;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Set<String> getTags() {
        return tags;
    }

    public String getAlias() {
        return alias;
    }

    public String getCheckTag() {
        return checkTag;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
