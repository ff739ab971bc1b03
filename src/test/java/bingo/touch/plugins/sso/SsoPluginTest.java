/*
 * Tests SsoPlugin's login, isLogined, refreshToken, loginTicket, serviceTicket and logout actions
 * against a local SSO server started fresh for each test. The server knows one user, alice:secret.
 * Each test starts a TemplateActivity whose intent gives the server url and the debug flag, then
 * calls actions through the Bridge. Results are checked against what the server issued: token
 * prefixes, the tickets map, and its error texts.
 */
package bingo.touch.plugins.sso;

import static org.junit.Assert.*;

import android.content.Intent;

import bingo.sso.server.SsoServerStandIn;
import bingo.touch.Bridge;
import bingo.touch.template.TemplateActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SsoPluginTest {
    private SsoServerStandIn sso;
    private TemplateActivity a;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port. tearDown stops the server so each test starts with empty token
        // and ticket maps.
        sso = SsoServerStandIn.start(0, "alice:secret");
    }

    @After
    public void tearDown() {
        sso.stop();
    }

    private void start(String url, boolean debug) {
        // The activity reads the server address from the ssoServerUrl extra and the debug flag
        // from IsDebugMode.
        a = Bridge.start(TemplateActivity.class, new Intent().putExtra("ssoServerUrl", url).putExtra("IsDebugMode", debug));
    }

    private Bridge.Result call(String action, Object... args) throws Exception {
        return Bridge.result(a.appView, Bridge.call(a.appView, "SsoPlugin", action, args));
    }

    private Bridge.Result login(String password) throws Exception {
        // Password credentials for the only user the server knows; any password but "secret" is
        // refused.
        return call("login", new JSONObject().put("credential_type", "Password").put("username", "alice").put("password", password));
    }

    @Test
    public void loginAnswersAuthentication() throws Exception {
        start(sso.url(), false);
        Bridge.Result r = login("secret");
        assertTrue(r.toString(), r.success);
        JSONObject auth = (JSONObject) r.message;
        assertEquals("alice", auth.getJSONObject("principal").getString("identity"));
        // The server gives sign-in token ids the prefix "TK-".
        assertTrue(auth.getJSONObject("token").getString("id").startsWith("TK-"));
        assertTrue(auth.getJSONObject("refreshToken").getLong("expires") > System.currentTimeMillis());
        String access = auth.getJSONObject("accessToken").getString("id");
        // The plugin keeps the access token as the runtime variable SSO_ACCESSTOKEN.
        assertEquals(access, a.getRuntimeVariable("SSO_ACCESSTOKEN", null));
        assertEquals("true", call("isLogined").message);
    }

    @Test
    public void wrongPasswordAnswersError() throws Exception {
        start(sso.url(), false);
        Bridge.Result r = login("nope");
        assertFalse(r.success);
        assertTrue(r.toString(), r.message.toString().contains("wrong username or password"));
        assertEquals("false", call("isLogined").message);
    }

    @Test
    public void refreshTokenAndTickets() throws Exception {
        start(sso.url(), false);
        String old = ((JSONObject) login("secret").message).getJSONObject("token").getString("id");
        Bridge.Result r = call("refreshToken");
        assertTrue(r.toString(), r.success);
        // Refreshing drops the old token on the server and issues a new id, so the answer must
        // differ from the login token.
        assertNotEquals(old, r.message);
        // the tickets are asked for with the new token: the server no longer knows the old one
        for (String action : new String[] {"loginTicket", "serviceTicket"}) {
            r = call(action);
            assertTrue(r.toString(), r.success);
            // The server records each ticket it issues against its user, so a ticket answered to
            // the page must map to alice.
            assertEquals("alice", sso.tickets.get(r.message));
        }
    }

    @Test
    public void logoutForgetsAuthentication() throws Exception {
        start(sso.url(), false);
        login("secret");
        // a server that no longer knows the token refuses, and the sign-in stays
        String url = sso.url();
        sso.stop();
        sso = SsoServerStandIn.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)), "alice:secret");
        assertEquals("error 9 unknown or expired token", call("logout").toString());
        assertEquals("true", call("isLogined").message);
        // Signs in again on the new server so that the logout below can succeed.
        login("secret");
        assertEquals("logout success", call("logout").message);
        assertEquals("false", call("isLogined").message);
        Bridge.Result r = call("refreshToken");
        assertFalse(r.success);
        // After a successful logout, a refresh fails with this message instead of reaching the
        // server with a token.
        assertEquals("Authentication is missing", r.message);
    }

    @Test
    public void debugModeReadsUrlFromPreferences() throws Exception {
        // With debug on, the url given in the intent is not used, so the first login fails until
        // the url is stored in preferences.
        start(sso.url(), true);
        Bridge.Result r = login("secret");
        assertFalse(r.success);
        assertTrue(r.toString(), r.message.toString().contains("not an http(s) url"));
        // commit() writes synchronously, so the next login already sees the stored url.
        a.getSharedPreferences(a.getPackageName(), 0).edit().putString("ssoServerUrl", sso.url()).commit();
        r = login("secret");
        assertTrue(r.toString(), r.success);
    }
}
