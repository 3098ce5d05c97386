/*
 * Builds a scrollable, theme-coloured panel of six labelled picker buttons (camera, video,
 * gallery, file, contact and location) below a one-pixel divider. initViews creates the buttons
 * but places none of them. setOrentation must be called afterwards to lay them out and can be
 * called again whenever the arrangement should change. With value 2, all six sit in one row with
 * tighter padding; any other value splits them three and three across two rows.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.PickerFloatingButton;

import unnamed.ThemeManager;

public class RowPickerItems extends ScrollView {

    public PickerFloatingButton cameraButton, videoButton, galleryButton, fileButton, contactButton, locationButton;
    public LinearLayout firstRow;
    public LinearLayout secondRow;

    public RowPickerItems(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        ThemeManager themeManager = ThemeManager.getInstance();
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        setBackgroundColor(themeManager.getColor("key_emojiBackground"));

        LinearLayout layout = new LinearLayout(context);
        // This vertical layout is the ScrollView's single child, and every row goes inside it.
        addView(layout, -1, -1);

        layout.setOrientation(LinearLayout.VERTICAL);
        View view = new View(context);
        // A full-width view 1 pixel high serves as the top divider line.
        layout.addView(view, -1, 1);
        view.setBackgroundColor(themeManager.getColor("key_greyColor"));

        firstRow = new LinearLayout(context);
        layout.addView(firstRow, -1, -2);
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstRow.setGravity(Gravity.CENTER);
        secondRow = new LinearLayout(context);
        layout.addView(secondRow, -1, -2);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setGravity(Gravity.CENTER);

        cameraButton = new PickerFloatingButton(context);
        // Each button gets a fixed colour, a label string and an icon here; later calls change
        // only where it sits and its padding.
        cameraButton.setColor(0xffaaaaaa);
        cameraButton.setName(R.string.camera);
        cameraButton.setImage(R.drawable.ic_back_camera_black_24dp);

        videoButton = new PickerFloatingButton(context);
        videoButton.setColor(0xffe37179);
        videoButton.setName(R.string.video);
        videoButton.setImage(R.drawable.ic_local_movies_black_24dp);

        galleryButton = new PickerFloatingButton(context);
        galleryButton.setColor(0xffa47ad9);
        galleryButton.setName(R.string.gallery);
        galleryButton.setImage(R.drawable.ic_photo_black_24dp);

        fileButton = new PickerFloatingButton(context);
        fileButton.setColor(0xff0099cc);
        fileButton.setName(R.string.file);
        fileButton.setImage(R.drawable.ic_file);

        contactButton = new PickerFloatingButton(context);
        contactButton.setColor(0xff00ddff);
        contactButton.setName(R.string.contact);
        contactButton.setImage(R.drawable.ic_person_black_24dp);

        locationButton = new PickerFloatingButton(context);
        locationButton.setColor(0xff0bab1e);
        locationButton.setName(R.string.location);
        locationButton.setImage(R.drawable.ic_place_black_24dp);
    }

    /**
     * Detaches every button first, because a view that already has a parent cannot be added to
     * another one; without removeAllViews a second call would throw. Example: value 2 puts camera,
     * video, gallery, file, contact and location in firstRow with 5 scaled units of side padding.
     * Value 1, or any other value, puts the first three in firstRow and the rest in secondRow with
     * 15 units.
     */
    public void setOrentation(int orentation1) {

        // One params object is shared by all six addView calls, so every button holds a reference
        // to the same instance.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-2, -2);
        params1.gravity = Gravity.CENTER_HORIZONTAL;

        int buttonMargin = AppController.scaleCeil(15);

        firstRow.removeAllViews();
        secondRow.removeAllViews();

        firstRow.addView(cameraButton, params1);
        firstRow.addView(videoButton, params1);
        firstRow.addView(galleryButton, params1);

        // Only value 2 has its own case; 1 and every other value give the same two-row layout.
        if (orentation1 == 2) {
            firstRow.addView(fileButton, params1);
            firstRow.addView(contactButton, params1);
            firstRow.addView(locationButton, params1);
            buttonMargin = AppController.scaleCeil(5);
        } else if (orentation1 == 1) {
            secondRow.addView(fileButton, params1);
            secondRow.addView(contactButton, params1);
            secondRow.addView(locationButton, params1);
        } else {
            secondRow.addView(fileButton, params1);
            secondRow.addView(contactButton, params1);
            secondRow.addView(locationButton, params1);
        }

        // Padding is reapplied to every button on each call, so switching from one row back to two
        // restores the wider spacing.
        cameraButton.setPadding(buttonMargin,0, buttonMargin, 0);
        galleryButton.setPadding(buttonMargin,0, buttonMargin, 0);
        fileButton.setPadding(buttonMargin,0, buttonMargin, 0);
        locationButton.setPadding(buttonMargin,0, buttonMargin, 0);
        contactButton.setPadding(buttonMargin,0, buttonMargin, 0);
        videoButton.setPadding(buttonMargin,0, buttonMargin, 0);

        Log.d("setOrentation", "setOrentation: "+orentation1);
    }


    public RowPickerItems(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowPickerItems(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
