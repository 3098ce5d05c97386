/*
 * Builds and posts the app's Android notifications: one notification per chat, a shared group
 * summary for chats, ongoing call notifications, and a minimal low-priority app notification. A
 * single lazily created instance holds the system NotificationManager, an optional AudioManager
 * and the notificationIds map, which links each local channel id to the id it was posted under.
 * The constructor registers the notification channels first, so later posts can name them.
 * notifyAppSingle and notifyAppGroup pick a channel, sound and vibration from preferences based on
 * chatType and whether the app is in the background. cancelChatNotification then clears a chat
 * and, once no chats are left, the shared summary. The chat channel ids are static and are
 * replaced by random UUIDs kept in preferences, so every recreate method and every notify method
 * reads the same current value.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import tj.takom.salom.R;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.app.AppNotificationReceiver;
import tj.takom.salom.app.AppNotifyActionsReceiver;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.voip.CallActivity;

/**
 * Holds one NotificationManager and one optional AudioManager for the whole process. Per-chat
 * notification ids live in notificationIds between calls, so posting, updating and cancelling a
 * chat's notification must go through the same instance returned by getInstance.
 */
@SuppressWarnings("FieldCanBeLocal")
public class AppNotificationManager {

    /**
     * volatile makes a fully constructed instance visible to other threads in the unlocked fast
     * path of getInstance's double-checked locking.
     */
    public static volatile AppNotificationManager instance = null;
    /**
     * Stays null if the system service lookup threw in the constructor. In that case the notify
     * methods skip the ringer-mode check and set the sound every time the alert preference is on.
     */
    public AudioManager audioManager;
    /**
     * Maps a local channel id to the notification id it was posted under. A per-chat post records
     * a random id from 1 to 1000. A chat first seen by notifyAppGroup records the summary id
     * 20202. Entries are removed one by one by cancelChatNotification, or all at once by
     * cancelNotification with cancelAll.
     */
    public HashMap<String, Integer> notificationIds = new HashMap<>();
    public NotificationManager notificationManager;
    /**
     * The channel ids start with these fixed defaults. On API 26 and up they are replaced by the
     * UUIDs saved under the pref_*_channel_id keys. Being static, the current values are shared
     * with the static buildCallNotification and with every instance.
     */
    public static String chatChannelId = "CHAT_NOTIFICATION_CHANNEL";
    public static String broadcastChannelId = "CHANNEL_NOTIFY_CHANNEL";
    public static String groupChatChannelId = "GROUP_CHAT_NOTIFICATION_CHANNEL";
    public static String inAppChannelId = "IN_APP_NOTIFICATION_CHANNEL";
    /**
     * Holds whatever id was last passed to setCurrentChatId, and starts as null.
     */
    public String currentChatId = null;
    /**
     * Starts at -1, which no real unread count equals, so the first updateBadge call always
     * reaches BadgeCounter, even with a count of 0.
     */
    public int unreadCount = -1;


    /**
     * Double-checked locking. The volatile field is read once into a local on the fast path, and
     * read again inside the class lock so that two racing callers end up with the same instance.
     */
    public static AppNotificationManager getInstance() {
        AppNotificationManager tempInstance = instance;
        if (tempInstance == null) {
            synchronized (AppNotificationManager.class) {
                tempInstance = instance;
                if (tempInstance == null) {
                    // Both the field and the local are set inside the lock, so the constructor
                    // runs at most once.
                    instance = tempInstance = new AppNotificationManager();
                }
            }
        }
        return tempInstance;
    }


    /**
     * Needs AppController.getInstance() to be ready, because both system services and every
     * preference read come from it. Channels are registered before any notification can be built
     * against them.
     */
    public AppNotificationManager() {
        notificationManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannels();
        // A failed audio service lookup is logged rather than thrown. The manager can still post
        // notifications, with audioManager left null.
        AudioManager am = null;
        try {
            am = (AudioManager) AppController.getInstance().getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            AppController.logException(e, "AppNotificationManager", "AppNotificationManager()");
        }
        audioManager = am;
    }

