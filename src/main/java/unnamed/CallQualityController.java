/*
 * Asks the server over the WebSocket for the call-rating setup after a call ends. If the reply
 * allows it, shows a dialog on the UI thread with a star bar and an optional page of follow-up
 * questions, then sends the chosen rating back. requestCallQuality sends the query, onRatingResult
 * filters the reply by call length, showCallRateDialog builds the views and wires the buttons, and
 * onRatingClick steps through the dialog and calls sendRating. The dialog lives in the activity's
 * alertDialog field, which the click handlers read to retitle and dismiss it.
 */
package unnamed;

import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.utils.protocols.CallMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.CallQualityView;
import tj.takom.salom.widgets.TamosRatingBar;

public class CallQualityController {
    public final BaseActivity activity;
    /**
     * Set while a quality query is in flight so that a second request is dropped, and cleared only
     * in onRatingResult. getInstance makes a new controller on every call, so this guard covers
     * one instance only.
     */
    public boolean requesting = false;
    /**
     * Source of the dialog's colors, looked up by string key.
     */
    public ThemeManager ratingStore = ThemeManager.getInstance();

    public CallQualityController(BaseActivity activity) {
        this.activity = activity;
    }

    public static CallQualityController getInstance(BaseActivity activity) {
        return new CallQualityController(activity);
    }

