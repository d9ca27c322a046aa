// Stand-in for the Weex SDK's AppData (the app maker's addition): app-wide values and the live page instances.
package com.taobao.weex;

import java.util.ArrayList;
import java.util.List;

public class AppData {
    public static String VERSION_NAME;
    public static String channelName;
    public static List<WXSDKInstance> pushList = new ArrayList<>();
}