    /**
     * Does nothing when no id was recorded for the chat. Otherwise it cancels that id and removes
     * the entry. If the chat was only ever recorded with the summary id, for example "A" mapped to
     * 20202 by notifyAppGroup, then cancelling "A" removes the summary itself.
     */
    public void cancelChatNotification(String localChannelId) {
        Integer notificationId = notificationIds.get(localChannelId);
        Log.d("AppNotificationManager", "cancelChatNotification: " + localChannelId + " " + notificationId);
        if (notificationId != null) {
            cancelNotification(notificationId, false);
            notificationIds.remove(localChannelId);
            // The shared summary (id 20202) goes with the last chat's notification.
            if (notificationIds.isEmpty()) {
                cancelNotification(20202, false);
            }
        }
    }

    /**
     * With cancelAll true, notificationId is ignored. Every notification of the app is removed and
     * the map is cleared, so later cancelChatNotification calls find nothing to cancel. Any
     * exception from the system service is printed and swallowed.
     */
    public void cancelNotification(int notificationId, boolean cancelAll) {
        if (notificationManager != null) {
            try {
                if (cancelAll) {
                    notificationManager.cancelAll();
                    notificationIds.clear();
                } else {
                    notificationManager.cancel(notificationId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Android fixes a channel's sound and vibration once it is created. To apply changed
     * preferences, the old channel is deleted and a new one is registered under a new id. The
     * stored id is read first so that the channel registered in an earlier run is the one deleted,
     * not the compile-time default.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void recreateBroadcastChannel() {
        broadcastChannelId = AppController.getInstance().getStringPref("pref_channel_channel_id", broadcastChannelId);

        if (notificationManager.getNotificationChannel(broadcastChannelId) != null) {
            notificationManager.deleteNotificationChannel(broadcastChannelId);
        }

        // A fresh UUID is needed because a deleted channel id would bring back the old settings if
        // recreated. It is saved at once, so the next startup and the notify methods use the new
        // channel.
        broadcastChannelId = UUID.randomUUID().toString();
        AppController.getInstance().putStringPref("pref_channel_channel_id", broadcastChannelId);
        NotificationChannel notifyChannel = new NotificationChannel(broadcastChannelId, AppController.getStringRes(R.string.app_name_notification_channel), NotificationManager.IMPORTANCE_HIGH);
        // With the alert preference off, the channel is created with no sound at all. With it on,
        // the saved sound URI string is used, falling back to the system default notification
        // sound.
        if (AppController.getInstance().getBooleanPref("pref_chan_chat_alert", true)) {
            String chatSound = AppController.getInstance().getStringPref("pref_chan_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
            AudioAttributes build = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build();
            notifyChannel.setSound(Uri.parse(chatSound), build);
        } else {
            notifyChannel.setSound(null, null);
        }

        // Vibration defaults to on when the preference was never set.
        notifyChannel.enableVibration(AppController.getInstance().getBooleanPref("pref_chan_chat_vibrate", true));
        notifyChannel.enableLights(true);
        notifyChannel.setLightColor(AppController.getColorRes(R.color.colorPrimary));
        notifyChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notifyChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notifyChannel);
    }

    /**
     * Same delete-and-recreate cycle as the broadcast channel, applied to one-to-one chats. It
     * uses the pref_chat_* keys, and the new UUID is stored under pref_chat_channel_id.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void recreateChatChannel() {

        chatChannelId = AppController.getInstance().getStringPref("pref_chat_channel_id", chatChannelId);

        if (notificationManager.getNotificationChannel(chatChannelId) != null) {
            notificationManager.deleteNotificationChannel(chatChannelId);
        }

        chatChannelId = UUID.randomUUID().toString();
        AppController.getInstance().putStringPref("pref_chat_channel_id", chatChannelId);

        NotificationChannel chatChannel = new NotificationChannel(chatChannelId, AppController.getStringRes(R.string.app_name_notification_chat), NotificationManager.IMPORTANCE_HIGH);
        if (AppController.getInstance().getBooleanPref("pref_chat_alert", true)) {
            String chatSound = AppController.getInstance().getStringPref("pref_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
            AudioAttributes build = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build();
            chatChannel.setSound(Uri.parse(chatSound), build);
        } else {
            chatChannel.setSound(null, null);
        }

        chatChannel.enableVibration(AppController.getInstance().getBooleanPref("pref_chat_vibrate", true));
        chatChannel.enableLights(true);
        chatChannel.setLightColor(AppController.getColorRes(R.color.colorPrimary));
        chatChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        chatChannel.setShowBadge(true);

        notificationManager.createNotificationChannel(chatChannel);
    }

    /**
     * Same cycle for group chats, driven by the pref_group_chat_* keys. notifyAppSingle and
     * notifyAppGroup use this channel for both "Group" and "Store" chat types while the app is in
     * the background.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void recreateGroupChatChannel() {
        groupChatChannelId = AppController.getInstance().getStringPref("pref_group_chat_channel_id", groupChatChannelId);

        if (notificationManager.getNotificationChannel(groupChatChannelId) != null) {
            notificationManager.deleteNotificationChannel(groupChatChannelId);
        }

        groupChatChannelId = UUID.randomUUID().toString();
        AppController.getInstance().putStringPref("pref_group_chat_channel_id", groupChatChannelId);

        NotificationChannel groupChatChannel = new NotificationChannel(groupChatChannelId, AppController.getStringRes(R.string.app_name_notification_group), NotificationManager.IMPORTANCE_HIGH);

        if (AppController.getInstance().getBooleanPref("pref_group_chat_alert", true)) {
            String chatSound = AppController.getInstance().getStringPref("pref_group_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
            AudioAttributes build = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build();
            groupChatChannel.setSound(Uri.parse(chatSound), build);
        } else {
            groupChatChannel.setSound(null, null);
        }

        groupChatChannel.enableVibration(AppController.getInstance().getBooleanPref("pref_group_chat_vibrate", true));
        groupChatChannel.enableLights(true);
        groupChatChannel.setLightColor(AppController.getColorRes(R.color.colorPrimary));
        groupChatChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        groupChatChannel.setShowBadge(true);

        notificationManager.createNotificationChannel(groupChatChannel);
    }

    /**
     * Same cycle for notifications shown while the app is in the foreground.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void recreateInAppChannel() {
        inAppChannelId = AppController.getInstance().getStringPref("pref_in_app_channel_id", inAppChannelId);

        if (notificationManager.getNotificationChannel(inAppChannelId) != null) {
            notificationManager.deleteNotificationChannel(inAppChannelId);
        }

        inAppChannelId = UUID.randomUUID().toString();
        AppController.getInstance().putStringPref("pref_in_app_channel_id", inAppChannelId);

        NotificationChannel inAppChannel = new NotificationChannel(inAppChannelId, AppController.getStringRes(R.string.app_name_notification_in_app), NotificationManager.IMPORTANCE_HIGH);

        if (AppController.getInstance().getBooleanPref("pref_in_app_alert", true)) {
            // The in-app channel has no sound key of its own. It takes the sound chosen for
            // one-to-one chats under pref_chat_sound.
            String chatSound = AppController.getInstance().getStringPref("pref_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
            AudioAttributes build = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build();
            inAppChannel.setSound(Uri.parse(chatSound), build);
        } else {
            inAppChannel.setSound(null, null);
        }

        // Unlike the other chat channels, in-app vibration defaults to off. This matches the
        // pref_in_app_vibrate default used in the foreground branch of the notify methods.
        inAppChannel.enableVibration(AppController.getInstance().getBooleanPref("pref_in_app_vibrate", false));
        inAppChannel.enableLights(true);
        inAppChannel.setLightColor(AppController.getColorRes(R.color.colorPrimary));
        inAppChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        inAppChannel.setShowBadge(true);

        notificationManager.createNotificationChannel(inAppChannel);
    }

    /**
     * Below API 26 it does nothing, because channels do not exist there. Every channel is created
     * only when missing, so settings a user changed in the system UI are kept across runs. The
     * method is final because the constructor calls it.
     */
    public final void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("CALL_NOTIFICATION_CHANNEL") == null) {
                // Incoming and group calls use this channel at high importance. Its sound is null
                // and its vibration is off, so the channel itself makes no noise.
                NotificationChannel channel = new NotificationChannel("CALL_NOTIFICATION_CHANNEL", AppController.getStringRes(R.string.app_name_notification_call), NotificationManager.IMPORTANCE_HIGH);
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT);
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                builder.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);
                channel.setSound(null, builder.build());
                channel.enableVibration(false);
                channel.enableLights(true);
                channel.setLightColor(AppController.getColorRes(R.color.colorPrimary));
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
            if (notificationManager.getNotificationChannel("OUT_CALL_NOTIFICATION_CHANNEL") == null) {
                // The outgoing and one-to-one incoming call channel is created at default
                // importance, again with no channel sound.
                NotificationChannel channel = new NotificationChannel("OUT_CALL_NOTIFICATION_CHANNEL", AppController.getStringRes(R.string.app_name_notification_call), NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(false);
                channel.enableLights(true);
                channel.setLightColor(AppController.getColorRes(R.color.colorPrimary));
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(true);
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT);
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                builder.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);
                channel.setSound(null, builder.build());
                notificationManager.createNotificationChannel(channel);
            }

            // The persisted ids are loaded first, so each check finds the channel registered in an
            // earlier run and a channel is rebuilt under a fresh UUID only when it is missing.
            chatChannelId = AppController.getInstance().getStringPref("pref_chat_channel_id", chatChannelId);
            groupChatChannelId = AppController.getInstance().getStringPref("pref_group_chat_channel_id", groupChatChannelId);
            inAppChannelId = AppController.getInstance().getStringPref("pref_in_app_channel_id", inAppChannelId);
            // Each chat channel is rebuilt only when the stored id no longer matches a registered
            // channel, for example on the first run or after the system removed it.
            if (notificationManager.getNotificationChannel(chatChannelId) == null) {
                recreateChatChannel();
            }

            if (notificationManager.getNotificationChannel(groupChatChannelId) == null) {
                recreateGroupChatChannel();
            }

            if (notificationManager.getNotificationChannel(inAppChannelId) == null) {
                recreateInAppChannel();
            }
        }
    }


