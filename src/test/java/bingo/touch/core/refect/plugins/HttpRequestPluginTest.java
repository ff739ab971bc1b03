/*
 * Runs HttpRequestPlugin's ajax and ajaxWSDL actions against a JDK HttpServer on a free local
 * port. The server echoes method, raw query, content type and body so each test can see exactly
 * what the plugin sent. It answers 500 for /fail and 401 for /auth, and acts as a small SOAP Add
 * service for paths starting /soap. Each call runs the plugin on a separate thread and blocks on a
 * FutureTask until the callback id comes back, then reads the result recorded for that id.
 */
package bingo.touch.core.refect.plugins;

import static org.junit.Assert.*;

import android.content.Intent;
import bingo.touch.Bridge;
import bingo.touch.template.TemplateActivity;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestPluginTest {
    /**
     * Bound to port 0 in setUp so the system picks a free port, and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * base is the server's root URL; auth holds the Authorization header of the latest request,
     * null when none was sent.
     */
    private String base, auth;
    private TemplateActivity a;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The trailing out is only declared here; each branch below assigns it.
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8"), out;
            String path = ex.getRequestURI().getPath();
            // The status is chosen from the path alone; a SOAP fault below overrides it with 500.
            int code = path.equals("/fail") ? 500 : path.equals("/auth") ? 401 : 200;
            auth = ex.getRequestHeaders().getFirst("Authorization");
            if (ex.getRequestURI().getPath().startsWith("/soap")) { // Add(a, b) = a + b; a fault when not numbers
                ex.getResponseHeaders().add("Content-Type", "text/xml");
                try {
                    // For a=3 and b=4 this yields AddResult 7; a value that is not a number makes
                    // parseInt throw, and the fault branch answers instead.
                    out = "<r:AddResponse xmlns:r='urn:c/'><r:AddResult>" + (Integer.parseInt(param(body, "a")) + Integer.parseInt(param(body, "b"))) + "</r:AddResult></r:AddResponse>";
                } catch (NumberFormatException e) {
                    code = 500;
                    out = "<s:Fault><faultcode>s:Client</faultcode><faultstring>bad number</faultstring></s:Fault>";
                }
                out = "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body>" + out + "</s:Body></s:Envelope>";
            } else {
                // Echo format is method, raw query, Content-Type and body joined by spaces, with
                // null for a missing query or type; a GET with data gives "GET q=a%20b null ".
                out = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + body;
            }
            byte[] b = out.getBytes("UTF-8");
            // The length is the byte count of the UTF-8 encoding, which differs from the string
            // length for non-ASCII text.
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        a = Bridge.start(TemplateActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String param(String body, String n) {
        // Takes the text of element n after the Add operation name; if there is none, "" comes
        // back, which parseInt rejects, so a fault is answered.
        Matcher m = Pattern.compile("Add\\W.*<" + n + ">(.*?)</" + n + ">").matcher(body);
        return m.find() ? m.group(1) : "";
    }

    /** Calls the plugin from another thread, as Cordova 2.x's prompt runs, and waits for its answer. */
    private Bridge.Result call(String action, Object... args) throws Exception {
        // Bridge.call runs off the main thread, and f.get() blocks until it returns the callback
        // id.
        FutureTask<String> f = new FutureTask<>(() -> Bridge.call(a.appView, "HttpRequestPlugin", action, args));
        new Thread(f).start();
        return Bridge.result(a.appView, f.get());
    }

    private Bridge.Result ajax(String url, String data, String method, boolean async, String type) throws Exception {
        // Arguments in the order the ajax action takes them: url, data, method, async flag,
        // content type, an empty JSONObject and 5000.
        return call("ajax", url, new JSONObject(data), method, async, type, new JSONObject(), 5000);
    }

    @Test
    public void getCarriesDataAndBearerToken() throws Exception {
        // The token stored under SSO_ACCESSTOKEN is sent as a Bearer Authorization header.
        a.setRuntimeVariable("SSO_ACCESSTOKEN", "t1");
        // For GET the data becomes the query string, the space percent-encoded as %20.
        Bridge.Result r = ajax(base + "/x", "{q:'a b'}", "GET", true, "");
        assertTrue(r.success);
        assertEquals("{\"code\":200,\"returnValue\":\"GET q=a%20b null \"}", r.message.toString());
        assertEquals("Bearer t1", auth);
    }

    @Test
    public void postSendsFormOrJson() throws Exception {
        String form = "application/x-www-form-urlencoded", json = "POST null application/json; charset=UTF-8 ";
        // A form body is k=v, and the plugin appends a UTF-8 charset to the given type.
        assertEquals("POST null " + form + "; charset=UTF-8 k=v", ((JSONObject) ajax(base, "{k:'v'}", "POST", true, form).message).get("returnValue"));
        // With application/json the data is sent as a JSON string, here on the synchronous path.
        assertEquals(json + "{\"k\":\"v\"}", ((JSONObject) ajax(base, "{k:'v'}", "POST", false, "application/json").message).get("returnValue"));
        // Data whose orgin is 'stream' is sent as a JSON body although the form type was given.
        assertEquals(json + "{\"orgin\":\"stream\"}", ((JSONObject) ajax(base, "{orgin:'stream'}", "POST", true, form).message).get("returnValue"));
    }

    @Test
    public void errorsAnswerCodeAndBodyOrStack() throws Exception {
        // A 500 makes the call fail but still answers the code and the echoed body.
        Bridge.Result r = ajax(base + "/fail", "{}", "GET", false, "");
        assertFalse(r.success);
        assertEquals("{\"code\":500,\"returnValue\":\"GET null null \"}", r.message.toString());
        // A 401 is reported the same way, as an error carrying code and body.
        assertEquals("error 9 {\"code\":401,\"returnValue\":\"GET null null \"}", ajax(base + "/auth", "{}", "GET", false, "").toString());
        // The answer for PUT fails, and its returnValue names the unsupported method.
        r = ajax(base, "{}", "PUT", true, "");
        assertFalse(r.success);
        assertTrue(((JSONObject) r.message).getString("returnValue").contains("Unsupported method: PUT"));
        int port;
        // Binds and at once releases a port, so nothing listens on it when the ajax call below
        // runs.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        r = ajax("http://127.0.0.1:" + port, "{}", "GET", true, "");
        assertFalse(r.success);
        // With no HTTP response the code is 0 and returnValue carries the exception text.
        assertEquals(0, ((JSONObject) r.message).getInt("code"));
        assertTrue(((JSONObject) r.message).getString("returnValue").contains("ConnectException"));
    }

    private Bridge.Result wsdl(String path, String b, boolean async) throws Exception {
        // Arguments: operation name Add, parameters a=3 and b, namespace urn:c/, endpoint URL,
        // async flag and 5000.
        return call("ajaxWSDL", "Add", new JSONObject().put("a", "3").put("b", b), "urn:c/", base + path, async, 5000);
    }

    @Test
    public void wsdlAnswersServiceValueOrFault() throws Exception {
        // 3+4 and 3+5 go through both the async and sync paths; an endpoint ending .asmx is
        // handled too.
        assertEquals("success 1 7", wsdl("/soap", "4", true).toString());
        assertEquals("success 1 8", wsdl("/soap.asmx", "5", false).toString());
        // A bad number gives a SOAP fault, and its faultstring becomes the error message.
        assertEquals("error 9 bad number", wsdl("/soap", "x", true).toString());
    }
}