    /**
     * Does nothing when the socket is down, the app is in the background or this instance already
     * awaits a reply. isOutgoing true asks for the "video" set and false for "audio". The reply
     * lambda captures duration, callId and endCause for later steps.
     */
    public void requestCallQuality(String callId, String endCause, int duration, boolean isOutgoing) {
        if (!WebSocketClient.connected || AppController.inBackground || requesting) return;
        requesting = true;
        CallMethods.Request.CallQualityGet req = new CallMethods.Request.CallQualityGet(AppController.getInstance().getLanguage2(), isOutgoing ? "video" : "audio");
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestCallQualityGet, req, result -> onRatingResult(duration, callId, endCause, result));
    }

    /**
     * Any reply clears the in-flight flag. Replies of another type, replies without callQuality
     * and calls shorter than askAfter are ignored; for example, askAfter 30 with a duration of 12
     * shows nothing. View work is posted to the UI thread.
     */
    private void onRatingResult(int duration, String callId, String endCause, WSObjects.WSObject result) {
        requesting = false;
        if (result instanceof CallMethods.Request.CallQualityGet.Result) {
            CallMethods.Request.CallQualityGet.Result o = (CallMethods.Request.CallQualityGet.Result) result;
            if (o.callQuality == null) return;
            if (duration < o.callQuality.askAfter) return;
            activity.runOnUiThread(() -> showRateDialogOnUi(callId, endCause, duration, o));
        }
    }


    private void showRateDialogOnUi(String callId, String endCause, int duration, CallMethods.Request.CallQualityGet.Result result) {
        showCallRateDialog(callId, endCause, duration, result);
    }

    public void showCallRateDialog(final String callId, final String endCause, final int callDuration, final CallMethods.Request.CallQualityGet.Result result) {
        try {
            // The app may have gone to the background, or the activity may be closing, between the
            // request and this reply.
            if (AppController.inBackground || activity.isFinishing()) return;
            // flags[0] means the chosen star has follow-up questions, so the next positive press
            // shows them. flags[1] means the question page is showing, so the next press sends the
            // answers.
            boolean[] flags = new boolean[]{false, false};
            AlertDialog.Builder builder;
            LinearLayout rateBarParent;
            TamosRatingBar ratingBar;
            CallQualityView questionsView;
            Button send;
            Button cancel;
            TextView infoText;
            int pm10 = AppController.scaleCeil(10);
            Typeface typeface = ViewUtils.getRobotoTypeface();
            ScrollView scrollView = new ScrollView(activity);
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout parent2 = new LinearLayout(activity);
            scrollView.addView(parent2, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            parent2.setOrientation(LinearLayout.VERTICAL);
            {
                rateBarParent = new LinearLayout(activity);

                parent2.addView(rateBarParent, ViewUtils.createWrapHeightLinear());
                rateBarParent.setOrientation(LinearLayout.VERTICAL);
                rateBarParent.setGravity(Gravity.CENTER_HORIZONTAL);

                {
                    infoText = new TextView(activity);
                    rateBarParent.addView(infoText, ViewUtils.createWrapHeightLinear());
                    infoText.setTextColor(ratingStore.getColor("key_rowTextBlack"));
                    infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    infoText.setGravity(Gravity.CENTER_HORIZONTAL);
                    infoText.setText(R.string.rate_call_text);
                    infoText.setTypeface(typeface);
                    infoText.setPadding(pm10, pm10, pm10, pm10);
                }
                final int hh = 200;
                // Integer split of 200 across the stars: 5 stars give 40 each and 3 give 66. A
                // count of zero throws ArithmeticException, which the catch below logs, so no
                // dialog appears.
                int starSize = hh / result.callQuality.numberOfStars;
                {
                    ratingBar = new TamosRatingBar(activity);
                    rateBarParent.addView(ratingBar, ViewUtils.createWrapHeightLinear());
                    ratingBar.setFillColor(ratingStore.getColor("key_tamosColor"));
                    ratingBar.setStarBackgroundColor(ratingStore.getColor("key_greyColor"));
                    ratingBar.setBorderColor(ratingStore.getColor("key_tamosColor"));
                    ratingBar.setGravity(TamosRatingBar.Gravity.Left);
                    ratingBar.setNumberOfStars(result.callQuality.numberOfStars);
                    // A step of 1 keeps ratings whole, so the later (int) casts lose nothing.
                    ratingBar.setStepSize(1f);
                    ratingBar.setStarSize(starSize, 0);
                    ratingBar.setStarsSeparation(10, 0);
                }
                {

                    questionsView = new CallQualityView(activity);
                    parent2.addView(questionsView, ViewUtils.createWrapHeightLinear());
                }

                // If another dialog is already showing, the views built above are discarded and
                // nothing is shown.
                if (activity.alertDialog == null || !activity.alertDialog.isShowing()) {

                    builder = new AlertDialog.Builder(activity);


                    builder
                            .setTitle(R.string.rate_call)
                            .setView(scrollView)
                            .setPositiveButton(R.string.send, null)
                            .setNegativeButton(R.string.cancel, null);
                    activity.alertDialog = builder.create();

                    activity.alertDialog.show();

                    // AlertDialog returns its buttons only once it has been shown, which is why
                    // this follows show().
                    send = activity.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // Stays disabled until the rating listener sees a rating above zero.
                    send.setEnabled(false);
                    cancel = activity.alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    send.setOnClickListener((v) -> onRatingClick(ratingBar, flags, rateBarParent, questionsView, send, result, callId, endCause, callDuration, v));
                    cancel.setOnClickListener(v -> onCancelClick(v));

                    // A rating whose star has options preloads those questions and relabels the
                    // button "next". Any other rating, including zero, resets to a direct send.
                    ratingBar.setOnRatingBarChangeListener((changedBar, rating, fromUser) -> {
                        send.setEnabled(rating > 0f);
                        if (rating > 0f) {
                            ArrayList<CallMethods.Option> questions = result.callQuality.getOptionsByStar((int) rating);
                            if (questions.size() > 0) {
                                flags[0] = true;
                                questionsView.setQuestions(questions);
                                send.setText(R.string.next);
                                return;
                            }
                        }

                        flags[0] = false;
                        send.setText(R.string.send);
                    });
                }
            }

        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged, and the user sees
            // no dialog.
            Log.e("CallQuality", "showCallRateDialog: " + e.getMessage());
        }
    }

    /**
     * Handles the positive button in three states. With flags[0] it slides the stars out and the
     * questions in, retitles the dialog with callQuality.text and moves to flags[1]. With flags[1]
     * it sends the answers and closes. Otherwise it sends the star rating with null answers and
     * closes.
     */
    private void onRatingClick(TamosRatingBar ratingBar, boolean[] flags, LinearLayout rateBarParent, CallQualityView questionsView, Button send, CallMethods.Request.CallQualityGet.Result result, String callId, String endCause, int callDuration, View v) {
        // Truncates the float rating, which with a step size of 1 is the whole star count.
        int rating = (int) ratingBar.getRating();
        if (flags[0]) {
            flags[0] = false;
            flags[1] = true;
            ViewAnimations.slideToLeft(activity, rateBarParent);
            rateBarParent.setVisibility(View.GONE);
            ViewAnimations.slideInFromRight(activity, questionsView);
            questionsView.setVisibility(View.VISIBLE);
            send.setText(R.string.send);
            activity.alertDialog.setTitle(result.callQuality.text);
        } else if (flags[1]) {
            sendRating(callId, endCause, callDuration, rating, questionsView.getAnswers());
            activity.alertDialog.dismiss();
        } else {
            sendRating(callId, endCause, callDuration, rating, null);
            activity.alertDialog.dismiss();
        }
    }

    private void onCancelClick(View v) {
        activity.alertDialog.dismiss();
    }


    /**
     * Nothing is sent when the socket is down, and no reply is handled.
     */
    public final void sendRating(String callId, String endCause, int callDuration, int rating, CallMethods.QualityAnswer[] answers) {
        if (WebSocketClient.connected) {

            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestCallQualitySet, new CallMethods.Request.CallQualitySet(callId, endCause, callDuration, rating, answers)
            );
        }
    }


    /**
     * Public entry point that runs the same logic as a press of the positive button.
     */
    public void handleRatingClick(TamosRatingBar ratingBar, boolean[] flags, LinearLayout rateBarParent, CallQualityView questionsView, Button send, CallMethods.Request.CallQualityGet.Result result, String callId, String endCause, int callDuration, View v) {
        onRatingClick(ratingBar, flags, rateBarParent, questionsView, send, result, callId, endCause, callDuration, v);
    }


}
