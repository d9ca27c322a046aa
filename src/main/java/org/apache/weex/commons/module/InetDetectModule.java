/*
 * Network probes for script code: resolving a host name to all its IP addresses as text, and
 * testing whether a TCP connection to a host and port can be opened.
 */
package org.apache.weex.commons.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * domain inet detect
 */
public class InetDetectModule extends WXModule {

    @JSMethod(uiThread = false)
    public String[] getIPAddress(String host) {
        // Stays null when the name can't be resolved, so callers get null rather than an empty
        // array.
        String[] results = null;
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            if (addresses != null && addresses.length > 0) {
                results = new String[addresses.length];
                for (int i = 0; i < addresses.length; ++i)
                    results[i] = addresses[i].getHostAddress();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return results;
    }

    @JSMethod(uiThread = false)
    public boolean connectSocket(String host, int port) {
        // Any failure to connect, such as an unknown host or a refused port, leaves this false. A
        // connected socket is closed at once, because only reachability is reported.
        boolean result = false;
        try {
            Socket client = new Socket(host, port);
            result = client.isConnected();
            client.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
