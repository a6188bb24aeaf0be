/*
 * Checks how RequestClient turns a request object into an HTTP call and an AbsResponse. A JDK
 * HttpServer on a free loopback port records each call into seen and replies with whatever answer
 * holds. The three tests cover a successful authenticated POST, an unparsable reply body (code -1)
 * and a port with no listener (code -2).
 */
package com.pelrorex.tryfits.common.net.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.CommentRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ImgCodeRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImgCodeModel;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.SpUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestClientTest {

    private Context context;
    private HttpServer server;
    /**
     * Holds "METHOD URI AUTHORIZATION BODY", and is rebuilt on every call.
     */
    private String seen;
    private String answer;

    @Before
    public void setUp() throws Exception {
        SpUtils.instance = null;
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " " + body.toString("UTF-8");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The base URL is written through SpUtils, so RequestClient must read it from there.
        SpUtils.getInstance(context).putString(ApiUrls.baseUrlKey, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postsExposedFieldsToFilledPathWithToken() {
        TokenStore.getInstance(context).setToken("t1");
        answer = "{\"code\":10000,\"data\":{\"id\":\"c9\",\"userName\":\"Ann\"}}";

        AbsResponse<CommentModel> response = new RequestClient(context).execute(new CommentRequest("m1", "hi", null));

        assertEquals("POST /moments/m1/comment Bearer t1 {\"content\":\"hi\"}", seen);
        assertEquals(10000, response.code);
        assertEquals("c9", response.data.getId());
    }

    @Test
    public void unreadableAnswerIsCodeMinusOne() {
        answer = "<html>busy</html>";

        AbsResponse<ImgCodeModel> response = new RequestClient(context).execute(new ImgCodeRequest());

        // No token was set in this test, so the Authorization part reads null.
        assertTrue(seen.startsWith("GET /code/img null"));
        // An HTML body cannot be parsed as the envelope, and that maps to code -1.
        assertEquals(-1, response.code);
    }

    @Test
    public void unreachableHostIsCodeMinusTwo() throws Exception {
        int port;
        // The socket binds a free port and closes at once, so nothing is listening there when the
        // request is made.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        SpUtils.getInstance(context).putString(ApiUrls.baseUrlKey, "http://127.0.0.1:" + port);

        AbsResponse<ImgCodeModel> response = new RequestClient(context).execute(new ImgCodeRequest());

        assertEquals(-2, response.code);
        // A connection failure maps to code -2 and still carries a message.
        assertFalse(response.msg == null);
    }
}