    /**
     * Returns the notification without posting it. Tapping it opens CallActivity with the call id
     * in CALL_ID. The title is chosen from isVideo, isConference and isIncoming. The actions shown
     * depend on isIncoming, isGroup and seconds.
     */
    public static Notification buildCallNotification(Context context, String authKey, boolean isIncoming, String username, String avatarPath, long seconds, boolean isGroup, boolean isVideo, boolean isConference) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("CALL_ID", authKey);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call to this method rewrites the
        // extras of the same PendingIntent. Only the latest call id is carried by the content
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "CALL_NOTIFICATION_CHANNEL";
        // && binds tighter than ||. An incoming one-to-one call takes the OUT channel. An outgoing
        // call on API 26 and up takes the OUT channel. An incoming group call stays on
        // CALL_NOTIFICATION_CHANNEL. An outgoing call below API 26 also stays there, where channel
        // ids are ignored anyway.
        if (isIncoming && !isGroup || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isIncoming) {
            channelId = "OUT_CALL_NOTIFICATION_CHANNEL";
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_call_notify);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setOngoing(true);
        // An empty pattern gives no vibration from the notification itself.
        builder.setVibrate(new long[0]);
        // The chronometer only counts once the call has elapsed time. With seconds equal to 0, no
        // timer is shown.
        builder.setUsesChronometer(seconds > 0);
        builder.setContentIntent(pendingIntent);
        builder.setContentText(username);
        builder.setLargeIcon(ImageUtils.getContactAvatar(avatarPath, username));
        builder.setColor(AppController.getColorRes(R.color.colorPrimary));
        builder.setTicker(AppController.getStringRes(R.string.app_name));
        if (isVideo) {
            if (isConference) {
               builder.setContentTitle(AppController.getStringRes(R.string.video_conference));
            } else {
                builder.setContentTitle(isIncoming ? AppController.getStringRes(R.string.in_video_call) : AppController.getStringRes(R.string.out_video_call));
            }
        } else {
            if (isConference) {
                builder.setContentTitle(AppController.getStringRes(R.string.conference_call));
            } else {
                builder.setContentTitle(isIncoming ? AppController.getStringRes(R.string.in_call) : AppController.getStringRes(R.string.out_call));
            }
        }

