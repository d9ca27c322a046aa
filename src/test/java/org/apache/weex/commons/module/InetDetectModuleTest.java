/*
 * Checks the inetDetect module's two network probes from a live page. getIPAddress must return a
 * String[] whose first entry matches Java's own lookup, and null for a name under ".invalid",
 * which never resolves. connectSocket must report true for a listening loopback port and false
 * once that same port's listener has closed.
 */
package org.apache.weex.commons.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taobao.weex.WXSDKInstance;
import com.zensarex.app.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class InetDetectModuleTest {

    @Test
    public void resolvesNamesAndProbesPorts() throws Exception {
        Launch.start();
        WXSDKInstance page = Launch.page();
        String[] addresses = (String[]) page.callModuleMethod("inetDetect", "getIPAddress", "localhost");
        assertEquals(InetAddress.getAllByName("localhost")[0].getHostAddress(), addresses[0]);
        assertNull(page.callModuleMethod("inetDetect", "getIPAddress", "no-such-host.invalid"));

        int closedPort;
        // Port 0 lets the system pick a free port; the try block closes the listener, so the same
        // port is closed for the last check.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            assertEquals(true, page.callModuleMethod("inetDetect", "connectSocket", "127.0.0.1", server.getLocalPort()));
            closedPort = server.getLocalPort();
        }
        assertEquals(false, page.callModuleMethod("inetDetect", "connectSocket", "127.0.0.1", closedPort));
    }
}
