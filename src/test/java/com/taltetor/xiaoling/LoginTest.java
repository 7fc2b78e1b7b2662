/*
 * Drives the login screen against a local login server started from an accounts file. The server
 * starts on a free port once per class, and its address reaches the app through the system
 * property that the server constant reads. Each test fills the two fields, presses login and waits
 * for a toast or for the screen to close. Success must save the name and the server's reply in
 * preferences, while empty fields, a wrong password or a stopped server must show a toast and save
 * nothing.
 */
package com.taltetor.xiaoling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.taltetor.xiaoling.util.PreferenceUtils;

import loginserver.LoginServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

/** LoginActivity against the login stand-in of stubs/login-server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LoginServer.start(0, Paths.get("stubs/login-server/accounts.txt"));
        // Must happen before Constants is first initialized, because SERVER reads the property
        // only once.
        System.setProperty("xiaoling.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * JUnit makes a new instance per test, so each test gets a freshly set-up login screen.
     */
    private LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

    /** Types the two fields, presses tv_login and waits until the screen closes or a toast shows. */
    private String login(String userName, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_userName)).setText(userName);
        ((EditText) activity.findViewById(R.id.et_passWord)).setText(password);
        // Counted before the click, so that only a toast caused by this login counts.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.tv_login).performClick();
        // Polls for at most 200 × 20 ms = 4 s, idling the main looper each time so that work
        // posted back from a background thread gets to run.
        for (int i = 0; i < 200 && !activity.isFinishing() && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null means the screen closed, or time ran out, without a new toast.
        return ShadowToast.shownToastCount() == toasts ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rightPasswordSavesLoginAndCloses() throws Exception {
        assertEquals(null, login("demo", "123456"));
        assertTrue(activity.isFinishing());
        assertEquals("demo", PreferenceUtils.getString(activity, "login_name"));
        JSONObject result = new JSONObject(PreferenceUtils.getString(activity, "login_result"));
        assertEquals("demo", result.getString("account"));
        assertFalse(result.getString("authToken").isEmpty());
    }

    @Test
    public void emptyFieldsWrongPasswordAndNoServerShowToasts() throws Exception {
        assertEquals("请输入用户名", login("", "123456"));
        assertEquals("请输入密码", login("demo", ""));
        assertEquals("用户名或密码错误", login("demo", "654321"));
        // The port is kept so the server can come back where the system property still points.
        int port = server.getAddress().getPort();
        server.stop(0);
        try {
            assertTrue(login("demo", "123456").startsWith("Failed to connect"));
        } finally {
            server = LoginServer.start(port, Paths.get("stubs/login-server/accounts.txt"));
        }
        assertFalse(activity.isFinishing());
        assertEquals(null, PreferenceUtils.getString(activity, "login_result"));
    }
}
