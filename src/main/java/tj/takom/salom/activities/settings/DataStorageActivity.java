/*
 * Builds a settings screen in code for automatic media download, GIF autoplay, saving to the
 * gallery and a GIF content filter, and stores each choice in app preferences through
 * AppController. onCreate reads the saved values, stacks three cards of rows in a scroll view and
 * wires the click handlers. Each download category keeps a two-element flag array (index 0 Wi-Fi,
 * index 1 mobile) that its row dialog and the reset handler both change in place. Dialog choices
 * go through showDownloadDialog into saveDownloadChoice, which saves them by a category number,
 * refreshes the row summary and asks ChatManager to fetch pending media.
 */
package tj.takom.salom.activities.settings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.utils.protocols.ApiMethods;

import java.util.ArrayList;
import java.util.List;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowProfileItem;
import tj.takom.salom.widgets.rows.RowSettingsItem;

import unnamed.AccountOption;
import unnamed.AccountPickerDialog;
import unnamed.BaseActivity;
import unnamed.ChatManager;
import unnamed.ViewUtils;

/**
 * theme, setupToolbar and the dialog field are not declared here, so they come from BaseActivity
 * or one of its ancestors.
 */
public class DataStorageActivity extends BaseActivity {

    public static final String className = DataStorageActivity.class.getSimpleName();

    /**
     * The download rows are kept as fields so that saveDownloadChoice and resetAutoDownload can
     * rewrite their summaries after onCreate has returned.
     */
    public RowProfileItem photosRow;
    public RowProfileItem videosRow;
    public RowProfileItem documentsRow;
    public RowProfileItem audioRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Typeface typeface = ViewUtils.getRobotoTypeface();
        // Ten units scaled by AppController.scaleCeil. The screen uses this one value for padding
        // and margins throughout.
        final int spacing = AppController.scaleCeil(10f);

        ScrollView mContainerView = new ScrollView(this);
        mContainerView.setVerticalScrollBarEnabled(false);
        // With fill-viewport on, the inner layout stretches to at least the visible height even
        // when the cards are shorter than the screen.
        mContainerView.setFillViewport(true);
        mContainerView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(mContainerView, ViewUtils.createMatchParentParams());

        setupToolbar(getString(R.string.data_storage), true);

        LinearLayout mLayoutView = new LinearLayout(this);
        // -1 is MATCH_PARENT for both width and height.
        mContainerView.addView(mLayoutView, -1, -1);
        mLayoutView.setOrientation(LinearLayout.VERTICAL);

        // Cards.
        final LinearLayout.LayoutParams cardParams = ViewUtils.createWrapHeightLinear();
        // All three cards share this one params object, so each gets the same top and bottom
        // margin, and a later change to it would move every card.
        cardParams.setMargins(0, spacing, 0, spacing);

        final LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Dividers are one pixel tall and inset from the left edge by spacing only.
        dividerParams.setMargins(spacing, 0, 0, 0);

        // First card.
        CardView card1View = new CardView(this);
        mLayoutView.addView(card1View, cardParams);
        card1View.setCardElevation(AppController.scaleCeil(1f));
        card1View.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout card1LayoutView = new LinearLayout(this);
        // The inner layout is full width (-1) and wraps its height (-2).
        card1View.addView(card1LayoutView, -1, -2);
        card1LayoutView.setOrientation(LinearLayout.VERTICAL);

        TextView headerTextView = new TextView(this);
        card1LayoutView.addView(headerTextView, ViewUtils.createWrapHeightLinear());
        headerTextView.setTypeface(typeface);
        headerTextView.setText(R.string.automatic_media_download);
        headerTextView.setTextColor(theme.getColor("key_tamosColor"));
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        headerTextView.setPadding(spacing, AppController.scaleCeil(5f), spacing, 0);

        // Photos.
        final boolean[] photoDownloadFlags = new boolean[]{
                AppController.getInstance().getPrefBoolean("pref_down_wifi_photo", true),
                AppController.getInstance().getPrefBoolean("pref_down_mobile_photo", true)
        };

