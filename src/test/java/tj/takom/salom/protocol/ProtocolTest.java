package tj.takom.salom.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.utils.protocols.ApiMethods;
import app.utils.protocols.PaymentMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;
import tj.takom.salom.ServerTest;
import unnamed.AccountStore;
import unnamed.ApiRequests;
import unnamed.NotificationCenter;

/** The wire rules every job rests on: required fields, replies matched to requests, timeouts, HTTP failures. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private final List<Object> got = new CopyOnWriteArrayList<>();
    private final WebSocketProtocol.CallBack callBack = got::add;

    private static String frame(String method, String id, String body) {
        return "{\"version\":1,\"method\":\"" + method + "\",\"id\":\"" + id + "\"," + body + "}";
    }

    @Test
    public void requiredFieldsDecideWhatAnApiReplyDecodesTo() {
        String m = "endpoint.send.code";
        assertNull("codeId is required", ApiProtocol.decodeResponse(frame(m, "1", "\"result\":{\"waitTime\":30}")));
        assertEquals("c1", ((ApiMethods.Request.SendCode.Result) ApiProtocol.decodeResponse(frame(m, "1", "\"result\":{\"codeId\":\"c1\"}"))).codeId);
        assertEquals("bad", ((ApiProtocol.ApiError) ApiProtocol.decodeResponse(frame(m, "1", "\"error\":{\"id\":5,\"description\":\"bad\"}"))).description);
        assertNull(ApiProtocol.decodeResponse("{\"version\":1,\"result\":{}}"));
    }

    @Test
    public void socketRepliesReachTheirCallbackByIdAndErrorsBecomeWSError() {
        WebSocketProtocol p = new WebSocketProtocol();
        p.sendRequest(ProtocolMethods.requestCardPayment, null, "card1", 60000, callBack);
        p.sendRequest(ProtocolMethods.requestGooglePay, null, "gpay1", 60000, callBack);
        p.receivedData(frame("no.such.method", "GPAY1", "\"result\":{\"responseCodes\":1}"), true);
        p.receivedData(frame("payment.requestGooglePay", "GPAY1", "\"result\":{\"localizedDescription\":\"no code\"}"), true);
        assertTrue("unknown or incomplete replies are ignored", got.isEmpty());
        p.receivedData(frame("payment.requestGooglePay", "GPAY1", "\"result\":{\"responseCodes\":1}"), true);
        p.receivedData(frame("payment.requestCardPayment", "CARD1", "\"error\":{\"id\":7,\"description\":\"declined\"}"), true);
        p.receivedData(frame("payment.requestCardPayment", "CARD1", "\"result\":{\"responseCodes\":1}"), true);
        assertEquals(2, got.size());
        assertEquals(PaymentMethods.SUCCESS, (int) ((PaymentMethods.Request.GooglePayPayment.Result) got.get(0)).responseCodes);
        assertEquals("declined", ((WSObjects.WSError) got.get(1)).description);
        assertTrue(WebSocketProtocol.requests.isEmpty());
    }

    @Test
    public void unansweredRequestTimesOutWithErrorMinus2() {
        new WebSocketProtocol().sendRequest(ProtocolMethods.requestCardPayment, null, "late", 50, callBack);
        ServerTest.waitUntil("the timeout", () -> !got.isEmpty());
        assertEquals(-2, (int) ((WSObjects.WSError) got.get(0)).id);
        assertFalse(WebSocketProtocol.requests.containsKey("LATE"));
    }

    @Test
    public void httpErrorAndNetworkFailurePostTheRequestsEventWithoutResult() throws Exception {
        NotificationCenter.getInstance().addObserver((id, args) -> got.add(List.of(args)), NotificationCenter.SEND_CODE);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", x -> {
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        http.start();
        AccountStore.apiUrl = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
        ApiRequests.sendApiRequest(NotificationCenter.SEND_CODE, ProtocolMethods.sendCode, new ApiMethods.Request.SendCode("+12025550123", null), false);
        ServerTest.waitUntil("the HTTP error", () -> got.size() == 1);
        http.stop(0);
        assertEquals(List.of(true, false), got.get(0));

        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        ApiRequests.sendAuthorizedRequest(NotificationCenter.SEND_CODE, AccountStore.apiUrl.replaceAll(":\\d+$", ":" + closed.getLocalPort()), false, null);
        ServerTest.waitUntil("the network failure", () -> got.size() == 2);
        assertEquals(List.of(false, false), got.get(1));
    }
}
