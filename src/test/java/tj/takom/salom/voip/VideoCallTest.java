package tj.takom.salom.voip;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Method;

import tj.takom.salom.R;
import tj.takom.salom.ServerTest;
import tj.takom.salom.activities.chat.ChatActivity;

/** A video call from a chat: the other account answers with video, and the camera is switched. */
public class VideoCallTest extends ServerTest {

    @Test
    public void videoCallShowsRemoteVideoAndSwitchesCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        Peer bob = Peer.signUp("+12025550142");
        ChatActivity chat = OutgoingCallTest.chatWith(bob);
        CallActivity screen = OutgoingCallTest.callFrom(chat, chat.MENU_VIDEO_CALL, false);
        JsonObject invite = bob.await("call.notify.invite", "\"video\":\"active\"");
        String callId = invite.get("id").getAsString(), ep = invite.getAsJsonArray("participants").get(1).getAsJsonObject().get("id").getAsString();
        bob.request("call.received", Peer.json("callID", callId, "endpointID", ep));
        bob.request("call.answer", Peer.json("callID", callId, "endpointID", ep, "useAudio", true, "useVideo", true, "useScreen", false,
                "sdp", Peer.json("type", "answer", "sdp", "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=candidate:1 1 udp 1 127.0.0.1 50000 typ host\r\n")));
        // The caller's state follows Bob's endpoint, left CONNECTING by the server until Bob reports his media up as the app does.
        waitUntil("the media", () -> screen.call.connectTime > 0);
        bob.request("call.endpointReport", Peer.json("callID", callId, "endpointID", ep, "state", "CONNECTED"));
        waitUntil("the remote video", () -> screen.call.connectTime > 0 && screen.remoteVideoView.getVisibility() == View.VISIBLE);

        Method device = screen.call.videoCapturer.getClass().getMethod("getDeviceName");
        device.setAccessible(true);
        String before = (String) device.invoke(screen.call.videoCapturer);
        findAll(screen.callBottomSheet.getWindow().getDecorView(), View.class).stream()
                .filter(v -> screen.getString(R.string.camera).equals(v.getContentDescription())).findFirst().get().performClick();
        waitUntil("the other camera", () -> {
            try {
                return !before.equals(device.invoke(screen.call.videoCapturer));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
