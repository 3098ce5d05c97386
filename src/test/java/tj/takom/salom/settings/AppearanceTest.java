package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.settings.AppearanceActivity;
import tj.takom.salom.activities.settings.SelectColorActivity;
import tj.takom.salom.activities.settings.SelectWallpaperActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.rows.RowBackgroundItem;
import tj.takom.salom.widgets.rows.RowNameWithCheck;
import tj.takom.salom.widgets.rows.RowProfileItem;
import unnamed.ChatManager;

/** Appearance: the theme colours the screens, a library wallpaper (downloaded when not on the device) or a fill colour becomes the chat background. */
public class AppearanceTest extends SignedInTest {

    /** The background colour of the screen's root view. */
    static int background(Activity a) {
        return ((ColorDrawable) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
    }

    /** Taps the row with this text and returns the screen the tap started. */
    static Intent tap(Activity a, Class<? extends View> type, String text) {
        findAll(a.getWindow().getDecorView(), type).stream().filter(r -> findAll(r, android.widget.TextView.class).stream()
                .anyMatch(t -> text.contentEquals(t.getText()))).findFirst().get().performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Picks a theme as a user does and returns the restarted screen. */
    static AppearanceActivity theme(AppearanceActivity a, int name) {
        return Robolectric.buildActivity(AppearanceActivity.class, tap(a, RowNameWithCheck.class, a.getString(name))).setup().get();
    }

    @Test
    public void themeWallpaperAndFillColourApply() throws Exception {
        signIn("0181");
        AppearanceActivity a = theme(Robolectric.buildActivity(AppearanceActivity.class).setup().get(), R.string.dark);
        assertEquals(0xFF131617, background(a));
        a = theme(a, R.string.dark_blue);
        assertEquals(0xFF161822, background(a));

        // fill colour: picked in the colour grid (themed too), shown behind a chat
        findAll(a.getWindow().getDecorView(), RowProfileItem.class).stream()
                .filter(r -> r.hasOnClickListeners() && r.nameText.getText().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.fill_color)))
                .findFirst().get().performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        SelectColorActivity colours = Robolectric.buildActivity(SelectColorActivity.class, pick.intent).setup().get();
        assertEquals(0xFF161822, background(colours));
        colours.recyclerView.getChildAt(0).performClick();
        shadowOf(a).receiveResult(pick.intent, shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());
        Client bob = new Client("+12025550182");
        String cid = bob.call("channel.create", Map.of("channelType", "DM", "phoneNumber", "+12025550181")).get("id").getAsString();
        waitUntil("Bob's chat", () -> ChatManager.getInstance().getChannelById(cid) != null);
        ChatActivity.start(a, ChatManager.getInstance().getChannelById(cid).getId(), ChatActivity.actionOpenChat);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitUntil("the chat background", () -> findAll(chat.getWindow().getDecorView(), ImageView.class).stream()
                .anyMatch(v -> v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == 0xFFFF7700));
        a = theme(a, R.string.light);
        assertEquals(0, background(a));

        // library wallpaper already on the device: previewed, saved, ticked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "Salom/.backgrounds/1BZZm6-U8W7paxyqUfbcwEXv6RW05EMt_.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SelectWallpaperActivity walls = Robolectric.buildActivity(SelectWallpaperActivity.class, tap(a, RowProfileItem.class, a.getString(R.string.wallpaper_lib))).setup().get();
        waitUntil("the wallpapers", () -> findAll(walls.getWindow().getDecorView(), RowBackgroundItem.class).size() > 1);
        findAll(walls.getWindow().getDecorView(), RowBackgroundItem.class).get(0).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the tick", () -> findAll(walls.getWindow().getDecorView(), RowBackgroundItem.class).get(0).checkView.getVisibility() == View.VISIBLE);
        assertEquals(file.getPath(), AppController.getInstance().getStringPref("pref_chat_bg", null));
        waitUntil("the chat wallpaper", () -> ImageUtils.getChatWallpaper() != null);

        // library wallpaper not yet on the device: the loading dialog shows while it downloads from the library's server,
        // then the saved file is previewed and becomes the chat background
        findAll(walls.getWindow().getDecorView(), RowBackgroundItem.class).get(1).performClick();
        assertTrue(walls.dialog.isShowing());
        waitUntil("the download's end", () -> !walls.dialog.isShowing());
        File downloaded = new File(file.getParentFile(), "1jJwmAK26q4h8NsqJu8AVbZhKG7rVEsVi.jpg");
        assertTrue(downloaded.length() > 0);
        assertTrue(dialogShows(a.getString(R.string.chat_background)));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(downloaded.getPath(), AppController.getInstance().getStringPref("pref_chat_bg", null));
    }

    /** Touching the message text size slider without moving it keeps the size. */
    @Test
    public void untouchedTextSizeSliderKeepsTheSize() {
        AppearanceActivity a = Robolectric.buildActivity(AppearanceActivity.class).setup().get();
        SeekBar slider = findAll(a.getWindow().getDecorView(), SeekBar.class).get(0);
        SeekBar.OnSeekBarChangeListener touch = shadowOf(slider).getOnSeekBarChangeListener();
        touch.onStartTrackingTouch(slider);
        touch.onStopTrackingTouch(slider);
        assertEquals(16, AppController.getInstance().getIntPref("pref_msg_text_size", 16));
    }
}
