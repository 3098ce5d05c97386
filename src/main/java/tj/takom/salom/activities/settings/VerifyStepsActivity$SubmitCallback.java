package tj.takom.salom.activities.settings;

import app.utils.protocols.WSObjects;

import tj.takom.salom.protocol.WebSocketProtocol;

/**
 * Keeps the file ID, name and type of one submit, so a "send anyway" retry can resend the same
 * file.
 */
public class VerifyStepsActivity$SubmitCallback implements WebSocketProtocol.CallBack {
    public final VerifyStepsActivity activity;
    public final String documentType;
    public final String fileId;
    public final String documentName;

    public VerifyStepsActivity$SubmitCallback(VerifyStepsActivity activity, String documentType, String fileId, String documentName) {
        this.activity = activity;
        this.documentType = documentType;
        this.fileId = fileId;
        this.documentName = documentName;
    }

    @Override
    public void onResponse(WSObjects.WSObject response) {
        // Result handling touches dialogs and fragments, so it is posted to the UI thread.
        activity.runOnUiThread(new VerifyStepsActivity$SubmitCallback$SubmitResultRunnable(this, response));
    }
}
