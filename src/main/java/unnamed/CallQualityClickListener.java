package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.utils.protocols.CallMethods;

import tj.takom.salom.widgets.CallQualityView;
import tj.takom.salom.widgets.TamosRatingBar;

/**
 * Click listener of the rating dialog's send button. It captures the views and call data it needs and
 * forwards everything to the owning controller on each click.
 */
public final class CallQualityClickListener implements View.OnClickListener {
    public final CallQualityController owner;
    public final TamosRatingBar ratingBar;
    /**
     * An array, so the submitted flag is shared by reference with the controller and with other
     * listeners given the same array.
     */
    public final boolean[] ratingSubmitted;
    public final LinearLayout commentLayout;
    public final CallQualityView qualityView;
    public final Button submitButton;
    public final CallMethods.Request.CallQualityGet.Result result;
    public final String callId;
    public final String endCause;
    /**
     * The call's duration in seconds, sent with the rating.
     */
    public final int callDuration;

    public CallQualityClickListener(CallQualityController controller, TamosRatingBar ratingBar, boolean[] ratingSubmitted, LinearLayout commentLayout, CallQualityView qualityView, Button submitButton, CallMethods.Request.CallQualityGet.Result result, String callId, String endCause, int callDuration) {
        this.owner = controller;
        this.ratingBar = ratingBar;
        this.ratingSubmitted = ratingSubmitted;
        this.commentLayout = commentLayout;
        this.qualityView = qualityView;
        this.submitButton = submitButton;
        this.result = result;
        this.callId = callId;
        this.endCause = endCause;
        this.callDuration = callDuration;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        owner.handleRatingClick(ratingBar, ratingSubmitted, commentLayout, qualityView, submitButton, result, callId, endCause, callDuration, view);
    }
}
