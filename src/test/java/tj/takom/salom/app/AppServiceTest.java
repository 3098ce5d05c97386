package tj.takom.salom.app;

import org.robolectric.Robolectric;

import java.util.Map;

import tj.takom.salom.ServerTest;
import tj.takom.salom.activities.TamosActivity;
import unnamed.Channel;
import unnamed.ChatManager;

/** Base of the service and receiver tests: account A uses the app, B (Bob) is a second client of the server. */
public abstract class AppServiceTest extends ServerTest {
    protected AppController app;
    protected TamosActivity home;
    protected Client b;

    /** Signs A in and opens the main screen until its session is ready; B named Bob connects. */
    protected void signInBoth() throws Exception {
        app = AppController.getInstance();
        home = Robolectric.buildActivity(TamosActivity.class, signInByCode("2025550123", "+12025550123")).setup().get();
        waitUntil("the session ready", () -> home.getString(tj.takom.salom.R.string.app_name).contentEquals(home.getSupportActionBar().getTitle()));
        b = new Client("+12025550177");
        b.call("account.set.profile", Map.of("firstname", "Bob"));
    }

    /** Whether the app holds a message with this text in chat cid (server id). */
    protected static boolean has(String cid, String text) {
        Channel c = ChatManager.getInstance().getChannelById(cid);
        return c != null && c.getLinkedMessages().where().equalTo("text", text).count() > 0;
    }
}