        // Answer and decline buttons appear only for an incoming group call that has not started
        // (isIncoming, seconds == 0, isGroup). Every other case gets a single hang-up action at
        // minimum priority. For example, an incoming one-to-one call with seconds 0 fails the
        // isGroup test and gets hang-up only.
        if (!isIncoming || seconds != 0 || !isGroup) {
            builder.setPriority(Notification.PRIORITY_MIN);
            // This intent has no component, only the action, so the broadcast goes to whichever
            // receivers are registered for "_CALL_ACTION_HANGUP".
            Intent endIntent = new Intent();
            endIntent.putExtra("CALL_ACTION_CALL_ID", authKey);
            endIntent.setAction("_CALL_ACTION_HANGUP");
            // All three broadcast intents use request code 0. They stay separate PendingIntents
            // because their actions differ, and PendingIntent matching compares the action.
            PendingIntent endPendingIntent = PendingIntent.getBroadcast(context, 0, endIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_call_notify_end, AppController.getInstance().getResources().getString(R.string.hand_up), endPendingIntent);
        } else {
            // Maximum priority together with the full-screen intent below lets an unanswered
            // incoming group call take over the screen.
            builder.setPriority(Notification.PRIORITY_MAX);
            Intent internalDeclineIntent = new Intent("_CALL_ACTION_DECLINE");
            internalDeclineIntent.putExtra("CALL_ACTION_CALL_ID", authKey);
            PendingIntent internalDeclineIntentPI = PendingIntent.getBroadcast(context, 0, internalDeclineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_call_notify_end, AppController.getInstance().getResources().getString(R.string.decline), internalDeclineIntentPI);

            Intent internalAnswerIntent = new Intent("_CALL_ACTION_ANSWER");
            internalAnswerIntent.putExtra("CALL_ACTION_CALL_ID", authKey);
            PendingIntent internalAnswerIntentPI = PendingIntent.getBroadcast(context, 0, internalAnswerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_call_notify, AppController.getInstance().getResources().getString(R.string.answer), internalAnswerIntentPI);
        }
        builder.setShowWhen(false);

