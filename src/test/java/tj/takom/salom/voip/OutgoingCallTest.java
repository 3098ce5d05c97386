package tj.takom.salom.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tj.takom.salom.R;
import tj.takom.salom.ServerTest;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.widgets.TamosRatingBar;
import unnamed.AccountPickerDialog;
import unnamed.CallManager;
import unnamed.CallsFragment;
import unnamed.ChatManager;

/** A voice call from a chat to another account, answered there, with the in-call controls, then rated. */
public class OutgoingCallTest extends ServerTest {

    @Test
    public void voiceCallFromChatAnsweredControlledHungUpRatedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Peer bob = Peer.signUp("+12025550142");
        CallActivity screen = callFromChatWith(bob);
        JsonObject invite = bob.await("call.notify.invite");
        String callId = invite.get("id").getAsString(), ep = invite.getAsJsonArray("participants").get(1).getAsJsonObject().get("id").getAsString();
        bob.request("call.received", Peer.json("callID", callId, "endpointID", ep));
        waitUntil("ringing", () -> screen.getString(R.string.ringing).contentEquals(screen.localItem.footerView.getText()));
        answerWithAudio(bob, callId, ep);
        waitUntil("connected", () -> screen.call.connectTime > 0);

        screen.callBottomSheet.muteButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        bob.await("call.notify.event", "\"audio\":\"muted\"");
        screen.callBottomSheet.speakerButton.performClick();
        assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
        screen.callBottomSheet.infoLayout.getChildAt(0).performClick();
        View five = screen.dialpadFragment.getView().findViewById(R.id.five);
        five.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("5", bob.await("call.notify.info").get("dtmf").getAsString());

        findAll(screen.callBottomSheet.getWindow().getDecorView(), View.class).stream()
                .filter(v -> screen.getString(R.string.hand_up).equals(v.getContentDescription())).findFirst().get().performClick();
        assertEquals("HANG_UP", bob.await("call.notify.bye").get("cause").getAsString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertTrue(CallManager.getInstance().getCalls().isEmpty());

        waitUntil("the rating asked", () -> home.alertDialog != null && home.alertDialog.isShowing());
        TamosRatingBar stars = findAll(home.alertDialog.getWindow().getDecorView(), TamosRatingBar.class).get(0);
        stars.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 3.5F * (stars.starSize + stars.separation), 1, 0));
        home.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the rating sent", () -> server.reports("cdr.callquality.set").size() == 1);
        assertEquals(4, server.reports("cdr.callquality.set").get(0).get("stars").getAsInt());
        assertEquals(callId, server.reports("cdr.callquality.set").get(0).get("callId").getAsString());

        home.viewPager.setCurrentItem(1);
        CallsFragment calls = (CallsFragment) home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CallsFragment).findFirst().get();
        waitUntil("the call in the history", () -> calls.callsList.getAdapter().getItemCount() == 1);
    }

    /** Turning video on in a voice call on a device with no camera ends the call instead of crashing. */
    @Test
    public void videoButtonWithoutCameraEndsTheVoiceCall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Peer bob = Peer.signUp("+12025550142");
        CallActivity screen = callFromChatWith(bob);
        JsonObject invite = bob.await("call.notify.invite");
        String callId = invite.get("id").getAsString(), ep = invite.getAsJsonArray("participants").get(1).getAsJsonObject().get("id").getAsString();
        answerWithAudio(bob, callId, ep);
        waitUntil("connected", () -> screen.call.connectTime > 0);

        findAll(screen.callBottomSheet.getWindow().getDecorView(), View.class).stream()
                .filter(v -> screen.getString(R.string.video).equals(v.getContentDescription())).findFirst().get().performClick();
        waitUntil("the call ended", () -> CallManager.getInstance().getCalls().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }

    static TamosActivity home;

    /** Opens Bob's chat, waits for his number and calls him in the app from the chat's menu. */
    static CallActivity callFromChatWith(Peer bob) {
        ChatActivity chat = chatWith(bob);
        waitUntil("Bob's number", () -> ContactsRepository.getInstance().findPhoneByAccountId(bob.accountId) != null);
        return callFrom(chat, chat.MENU_CALL, true);
    }

    /** Bob answers the call with audio only. */
    static void answerWithAudio(Peer bob, String callId, String ep) {
        bob.request("call.answer", Peer.json("callID", callId, "endpointID", ep, "useAudio", true, "useVideo", false, "useScreen", false,
                "sdp", Peer.json("type", "answer", "sdp", "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=candidate:1 1 udp 1 127.0.0.1 50000 typ host\r\n")));
    }

    /** Signs in and opens the direct chat Bob starts with the app's account. */
    static ChatActivity chatWith(Peer bob) {
        home = Robolectric.buildActivity(TamosActivity.class, signInByCode("2025550123", "+12025550123")).setup().get();
        String cid = bob.request("channel.create", Peer.json("channelType", "DM", "recipients", List.of(ChatManager.getAccountId()))).get("id").getAsString();
        waitUntil("the chat", () -> ChatManager.getInstance().getChannelById(cid) != null);
        ChatActivity.start(home, ChatManager.getInstance().getChannelById(cid).getId(), ChatActivity.actionOpenChat);
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Starts a call from the chat's menu (picking the in-app call where asked) and returns the call screen. */
    static CallActivity callFrom(ChatActivity chat, int menuItem, boolean pickAppCall) {
        // The call's WebRTC work waits until the screen is open, as the server's call id replaces the one it opens with.
        CountDownLatch screenOpen = new CountDownLatch(1);
        CallObject.executor.execute(() -> {
            try {
                screenOpen.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(chat).clickMenuItem(menuItem);
        if (pickAppCall) {
            pick(0);
        }
        CallActivity screen = callScreen();
        screenOpen.countDown();
        return screen;
    }

    /** Picks an option of the sheet shown last, as a user taps it. */
    static void pick(int option) {
        Dialog sheet = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AccountPickerDialog).reduce((a, b) -> b).get();
        RecyclerView list = findAll(sheet.getWindow().getDecorView(), RecyclerView.class).get(0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(option).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The call screen CallService opens for the call. */
    static CallActivity callScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while (!(service = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(CallService.class.getName())) {
        }
        Robolectric.buildService(CallService.class, service).create().startCommand(0, 1);
        // The screen asks to dismiss the keyguard; Robolectric's keyguard takes that only while locked.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        return Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }
}