        // The photoDownloadFlags array just above defaults to true for both networks when no
        // preference is saved. The same array object is captured by this row's click handler and
        // by the reset handler, so an edit from either one is seen by the other.
        photosRow = new RowProfileItem(this);
        photosRow.setName(R.string.photos);
        photosRow.nameTextView.setTextColor(theme.getColor("key_rowTextBlack"));
        photosRow.imageView.setVisibility(View.GONE);

        // The summary text comes from the flags, for example {true, false} shows only the Wi-Fi
        // label.
        updateDownloadSummary(photosRow, photoDownloadFlags);

        card1LayoutView.addView(photosRow, ViewUtils.createWrapHeightLinear());

        // The dialog edits the same array the row was built from.
        photosRow.setOnClickListener(view -> showPhotosDialog(photoDownloadFlags, view));

        View divider1View = new View(this);
        card1LayoutView.addView(divider1View, dividerParams);
        divider1View.setBackgroundColor(theme.getColor("key_deviderGrey"));

        // Videos.
        final boolean[] videoDownloadFlags = new boolean[]{
                AppController.getInstance().getPrefBoolean("pref_down_wifi_video", true),
                AppController.getInstance().getPrefBoolean("pref_down_mobile_video", true)
        };

        // Video flags also default to true for both networks.
        videosRow = new RowProfileItem(this);
        videosRow.setName(R.string.videos);
        videosRow.nameTextView.setTextColor(theme.getColor("key_rowTextBlack"));
        videosRow.imageView.setVisibility(View.GONE);

        updateDownloadSummary(videosRow, videoDownloadFlags);

        card1LayoutView.addView(videosRow, ViewUtils.createWrapHeightLinear());

        videosRow.setOnClickListener(view -> showVideosDialog(videoDownloadFlags, view));

        View divider2View = new View(this);
        card1LayoutView.addView(divider2View, dividerParams);
        divider2View.setBackgroundColor(theme.getColor("key_deviderGrey"));

        // Documents.
        final boolean[] documentDownloadFlags = new boolean[]{
                AppController.getInstance().getPrefBoolean("pref_down_wifi_files", false),
                AppController.getInstance().getPrefBoolean("pref_down_mobile_files", false)
        };

        // Document flags default to false, so with no saved preference updateDownloadSummary finds
        // both flags off and shows the "never" label.
        documentsRow = new RowProfileItem(this);
        documentsRow.setName(R.string.document);
        documentsRow.nameTextView.setTextColor(theme.getColor("key_rowTextBlack"));
        documentsRow.imageView.setVisibility(View.GONE);

        updateDownloadSummary(documentsRow, documentDownloadFlags);

        card1LayoutView.addView(documentsRow, ViewUtils.createWrapHeightLinear());

        documentsRow.setOnClickListener(view -> showFilesDialog(documentDownloadFlags, view));

        View divider3View = new View(this);
        card1LayoutView.addView(divider3View, dividerParams);
        divider3View.setBackgroundColor(theme.getColor("key_deviderGrey"));

