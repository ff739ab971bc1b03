/*
 * Tests the pay actions of AliPayPlugin, AliPayCDVPlugin and WXPayCDVPlugin through the Bridge.
 * Alipay answers come from PayTask, whose static answer defaults to unpaid and which a test can
 * set with setAnswer. WeChat responses are built as PayResp bundles and routed through
 * MMessageActV2 into WXPayEntryActivity. Each answer's message is a JSON string, parsed by map.
 */
package com.quaviro.paysdk.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import bingo.touch.Bridge;
import bingo.touch.template.TemplateActivity;
import bingo.touch.template.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {
    /**
     * A new page for each test method, since JUnit makes a new instance per test.
     */
    TemplateActivity page = Bridge.start(TemplateActivity.class, new Intent());

    @After
    public void unpaid() {
        // PayTask's answer is static and outlives a test, so it is reset to unpaid after each one.
        PayTask.setAnswer(null, null);
    }

    Bridge.Result pay(String service, String orderInfo) throws Exception {
        // putOpt leaves the key out when orderInfo is null, which is how aliPayWithoutOrderInfo
        // sends no order.
        JSONObject o = new JSONObject().putOpt("orderInfo", orderInfo);
        return Bridge.result(page.appView, Bridge.call(page.appView, service, "pay", o));
    }

    JSONObject map(Bridge.Result r) throws Exception {
        return new JSONObject((String) r.message);
    }

    @Test
    public void aliPayAnswersUnpaidUnlessPaid() throws Exception {
        for (String service : new String[] { "AliPayPlugin", "AliPayCDVPlugin" }) {
            Bridge.Result r = pay(service, "order=1");
            assertFalse(r.success);
            // With no answer set, PayTask reports "6001", and the plugin answers failure.
            assertEquals("6001", map(r).get("resultStatus"));
            PayTask.setAnswer("9000", "paid");
            r = pay(service, "order=2");
            assertTrue(r.success);
            // A set answer echoes the order string as result, so "order=2" shows that this call's
            // order reached PayTask.
            assertEquals("order=2", map(r).get("result"));
            // Resets between the two service names so that the second one starts unpaid again.
            unpaid();
        }
    }

    @Test
    public void aliPayWithoutOrderInfo() throws Exception {
        for (String service : new String[] { "AliPayPlugin", "AliPayCDVPlugin" }) {
            Bridge.Result r = pay(service, null);
            assertFalse(r.success);
            assertEquals("-1", map(r).get("resultStatus"));
            assertEquals("缺少必要参数", map(r).get("memo"));
        }
    }

    /**
     * org.json accepts unquoted keys and values, so ORDER parses as a full WeChat order.
     */
    static final String ORDER = "{appid:a,partnerid:p,prepayid:w1,noncestr:n,timestamp:'1',package:'Sign=WXPay',sign:s}";

    @Test
    public void wxPayWithoutWeChatOrBadOrder() throws Exception {
        // A well-formed order is expected to answer errCode -7 in this environment.
        assertEquals(-7, map(pay("WXPayCDVPlugin", ORDER)).get("errCode"));
        Bridge.Result r = pay("WXPayCDVPlugin", "not json");
        assertFalse(r.success);
        // Text that isn't JSON is answered as a failure with errCode -8 before any payment starts.
        assertEquals(-8, map(r).get("errCode"));
        assertEquals("支付订单信息错误", map(r).get("errStr"));
    }

    void wxResp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.transaction = "t" + errCode;
        Bundle b = new Bundle();
        // The response travels as a Bundle, as PayResp writes it.
        resp.toBundle(b);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = page.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=a";
        args.bundle = b;
        MMessageActV2.send(page, args);
        // Takes the intent MMessageActV2 started and adds the wx_token_key extra before the entry
        // activity handles it.
        Intent i = shadowOf(page).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // The entry activity must finish as soon as it has handled the response.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get().isFinishing());
    }

    @Test
    public void wxPayResponseReachesPage() throws Exception {
        String id = Bridge.call(page.appView, "WXPayCDVPlugin", "pay", new JSONObject().put("orderInfo", ORDER));
        // Read once before any response; the reads after each wxResp check what that response
        // changed for the same id.
        Bridge.result(page.appView, id);
        wxResp(0);
        Bridge.Result r = Bridge.result(page.appView, id);
        assertTrue(r.success);
        // transaction "t0" comes from wxResp's "t" + errCode, which ties this answer to the
        // response just sent.
        assertEquals("t0", map(r).get("transaction"));
        wxResp(-2);
        r = Bridge.result(page.appView, id);
        assertFalse(r.success);
        // A non-zero errCode such as -2 must turn the answer into a failure that carries the code.
        assertEquals(-2, map(r).get("errCode"));
    }
}
