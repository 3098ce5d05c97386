package tj.takom.salom.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.robolectric.Robolectric;

import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import unnamed.AppNotificationManager;
import unnamed.ChatManager;

/** A message that comes while the app is in the background: its notification opens the chat; dismissing it keeps its time. */
public class NotificationTest extends AppServiceTest {

    @Test
    public void backgroundMessageNotifiesOpensItsChatAndDismissKeepsItsTime() throws Exception {
        signInBoth();
        toBackground();
        String cid = fromBob("are you there?");
        Notification n = notification();
        assertEquals(AppNotificationManager.chatChannelId, n.getChannelId());
        NotificationCompat.MessagingStyle.Message m = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n).getMessages().get(0);
        assertEquals("Bob: are you there?", m.getPerson().getName() + ": " + m.getText());

        TamosActivity opened = Robolectric.buildActivity(TamosActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        Intent chat = shadowOf(opened).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String localId = ChatManager.getInstance().getChannelById(cid).getId();
        assertEquals(localId, chat.getStringExtra(ChatActivity.KEY_CHANNEL_ID));

        long sent = ChatManager.getInstance().getChannelById(cid).getLinkedMessages().first().getTimeStamp();
        nm().getNotification(20202).deleteIntent.send();
        waitUntil("the dismissed time stored", () -> app.getLongPref("pref_notification_last", 0) == sent);
    }
}