        // Reset Downloads.
        TextView resetTextView = new TextView(this);
        card1LayoutView.addView(resetTextView, ViewUtils.createWrapHeightLinear());
        resetTextView.setPadding(spacing, spacing, spacing, spacing);
        resetTextView.setText(R.string.reset_auto_download);
        resetTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        resetTextView.setTextColor(theme.getColor("key_tamosColor"));
        resetTextView.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));

        // The argument order is documents, photos, videos, which matches the resetAutoDownload
        // signature; swapping arrays would write flags into the wrong category.
        resetTextView.setOnClickListener(view -> resetAutoDownload(documentDownloadFlags, photoDownloadFlags,
                videoDownloadFlags, view));

        // Second card.
        CardView card2View = new CardView(this);
        mLayoutView.addView(card2View, cardParams);
        card2View.setCardElevation(AppController.scaleCeil(1f));
        card2View.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout card2LayoutView = new LinearLayout(this);
        card2View.addView(card2LayoutView, -1, -2);
        card2LayoutView.setOrientation(LinearLayout.VERTICAL);

        TextView headerTextView2 = new TextView(this);
        card2LayoutView.addView(headerTextView2, ViewUtils.createWrapHeightLinear());
        headerTextView2.setTypeface(typeface);
        headerTextView2.setText(R.string.auto_play);
        headerTextView2.setTextColor(theme.getColor("key_tamosColor"));
        headerTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        headerTextView2.setPadding(spacing, AppController.scaleCeil(5f), spacing, 0);

        // Auto play GIFs.
        RowSettingsItem autoPlayRow = new RowSettingsItem(this, true);
        card2LayoutView.addView(autoPlayRow, -1, -2);
        autoPlayRow.setName(R.string.gifs);
        // GIF autoplay defaults to on when nothing is saved.
        autoPlayRow.setChecked(AppController.getInstance().getPrefBoolean("pref_auto_play", true));

        // Each change of the switch is saved at once under pref_auto_play.
        autoPlayRow.setOnCheckedChangeListener((compoundButton, flag) -> AppController.getInstance().putPrefBoolean(
                "pref_auto_play", flag));

        // A tap anywhere on the row flips the switch, not only a tap on the switch itself.
        autoPlayRow.setOnClickListener(view -> autoPlayRow.toggleSwitch());

        // Third card.
        CardView card3View = new CardView(this);
        mLayoutView.addView(card3View, cardParams);
        card3View.setCardElevation(AppController.scaleCeil(1f));
        card3View.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout card3LayoutView = new LinearLayout(this);
        card3View.addView(card3LayoutView, -1, -2);
        card3LayoutView.setOrientation(LinearLayout.VERTICAL);

        TextView headerTextView3 = new TextView(this);
        card3LayoutView.addView(headerTextView3, ViewUtils.createWrapHeightLinear());
        headerTextView3.setTypeface(typeface);
        headerTextView3.setText(R.string.others);
        headerTextView3.setTextColor(theme.getColor("key_tamosColor"));
        headerTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        headerTextView3.setPadding(spacing, AppController.scaleCeil(5f), spacing, 0);

        // Save to gallery.
        RowSettingsItem saveToGalleryRow = new RowSettingsItem(this, true);
        card3LayoutView.addView(saveToGalleryRow, -1, -2);
        saveToGalleryRow.setName(R.string.save_to_gallery_text);
        // Saving to the gallery defaults to off.
        saveToGalleryRow.setChecked(AppController.getInstance().getPrefBoolean("pref_save_to_gallery", false));

        saveToGalleryRow.setOnCheckedChangeListener((compoundButton, flag) -> {
            AppController.getInstance().putPrefBoolean("pref_save_to_gallery", flag);
            // The media folders are created on every toggle, whether the switch is turned on or
            // off.
            ViewUtils.createMediaFolders();
        });

        saveToGalleryRow.setOnClickListener(view -> saveToGalleryRow.toggleSwitch());

        View divider5View = new View(this);
        card3LayoutView.addView(divider5View, dividerParams);
        divider5View.setBackgroundColor(theme.getColor("key_deviderGrey"));

        // GIF content filter.
        String currentGifContentType = AppController.getInstance().getStringPref("pref_gif_content", "medium");
        // This one list supplies both the picker labels and the index lookup in saveGifContent, so
        // its order decides which type a tap selects.
        List<String> contentTypes = ApiMethods.GifContentType.getAll();

        RowProfileItem gifContentRow = new RowProfileItem(this);
        gifContentRow.setName(getString(R.string.gif_content_filter));
        gifContentRow.nameTextView.setTextColor(theme.getColor("key_rowTextBlack"));
        // The row shows the label of the stored type, which is "medium" when nothing has been
        // saved.
        gifContentRow.valueTextView.setText(getGifContentLabel(currentGifContentType));
        gifContentRow.imageView.setVisibility(View.GONE);

        card3LayoutView.addView(gifContentRow, ViewUtils.createWrapHeightLinear());

        gifContentRow.setOnClickListener(view -> showGifContentPicker(contentTypes, gifContentRow, view));

        TextView descTextView = new TextView(this);
        // The description goes into the outer layout below the third card, not inside a card.
        mLayoutView.addView(descTextView, ViewUtils.createWrapHeightLinear());
        descTextView.setTypeface(typeface);
        descTextView.setText(R.string.auto_save_desc);
        descTextView.setTextColor(theme.getColor("key_greyColor"));
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        descTextView.setPadding(spacing, 0, spacing, spacing);
    }

    @Override
    public void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is torn down keeps its
        // window from outliving the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // In debug mode the screen restarts once on resume to reapply the theme. Setting
        // skipThemeRefresh before the restart stops the restarted instance from restarting again.
        if (AppController.debugFlag && !AppearanceActivity.skipThemeRefresh) {
            AppearanceActivity.skipThemeRefresh = true;
            ViewUtils.restartActivity(this, true);
        }

        super.onResume();
    }

    private void resetAutoDownload(final boolean[] documentDownloadFlags, final boolean[] photoDownloadFlags,
                                   final boolean[] videoDownloadFlags, final View view) {
        // Each assignment inside the argument updates the shared array and returns the same value
        // to the preference, so memory and storage stay equal. Documents reset to off, and photos
        // and videos reset to on, matching the defaults onCreate reads.
        AppController.getInstance().putPrefBoolean("pref_down_wifi_files", documentDownloadFlags[0] = false);
        AppController.getInstance().putPrefBoolean("pref_down_mobile_files", documentDownloadFlags[1] = false);

        AppController.getInstance().putPrefBoolean("pref_down_wifi_photo", photoDownloadFlags[0] = true);
        AppController.getInstance().putPrefBoolean("pref_down_mobile_photo", photoDownloadFlags[1] = true);

        AppController.getInstance().putPrefBoolean("pref_down_wifi_video", videoDownloadFlags[0] = true);
        AppController.getInstance().putPrefBoolean("pref_down_mobile_video", videoDownloadFlags[1] = true);

        // All three rows are refreshed because every flag array may have changed.
        updateDownloadSummary(documentsRow, documentDownloadFlags);
        updateDownloadSummary(videosRow, videoDownloadFlags);
        updateDownloadSummary(photosRow, photoDownloadFlags);
    }

    private void saveGifContent(final List<String> contentTypes, final RowProfileItem gifContentRow,
                                final int id) {
        // id is the position of the tapped picker item, which matches the position in contentTypes
        // because the picker items were built from this list in order.
        final String selectedGifContentType = contentTypes.get(id);
        AppController.getInstance().putStringPref("pref_gif_content", selectedGifContentType);
        gifContentRow.valueTextView.setText(getGifContentLabel(selectedGifContentType));
    }

    /**
     * Maps the four known filter types to their labels, for example "low" gives R.string.gif_low.
     * Any other string falls back to the R.string.app_name text.
     */
    public String getGifContentLabel(final String type) {
        int labelResId;

        switch (type) {
            case "high":
                labelResId = R.string.gif_high;
                break;
            case "medium":
                labelResId = R.string.gif_medium;
                break;
            case "low":
                labelResId = R.string.gif_low;
                break;
            case "off":
                labelResId = R.string.gif_off;
                break;
            default:
                labelResId = R.string.app_name;
                break;
        }

        return getString(labelResId);
    }

    private void showGifContentPicker(final List<String> contentTypes, final RowProfileItem gifContentRow, final View view) {
        ArrayList<AccountOption> contentItems = new ArrayList<>();

        // There is one option per type, in list order, which keeps picker positions aligned with
        // contentTypes.
        for (final String contentType : contentTypes) {
            contentItems.add(new AccountOption(getGifContentLabel(contentType)));
        }

        AccountPickerDialog contentPickerDialog = new AccountPickerDialog(this, getString(R.string.gif_content_filter), contentItems);
        contentPickerDialog.setDescription(getString(R.string.gif_filter_desc));
        // The index the picker passes back is used directly to look up the type in contentTypes.
        contentPickerDialog.show((id) -> saveGifContent(contentTypes, gifContentRow, id));
    }

    private void saveDownloadChoice(final int category, final boolean[] downloadFlags,
                                    final DialogInterface dialogInterface, final int id) {
        // The dialog is closed first, so the summary update and media fetch below run after it is
        // gone.
        dialogInterface.dismiss();

        // Category numbers: 2 is photos, 3 is videos, 9 is files and 4 is audio, matching the
        // numbers passed to showDownloadDialog by the show methods. Any other number saves nothing
        // but still reaches the pending-media call below.
        switch (category) {
            case 2:
                AppController.getInstance().putPrefBoolean("pref_down_wifi_photo", downloadFlags[0]);
                AppController.getInstance().putPrefBoolean("pref_down_mobile_photo", downloadFlags[1]);
                updateDownloadSummary(photosRow, downloadFlags);
                break;
            case 3:
                AppController.getInstance().putPrefBoolean("pref_down_wifi_video", downloadFlags[0]);
                AppController.getInstance().putPrefBoolean("pref_down_mobile_video", downloadFlags[1]);
                updateDownloadSummary(videosRow, downloadFlags);
                break;
            case 9:
                AppController.getInstance().putPrefBoolean("pref_down_wifi_files", downloadFlags[0]);
                AppController.getInstance().putPrefBoolean("pref_down_mobile_files", downloadFlags[1]);
                updateDownloadSummary(documentsRow, downloadFlags);
                break;
            case 4:
                AppController.getInstance().putPrefBoolean("pref_down_wifi_audio", downloadFlags[0]);
                AppController.getInstance().putPrefBoolean("pref_down_mobile_audio", downloadFlags[1]);
                updateDownloadSummary(audioRow, downloadFlags);
                break;
        }

        // Download pending media files.
        ChatManager.getInstance().downloadPendingMedia();
    }

    public final void updateDownloadSummary(final RowProfileItem row, final boolean[] downloadFlags) {
        // The summary starts empty and gains the Wi-Fi label, then the mobile label, depending on
        // which flags are set.
        String summary = "";

        if (downloadFlags[0]) {
            summary = getString(R.string.auto_download_wifi);
        }

        if (downloadFlags[1]) {
            if (downloadFlags[0]) {
                // With both flags set the result is "<wifi> <and> <mobile>", the three strings
                // joined by single spaces.
                summary = String.format("%s %s %s", summary, getString(R.string.and),
                        getString(R.string.auto_download_mobile));
            } else {
                summary = getString(R.string.auto_download_mobile);
            }
        }

        // Only {false, false} leaves the summary empty, and it then shows the "never" label.
        if (TextUtils.isEmpty(summary)) {
            summary = getString(R.string.never);
        }

        row.setText(summary);
    }

    /**
     * The option order must follow the flag indexes: Wi-Fi first, then mobile. The array supplies
     * the initial checks, and the listener writes each toggle into a copy of it. The copy is
     * written back and persisted only when OK is pressed.
     */
    public final void showDownloadDialog(final int category, final boolean[] downloadFlags, final int titleResId) {
        String[] options = {getString(R.string.auto_download_wifi), getString(R.string.auto_download_mobile)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleResId);
        // Pre-checked items come from the clone, so ticking and unticking inside the dialog leaves
        // the caller's array untouched.
        final boolean[] pendingFlags = downloadFlags.clone();
        builder.setMultiChoiceItems(options, pendingFlags, (dialogInterface, id, flag) -> pendingFlags[id] = flag);
        builder.setPositiveButton(R.string.ok, (dialogInterface, id) -> {
            // The flags are copied into the existing array instead of replacing it, because the
            // lambdas built in onCreate and the reset handler hold that array object.
            System.arraycopy(pendingFlags, 0, downloadFlags, 0, downloadFlags.length);
            saveDownloadChoice(category, downloadFlags, dialogInterface, id);
        });
        // Cancel discards pendingFlags, so reopening the dialog shows the last saved state again.
        builder.setNegativeButton(R.string.cancel, (dialogInterface, id) -> dialogInterface.cancel());
        builder.create().show();
    }

    private void showPhotosDialog(final boolean[] photoDownloadFlags, final View view) {
        // Category 2 must match the photo branch in saveDownloadChoice.
        showDownloadDialog(2, photoDownloadFlags, R.string.photos);
    }

    private void showVideosDialog(final boolean[] videoDownloadFlags, final View view) {
        // Category 3 must match the video branch in saveDownloadChoice.
        showDownloadDialog(3, videoDownloadFlags, R.string.videos);
    }

    private void showFilesDialog(final boolean[] documentDownloadFlags, final View view) {
        // Category 9 selects the files preferences. The title uses R.string.files, while the row
        // itself is labelled with R.string.document.
        showDownloadDialog(9, documentDownloadFlags, R.string.files);
    }
}
