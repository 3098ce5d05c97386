/*
 * Shows one verification document's status, description and optional operator notes, with a button
 * to submit or resubmit it. The document comes through the static field set by start(), which
 * launches with request code 500, and onCreate finishes at once if it is null. The button opens
 * VerifyStepsActivity for just that document. When a RESULT_OK answer comes back on code 500, the
 * screen hands "steps" = "one" back to its own caller and closes.
 */
package tj.takom.salom.activities.settings;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import app.utils.protocols.PassportMethods;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowProfileItem;

import unnamed.BaseActivity;
import unnamed.ViewUtils;

public class DocumentInfoActivity extends BaseActivity {

    /**
     * Read by onCreate and openVerifySteps; start() sets it and nothing here clears it, so it
     * keeps the last document passed in.
     */
    public static PassportMethods.DocumentType document;

    public static void start(Activity activity, PassportMethods.DocumentType document) {
        Intent intent = new Intent(activity, DocumentInfoActivity.class);
        DocumentInfoActivity.document = document;
        // Request code 500 lets the caller recognise this screen's result.
        activity.startActivityForResult(intent, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against being opened without start(), since every later step reads document.
        if (document == null) {
            finish();
            return;
        }

        int m10 = AppController.dp(10);
        int m5 = AppController.dp(5);

        ScrollView rootView = new ScrollView(this);
        rootView.setLayoutParams(ViewUtils.createFullParams());
        rootView.setVerticalScrollBarEnabled(false);
        rootView.setBackgroundColor(theme.getColor("key_mainBackground"));
        rootView.setFillViewport(true);
        setContentView(rootView);

        /******** ActionBar ********/
        setupToolbar(document.info.title, true);

        LinearLayout subView = new LinearLayout(this);
        rootView.addView(subView, ViewUtils.createScrollChildParams());
        subView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout scrollView = new LinearLayout(this);
        // Height 0 with weight 1 makes the card column take all the space the button does not,
        // pushing the button to the bottom when content is short; fillViewport lets this work
        // inside the ScrollView.
        subView.addView(scrollView, ViewUtils.createLinearParams(MATCH_PARENT, 0, 1f));
        scrollView.setPadding(0, m10, 0, 0);
        scrollView.setOrientation(LinearLayout.VERTICAL);

        // One params object with 10dp top and bottom margins is shared by every card.
        LinearLayout.LayoutParams params = ViewUtils.createWrapHeightLinear();
        params.setMargins(0, m10, 0, m10);

        /******* Verification Status *************/
        CardView cardView = new CardView(this);
        scrollView.addView(cardView, params);
        cardView.setCardElevation(AppController.dp(1));
        cardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout verificationWindow = new LinearLayout(this);
        cardView.addView(verificationWindow, MATCH_PARENT, WRAP_CONTENT);
        verificationWindow.setOrientation(LinearLayout.VERTICAL);

        RowProfileItem statusView = new RowProfileItem(this);
        statusView.setName(R.string.status);
        statusView.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        statusView.nameText.setSingleLine(true);
        statusView.nameText.setEllipsize(TextUtils.TruncateAt.END);
        statusView.nameText.setPadding(0, m10, m5, m10);

        statusView.leadingImage.setVisibility(View.GONE);
        verificationWindow.addView(statusView, ViewUtils.createMatchWidthParams());

        // Created before the switch so each status can set its label or hide it; it is added to
        // the layout only after the cards.
        Button actionButton = new Button(this);
        // REJECTED shows red and a resend label, NONE grey and a send label, SUBMITTED orange and
        // APPROVED green with the button hidden. Any other status leaves the value text unset and
        // the button visible without a label. A null status throws, since a switch on a String
        // calls hashCode.
        switch (document.status) {
            case "REJECTED":
                actionButton.setText(R.string.resend_document);
                statusView.setText(getString(R.string.rejected));
                statusView.valueText.setTextColor(0xFFFF0000);
                break;
            case "NONE":
                statusView.setText(getString(R.string.not_sended));
                statusView.valueText.setTextColor(theme.getColor("key_greyColor"));
                actionButton.setText(R.string.send_document);
                break;
            case "SUBMITTED":
                statusView.setText(getString(R.string.pending));
                statusView.valueText.setTextColor(0xFFF17E00);
                actionButton.setVisibility(View.GONE);
                break;
            case "APPROVED":
                actionButton.setVisibility(View.GONE);
                statusView.setText(getString(R.string.approved));
                statusView.valueText.setTextColor(0xFF00FF00);
                break;
        }

        /******* Info_block *************/
        CardView infoCardView = new CardView(this);
        scrollView.addView(infoCardView, params);
        infoCardView.setCardElevation(AppController.dp(1));
        infoCardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout infoWindow = new LinearLayout(this);
        infoCardView.addView(infoWindow, MATCH_PARENT, WRAP_CONTENT);
        infoWindow.setOrientation(LinearLayout.VERTICAL);

        TextView infoAboutView = new TextView(this);
        infoWindow.addView(infoAboutView, ViewUtils.createMatchWidthParams());
        infoAboutView.setTypeface(ViewUtils.getTypeface());
        infoAboutView.setText(R.string.info);
        infoAboutView.setTextColor(theme.getColor("key_tamosColor"));
        infoAboutView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        infoAboutView.setPadding(m10, m5, m10, 0);

        TextView infoTextView = new TextView(this);
        infoWindow.addView(infoTextView, ViewUtils.createMatchWidthParams());
        infoTextView.setTypeface(ViewUtils.getTypeface());
        infoTextView.setText(document.info.description);
        infoTextView.setTextColor(theme.getColor("key_greyColor"));
        infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        infoTextView.setPadding(m10, m5, m10, m10);

        /********* Operator notes_block ***********/
        if (!TextUtils.isEmpty(document.info.comment)) {
            CardView notesCardView = new CardView(this);
            scrollView.addView(notesCardView, params);
            notesCardView.setCardElevation(AppController.dp(1));
            notesCardView.setCardBackgroundColor(theme.getColor("key_blockView"));

            LinearLayout notesWindow = new LinearLayout(this);
            notesCardView.addView(notesWindow, MATCH_PARENT, WRAP_CONTENT);
            notesWindow.setOrientation(LinearLayout.VERTICAL);

            TextView notesAboutView = new TextView(this);
            notesWindow.addView(notesAboutView, ViewUtils.createMatchWidthParams());
            notesAboutView.setTypeface(ViewUtils.getTypeface());
            notesAboutView.setText(R.string.operator_notes);
            notesAboutView.setTextColor(theme.getColor("key_tamosColor"));
            notesAboutView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            notesAboutView.setPadding(m10, m5, m10, 0);

            TextView notesTextView = new TextView(this);
            notesWindow.addView(notesTextView, ViewUtils.createMatchWidthParams());
            notesTextView.setTypeface(ViewUtils.getTypeface());
            notesTextView.setText(document.info.comment);
            notesTextView.setTextColor(theme.getColor("key_rowTextBlack"));
            notesTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            notesTextView.setPadding(m10, m5, m10, m10);
        }

        /******** Action Button **********/
        actionButton.setTextColor(0xFFFFFFFF);
        actionButton.setTypeface(ViewUtils.getTypeface());
        actionButton.setBackground(
            ViewUtils.createRoundedBackground(theme.getColor("key_tamosColor"), AppController.dp(3))
        );
        LinearLayout.LayoutParams actionBtnParams = ViewUtils.createLinearParams(
            WRAP_CONTENT, AppController.dp(40), 0F
        );
        actionBtnParams.setMargins(0, AppController.dp(30), 0, AppController.dp(30));
        actionBtnParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Added to subView below the weighted card column, so it sits under the cards and not
        // inside them.
        subView.addView(actionButton, actionBtnParams);

        actionButton.setOnClickListener(v -> openVerifySteps(v));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return on request code 500 is handled; other results leave this screen
        // open.
        if (resultCode == Activity.RESULT_OK && requestCode == 500) {
            Intent returnData = new Intent();
            returnData.putExtra("steps", "one");

            // When the activity is embedded in a parent activity, the result has to be set on the
            // parent to reach the caller.
            if (getParent() == null) {
                setResult(RESULT_OK, returnData);
            } else {
                getParent().setResult(RESULT_OK, returnData);
            }

            finish();
        }
    }

    /**
     * Wraps the single document in a list, the form VerifyStepsActivity.start takes.
     */
    private void openVerifySteps(View v) {
        ArrayList<PassportMethods.DocumentType> steps = new ArrayList<>();
        steps.add(document);
        VerifyStepsActivity.start(this, steps);
    }

}
