package unnamed;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;

/**
 * Sets the chat background: shows a picture for the user to accept, then keeps a copy of it as
 * the wallpaper file that ImageUtils.loadChatWallpaper reads, and its path in pref_chat_bg.
 */
public class AvatarManager {
    private static final String TAG = "AvatarManager";

    public final Activity activity;
    /** Told once a background was set. */
    public View.OnClickListener listener;
    /** Whether the last setChatBackground call set the background. */
    private boolean backgroundSet;

    public AvatarManager(Activity activity) {
        this.activity = activity;
    }

    public static AvatarManager getInstance(Activity activity) {
        return new AvatarManager(activity);
    }

    public AvatarManager setListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the picture at path (url when the file is missing); Save sets it as background. */
    public void load(String path, String url) {
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        ManagerHelper.with(activity).load(new File(path).exists() ? path : url).into(image);
        new AlertDialog.Builder(activity).setTitle(R.string.chat_background).setView(image)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    setChatBackground(path, url);
                    if (backgroundSet && listener != null) listener.onClick(image);
                }).show();
    }

    /** Makes the picture at path the chat background in place of any fill colour. */
    public void setChatBackground(String path, String url) {
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(new File(AppController.getFilesDirFixed(), "wallpaper.jpg"))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            Log.e(TAG, "setChatBackground: " + e.getMessage());
            backgroundSet = false;
            return;
        }
        AppController.getInstance().putStringPref("pref_chat_bg", path);
        AppController.getInstance().putIntPref("pref_chat_bg_color", 0);
        ImageUtils.loadChatWallpaper(true);
        backgroundSet = true;
    }
}
