/*
 * Builds an appearance settings screen of three cards inside a scroll view: message text size,
 * chat background and theme. The text-size card turns seek-bar progress (0–100) into a size
 * between 12 and 26 sp. It updates the preview text while the user drags, and it saves the size
 * and schedules a message-view refresh only when the drag ends. The chat-background rows open a
 * wallpaper, colour or gallery picker; their results come back through onActivityResult and
 * onRequestPermissionsResult and are stored as preferences. Theme rows write the "pref_theme"
 * preference, reset the static skipThemeRefresh and AppController.debugFlag, and then restart the
 * activity so the new theme is applied.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.activities.PhotosActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.rows.RowNameWithCheck;
import tj.takom.salom.widgets.rows.RowProfileItem;

import unnamed.AvatarManager;
import unnamed.BaseActivity;
import unnamed.ThemeColors;
import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class AppearanceActivity
        extends BaseActivity {

    public final String tag = AppearanceActivity.class
            .getSimpleName();

    public Activity activity = this;

    /**
     * Static, so it is shared across instances. Every theme change made here sets it to false just
     * before the activity restarts.
     */
    public static boolean skipThemeRefresh;

    /**
     * The text-size bounds, in sp, are also drawn as the small and large "A" labels on either side
     * of the seek bar.
     */
    public final int minTextSize = 12;

    public final int maxTextSize = 26;

    /**
     * 26 − 12 = 14 sp of range. Both conversions between a size and the 0–100 progress scale are
     * based on it.
     */
    public final int textSizeRange = maxTextSize - minTextSize;

    /**
     * The preview line whose size follows the seek bar. The listener reads it through
     * getExampleText and checks it for null, because the field is assigned only after the listener
     * is attached.
     */
    public TextView exampleText;

    /**
     * Request code for the gallery picker, matched again in onActivityResult. The colour picker
     * uses the literal 505 instead.
     */
    public final int photosRequestCode = 888;

    /**
     * Request code passed to both storage checks and matched in onRequestPermissionsResult, so the
     * gallery can be opened once access is granted.
     */
    public final int storageRequestCode = 992;

    /**
     * Progress 28 maps back through the listener to 12 + (28 × 14 + 50) / 100 = 12 + 4 = 16 sp,
     * which is the value written to the preference. A programmatic setProgress does not fire
     * onStopTrackingTouch, so the preference is written here directly.
     */
    private void resetTextSize(AppCompatSeekBar seekBar, View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(28, true);
        } else {
            seekBar.setProgress(28);
        }
        AppController.getInstance().putIntPref("pref_msg_text_size", 16);
        // Uses the same 500 ms delayed refresh as the end of a drag.
        AppController.postToMainDelayed(this::refresh, 500L);
    }

    /**
     * Called 500 ms after a text-size change is saved. It has ViewUtils regenerate the message
     * sizes and preload message views again.
     */
    private void refresh() {
        ViewUtils.generateMsgSizes();
        ViewUtils.preloadMessageViews(true);
    }

    private void openWallpaperPicker(View v) {
        SelectWallpaperActivity.start(activity);
    }

    private void openColorPicker(View v) {
        SelectColorActivity.launch(activity, 505);
    }

    /**
     * Both the read and the write checks must pass. Because && short-circuits, the write check is
     * not made when the read check fails. If the picker is not opened here,
     * onRequestPermissionsResult opens it once both permissions are present for
     * storageRequestCode.
     */
    private void openGalleryPicker(View v) {
        if (ViewUtils.checkReadStorage(activity, storageRequestCode) && ViewUtils.checkWriteStorage(activity, storageRequestCode)) {
            PhotosActivity.launch(
                    activity, 2, false, photosRequestCode);
        }
    }

    /**
     * Clears the stored image path and sets the stored colour to 0. onActivityResult also treats 0
     * as "no colour". onStop reloads the wallpaper again when the screen stops.
     */
    private void resetChatBackground(View v) {
        ImageUtils.loadChatWallpaper(true);
        AppController.getInstance().putStringPref("pref_chat_bg", null);
        AppController.getInstance().putIntPref("pref_chat_bg_color", 0);

        ViewUtils.showToast(activity, getString(R.string.chat_bg_is_defaylt));
    }

    /**
     * Static accessor used by the seek-bar listener to reach the preview view of a given instance.
     */
    public static TextView getExampleText(AppearanceActivity activity) {
        return activity.exampleText;
    }

    /**
     * Does nothing when "system" is already the saved theme name. Otherwise it stores "system" in
     * both ThemeManager.currentTheme and the preference before restarting, so the recreated screen
     * reads the new name.
     */
    private void useSystemTheme(View clickView) {

        if (!theme.readThemeName()
                .equals("system")) {
            int nighModelFlags =
                    AppearanceActivity.this
                            .getResources()
                            .getConfiguration().uiMode;

            ThemeManager.currentTheme = "system";

            //save theme name at preferences
            AppController.getInstance().putStringPref("pref_theme",
                    "system");
            AppController.debugFlag = true;
            AppearanceActivity.skipThemeRefresh = false;
            ViewUtils.restartActivity(AppearanceActivity.this, true);
            ViewUtils.preloadMessageViews(true);
        }
    }

    /**
     * Callback from the colour picker opened for the "custom" option. It stores "custom" as the
     * theme name and the picked colour under "pref_theme_costum", then restarts the activity to
     * apply them.
     */
    private void applyCustomTheme(int selectedColor) {
        AppController.debugFlag = true;
        AppearanceActivity.skipThemeRefresh = false;

        //save theme name at preferences
        AppController.getInstance().putStringPref("pref_theme",
                "custom");

        AppController.getInstance().putIntPref("pref_theme_costum", selectedColor);
        ViewUtils.restartActivity(AppearanceActivity.this, true);

    }

    /**
     * The "custom" key always opens the colour picker, even if custom is already active. The
     * picker is seeded with the stored colour, or white when none is stored. Any other key is
     * applied only when it differs from the current theme name, so tapping the checked row does
     * nothing.
     */
    private void applyThemeOption(ThemeColors.ThemeItem item, View v) {
        if (item.getKey()
                .equals("custom")) {
            final int defaultValue = Color.WHITE;
            final int getColor =
                    AppController.getInstance().getIntPref(
                            "pref_theme_costum",
                            defaultValue);

            ViewUtils.showColorPicker(activity, getColor,
                    AppearanceActivity.this::applyCustomTheme);

        } else if (!item.getKey()
                .equals(theme.readThemeName())) {
            AppController.debugFlag = true;
            AppearanceActivity.skipThemeRefresh = false;

            ThemeManager.currentTheme = item.getKey();

            AppController.getInstance().putStringPref("pref_theme", item.getKey());
            ViewUtils.restartActivity(AppearanceActivity.this, true);
            ViewUtils.preloadMessageViews(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the colour picker (code 505). A colour of 0 is treated as no selection and
        // changes nothing.
        if (resultCode == RESULT_OK && requestCode == 505) {

            int selectedColor = data.getIntExtra("RESULT_COLOR", 0);

            if (selectedColor != 0) {
                // The image path is cleared before the colour is saved, so the stored background
                // is described by the colour alone.
                AppController.getInstance().putStringPref("pref_chat_bg", null);
                AppController.getInstance().putIntPref("pref_chat_bg_color",
                        selectedColor);
                ImageUtils.loadChatWallpaper(true);
            }
        } else if (resultCode == RESULT_OK
                && requestCode == photosRequestCode && data != null) {
            ArrayList<String> paths =
                    data.getStringArrayListExtra
                            ("RETRUN_EXTRA_NAME");

            if (paths != null && paths.size() > 0) {
                AvatarManager.getInstance(
                                AppearanceActivity.this)
                        .setChatBackground(paths.get(0), null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // Runs after the storage permission prompt for storageRequestCode. The gallery opens only
        // when both read and write access are now held; otherwise nothing happens.
        if (
                requestCode == storageRequestCode
                        && ViewUtils.hasReadStorage
                        (AppearanceActivity.this)
                        && ViewUtils.hasWriteStorage
                        (AppearanceActivity.this)) {
            PhotosActivity.launch(
                    activity, 2, false, photosRequestCode);
        }
    }

    @Override
    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);

        Typeface robotoRegulartypeface = ViewUtils.regularTypeface();

        int defaultPaddingEndMargin = AppController.dp(10);

        int defaultPadding2EndMargin = AppController.dp(5);

        // The stored message size in sp, or 16 when nothing is saved. It sets both the initial
        // progress and the preview size.
        int textSize = AppController.getInstance().
                getIntPref("pref_msg_text_size",
                        16);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        setupToolbar(getString(R.string.appearance), true);
        LinearLayout mainContainer = new LinearLayout(this);scrollView.addView(mainContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);mainContainer.setOrientation(LinearLayout.VERTICAL);

        CardView infoCard = new CardView(this);
        LinearLayout.LayoutParams layoutParams = ViewUtils.defaultLinearParams();
        layoutParams.setMargins(0, defaultPaddingEndMargin, 0, 0);
        mainContainer.addView(infoCard, layoutParams);
        infoCard.setCardElevation(AppController.dp(1));
        infoCard.setCardBackgroundColor(theme.getColor("key_blockView"));

        // Info container
        LinearLayout infoContainer = new LinearLayout(this);infoCard.addView(infoContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);infoContainer.setOrientation(LinearLayout.VERTICAL);

        TextView infoCardTitle = new TextView(this);(infoContainer).addView(infoCardTitle, ViewUtils.defaultLinearParams());
        infoCardTitle.setTypeface(robotoRegulartypeface);infoCardTitle.setText(R.string.msg_text_size);
        infoCardTitle.setTextColor(theme.getColor("key_tamosColor"));
        infoCardTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        infoCardTitle.setPadding(
                defaultPaddingEndMargin,
                AppController.dp(5),
                defaultPaddingEndMargin, 0);
        LinearLayout infoLinearContainer = new LinearLayout(this);
        infoLinearContainer.setOrientation(LinearLayout.HORIZONTAL);
        infoLinearContainer.setGravity(Gravity.CENTER_VERTICAL);
        (infoContainer).addView(infoLinearContainer, ViewUtils.defaultLinearParams());
        // Converts sp to 0–100 progress with integer truncation: 16 sp gives 4 × 100 / 14 = 28,
        // and 20 sp gives 800 / 14 = 57. For 12 the formula also gives 0.
        int progressRatio = (textSize == 12) ? 0 : (textSize - minTextSize) * 100 / textSizeRange;

        TextView A1 = new TextView(this);(infoLinearContainer).addView(A1, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        A1.setTypeface(robotoRegulartypeface);A1.setText("A");
        A1.setTextColor(theme.getColor("key_rowTextBlack"));
        A1.setTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
        A1.setPadding(defaultPaddingEndMargin, 0, 0, 0);

        AppCompatSeekBar seekBar = new AppCompatSeekBar(this);
        seekBar.getProgressDrawable().setColorFilter(theme.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(theme.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);

        // Progress is set before the listener is attached, so this initial value does not fire
        // onProgressChanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            seekBar.setProgress(progressRatio, true);
        else
            seekBar.setProgress(progressRatio);
        (infoLinearContainer).addView(seekBar, ViewUtils.linearParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Starts at the stored size. Ending a touch without moving the bar therefore saves the
            // same value again.
            public int pendingFontSize = textSize;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of progressRatio, rounded to the nearest sp. Example: progress 50 gives 12 +
                // 50 × 14 / 100 = 12 + 7 = 19 sp; progress 100 gives 26 sp.
                int newFontSizeFactor = (progress == 0) ? 0 : ((progress * textSizeRange + 50) / 100);
                // Progress 0 gives the minimum of 12 sp, and progress 100 gives 12 + 1450 / 100 =
                // 26 sp.
                pendingFontSize = minTextSize + newFontSizeFactor;
                if (getExampleText(AppearanceActivity.this) != null) {
                    getExampleText(AppearanceActivity.this).setTextSize(TypedValue.COMPLEX_UNIT_SP, pendingFontSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The preference is saved only when a drag ends. During the drag only the preview
                // changes.
                AppController.getInstance().putIntPref("pref_msg_text_size", pendingFontSize);
                AppController.postToMainDelayed(AppearanceActivity.this::refresh, 500L);
            }
        });

        TextView A2 = new TextView(this);
        (infoLinearContainer).addView(A2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        A2.setTypeface(robotoRegulartypeface);A2.setText("A");
        A2.setTextColor(theme.getColor("key_rowTextBlack"));
        A2.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
        A2.setPadding(0, 0, defaultPaddingEndMargin, 0);

        // Example of text size
        exampleText = new TextView(this);(infoContainer).addView(exampleText, ViewUtils.defaultLinearParams());
        exampleText.setTypeface(robotoRegulartypeface);exampleText.setText(R.string.text_example);
        exampleText.setTextColor(theme.getColor("key_rowTextBlack"));
        exampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        exampleText.setPadding(defaultPaddingEndMargin, defaultPadding2EndMargin, defaultPaddingEndMargin, defaultPadding2EndMargin);

        // reset
        TextView resetTextSize = new TextView(this);
        LinearLayout.LayoutParams layout1 = ViewUtils.wrapLinearParams();
        layout1.gravity = Gravity.END;
        (infoContainer).addView(resetTextSize, layout1);
        // The margins are set on the same params object after addView, and they take effect
        // because the view keeps that object.
        layout1.setMargins(0, defaultPadding2EndMargin, defaultPaddingEndMargin, defaultPadding2EndMargin);
        resetTextSize.setTypeface(robotoRegulartypeface);resetTextSize.setText(R.string.reset);
        resetTextSize.setBackgroundResource(
                ViewUtils.selectableBackground
                        (AppearanceActivity.this)
        );
        resetTextSize.setClickable(true);
        resetTextSize.setFocusable(true);
        resetTextSize.setTextColor(theme.getColor("key_tamosColor"));
        resetTextSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        int verticalPadding = AppController.dp(2);

        resetTextSize.setPadding(verticalPadding, 0, verticalPadding, verticalPadding);
        // The seek bar is passed in so reset can move its thumb back to the 16 sp position.
        resetTextSize.setOnClickListener((v) -> resetTextSize(seekBar, v));

        CardView chat
                = new CardView(this);
        LinearLayout.LayoutParams layout2 = ViewUtils.defaultLinearParams();
        layout2.
                setMargins(0, defaultPaddingEndMargin, 0,
                        0);
        mainContainer.addView(chat,
                layout2);
        chat.
                setCardElevation(
                        AppController.dp(1));
        chat.
                setCardBackgroundColor(
                        theme.getColor(
                                "key_blockView"));

        // Chat background container
        LinearLayout linearChat =
                new LinearLayout(this)
                ;
        chat.addView(linearChat,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearChat.setOrientation(LinearLayout.VERTICAL);

        TextView title =
                new TextView(this);
        linearChat.addView(title,
                ViewUtils.defaultLinearParams());

        title.setTypeface(robotoRegulartypeface);
        title.setText(R.string.chat_background);
        title.setTextColor(theme.getColor("key_tamosColor"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(defaultPaddingEndMargin, AppController
                .dp(5), defaultPaddingEndMargin, 0);

        // Each chat-background row gets an icon resource, but the icon is then hidden with GONE,
        // so only the text shows.
        RowProfileItem wallpaper =
                new RowProfileItem(this);
        wallpaper.setName(R.string.wallpaper_lib);
        wallpaper.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        wallpaper.leadingImage.setImageResource(R.drawable.ic_wallpapers);

        wallpaper.leadingImage.setVisibility(
                View.GONE);
        linearChat.addView(wallpaper,
                ViewUtils.defaultLinearParams());
        wallpaper.setOnClickListener((v) -> openWallpaperPicker(v));

        // Divider
        View divider1 = new View(this);
        // This one params object (1 px tall, 10 dp left inset) is shared by all three dividers in
        // the chat card, so any change to it affects all of them.
        LinearLayout.LayoutParams layout3 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

        layout3.setMargins(AppController
                .dp(10), 0, 0, 0);
        linearChat.addView(divider1, layout3);
        divider1.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowProfileItem fill =
                new RowProfileItem(this);
        fill.setName
                (R.string.fill_color);
        fill.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        fill.leadingImage.setImageResource(R.drawable.ic_colors);

        fill.leadingImage.setVisibility(
                View.GONE);
        linearChat.addView(fill,
                ViewUtils.defaultLinearParams());
        fill.setOnClickListener((v) -> openColorPicker(v));

        // Divider
        View divider2 =
                new View(this);
        linearChat.addView(divider2,
                layout3);
        divider2.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowProfileItem library =
                new RowProfileItem(this);
        library.setName
                (R.string.select_from_gallery);
        library.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        library.leadingImage.setImageResource(R.drawable.ic_gallery);

        library.leadingImage.setVisibility(
                View.GONE);
        linearChat.addView(library,
                ViewUtils.defaultLinearParams());
        library.setOnClickListener((v) -> openGalleryPicker(v));

        // Divider
        View divider3 =
                new View(this);
        linearChat.addView(divider3,
                layout3);
        divider3.setBackgroundColor(theme.getColor("key_deviderGrey"));
        RowProfileItem _reset =
                new RowProfileItem(this);
        // The reset row is coloured red and has no icon.
        _reset.setName(getString(R.string.reset_bg_settings));

        _reset.nameText.
                setTextColor(
                        AppController
                                .getColorRes(R.color.red_color));
        _reset.leadingImage.setVisibility(View.GONE);
        linearChat.addView(_reset,
                ViewUtils.defaultLinearParams());
        _reset.setOnClickListener((v) -> resetChatBackground(v));

        // This local CardView shadows the inherited theme field. From here on, the theme manager
        // has to be reached as this.theme.
        CardView theme =
                new CardView(this);
        LinearLayout.LayoutParams layout4 = ViewUtils.defaultLinearParams();
        layout4.setMargins(0, defaultPaddingEndMargin, 0,
                defaultPaddingEndMargin);
        mainContainer.addView(theme, layout4);
        theme.setCardElevation(AppController.dp(1));
        theme.setCardBackgroundColor(this.theme.getColor("key_blockView"));

        LinearLayout themeContainer =
                new LinearLayout(this);
        theme.addView(themeContainer,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        themeContainer.setOrientation(LinearLayout.VERTICAL);

        TextView title1 =
                new TextView(this);

        themeContainer.addView(title1,
                ViewUtils.defaultLinearParams());

        title1.setTypeface(robotoRegulartypeface);
        title1.setText(R.string.theme);
        title1.setTextColor(this.theme.getColor("key_tamosColor"));
        title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        title1.setPadding(defaultPaddingEndMargin, AppController
                .dp(5), defaultPaddingEndMargin, 0);

        LinearLayout themeList = new LinearLayout(this);
        themeList.
                setOrientation(
                        LinearLayout.VERTICAL);
        themeContainer.addView(themeList);

        // Shared by every divider in the theme list: full width, 1 px tall, inset 10 dp on the
        // left.
        LinearLayout.LayoutParams dividerLayout = ViewUtils.linearParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1, 0);
        dividerLayout.setMargins(defaultPaddingEndMargin, 0, 0, 0);

        // The "system" option is offered only on Android 9 (P) and newer, and its row is checked
        // when "system" is the saved theme name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            RowNameWithCheck system_row =
                    new RowNameWithCheck(AppearanceActivity.this);
            themeList.addView(system_row,
                    ViewUtils.defaultLinearParams());
            system_row.nameView.setText
                    (R.string.defaultt);
            system_row.checkIcon.
                    setVisibility(
                            this.theme.readThemeName().equals("system")
                                    ? View.VISIBLE
                                    : View.GONE);
            system_row.setOnClickListener((v) -> useSystemTheme(v));

            View divider18 =
                    new View(AppearanceActivity.this);

            themeList.addView(divider18, dividerLayout);
            divider18.setBackgroundColor(this.theme.getColor("key_deviderGrey"));
        }
        // Counts the rows added so far, so a divider goes after every theme option except the last
        // one.
        int count = 0;
        for (ThemeColors.ThemeItem
                item : this.theme.getThemeOptions()) {
            count++;

            RowNameWithCheck row =
                    new RowNameWithCheck(AppearanceActivity.this);
            themeList.addView(row,
                    ViewUtils.defaultLinearParams());
            row.nameView.setText(item.getTitle());
            row.setOnClickListener((v) -> applyThemeOption(item, v));

            // Only the option whose key matches the current theme name shows the check mark.
            row.checkIcon.setVisibility
                    (item.getKey().equals(this.theme.readThemeName())
                            ? View.VISIBLE
                            : View.GONE);

            if (count < this.theme.getThemeOptions().size()) {
                View divider7 =
                        new View(AppearanceActivity.this);
                themeList.addView(divider7, dividerLayout);
                divider7.setBackgroundColor(this.theme.getColor("key_deviderGrey"));
            }
        }
    }

    /**
     * Reloads the chat wallpaper whenever the screen stops, after any colour, gallery or reset
     * change made here.
     */
    @Override
    public void onStop() {
        ImageUtils.loadChatWallpaper(true);
        super.onStop();
    }
}
