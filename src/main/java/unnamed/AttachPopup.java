package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import tj.takom.salom.R;

/**
 * Sheet with the attachment choices of the chat input; a tap closes it and tells the listener.
 */
public class AttachPopup {

    public final Activity activity;
    public final AttachListener listener;
    public BottomSheetDialog dialog;
    public GridLayout grid;

    public AttachPopup(Activity activity, AttachListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Offers the media, file, location and contact choices when sending is allowed, SMS when
     * smsAllowed, and the camera and video choices only when calls (camera use) are allowed too.
     */
    public void show(boolean sendAllowed, boolean smsAllowed, boolean callAllowed) {
        if (dialog == null) {
            dialog = new BottomSheetDialog(activity, R.style.SheetDialog);
            grid = new GridLayout(activity);
            grid.setColumnCount(4);
            int p = (int) (12 * activity.getResources().getDisplayMetrics().density);
            grid.setPadding(p, p, p, p);
            grid.setBackgroundColor(ThemeManager.getInstance().getColor("key_blockView"));
            dialog.setContentView(grid);
        }
        grid.removeAllViews();
        if (sendAllowed) {
            if (callAllowed) {
                add(R.string.camera, R.drawable.ic_photo_camera_black_24dp, listener::onCameraClick);
                add(R.string.video, R.drawable.ic_video_camera, listener::onVideoClick);
            }
            add(R.string.gallery, R.drawable.ic_photo_black_24dp, listener::onGalleryClick);
            add(R.string.file, R.drawable.ic_file, listener::onFileClick);
            add(R.string.location, R.drawable.ic_location_on_black_24dp, listener::onLocationClick);
            add(R.string.contact, R.drawable.ic_contacts, listener::onContactClick);
        }
        if (smsAllowed) add(R.string.sms, R.drawable.ic_sms2, listener::onSmsClick);
        dialog.show();
    }

    private void add(int text, int icon, Runnable action) {
        TextView item = new TextView(activity);
        int p = (int) (8 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(p, p, p, p);
        item.setGravity(Gravity.CENTER);
        item.setText(text);
        item.setTextColor(ThemeManager.getInstance().getColor("key_rowTextBlack"));
        item.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        item.setCompoundDrawablePadding(p / 2);
        item.setBackgroundResource(ViewUtils.getSelectableBackground(activity));
        item.setOnClickListener(v -> {
            dialog.dismiss();
            action.run();
        });
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1F), GridLayout.spec(GridLayout.UNDEFINED, 1F));
        lp.width = 0;
        grid.addView(item, lp);
    }

    public interface AttachListener {
        void onCameraClick();

        void onGalleryClick();

        void onVideoClick();

        void onFileClick();

        void onLocationClick();

        void onContactClick();

        void onSmsClick();
    }
}
