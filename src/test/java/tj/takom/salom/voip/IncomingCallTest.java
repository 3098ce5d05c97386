package tj.takom.salom.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import tj.takom.salom.R;
import tj.takom.salom.ServerTest;
import tj.takom.salom.activities.TamosActivity;
import unnamed.CallManager;
import unnamed.ChatManager;

/** Calls from another account: shown with answer and decline, answered on the call screen or declined from the notification. */
public class IncomingCallTest extends ServerTest {
    static Notification notification;
    static final String OFFER = "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=sendrecv\r\n";

    @Test
    public void incomingCallIsShownAnsweredThenAnotherDeclined() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(TamosActivity.class, signInByCode("2025550123", "+12025550123")).setup();
        Peer bob = Peer.signUp("+12025550142");

        JsonObject call = call(bob);
        CallActivity screen = shownCall();
        waitUntil("the answer control", () -> screen.answerSwipeButton.isShown());
        bob.request("call.candidateUpdate", Peer.json("callID", call.get("id").getAsString(), "endpointID", call.get("ep").getAsString(),
                "didGenerateCandidate", List.of(Peer.json("sdp", "candidate:1 1 udp 1 127.0.0.1 50000 typ host", "sdpMLineIndex", 0, "sdpMid", "0")), "didRemoveCandidate", List.of()));
        View knob = screen.answerSwipeButton.knob;
        float y = knob.getTop() + knob.getHeight() / 2F;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -1000}, {MotionEvent.ACTION_UP, -1000}}) {
            screen.answerSwipeButton.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), e[0], 10, y + e[1], 0));
        }
        assertTrue(bob.await("call.notify.answer").getAsJsonObject("sdp").get("sdp").getAsString().contains("m=audio"));
        waitUntil("connected", () -> screen.call.connectTime > 0);
        bob.request("call.bye", Peer.json("callID", call.get("id").getAsString(), "endpointID", call.get("ep").getAsString(), "cause", "HANG_UP"));
        waitUntil("the call ends", () -> later() && CallManager.getInstance().getCalls().isEmpty());

        call = call(bob);
        CallActivity second = shownCall();
        assertEquals(app.getString(R.string.decline), notification.actions[0].title.toString());
        notification.actions[0].actionIntent.send();
        assertEquals("DECLINE", bob.await("call.notify.bye").get("cause").getAsString());
        waitUntil("the screen closes", () -> later() && second.isFinishing() && CallManager.getInstance().getCalls().isEmpty());
    }

    /** Lets 100 ms of the app's main-thread time pass. */
    static boolean later() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return true;
    }

    /** Bob calls the app's account with a voice offer; returns the call with Bob's endpoint id as "ep". */
    static JsonObject call(Peer bob) {
        String ep = UUID.randomUUID().toString();
        JsonObject call = bob.request("call.create", Peer.json("endpointID", ep, "toAccount", ChatManager.getAccountId(), "useAudio", true, "useVideo", false,
                "useScreen", false, "sdp", Peer.json("type", "offer", "sdp", OFFER)));
        call.addProperty("ep", ep);
        return call;
    }

    /** The incoming call's notification, and the call screen it opens. */
    static CallActivity shownCall() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        waitUntil("the call service", () -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(CallService.class.getName()));
        CallService service = Robolectric.buildService(CallService.class, started[0]).create().startCommand(0, 1).get();
        notification = shadowOf(service).getLastForegroundNotification();
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        return Robolectric.buildActivity(CallActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
    }
}
