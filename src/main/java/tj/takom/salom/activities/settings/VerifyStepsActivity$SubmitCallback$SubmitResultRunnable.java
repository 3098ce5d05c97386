package tj.takom.salom.activities.settings;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.utils.protocols.PassportMethods;
import app.utils.protocols.WSObjects;

import tj.takom.salom.R;

/**
 * Applies one submit response: it opens the edit form, moves to the next step, finishes, or shows
 * an error with retry choices.
 */
public class VerifyStepsActivity$SubmitCallback$SubmitResultRunnable implements Runnable {
    public final VerifyStepsActivity$SubmitCallback callback;
    public final WSObjects.WSObject response;

    public VerifyStepsActivity$SubmitCallback$SubmitResultRunnable(VerifyStepsActivity$SubmitCallback callback, WSObjects.WSObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.activity.progressDialog.dismiss();
        if (response instanceof PassportMethods.Request.SubmitDocument.Result) {
            VerifyStepsActivity.incrementSubmitCount(callback.activity);
            PassportMethods.Document document = ((PassportMethods.Request.SubmitDocument.Result) response).document;
            // A recognised MRZ means the server read fields that the user must check before the
            // step counts as done.
            if (document.mrz != null) {
                VerifyStepsActivity.openEditDocument(callback.activity, document, callback.documentType);
            } else {
                if (VerifyStepsActivity.getStepIndex(callback.activity) == VerifyStepsActivity.getDocuments().size()) {
                    VerifyStepsActivity.finishWithSteps(callback.activity, "all");
                } else {
                    VerifyStepsActivity.incrementStepIndex(callback.activity);
                    // The back of the ID card reuses the camera fragment already on screen; only
                    // its description switches to the back side.
                    if (VerifyStepsActivity.getCurrentDocumentType(callback.activity).name.equals("ID_CARD_BACK")) {
                        VerifyStepsActivity.getCameraFragment(callback.activity).updatePassDescription(false);
                    } else {
                        VerifyStepsActivity.loadStep(callback.activity);
                    }
                }
            }

        } else {
            // Any response that is not a submit result is treated as an error.
            WSObjects.WSError error = (WSObjects.WSError) response;
            AlertDialog.Builder builder = new AlertDialog.Builder(VerifyStepsActivity.getActivity2(callback.activity));
            builder.setMessage(R.string.request_error_repeat);
            // Cancel closes the whole activity without setting a result.
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> onExitClick(dialog, which));
            // Errors in this id range mean the document text could not be read. From the third
            // such failure on, the user may submit the photo unread.
            if (error.id >= PassportMethods.Request.SubmitDocument.Error.noIssueDate &&
                    error.id <= PassportMethods.Request.SubmitDocument.Error.cantReadMrz) {
                VerifyStepsActivity.incrementErrorCount(callback.activity);
                builder.setMessage(R.string.error_read_mrz);
                if (VerifyStepsActivity.getErrorCount(callback.activity) > 2) {
                    builder.setPositiveButton(R.string.send_anyway, (dialog,
                                                                 which) -> onSendAnywayClick(callback.fileId, callback.documentName, callback.documentType,
                            dialog,
                            which));
                } else {
                    builder.setPositiveButton(R.string.once_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
            VerifyStepsActivity.setErrorDialog(callback.activity, builder.create());
            VerifyStepsActivity.getErrorDialog(callback.activity).show();
        }
    }

    private void onExitClick(DialogInterface dialog, int which) {
        callback.activity.finish();
    }

    private void onSendAnywayClick(String fileId, String documentName, String documentType, DialogInterface dialog,
                                   int which) {
        dialog.dismiss();
        VerifyStepsActivity.submitDocument(callback.activity, fileId, documentName, documentType, true);
    }
}
