/*
 * Shows one DID number, formatted for display, with room for a status and a note, plus two
 * full-width buttons: one to upload a new document, one to remove the number. onCreate builds
 * every view in code. It then reads the number from saved state or the launching intent, and the
 * formatted form becomes both the toolbar title and the main text. onSaveInstanceState writes the
 * number back under the same key that names the intent extra. Between onStart and onStop the
 * screen listens for didDeleted notifications and answers them with dialogs. After a successful
 * delete it also requests fresh account data.
 */
package tj.takom.salom.activities.settings;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ApiConstants;
import unnamed.ApiRequests;
import unnamed.BaseActivity;
import unnamed.NotificationCenter;
import unnamed.PhoneFormatter;
import unnamed.RegisteredDid;
import unnamed.ViewUtils;

/**
 * Экран инфо о NGN
 */
public class SettingNgnInfoActivity extends BaseActivity {

    /**
     * Holds the raw number; only the formatted copy is displayed.
     */
    public String didNumber = "";
    /**
     * Key used for both the intent extra and the saved-state entry.
     */
    public static String DID_NUMBER_KEY = "KEY_DID_NUMBER";
    public static final String TAG = EditEmailActivity.class.getSimpleName();

    public RegisteredDid pendingRequest = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Инициализация UI
         */
        LinearLayout mainLayout = new LinearLayout(this);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setPadding(0, AppController.getDimensionPixelSizeRes(R.dimen.activity_vertical_margin), 0, AppController.getDimensionPixelSizeRes(R.dimen.activity_vertical_margin));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(mainLayout, mainLayoutParams);

