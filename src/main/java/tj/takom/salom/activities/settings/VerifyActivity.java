/*
 * Drives identity verification over the WebSocket protocol: onCreate builds the screen in code,
 * then startApplication asks the server for the application's state, and the returned status
 * decides whether to show a message, reset the application or load document sets. Sets are listed
 * by showDocumentSets, and one set's document types by showDocumentTypes, which also collects the
 * types still needing upload into pendingDocumentTypes. Before an upload starts, the device
 * location is fetched through Google Play services and sent to the server, tracked per instance by
 * locationSaved. Each server reply is moved to the main thread by a post method and handled by the
 * matching handle method, and those handlers dismiss the shared progressDialog shown before each
 * request. A successful submit switches the screen to a finished state, which the action button
 * and back key then use to close.
 */
package tj.takom.salom.activities.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.utils.protocols.PassportMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SessionsMethods;
import app.utils.protocols.WSObjects;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowPassportItem;

import unnamed.AccountStore;
import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.ViewUtils;

public class VerifyActivity extends BaseActivity {

    public static final String logTag = VerifyActivity.class.getSimpleName();

    /**
     * Self reference so anonymous listeners and lambdas can pass the activity without writing
     * VerifyActivity.this.
     */
    public Activity activity = this;
    public TextView subtitleText;
    public TextView titleText;
    public Button actionButton;

    /**
     * Its visibility doubles as the finished flag: once handleSubmitResult shows it, both the
     * action button and the back key just close the screen.
     */
    public TextView finishedText;

    public LinearLayout contentLayout;
    public LinearLayout documentsLayout;
    /**
     * Last full list from a non-single reload; onBackPressed uses its length to decide whether
     * there is a set list to go back to.
     */
    public PassportMethods.DocumentSet[] documentSets;
    /**
     * Type the user tapped before location was saved; null means the whole pending list should
     * open once the location is stored.
     */
    public PassportMethods.DocumentType selectedType = null;
    public ImageView headerImage;
    /**
     * Latest alert created here, kept so onDestroy can dismiss it if it is still showing.
     */
    public AlertDialog dialog = null;

    /**
     * Static, so these values outlive the instance and are shared with any later VerifyActivity;
     * applicationId comes from the start or reset reply and is sent on submit, and documentSetId
     * picks the same set again after a reload.
     */
    public static String countryCode;
    public static String applicationId;
    public static String documentSetId;

    /**
     * Types in the shown set whose status is NONE or REJECTED, rebuilt on each showDocumentTypes
     * call; when empty, the action button submits instead of opening the steps.
     */
    public ArrayList<PassportMethods.DocumentType> pendingDocumentTypes = new ArrayList<PassportMethods.DocumentType>();

    /**
     * Only the COUNTRY_CODE extra is read back, in onCreate.
     */
    public static void launch(Activity activity, String countryCode) {
        Intent intent = new Intent(activity, VerifyActivity.class);
        intent.putExtra("COUNTRY_CODE", countryCode);
        intent.putExtra("EXTRA_ID", "applicationId");
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate runs; the content view is then built entirely in code
        // below.
        useDefaultLayout = false;
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(ViewUtils.createMatchParentParams());
        frameLayout.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(frameLayout);

        ScrollView scrollView = new ScrollView(this);
        // Lets the vertical layout fill at least the viewport, so the weighted documentsLayout can
        // stretch and push the action button toward the bottom.
        scrollView.setFillViewport(true);
        frameLayout.addView(scrollView, ViewUtils.createMatchParentParams());

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mainLayout, ViewUtils.createFrameMatchParams());

        // Scaled 15 units, used as padding around the content and on the sides of finishedText.
        int spacing = AppController.scaleCeil(15.0F);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(spacing, spacing, spacing, spacing);
        mainLayout.addView(contentLayout, ViewUtils.createMatchParentParams());

        headerImage = new ImageView(this);
        headerImage.setImageResource(R.drawable.ic_passports);
        LinearLayout.LayoutParams imageParams = ViewUtils.createLinearParams(180, 180);
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageParams.setMargins(0, AppController.scaleCeil(50.0F), 0, AppController.scaleCeil(40.0F));
        contentLayout.addView(headerImage, imageParams);

