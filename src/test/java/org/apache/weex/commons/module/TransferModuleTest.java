/*
 * Checks the transfer module's uploadImage against a MockWebServer. upload() builds the file
 * object as the page would, calls the module and waits for the answer that arrives on the network
 * thread. It compares that answer as a url, result and code map built by answer(). A file path or
 * base64 data with a name is posted as multipart field "image". A JSON reply with a url gives that
 * url, and any other JSON reply gives its whole body. A non-JSON reply, bad parameters or an
 * unreachable server give errors with code -1, and only the first of these reaches the server.
 */
package org.apache.weex.commons.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.zensarex.app.IndexActivity;
import com.zensarex.app.Await;
import com.zensarex.app.Launch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class TransferModuleTest {

    /**
     * A new server per test, shut down after each one by stop().
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void uploadsAFileOrInlineDataAndAnswersTheReply() throws Exception {
        IndexActivity activity = Launch.start().get();
        File file = new File(activity.getCacheDir(), "chart.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("jpeg-bytes".getBytes("UTF-8"));
        }
        // Replies are served in order: the first carries a url field, and the second is JSON
        // without one, with status 201.
        server.enqueue(new MockResponse().setBody("{\"url\":\"https://cdn.example/a.jpg\"}"));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"ok\":1}"));

        // The file's own name becomes the multipart filename for the "image" part.
        assertEquals(answer("https://cdn.example/a.jpg", "success", 200), upload("filePath", file.getPath()));
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("name=\"image\"; filename=\"chart.jpg\"") && body.contains("jpeg-bytes"));

        // With inline data, the fileName "avatar" is sent as "avatar.png" and the decoded bytes
        // form the body.
        assertEquals(answer("{\"ok\":1}", "success", 201), upload("fileData",
                Base64.encodeToString("png-bytes".getBytes("UTF-8"), Base64.NO_WRAP), "fileName", "avatar"));
        body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("name=\"image\"; filename=\"avatar.png\"") && body.contains("png-bytes"));
    }

    @Test
    public void badRepliesBadInputAndNoServerGiveErrors() throws Exception {
        Launch.start();
        // This single reply is not JSON and answers "Data parse failed"; empty data, or a fileName
        // with path segments, is refused as "param parse failed" before any request.
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        assertEquals(answer("Data parse failed", "error", -1), upload("fileData", "AAAA", "fileName", "a"));
        assertEquals(answer("param parse failed", "error", -1), upload("fileData", "", "fileName", "a"));
        assertEquals(answer("param parse failed", "error", -1), upload("fileData", "AAAA", "fileName", "../../../evil"));
        int closed;
        // Binding port 0 and closing the socket yields a port with no listener, so the upload
        // there fails with an empty url.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals(answer("", "error", -1), upload("http://localhost:" + closed + "/up", "fileData", "AAAA", "fileName", "a"));
        // Only the first upload in this test reached the mock server.
        assertEquals(1, server.getRequestCount());
    }

    /** Calls uploadImage as the page does and waits (bounded) for the answer OkHttp gives on its own thread. */
    private Object upload(String... fields) throws Exception {
        JSONObject file = new JSONObject();
        // An odd count means the first field is the target URL; otherwise the server's /up is
        // used. For example, upload("filePath", p) posts p to the mock server.
        int i = fields.length % 2 == 0 ? 0 : 1;
        file.put("url", i == 0 ? server.url("/up").toString() : fields[0]);
        for (; i < fields.length; i += 2) {
            file.put(fields[i], fields[i + 1]);
        }
        Launch.Answers answers = new Launch.Answers();
        Launch.page().callModuleMethod("transfer", "uploadImage", file, answers);
        Await.until("answered", () -> !answers.values.isEmpty());
        // Copied into a HashMap so equals compares only its entries against the map from answer().
        return new HashMap<>((Map<?, ?>) answers.last());
    }

    private static Map<String, Object> answer(String url, String result, int code) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("url", url);
        answer.put("result", result);
        answer.put("code", code);
        return answer;
    }
}