        /**
         * Карта для данных
         */
        CardView dataCardView = new CardView(this);
        LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dataParams.setMargins(0, AppController.scaleCeil(10), 0, 0);
        mainLayout.addView(dataCardView, dataParams);
        dataCardView.setCardElevation(AppController.scaleCeil(1));
        dataCardView.setRadius(0);
        dataCardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        /**
         * Ложить UI данных на карте
         */
        LinearLayout layoutForData = new LinearLayout(this);
        dataCardView.addView(layoutForData, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutForData.setOrientation(LinearLayout.VERTICAL);

        /**
         * Главная часть экрана. номер ngn и статус
         */
        LinearLayout dataMainLayout = new LinearLayout(this);
        layoutForData.addView(dataMainLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dataMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        int mainLayoutVerticalPadding = AppController.scaleCeil(10);
        dataMainLayout.setPadding(mainLayoutVerticalPadding, mainLayoutVerticalPadding, mainLayoutVerticalPadding, mainLayoutVerticalPadding);
        // CENTER_VERTICAL keeps the number and the status aligned when their text sizes (18 and 14
        // sp) differ.
        dataMainLayout.setGravity(Gravity.CENTER_VERTICAL);


        /**
         * Номер ngn
         **/
        TextView dataMainTextView = new ChatTextView(this);
        // Weight 1 lets the number take all spare width, which pushes the status text to the right
        // end of the row.
        LinearLayout.LayoutParams dataTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        dataTextParams.gravity = Gravity.CENTER_VERTICAL;
        dataMainLayout.addView(dataMainTextView, dataTextParams);
        dataMainTextView.setPadding(AppController.scaleCeil(10), 0, 0, 0);
        dataMainTextView.setTextColor(theme.getColor("key_tamosColor"));
        dataMainTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        /**
         * статус ngn
         **/
        TextView dataMainNgnStatus = new ChatTextView(this);
        dataMainLayout.addView(dataMainNgnStatus, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dataMainNgnStatus.setTextColor(AppController.getColorRes(R.color.red));
        dataMainNgnStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        /**
         * Продолжения UI данных
         */
        View divider = new View(this);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        int dividerHorizontalPadding = AppController.getDimensionPixelSizeRes(R.dimen.activity_horizontal_margin);
        dividerParams.setMargins(dividerHorizontalPadding, 0, dividerHorizontalPadding, 0);
        layoutForData.addView(divider, dividerParams);
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));

        LinearLayout dataLayout = new LinearLayout(this);
        layoutForData.addView(dataLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dataLayout.setOrientation(LinearLayout.HORIZONTAL);
        dataLayout.setPadding(mainLayoutVerticalPadding, mainLayoutVerticalPadding, mainLayoutVerticalPadding, mainLayoutVerticalPadding);
        dataLayout.setGravity(Gravity.CENTER_VERTICAL);


        /**
         * Название для показа причины неактивной ngn
         **/
        TextView informationNameNgn = new ChatTextView(this);
        dataLayout.addView(informationNameNgn, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        informationNameNgn.setTextColor(theme.getColor("key_rowTextBlack"));
        informationNameNgn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        informationNameNgn.setText(String.format("%s: ", getString(R.string.note)));

        /**
         * Информация о причине неактивной ngn
         */
        TextView informationNgn = new ChatTextView(this);
        // Width 0 with weight 1 gives the note whatever width is left after its label, so long
        // text wraps beside the label instead of overflowing.
        LinearLayout.LayoutParams informationNgnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        informationNgnParams.setMargins(AppController.scaleCeil(5), 0, 0, 0);
        dataLayout.addView(informationNgn, informationNgnParams);
        informationNgn.setTextColor(AppController.getColorRes(android.R.color.holo_red_dark));
        informationNgn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);


        /**
         * кнопка загрузка нового документа для активация ngn
         */
        Button uploadNewDocumentButton = new Button(SettingNgnInfoActivity.this);
        LinearLayout.LayoutParams checkEmailButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkEmailButtonParams.setMargins(AppController.scaleCeil(10), AppController.scaleCeil(10), AppController.scaleCeil(10), 0);
        mainLayout.addView(uploadNewDocumentButton, checkEmailButtonParams);
        uploadNewDocumentButton.setText(R.string.upload_new_doc);
        uploadNewDocumentButton.setBackground(ViewUtils.createButtonStateDrawable(theme.getColor("key_tamosColor"),
                theme.getColor("key_colorPrimaryLight"), theme.getColor("key_tamosColor")));
        uploadNewDocumentButton.setTextColor(AppController.getColorRes(R.color.white));
        uploadNewDocumentButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The buttons take the ChatTextView typeface so their text matches the rows above.
        uploadNewDocumentButton.setTypeface(informationNgn.getTypeface());
        uploadNewDocumentButton.setMinHeight(AppController.scaleCeil(40));
        uploadNewDocumentButton.setAllCaps(false);


        /**
         * кнопка для удаление ngn номера
         */
        Button removeNumberButton = new Button(SettingNgnInfoActivity.this);
        LinearLayout.LayoutParams removeNumberParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        removeNumberParams.setMargins(AppController.scaleCeil(10), AppController.scaleCeil(10), AppController.scaleCeil(10), 0);
        mainLayout.addView(removeNumberButton, removeNumberParams);
        removeNumberButton.setText(R.string.remove_this_ngn);
        removeNumberButton.setBackground(ViewUtils.createButtonStateDrawable(theme.getColor("key_tamosColor"),
                theme.getColor("key_colorPrimaryLight"), theme.getColor("key_tamosColor")));
        removeNumberButton.setTextColor(AppController.getColorRes(R.color.white));
        removeNumberButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        removeNumberButton.setTypeface(informationNgn.getTypeface());
        removeNumberButton.setMinHeight(AppController.scaleCeil(40));
        removeNumberButton.setAllCaps(false);


        // номер берём из сохранённого состояния, а если есть интент - из интента
        if (savedInstanceState != null) {
            // The empty default keeps didNumber non-null when the key is absent from the bundle.
            didNumber = savedInstanceState.getString(DID_NUMBER_KEY, "");
        }

        // This runs after the saved-state read, so whenever an intent exists, its extra wins, even
        // on recreation.
        if (getIntent() != null) {
            didNumber = getIntent().getStringExtra(DID_NUMBER_KEY);
        }

        // Formatting uses region code "TJ"; didNumber keeps the raw value, which is the one saved.
        final String formattedDIDNumber = PhoneFormatter.formatInternationalForRegion(didNumber, "TJ");
        setupToolbar(formattedDIDNumber, true);
        dataMainTextView.setText(formattedDIDNumber);

        pendingRequest = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the raw number, not the formatted one, so the formatting is redone after
        // recreation.
        outState.putString(DID_NUMBER_KEY, didNumber);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is added in onStart and removed in onStop, so notifications reach this
        // screen only while it is visible.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didDeleted);
    }

    @Override
    public void onStop() {
        super.onStop();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didDeleted);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        super.didReceivedNotification(id, args);

        // Every notification delivered here must carry two Booleans first: success, then action.
        // This is read before the id is checked.
        boolean success = (Boolean) args[0];
        boolean action = (Boolean) args[1];

        // The progress dialog is dismissed for any notification, whatever its id or outcome.
        progressDialog.dismiss();

        if (success) {
            if (id == NotificationCenter.didDeleted) {
                // Example: (true, true) requests account data if the network check passes and
                // shows the deleted message. (true, false) shows the delete error. Any args with
                // success false show the network error, whatever the id.
                if (action) {
                    if (ViewUtils.checkNetworkOrShowDialog(this)) {
                        // The account-data request is skipped when the network check fails, but
                        // the success dialog below still shows.
                        ApiRequests.sendAuthorizedRequest(NotificationCenter.accountDataLoaded, ApiConstants.getBaseUrl() + "GetAccountData", true, null);
                    }

                    ViewUtils.showAlertDialog(this, getString(R.string.delete), getString(R.string.did_deleted), true);
                } else {
                    ViewUtils.showAlertDialog(this, getString(R.string.delete), getResources().getString(R.string.error_did_delocate), false);
                }
            }

        } else {
            ViewUtils.showAlertDialog(this, "", getResources().getString(R.string.network_error), false);
        }
    }
}