        // Uses the same condition as the answer and decline branch, plus API 21 and up. The
        // full-screen intent reuses the content intent, so it opens CallActivity with the same
        // call id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isIncoming && seconds == 0 && isGroup) {
            PendingIntent fullScreenIntent = PendingIntent.getActivity(context, 0, intent, 0);

            builder.setFullScreenIntent(fullScreenIntent, true);
        }

        Notification notification = builder.build();
        return  notification;
    }

    /**
     * Returns the value stored by setCurrentChatId, or null if it was never set.
     */
    public String getCurrentChatId() {
        return currentChatId;
    }

    /**
     * Records the given local channel id as the current chat.
     */
    public void setCurrentChatId(String localChatChannelId) {
        this.currentChatId = localChatChannelId;
        AppController.stageQueue.postRunnable(() -> {
        });
    }

    @SuppressLint("WrongConstant")
    public void notifyAppSingle(String localChannelId, long maxTs, String chatType, int unReadCount, String contactFullName, String contactPhoto, NotificationCompat.MessagingStyle style, long lastTime, Bitmap avatar) {
        Integer notificationId = notificationIds.get(localChannelId);
        // A chat recorded only through notifyAppGroup maps to 20202. Drawing a fresh id here keeps
        // this per-chat post from overwriting the group summary. nextInt(1000) + 1 yields 1 to
        // 1000, which never equals 20202.
        if (notificationId == null || notificationId == 20202) {
            Random random = new Random();
            int m = random.nextInt(1000) + 1;
            notificationId = m;
        }
        // The contactPhoto parameter is what becomes the visible body text of the notification.
        String msgText = contactPhoto;
        Intent intent = new Intent(AppController.getInstance(), TamosActivity.class);
        // Appending a random number makes each action unique, for example
        // "ACTION_OPEN_CHAT_BY_ID0.42…2147483647". PendingIntent matching compares actions, so
        // each post gets its own one-shot intent even though the request code is always 0.
        intent.setAction("ACTION_OPEN_CHAT_BY_ID" + Math.random() + Integer.MAX_VALUE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXTRA_LOCAL_CHANNEL_ID", localChannelId);
        // FLAG_ONE_SHOT lets this content intent fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(AppController.getInstance(), 0, intent, PendingIntent.FLAG_ONE_SHOT);

        //Sound
        boolean defAlert;
        boolean defVibrate;
        String primarySound = null;

        // In the background, "Group" and "Store" use the group channel and keys, and "Broadcast"
        // uses the broadcast channel and keys. Any other type, including "DM", uses the one-to-one
        // chat channel. In the foreground, every type uses the in-app channel and in-app
        // preferences, but keeps the pref_chat_sound sound.
        String channelId = inAppChannelId;
        if (AppController.inBackground) {
            switch (chatType) {
                case "Group":
                case "Store":
                    channelId = groupChatChannelId;
                    defAlert = AppController.getInstance().getBooleanPref("pref_group_chat_alert", true);
                    defVibrate = AppController.getInstance().getBooleanPref("pref_group_chat_vibrate", true);
                    primarySound = AppController.getInstance().getStringPref("pref_group_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
                    break;
                case "Broadcast":
                    channelId = broadcastChannelId;
                    defAlert = AppController.getInstance().getBooleanPref("pref_chan_chat_alert", true);
                    defVibrate = AppController.getInstance().getBooleanPref("pref_chan_chat_vibrate", true);
                    primarySound = AppController.getInstance().getStringPref("pref_chan_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
                    break;
                default:
                    channelId = chatChannelId;
                    defAlert = AppController.getInstance().getBooleanPref("pref_chat_alert", true);
                    defVibrate = AppController.getInstance().getBooleanPref("pref_chat_vibrate", true);
                    primarySound = AppController.getInstance().getStringPref("pref_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
                    break;
            }
        } else {
            defAlert = AppController.getInstance().getBooleanPref("pref_in_app_alert", true);
            defVibrate = AppController.getInstance().getBooleanPref("pref_in_app_vibrate", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = inAppChannelId;
            }
            primarySound = AppController.getInstance().getStringPref("pref_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppController.getInstance(), channelId);

        builder.setSmallIcon(R.drawable.app_notification);
        builder.setAutoCancel(true);
        builder.setNumber(unReadCount);
        builder.setContentTitle(contactFullName);
        builder.setContentText(msgText);
        builder.setContentIntent(contentIntent);
        builder.setGroupSummary(false);
        // With GROUP_ALERT_SUMMARY, children of a group are silenced. When the system groups this
        // notification, audible alerting comes from the summary that notifyAppGroup posts under
        // the same group key.
        builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
        builder.setWhen(lastTime);
        builder.setLargeIcon(avatar);
        builder.setStyle(style);

        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);

        // This group key must match the one in notifyAppGroup, so the per-chat posts fold under
        // the summary with id 20202.
        builder.setGroup("NOTIFICATION_GROUP_KEY");
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setColor(AppController.getColorRes(R.color.colorPrimary));

        // On API 26 and up, the channel's own sound and vibration take precedence over these
        // builder values. The sound is set only in normal ringer mode, so silent or vibrate mode
        // gets no sound. The vibration pattern is still set in every ringer mode: {0, 1000} means
        // no delay and one second of vibration, while {0, 0} means none.
        if (defAlert) {
            if (audioManager != null) {
                try {
                    if (AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setSound(Uri.parse(primarySound));
                        } else {
                            builder.setSound(Uri.parse(primarySound), AudioManager.STREAM_NOTIFICATION);
                        }
                    }
                    if (defVibrate) {
                        builder.setVibrate(new long[]{0, 1000});
                    } else {
                        builder.setVibrate(new long[]{0, 0});
                    }
                } catch (Exception e) {
                    Log.e("AppNotificationManager", "notifyAppSingle: ", e);
                }
            } else {
                // Without an AudioManager the ringer mode cannot be checked, so the sound is
                // always set. Vibration is added only when enabled, and otherwise left unset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setSound(Uri.parse(primarySound));
                } else {
                    builder.setSound(Uri.parse(primarySound), AudioManager.STREAM_NOTIFICATION);
                }
                if (defVibrate) {
                    builder.setVibrate(new long[]{0, 1000});
                }
            }
        }

        // reply
        Intent directIntent = new Intent(AppController.getInstance(), AppNotifyActionsReceiver.class);
        directIntent.setAction("ACTION_REPLY");
        directIntent.putExtra("EXTRA_LOCAL_CHANNEL_ID", localChannelId);
        directIntent.putExtra("EXTRA_MAX_TS", maxTs);

        //reply text
        RemoteInput remoteInput = new RemoteInput.Builder("EXTRA_REPLY_TEXT").setLabel(AppController.getStringRes(R.string.reply)).build();
        // Using the notification id as the request code gives each chat its own reply
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes maxTs each time the chat's notification is
        // updated.
        PendingIntent replyPendingIntent = PendingIntent.getBroadcast(AppController.getInstance(), notificationId, directIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //reply label
        String replyText;
        // Only "DM" gets the reply-to-user wording. Every other chat type, including "Broadcast",
        // gets the reply-to-group wording.
        if (!chatType.equals("DM")) {
            replyText = AppController.getInstance().getResources().getString(R.string.reply_to_group, contactFullName);
        } else {
            replyText = AppController.getInstance().getResources().getString(R.string.reply_to_user, contactFullName);
        }

        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(
                        R.drawable.ic_reply_black_24dp, replyText,
                        replyPendingIntent)
                        .setAllowGeneratedReplies(true)
                        .addRemoteInput(remoteInput)
                        .build();
        builder.addAction(action);


        //Read
        Intent readIntent = new Intent(AppController.getInstance(), AppNotifyActionsReceiver.class);
        // The read action travels as an extra, not as the Intent action. This reply-free intent
        // then differs from the reply intent by action, so the two do not collapse into one
        // PendingIntent despite sharing the component and request code.
        readIntent.putExtra("EXTRA_ACTION", "ACTION_READ");
        readIntent.putExtra("EXTRA_LOCAL_CHANNEL_ID", localChannelId);
        readIntent.putExtra("EXTRA_MAX_TS", maxTs);
        PendingIntent readPendingIntent = PendingIntent.getBroadcast(AppController.getInstance(), notificationId, readIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The mark-as-read semantic action lets system surfaces such as wearables recognise this
        // button.
        NotificationCompat.Action readAction = new NotificationCompat.Action.Builder(R.drawable.ic_status_delivered, AppController.getInstance().getString(R.string.mark_as_read), readPendingIntent)
                .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ).build();
        builder.addAction(readAction);


        // The id is recorded only after notify returns, so a failed post leaves the map unchanged.
        notificationManager.notify(notificationId, builder.build());
        notificationIds.put(localChannelId, notificationId);
    }

    @SuppressLint("WrongConstant")
    public void notifyAppGroup(String localChannelId, String chatType, int unReadCount, String contactFullName, String contactPhoto, NotificationCompat.Style style, long lastTime, Bitmap avatar) {
        String msgText = contactPhoto;
        Intent intent = new Intent(AppController.getInstance(), TamosActivity.class);
        intent.setAction("ACTION_OPEN_CHAT_BY_ID" + Math.random() + Integer.MAX_VALUE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXTRA_LOCAL_CHANNEL_ID", localChannelId);
        // Same unique-action, one-shot content intent as the per-chat notification, opening the
        // given chat.
        PendingIntent contentIntent = PendingIntent.getActivity(AppController.getInstance(), 0, intent, PendingIntent.FLAG_ONE_SHOT);

        //Sound
        boolean defAlert;
        boolean defVibrate;
        String primarySound = null;

        String channelId = inAppChannelId;
        if (AppController.inBackground) {
            switch (chatType) {
                case "Group":
                case "Store":
                    channelId = groupChatChannelId;
                    defAlert = AppController.getInstance().getBooleanPref("pref_group_chat_alert", true);
                    defVibrate = AppController.getInstance().getBooleanPref("pref_group_chat_vibrate", true);
                    primarySound = AppController.getInstance().getStringPref("pref_group_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
                    break;
                case "Broadcast":
                    channelId = broadcastChannelId;
                    defAlert = AppController.getInstance().getBooleanPref("pref_chan_chat_alert", true);
                    defVibrate = AppController.getInstance().getBooleanPref("pref_chan_chat_vibrate", true);
                    primarySound = AppController.getInstance().getStringPref("pref_chan_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
                    break;
                default:
                    channelId = chatChannelId;
                    defAlert = AppController.getInstance().getBooleanPref("pref_chat_alert", true);
                    defVibrate = AppController.getInstance().getBooleanPref("pref_chat_vibrate", true);
                    primarySound = AppController.getInstance().getStringPref("pref_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
                    break;
            }
        } else {
            defAlert = AppController.getInstance().getBooleanPref("pref_in_app_alert", true);
            defVibrate = AppController.getInstance().getBooleanPref("pref_in_app_vibrate", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = inAppChannelId;
            }
            primarySound = AppController.getInstance().getStringPref("pref_chat_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppController.getInstance(), channelId);

        builder.setContentTitle(contactFullName);
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setSmallIcon(R.drawable.app_notification);

        builder.setAutoCancel(true);
        builder.setNumber(unReadCount);
        builder.setContentIntent(contentIntent);
        builder.setGroup("NOTIFICATION_GROUP_KEY");
        builder.setGroupSummary(true);

        builder.setColor(AppController.getColorRes(R.color.colorPrimary));
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setStyle(style);
        builder.setContentText(msgText);
        builder.setLargeIcon(avatar);
        // LED blinks one second on and one second off, in the color_ligth color.
        builder.setLights(AppController.getColorRes(R.color.color_ligth), 1000, 1000);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        Intent dissmisIntent = new Intent(AppController.getInstance(), AppNotificationReceiver.class);
        dissmisIntent.putExtra("lasttime", lastTime);
        // A fixed request code of 1 with FLAG_UPDATE_CURRENT means only the lastTime from the most
        // recent summary is delivered to AppNotificationReceiver on dismissal.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(AppController.getInstance(), 1, dissmisIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(deleteIntent);

        // Only the ticker is shortened, because the content text was already set. A 150-character
        // text becomes its first 100 characters, with newlines turned into spaces, trimmed, and
        // followed by "...", so at most 103 characters.
        if (msgText.length() > 100) {
            msgText = msgText.substring(0, 100).replace('\n', ' ').trim() + "...";
        }
        builder.setTicker(msgText);
        // Same ringer-mode and vibration rules as in notifyAppSingle, except that failures are
        // printed instead of logged.
        if (defAlert) {
            if (audioManager != null) {
                try {
                    if (AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setSound(Uri.parse(primarySound));
                        } else {
                            builder.setSound(Uri.parse(primarySound), AudioManager.STREAM_NOTIFICATION);
                        }
                    }
                    if (defVibrate) {
                        builder.setVibrate(new long[]{0, 1000});
                    } else {
                        builder.setVibrate(new long[]{0, 0});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setSound(Uri.parse(primarySound));
                } else {
                    builder.setSound(Uri.parse(primarySound), AudioManager.STREAM_NOTIFICATION);
                }
                if (defVibrate) {
                    builder.setVibrate(new long[]{0, 1000});
                }
            }
        }

        // the group summary always uses the same fixed id
        Integer notificationId = 20202;
        // Records 20202 only for a chat with no entry yet, so an id already set by notifyAppSingle
        // is kept. cancelChatNotification can then cancel the summary for a chat that never had
        // its own post.
        if (!notificationIds.containsKey(localChannelId)) {
            notificationIds.put(localChannelId, notificationId);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Skips unchanged counts to avoid redundant badge updates. From the initial -1, updateBadge(3)
     * pushes 3, a second updateBadge(3) returns early, and updateBadge(0) pushes 0.
     */
    public void updateBadge(int unReadCount) {
        if (unreadCount == unReadCount) {
            return;
        }
        unreadCount = unReadCount;
        BadgeCounter.setBadgeCount(unReadCount);
    }


    /**
     * Builds, without posting, a silent minimum-priority service notification that is hidden on
     * the lock screen. Tapping it opens TamosActivity. The channel is made sure to exist before
     * the builder refers to it.
     */
    public static Notification buildAppNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppController.getInstance(), ensureAppNotificationChannel());
        Intent notifyIntent = new Intent(AppController.getInstance(), TamosActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with flags 0 returns any matching existing PendingIntent unchanged
        // instead of updating it.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppController.getInstance(), 0, notifyIntent, 0);
        builder.setContentIntent(pendingIntent);
        builder.setTicker(AppController.getStringRes(R.string.app_name));
        builder.setSmallIcon(R.drawable.app_notification);
        builder.setVibrate(new long[0]);

        return builder.setPriority(NotificationCompat.PRIORITY_MIN).setVisibility(NotificationCompat.VISIBILITY_SECRET).setCategory(NotificationCompat.CATEGORY_SERVICE).build();
    }

    /**
     * Creates the low-importance, badge-free app channel once, on API 26 and up. It returns the
     * fixed id on every API level, so callers can pass it to a builder even below API 26, where it
     * is ignored. It does its own system service lookup, so it works without creating the
     * singleton.
     */
    public static String ensureAppNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel("APP_NOTIFICATION_CHANNEL") == null) {
                NotificationChannel channel = new NotificationChannel("APP_NOTIFICATION_CHANNEL", AppController.getStringRes(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                channel.setShowBadge(false);
                nm.createNotificationChannel(channel);
            }
        }
        return "APP_NOTIFICATION_CHANNEL";
    }

}