        subtitleText = new TextView(this);
        contentLayout.addView(subtitleText,-1,-2);
        subtitleText.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        subtitleText.setText(R.string.doc_type);
        subtitleText.setTextColor(theme.getColor("key_rowTextBlack"));
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        subtitleText.setPadding(0, 0, 0, AppController.scaleCeil(20.0F));

        documentsLayout = new LinearLayout(this);
        // Zero height with weight 1 takes whatever vertical space the image, subtitle and button
        // leave over.
        contentLayout.addView(documentsLayout, ViewUtils.createLinearParamsWeight(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));

        documentsLayout.setOrientation(LinearLayout.VERTICAL);

        actionButton = new Button(this);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setText(R.string.start);
        actionButton.setTypeface(ViewUtils.getRobotoTypeface());
        // Stays hidden until a single set's types are shown.
        actionButton.setVisibility(View.GONE);
        actionButton.setBackground(ViewUtils.createRoundedRectDrawable(theme.getColor("key_tamosColor"), AppController.scaleCeil(3.0F)));
        LinearLayout.LayoutParams btnParams = ViewUtils.createLinearParamsWeight(LinearLayout.LayoutParams.WRAP_CONTENT, AppController.scaleCeil(40.0F), 0.0F);
        btnParams.setMargins(0, AppController.scaleCeil(30.0F), 0, AppController.scaleCeil(30.0F));
        btnParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(actionButton, btnParams);
        actionButton.setOnClickListener((v) -> onNextClicked(v));

        // Added to the outer frame after the scroll view, so the header is drawn on top and stays
        // fixed while the content scrolls.
        FrameLayout headerLayout = new FrameLayout(this);
        ImageView backBtn = new ImageView(this);
        headerLayout.addView(backBtn, ViewUtils.createFrameParamsScaledGravity(40, 40, Gravity.CENTER_VERTICAL));
        backBtn.setPadding(AppController.scaleCeil(9.0F), 0, AppController.scaleCeil(5.0F), 0);
        backBtn.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        backBtn.setColorFilter(theme.getColor("key_rowTextBlack"));
        backBtn.setBackgroundResource(ViewUtils.getSelectableBackground(this));
        backBtn.setOnClickListener((v) -> onBackClicked(v));
        titleText = new TextView(this);
        titleText.setText(R.string.verify);
        titleText.setAllCaps(true);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        titleText.setTextColor(theme.getColor("key_rowTextBlack"));
        headerLayout.addView(titleText, ViewUtils.createFrameParams(-2, -2, Gravity.CENTER));
        frameLayout.addView(headerLayout, ViewUtils.createFrameParams(-1, AppController.scaleCeil(47.0F), Gravity.TOP));

        // Overlaid on the centre of the frame and hidden until a submit succeeds.
        finishedText = new TextView(this);
        frameLayout.addView(finishedText, ViewUtils.createFrameParams(-1, -2, Gravity.CENTER_VERTICAL));
        finishedText.setTypeface(ViewUtils.getRobotoTypeface());
        finishedText.setText(String.format("%s %s", getString(R.string.verify_finish_desc), ApiConstants.getWebsiteUrl()));
        finishedText.setTextColor(theme.getColor("key_rowTextBlack"));
        finishedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        finishedText.setGravity(Gravity.CENTER);
        finishedText.setVisibility(View.GONE);
        finishedText.setPadding(spacing, 0, spacing, 0);

        countryCode = getIntent().getStringExtra("COUNTRY_CODE");

