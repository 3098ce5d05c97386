/*
 * Forwards call events for one participant row to the call activity, passing the participant list,
 * row view and participant captured at construction. Status messages and request errors go to
 * CallEventHelper, with this listener as the source.
 */
package unnamed;

import java.util.ArrayList;

import tj.takom.salom.voip.CallActivity;
import tj.takom.salom.voip.CallObject;
import tj.takom.salom.widgets.rows.RowCallParticipants;

/**
 * Binds one participant's row to the call activity so call events reach onParticipantOption with
 * this row's context.
 */
public final class CallParticipantListener implements ActionListener {
    public final CallActivity activity;
    public final ArrayList participants;
    public final RowCallParticipants rowView;
    public final CallObject.Participant callInfo;

    public CallParticipantListener(
        CallActivity activity,
        ArrayList participants,
        RowCallParticipants rowView,
        CallObject.Participant callInfo) {
        this.activity = activity;
        this.participants = participants;
        this.rowView = rowView;
        this.callInfo = callInfo;
    }

    /**
     * Each update code reaches onParticipantOption unchanged, together with the three values
     * stored for this row, so one listener is needed per row.
     */
    @Override
    public final void onCallEvent(int update) {
        this.activity.onParticipantOption(this.participants, this.rowView, this.callInfo, update);
    }

    @Override
    public void onStatusMessage(String message, boolean changeView) {
        CallEventHelper.onStatusMessage(this, message, changeView);
    }

    @Override
    public void onRequestError(int errCode, String errMsg) {
        CallEventHelper.onRequestError(this, errCode, errMsg);
    }
}
