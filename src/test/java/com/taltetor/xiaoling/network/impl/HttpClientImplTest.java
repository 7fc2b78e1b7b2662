/*
 * Calls HttpClientImpl.request against a local HTTP server that records the last request's headers
 * and body and answers with a fixed JSON reply and a chosen status. The client takes its login
 * token from the login_result preference. The tests cover a missing token, form and JSON bodies, a
 * 403 and another error status.
 */
package com.taltetor.xiaoling.network.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.taltetor.xiaoling.OpenClickActivity;
import com.taltetor.xiaoling.network.error.LoginRequiredException;
import com.taltetor.xiaoling.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** HttpClientImpl.request against a local server that records what it gets. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientImplTest {

    /**
     * An activity serves as the client's Context.
     */
    private final OpenClickActivity activity = Robolectric.buildActivity(OpenClickActivity.class).setup().get();
    private final HttpClientImpl client = new HttpClientImpl(activity);
    private final Map<String, Object> params = new HashMap<String, Object>();
    private HttpServer server;
    private String url;
    private Headers headers;
    /**
     * Stays null until the server handles a request, so null proves that nothing was sent.
     */
    private String body;
    /**
     * Read by the handler on each request, so a test can change it between calls.
     */
    private int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "{\"status\":{\"code\":\"0\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // Every test sends this field, so the body checks can look for it.
        params.put("shopId", "7");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void needLoginWithoutTokenFailsBeforeSending() throws Exception {
        try {
            client.request(url, params, true);
            fail();
        } catch (LoginRequiredException expected) {
            // The call fails before any request is sent.
            assertNull(body);
        }
    }

    @Test
    public void storedTokenGoesOutAsHeaderAndFormField() throws Exception {
        PreferenceUtils.putString(activity, "login_result", "{\"authToken\":\"t1\"}");
        // The stored token travels both as an authToken header and as a form field next to shopId.
        assertEquals("0", client.request(url, params, true).getJSONObject("status").getString("code"));
        assertEquals("t1", headers.getFirst("authToken"));
        assertTrue(body, body.contains("authToken=t1") && body.contains("shopId=7"));
    }

    @Test
    public void jsonRequestMapGoesOutAsJsonBody() throws Exception {
        PreferenceUtils.putString(activity, "login_result", "{\"authToken\":\"t2\"}");
        // jsonRequest switches the body to JSON, and the token is still added even though
        // needLogin is false.
        params.put("jsonRequest", true);
        client.request(url, params, false);
        JSONObject sent = new JSONObject(body);
        assertEquals("t2", sent.getString("authToken"));
        assertEquals("7", sent.getString("shopId"));
        assertTrue(headers.getFirst("Content-Type").startsWith("application/json"));
    }

    @Test
    public void status403ClearsLoginOtherStatusGivesNull() throws Exception {
        PreferenceUtils.putString(activity, "login_result", "{\"authToken\":\"t3\"}");
        status = 500;
        // A 500 reply gives null rather than an exception.
        assertNull(client.request(url, params, true));
        status = 403;
        try {
            client.request(url, params, true);
            fail();
        } catch (LoginRequiredException expected) {
            // A 403 clears the saved login and raises LoginRequiredException.
            assertNull(PreferenceUtils.getString(activity, "login_result"));
        }
    }
}