        // The intent value is overwritten with "TJ" whenever the socket is connected, so the start
        // request uses that code; when not connected, no request is sent and only the alert
        // appears.
        if (WebSocketClient.connected) {
            countryCode = "TJ";
            startApplication(countryCode);
        } else {
            dialog = ViewUtils.showAlertDialog(this, getString(R.string.not_connect_server), getString(R.string.check_internet), true);
        }
    }

    /**
     * Static wrappers like this one let the anonymous listeners below reach instance members
     * through an explicit activity argument.
     */
    public static boolean isLocationSaved(VerifyActivity activity) {
        return activity.locationSaved;
    }

    public static PassportMethods.DocumentType setSelectedType(VerifyActivity activity, PassportMethods.DocumentType type) {
        activity.selectedType = type;
        return type;
    }
    public static Activity getActivity(VerifyActivity activity) {
        return activity.activity;
    }
    /**
     * Asks the server to reset the application for countryCode with a 15 second timeout; the reply
     * carries a new application ID and leads to a fresh set list, and the progress dialog shown
     * here is dismissed by that list's reply or by the error branch.
     */
    public final void resetApplication() {
        if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
            progressDialog.show();
            PassportMethods.Request.ResetApplication reset = new PassportMethods.Request.ResetApplication(countryCode);
            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestDocumentReset,
                    reset,
                    15 * 1000L,
                    object -> postResetResult(object));
        } else {
            dialog = ViewUtils.showAlertDialog(this, getString(R.string.not_connect_server), getString(R.string.check_internet), true);
        }
    }

    public final void showDocumentTypes(PassportMethods.DocumentSet documentSet) {
        documentSetId = documentSet.ID;
        // Marks a single set as shown so the back key can return to the set list.
        showingSingleSet = true;
        // Cleared first so types from a previously shown set are not carried over.
        pendingDocumentTypes.clear();

        headerImage.setImageResource(R.drawable.ic_welcome1);
        titleText.setText(R.string.sended_data);
        subtitleText.setVisibility(View.GONE);

        LinearLayout.LayoutParams btnParams = ViewUtils.createWrapHeightLinear();
        btnParams.setMargins(0, 0, 0, AppController.scaleCeil(15.0F));
        documentsLayout.removeAllViews();
        // Lays rows out by their order field, 1 up to the number of types: with orders 2, 3, 1 the
        // rows appear as 1, 2, 3. A type whose order falls outside that range is never shown, and
        // of two types sharing an order only the first in the array is shown.
        for (int i = 1; i <= documentSet.types.length; i++) {
            PassportMethods.DocumentType documentType = null;
            for (PassportMethods.DocumentType docType : documentSet.types) {
                if (docType.order == i) {
                    documentType = docType;
                    break;
                }
            }
            if (documentType == null) {
                continue;
            }
            final PassportMethods.DocumentType type = documentType;
            // Captured for the click listener; these two statuses mark a document that still needs
            // uploading.
            final String status = type.status;
            if (status.equals("NONE") || status.equals("REJECTED")) {
                pendingDocumentTypes.add(type);
            }

            RowPassportItem btn = new RowPassportItem(this);
            documentsLayout.addView(btn, btnParams);
            btn.titleView.setText(type.info.title);
            btn.subtitleView.setText(type.info.shortDesc);

            // Names not listed here fall back to the ID card icon.
            if (type.name.equals("ID_CARD_FRONT")) {
                btn.iconView.setImageResource(R.drawable.ic_id_card);
            } else if (type.name.equals("ID_CARD_BACK")) {
                btn.iconView.setImageResource(R.drawable.ic_id_card_back);
            } else if (type.name.equals("PASSPORT_FRONT")) {
                btn.iconView.setImageResource(R.drawable.ic_old_passport);
            } else if (type.name.equals("SELFIE")) {
                btn.iconView.setImageResource(R.drawable.ic_selfie);
            } else {
                btn.iconView.setImageResource(R.drawable.ic_id_card);
            }

            // One badge colour per status: green approved, red rejected, grey none, orange
            // submitted, black for any other status.
            if (type.status.equals("APPROVED")) {
                btn.badgeView.setBackground(ViewUtils.createOvalDrawable(0xff00ff00));
            } else if (type.status.equals("REJECTED")){
                btn.badgeView.setBackground(ViewUtils.createOvalDrawable(0xffff0000));
            } else if (type.status.equals("NONE")) {
                btn.badgeView.setBackground(ViewUtils.createOvalDrawable(0xff888888));
            } else if (type.status.equals("SUBMITTED")) {
                btn.badgeView.setBackground(ViewUtils.createOvalDrawable(0xfff17e00));
            } else {
                btn.badgeView.setBackground(ViewUtils.createOvalDrawable(0xff000000));
            }

            // Pending types need a saved location first: without one, the type is remembered and
            // location requested, and handleLocationResult opens it after the server stores the
            // location. Other statuses open the document info directly.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status.equals("NONE") || status.equals("REJECTED")) {
                        if (isLocationSaved(VerifyActivity.this)) {
                            DocumentInfoActivity.start(getActivity(VerifyActivity.this), type);

                        } else {
                            setSelectedType(VerifyActivity.this, type);
                            requestLocation();
                        }
                    } else {
                        DocumentInfoActivity.start(getActivity(VerifyActivity.this), type);
                    }
                }
            });
        }
        actionButton.setVisibility(View.VISIBLE);
    }
    /**
     * After submission the button reads Close and just finishes. With nothing pending it submits,
     * but only when the server is reachable; otherwise it opens the step flow for all pending
     * types, fetching location first if needed.
     */
    private void onNextClicked(View view) {
        if (finishedText.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        if (pendingDocumentTypes.size() == 0) {
            boolean connected = ViewUtils.checkServerConnectionOrShowDialog(activity);
            if (connected) {
                submitApplication();
            }
            return;
        }
        // Cleared so that handleLocationResult opens the whole pending list rather than a type
        // tapped earlier.
        selectedType = null;
        if (locationSaved) {
            VerifyStepsActivity.start(activity, pendingDocumentTypes);
        } else {
            requestLocation();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    public static void showDocumentSet(VerifyActivity activity, PassportMethods.DocumentSet documentSet) {
        activity.showDocumentTypes(documentSet);
    }

    /**
     * A single set skips the list and shows its types at once; with several, each row opens its
     * own set's types.
     */
    public final void showDocumentSets(PassportMethods.DocumentSet[] documentSets) {
        if (documentSets.length == 1) {
            showDocumentTypes(documentSets[0]);
        } else {
            subtitleText.setVisibility(View.VISIBLE);

            headerImage.setImageResource(R.drawable.ic_passports);
            documentsLayout.removeAllViews();
            actionButton.setVisibility(View.GONE);
            titleText.setText(R.string.verify);

            LinearLayout.LayoutParams btnParams = ViewUtils.createWrapHeightLinear();
            btnParams.setMargins(0, 0, 0, AppController.scaleCeil(15.0F));
            for (PassportMethods.DocumentSet documentSet : documentSets) {
                RowPassportItem btn = new RowPassportItem(this);
                documentsLayout.addView(btn, btnParams);
                btn.titleView.setText(documentSet.name);
                btn.subtitleView.setText(documentSet.note);
                btn.badgeView.setVisibility(View.GONE);
                // Icon is chosen only by whether the set's name contains "ID".
                if (documentSet.name.contains("ID")) {
                    btn.iconView.setImageResource(R.drawable.ic_id_card);
                } else {
                    btn.iconView.setImageResource(R.drawable.ic_old_passport);
                }

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDocumentSet(VerifyActivity.this, documentSet);
                    }
                });
            }
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Set only by a successful SetLocation reply; a new instance starts false and asks for
     * location again.
     */
    public boolean locationSaved = false;
    public boolean showingSingleSet = false;

    /**
     * Opens or resumes the application for the given country with a 15 second timeout;
     * handleStartResult branches on the returned status.
     */
    public final void startApplication(String countryCode) {
        if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
            progressDialog.show();
            PassportMethods.Request.StartApplication request = new PassportMethods.Request.StartApplication(countryCode);
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestDocumentStart,
                    request,
                    15 * 1000L,
                    object -> postStartResult(object));
        } else {
            dialog = ViewUtils.showAlertDialog(this, getString(R.string.not_connect_server), getString(R.string.check_internet), true);
        }
    }

    /**
     * Sends the static applicationId from the last start or reset reply; the reply goes to
     * handleSubmitResult.
     */
    public final void submitApplication() {
        progressDialog.show();
        PassportMethods.Request.SubmitApplication request = new PassportMethods.Request.SubmitApplication(applicationId);
        WebSocketClient.getInstance().sendRequest(
                ProtocolMethods.requestDocumentSubmitApp,
                request,
                object -> postSubmitResult(object));
    }

    /**
     * Requests the country's sets: showSingleSet true redraws only the set matching documentSetId,
     * false shows the full list. Callers show the progress dialog first, and both outcomes dismiss
     * it.
     */
    public final void loadDocumentSets(boolean showSingleSet) {
        if (WebSocketClient.connected) {
            PassportMethods.Request.GetSets getSets = new PassportMethods.Request.GetSets(countryCode);
            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestDocumentGetSets,
                    getSets,
                    15 * 1000L,
                    object -> postSetsResult(showSingleSet, object));
        } else {
            progressDialog.dismiss();
            dialog = ViewUtils.showAlertDialog(this, getString(R.string.not_connect_server), getString(R.string.check_internet), true);
        }
    }

    /**
     * Handling is moved to the main thread before any view is touched, since Android allows view
     * changes only there.
     */
    private void postSetsResult(boolean showSingleSet, WSObjects.WSObject object) {
        runOnUiThread(() -> handleSetsResult(object, showSingleSet));
    }

    private void handleSetsResult(WSObjects.WSObject object, boolean showSingleSet) {
        if (object instanceof PassportMethods.Request.GetSets.Result) {
            PassportMethods.Request.GetSets.Result result = (PassportMethods.Request.GetSets.Result) object;
            // If no set matches documentSetId, nothing is redrawn, but the progress dialog is
            // still dismissed below.
            if (showSingleSet) {
                for (PassportMethods.DocumentSet documentSet : result.sets) {
                    if (documentSet.ID.equals(VerifyActivity.documentSetId)) {
                        showDocumentTypes(documentSet);
                        break;
                    }
                }
            } else {
                // Kept for onBackPressed.
                documentSets = result.sets;
                showDocumentSets(result.sets);
            }

            progressDialog.dismiss();
        } else {
            progressDialog.dismiss();
            dialog = ViewUtils.showAlertDialog(activity, getString(R.string.error), getString(R.string.request_error_repeat), true);
        }
    }

    private void postResetResult(WSObjects.WSObject object) {
        runOnUiThread(() -> handleResetResult(object));
    }

    private void handleResetResult(WSObjects.WSObject object) {
        if (object instanceof PassportMethods.Request.ResetApplication.Result) {
            PassportMethods.Request.ResetApplication.Result result = (PassportMethods.Request.ResetApplication.Result) object;
            // Success leaves the progress dialog up, since the set list reply from
            // loadDocumentSets dismisses it.
            applicationId = result.applicationID;
            loadDocumentSets(false);
        } else {
            progressDialog.dismiss();
            dialog = ViewUtils.showAlertDialog(activity, getString(R.string.error), getString(R.string.request_error_repeat), false);
        }
    }

    private void postLocationResult(WSObjects.WSObject object) {
        runOnUiThread(() -> handleLocationResult(object));
    }

    private void handleLocationResult(WSObjects.WSObject object) {
        progressDialog.dismiss();
        if (object instanceof SessionsMethods.Request.SetLocation.Result) {
            // Continues where the user left off: selectedType null means the Next button started
            // this, so the step flow opens for all pending types; otherwise the tapped type's info
            // opens.
            locationSaved = true;
            if (selectedType == null) {
                VerifyStepsActivity.start(activity, pendingDocumentTypes);
            } else {
                DocumentInfoActivity.start(activity, selectedType);
            }
        } else {
            progressDialog.dismiss();
            dialog = ViewUtils.showAlertDialog(activity, getString(R.string.error), getString(R.string.failed_save_location), false);
        }
    }

    private void postStartResult(WSObjects.WSObject object) {
        runOnUiThread(() -> handleStartResult(object));
    }

    /**
     * APPROVED and PENDING only show a message; NEW and REQUEST_MORE_DOCUMENTS load the sets with
     * the progress dialog still up; ELIGIBLE asks whether to reset, where cancel closes the
     * screen; REJECTED resets at once.
     */
    private void handleStartResult(WSObjects.WSObject object) {
        if (object instanceof PassportMethods.Request.StartApplication.Result) {
            PassportMethods.Application result = (PassportMethods.Request.StartApplication.Result) object;
            applicationId = result.applicationID;
            switch (result.status) {
                case "APPROVED":
                    progressDialog.dismiss();
                    dialog = ViewUtils.showAlertDialog(this,
                            null,
                            getString(R.string.you_virified),
                            true);
                    break;
                case "PENDING":
                    progressDialog.dismiss();
                    dialog = ViewUtils.showAlertDialog(this,
                            null,
                            getString(R.string.pending_warnig),
                            true);
                    break;
                case "NEW":
                case "REQUEST_MORE_DOCUMENTS":
                    loadDocumentSets(false);
                    break;
                case "ELIGIBLE":
                    progressDialog.dismiss();
                    showMessageDialog(R.string.your_application_waiting);
                    break;
                case "REJECTED":
                    progressDialog.dismiss();
                    resetApplication();
                    break;
            }
        } else {
            progressDialog.dismiss();
            // A reply that is not a Result is read as a WSError: ids 300007 and 300009 show the
            // same messages as the APPROVED and PENDING statuses, 300008 resets like REJECTED, and
            // any other id shows a generic error.
            WSObjects.WSError error = (WSObjects.WSError) object;
            if (error.id == 300007) {
                dialog = ViewUtils.showAlertDialog(this, null, getString(R.string.you_virified), true);
            } else if (error.id == 300009) {
                dialog = ViewUtils.showAlertDialog(this, null, getString(R.string.pending_warnig), true);
            } else if (error.id == 300008) {
                resetApplication();
            } else {
                dialog = ViewUtils.showAlertDialog(this,
                        getString(R.string.error),
                        getString(R.string.request_error_repeat),
                        true);
            }
        }
    }

    private void postSubmitResult(WSObjects.WSObject object) {
        runOnUiThread(() -> handleSubmitResult(object));
    }

    /**
     * Passes the returned application to AccountStore as a one-element array, then swaps the
     * screen to its finished state: rows removed, button relabelled Close, finishedText shown.
     */
    private void handleSubmitResult(WSObjects.WSObject object) {
        progressDialog.dismiss();
        if (object instanceof PassportMethods.Request.SubmitApplication.Result) {
            PassportMethods.Application application = (PassportMethods.Request.SubmitApplication.Result) object;
            AccountStore.getInstance().onApplications(new PassportMethods.Application[] { application });
            headerImage.setImageResource(R.drawable.ic_welcome1);
            documentsLayout.removeAllViews();
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.close);
            finishedText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.GONE);
            titleText.setText(R.string.finish_verification);
        } else {
            dialog = ViewUtils.showAlertDialog(activity, getString(R.string.error), getString(R.string.request_error_repeat), false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies with request code 500 are handled. A "steps" extra of "all"
        // submits at once; "one" submits if that was the only pending type, otherwise reloads the
        // current set with showSingleSet true so the row statuses refresh.
        if (resultCode == Activity.RESULT_OK && requestCode == 500) {
            String all = data.getStringExtra("steps");
            if ("all".equals(all)) {
                submitApplication();
            } else if ("one".equals(all)) {
                if (pendingDocumentTypes.size() == 1) {
                    submitApplication();
                } else {
                    progressDialog.show();
                    loadDocumentSets(true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finished state closes; a single set reached from a list of several goes back to that
        // list; any other case closes the screen.
        if (finishedText.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        if (showingSingleSet && documentSets.length > 1) {
            showingSingleSet = false;
            showDocumentSets(documentSets);
            return;
        }
        finish();
    }

    private void onLocationCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        resetApplication();
    }

    /**
     * Cancel finishes the activity through onLocationCancel and OK resets the application; the
     * dialog is stored in the field so onDestroy can dismiss it.
     */
    public final void showMessageDialog(int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageResId);
        builder.setNegativeButton(R.string.cancel, (dialog1, which1) -> onLocationCancel(dialog1, which1));
        builder.setPositiveButton(R.string.ok, (dialog1, which1) -> onResetConfirmed(dialog1, which1));
        dialog = builder.create();
        dialog.show();
    }

    // RETRIEVING COORDINATES
    public GoogleApiClient googleApiClient;

    /**
     * Static copies of the last fix sent, shared across instances.
     */
    public static double latitude = 0.0;
    public static double longitude = 0.0;

    /**
     * When the socket is down, only the progress dialog from requestLocation is dismissed, and
     * locationSaved stays false.
     */
    public final void sendLocation(double lat, double lon) {
        if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
            SessionsMethods.Request.SetLocation location = new SessionsMethods.Request.SetLocation(lat, lon);
            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestSetLocation,
                    location,
                    object -> postLocationResult(object));
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs in stages and is re-entered from several places: missing permission asks for it under
     * code 1011, and onRequestPermissionsResult calls back here; GPS off shows a dialog to open
     * settings, retry or close; with GPS on, the Play services client is built once and connected,
     * and fetchLastLocation runs once it is connected.
     */
    public void requestLocation() {
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, 1011);
            Log.e(logTag, "getCurrentLocation: not permission");
            return;
        }

        final LocationManager gpsManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        try {
            gpsEnabled = gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception exception) {
            Log.e(logTag, "getCurrentLocation: gpsStatus", exception);
        }
        if (!gpsEnabled) {
            AlertDialog.Builder builder = ViewUtils.createDialogBuilder(this, null, getString(R.string.gps_off));
            builder.setPositiveButton(R.string.open_settings, (dialog1, which1) -> openLocationSettings(dialog1, which1));
            builder.setNegativeButton(R.string.repeat, (dialog1, which1) -> retryLocation(dialog1, which1));
            builder.setNeutralButton(R.string.close, (dialog1, which1) -> onGpsDialogClose(dialog1, which1));
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();

        } else {
            progressDialog.show();
            // Callbacks are registered only when the client is built, so a later connect on the
            // existing client still reaches onConnected and fetchLastLocation.
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(@Nullable Bundle bundle) {
                                onLocationClientConnected(VerifyActivity.this);
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                progressDialog.dismiss();
                                showLocationError(VerifyActivity.this);
                                Log.e(getLogTag(), "getCurrentLocation: " + i);
                            }
                        })
                        .addOnConnectionFailedListener((connectionResult) -> handleConnectionFailure(connectionResult))
                        .addApi(LocationServices.API)
                        .build();
                googleApiClient.connect();
            } else if (googleApiClient.isConnected()) {
                fetchLastLocation();
            } else {
                googleApiClient.connect();
            }
        }
    }

    /**
     * Set when the settings screen is opened, so onResume retries requestLocation on return and
     * then clears it.
     */
    public boolean openedLocationSettings = false;

    public static void showLocationError(VerifyActivity activity) {
        activity.displayLocationErrorDialog();
    }

    /**
     * Skipped once the activity is finishing, so no dialog appears over a closing window. Repeat
     * shows the progress dialog and calls requestLocation again after 1500 ms; Close finishes the
     * screen.
     */
    public final void displayLocationErrorDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = ViewUtils.createDialogBuilder(this, null, getString(R.string.file_take_location));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.repeat, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                progressDialog.show();
                AppController.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestLocation();
                    }
                }, 1500L);
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public static void onLocationClientConnected(VerifyActivity activity) {
        activity.fetchLastLocation();
    }

    public static String getLogTag() {
        return logTag;
    }

    @SuppressLint({"MissingPermission"})
    public final void fetchLastLocation() {
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
        fusedLocationProviderClient
                .getLastLocation()
                .addOnSuccessListener(activity, (location) -> handleLocation(location))
                .addOnCanceledListener(() -> handleLocationCanceled())
                .addOnFailureListener((exception) -> onLocationFailure(exception));
    }

    private void onLocationFailure(Exception exception) {
        progressDialog.dismiss();
        displayLocationErrorDialog();
        Log.e(logTag, "getLocation:onFailure: ", exception);
    }

    private void handleLocationCanceled() {
        progressDialog.dismiss();
        displayLocationErrorDialog();
        Log.e(logTag, "getLocation: onCanceled: ");
    }

    private void handleLocation(Location location) {
        // A null fix is handled like a failure: progress dismissed and the retry dialog shown.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            sendLocation(latitude, longitude);
        } else {
            progressDialog.dismiss();
            displayLocationErrorDialog();
            Log.e(logTag, "getLocation:location = NULL");
        }
    }

    private void handleConnectionFailure(ConnectionResult connectionResult) {
        progressDialog.dismiss();
        displayLocationErrorDialog();
        Log.e(logTag, "getCurrentLocation:onFailure: " + connectionResult.getErrorMessage());
    }

    private void onGpsDialogClose(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Calls requestLocation again from the top, so the GPS state is checked anew.
     */
    private void retryLocation(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestLocation();
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        openedLocationSettings = true;
    }

    public boolean hasLocationPermission() {
        // Both ViewUtils checks must pass.
        return ViewUtils.hasLocationPermission(this) && ViewUtils.hasFineLocationPermission(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries after returning from the location settings; the flag is cleared so later resumes
        // do not retry again.
        if (openedLocationSettings) {
            requestLocation();
            openedLocationSettings = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1011:
                // Permission is rechecked through hasLocationPermission instead of reading
                // grantResults; if it is still missing, only an alert is shown.
                if (hasLocationPermission()) {
                    requestLocation();
                } else {
                    ViewUtils.showAlertDialog(this, null, getString(R.string.have_not_perm), true);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the last tracked alert and disconnects the Play services client if one was
        // built.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }
}
