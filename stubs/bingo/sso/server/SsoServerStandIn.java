/*
 * Stand-in for the single sign-on (SSO) server that the app's bingo.sso.client.android library
 * signs in to; no registry serves it. It speaks what that library sends and parses: form POSTs to
 * <ssoServerUrl>/openid, answered as "key:value" lines (200, or 400 with "error").
 * Start it: java -cp target/classes bingo.sso.server.SsoServerStandIn PORT user:password...
 * (PORT 0 picks a free one); it prints the ssoServerUrl to give the app.
 */
package bingo.sso.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the users given at start, and the sign-in tokens and tickets it issues to them. */
public class SsoServerStandIn {
    static final long LIFETIME = 30 * 60 * 1000L;

    private final Map<String, String> passwords = new HashMap<String, String>();
    /** Sign-in token id to {user, expiry in ms}. */
    private final Map<String, Object[]> tokens = new HashMap<String, Object[]>();
    /** Login and service tickets issued, to the user they were issued for. */
    public final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
    private HttpServer server;

    /** Serves on 127.0.0.1:port (0: a free port) with users given as "user:password". */
    public static SsoServerStandIn start(int port, String... users) throws IOException {
        SsoServerStandIn sso = new SsoServerStandIn();
        for (String user : users) {
            int colon = user.indexOf(':');
            sso.passwords.put(user.substring(0, colon), user.substring(colon + 1));
        }
        sso.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sso.server.createContext("/openid", sso::handle);
        sso.server.start();
        return sso;
    }

    public static void main(String[] args) throws IOException {
        SsoServerStandIn sso = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("SSO server stand-in running; ssoServerUrl=" + sso.url());
    }

    /** The ssoServerUrl to give the app. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        Map<String, String> answer = new LinkedHashMap<String, String>();
        answer.put("mode", "ok");
        String error = answer(form, answer);
        if (error != null) {
            answer.clear();
            answer.put("error", error);
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : answer.entrySet()) {
            text.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(error == null ? 200 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Fills the answer to one request; returns the error instead when it is refused. */
    private synchronized String answer(Map<String, String> form, Map<String, String> answer) {
        String mode = form.get("openid.mode");
        if (isEmpty(form.get("openid.ex.client_id")) || isEmpty(form.get("openid.ex.client_secret"))) {
            return "client_id and client_secret are required";
        }
        if ("checkid_setup".equals(mode)) {
            String user = form.get("openid.ex.username");
            String password = user == null ? null : passwords.get(user);
            if (password == null || !password.equals(form.get("openid.ex.password"))) {
                return "wrong username or password";
            }
            answer.put("identity", user);
            issueToken(user, answer);
            if ("true".equals(form.get("openid.ex.get_oauth_access_token"))) {
                answer.put("ex.oauth_access_token", newId("AT-"));
                answer.put("ex.oauth_access_token_expires", String.valueOf(System.currentTimeMillis() + LIFETIME));
                answer.put("ex.oauth_refresh_token", newId("RT-"));
            }
            if ("true".equals(form.get("openid.ex.get_spec_secret"))) {
                answer.put("ex.spec_secret", newId(""));
                answer.put("ex.spec_secret_expires", String.valueOf(System.currentTimeMillis() + LIFETIME));
            }
            if ("true".equals(form.get("openid.ex.get_service_ticket"))) {
                answer.put("ex.service_ticket", issueTicket("ST-", user));
            }
            return null;
        }
        String tokenId = form.get("openid.ex.token");
        Object[] token = tokenId == null ? null : tokens.get(tokenId);
        if (token == null || (Long) token[1] < System.currentTimeMillis()) {
            return "unknown or expired token";
        }
        String user = (String) token[0];
        if ("logout".equals(mode)) {
            tokens.remove(tokenId);
        } else if ("refresh_token_expires".equals(mode)) {
            tokens.remove(tokenId);
            issueToken(user, answer);
        } else if ("issue_login_ticket".equals(mode)) {
            answer.put("ex.login_ticket", issueTicket("LT-", user));
        } else if ("issue_service_ticket".equals(mode)) {
            answer.put("ex.service_ticket", issueTicket("ST-", user));
        } else {
            return "unsupported mode: " + mode;
        }
        return null;
    }

    private void issueToken(String user, Map<String, String> answer) {
        String id = newId("TK-");
        long expires = System.currentTimeMillis() + LIFETIME;
        tokens.put(id, new Object[] {user, expires});
        answer.put("ex.token", id);
        answer.put("ex.token_expires", String.valueOf(expires));
    }

    private String issueTicket(String prefix, String user) {
        String ticket = newId(prefix);
        tickets.put(ticket, user);
        return ticket;
    }

    private static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
