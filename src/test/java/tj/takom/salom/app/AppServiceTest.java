package tj.takom.salom.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Map;

import tj.takom.salom.ServerTest;
import tj.takom.salom.activities.LoginActivity;
import tj.takom.salom.activities.TamosActivity;
import unnamed.Channel;
import unnamed.ChatManager;

/** Base of the service and receiver tests: account A uses the app, B (Bob) is a second client of the server. */
public abstract class AppServiceTest extends ServerTest {
    protected AppController app;
    protected LoginActivity login;
    protected ActivityController<TamosActivity> main;
    protected TamosActivity home;
    protected Client b;

    /** Signs A in and opens the main screen until its session is ready; B named Bob connects. */
    protected void signInBoth() throws Exception {
        app = AppController.getInstance();
        login = openCodePane("2025550123", "+12025550123");
        login.codeInput.setText(server.lastCode("+12025550123"));
        shadowOf(login).clickMenuItem(101);
        waitUntil("sign-in", login::isFinishing);
        home = (main = Robolectric.buildActivity(TamosActivity.class, shadowOf(login).getNextStartedActivity()).setup()).get();
        waitUntil("the session ready", () -> home.getString(tj.takom.salom.R.string.app_name).contentEquals(home.getSupportActionBar().getTitle()));
        b = new Client("+12025550177");
        b.call("account.set.profile", Map.of("firstname", "Bob"));
    }

    /** Stops the app's activities, as when the user leaves it. */
    protected void toBackground() {
        main.pause().stop();
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(login);
    }

    /** Bob opens a direct chat with A and, once the app knows him, writes text in it; returns the chat's server id. */
    protected String fromBob(String text) throws Exception {
        String cid = b.call("channel.create", Map.of("channelType", "DM", "recipients", List.of(ChatManager.getAccountId()))).get("id").getAsString();
        waitUntil("Bob known", () -> ChatManager.getInstance().getChannelById(cid) != null && ChatManager.getInstance().getChannelById(cid).getPeer() != null
                && "Bob".equals(ChatManager.getInstance().getChannelById(cid).getPeer().getDisplayNameOrDefault(false)));
        b.call("message.new", Map.of("channelId", cid, "type", 1, "body", text));
        return cid;
    }

    protected ShadowNotificationManager nm() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The chat notification the app shows (not the group summary), once it shows one. */
    protected Notification notification() {
        waitUntil("a notification", () -> nm().getAllNotifications().stream().anyMatch(n -> !n.isGroupSummary()));
        return nm().getAllNotifications().stream().filter(n -> !n.isGroupSummary()).findFirst().get();
    }

    /** Whether the app holds a message with this text in chat cid (server id). */
    protected static boolean has(String cid, String text) {
        Channel c = ChatManager.getInstance().getChannelById(cid);
        return c != null && c.getLinkedMessages().where().equalTo("text", text).count() > 0;
    }
}
