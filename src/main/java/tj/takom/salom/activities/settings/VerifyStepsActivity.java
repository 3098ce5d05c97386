/*
 * Runs a multi-step identity document capture flow in which each entry of the static documents
 * list is one step, picked by the 1-based stepIndex. showCurrentStep puts a camera or selfie
 * fragment on screen for that step's type. A saved photo is uploaded through FileTransferManager
 * while a progress dialog shows. When the upload finishes, its returned path is submitted over the
 * WebSocket client, and SubmitCallback handles the reply on the UI thread: it opens a form to
 * confirm recognized fields, moves to the next step, or shows a retry dialog. The activity
 * finishes with "all" after the last step succeeds, or with "one" when the user leaves after at
 * least one successful submit.
 */
package tj.takom.salom.activities.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.utils.protocols.PassportMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.io.File;
import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketProtocol;

import unnamed.BaseActivity;
import unnamed.CameraFragment;
import unnamed.FileTransferManager;
import unnamed.PassportFormFragment;
import unnamed.PermissionManager;
import unnamed.SelfieFragment;
import unnamed.VerifyCameraFragment;
import unnamed.ViewUtils;

public class VerifyStepsActivity extends BaseActivity implements CameraFragment.PhotoSavedListener,
        SelfieFragment.SelfieListener, PassportFormFragment.PassportConfirmListener, FileTransferManager.FileEventListener {

    /**
     * Static list that start sets before launch, and every step reads from it. It must hold at
     * least stepIndex entries before showCurrentStep runs, and a later start call replaces it for
     * any running instance.
     */
    public static ArrayList<PassportMethods.DocumentType> documents = new ArrayList<>();
    public static final String TAG = VerifyStepsActivity.class.getSimpleName();
    // views
    public ImageView backButton;
    /**
     * Camera fragment shared by the P, ID and PHOTO steps. It is null while a selfie step or the
     * edit form is shown.
     */
    public VerifyCameraFragment cameraFragment;

    public SelfieFragment selfieFragment;
    /**
     * Non-null only while the confirmation form is on screen. onBackPressed uses this to choose
     * between closing the form and stepping back.
     */
    public PassportFormFragment editFragment;

    /**
     * showUploadProgress creates a new dialog for each upload. The progress and finish callbacks
     * read this field, so it refers to the latest upload only.
     */
    public ProgressDialog uploadDialog;

    // data
    public String currentFilePath = null;
    /**
     * Lambdas and the nested static callback classes use this reference when a dialog needs an
     * Activity context.
     */
    public Activity activity = this;
    /**
     * Holds the latest error alert so that onDestroy can dismiss it if it is still showing.
     */
    public AlertDialog errorDialog = null;
    /**
     * Counts successful document submits. Any value above zero makes leaving the screen report
     * "one" instead of a plain finish.
     */
    public int submitCount = 0;

    /**
     * 1-based index into documents, because getCurrentDocument reads documents.get(stepIndex - 1).
     * With three documents, the valid values are 1 to 3.
     */
    public int stepIndex = 1;
    /**
     * Counts MRZ-reading failures across all steps, and nothing in this class resets it. From the
     * third failure on, the error dialog offers send anyway instead of once again.
     */
    public int errorCount = 0;

    // public methods
    public static void start(Activity context, ArrayList<PassportMethods.DocumentType> list)
    {
        // The list travels in a static field because the intent carries no extras. The caller
        // receives the result under request code 500, with a "steps" extra when finishWithResult
        // is used.
        Intent intent = new Intent(context, VerifyStepsActivity.class);
        documents = list;
        context.startActivityForResult(intent, 500);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous step only when there are several documents and the flow is
        // past the first one. Otherwise it leaves the activity.
        if(documents.size() > 1 && stepIndex > 1) {
            if(editFragment != null) {
                // While the form is shown, back only closes it and restarts the current step's
                // camera, leaving stepIndex unchanged.
                removeFragment(editFragment);
                editFragment = null;
                showCurrentStep();
            }
            else {
                stepIndex--;
                // Going back onto ID_CARD_FRONT reuses the attached camera fragment and only
                // switches its description to the front side. showCurrentStep runs only when no
                // camera fragment exists.
                if (getCurrentDocument().name.equals("ID_CARD_FRONT")) {
                    if(cameraFragment != null) {
                        cameraFragment.updatePassDescription(true);
                    }
                    else {
                        showCurrentStep();
                    }
                }
                else {
                    showCurrentStep();
                }
            }
        }
        else {
            // "one" tells the caller that some document was already submitted. With none, the
            // activity finishes without setting a result here.
            if (submitCount > 0) {
                finishWithResult("one");
            }
            else
                finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        useDefaultLayout = false;
        super.onCreate(savedInstanceState);

        // Root container: the fragment host fills it, and the top bar with the back button and
        // title is layered over it.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(ViewUtils.createMatchParentParams());
        frameLayout.setVerticalScrollBarEnabled(false);
        frameLayout.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(frameLayout);

        FrameLayout topLayout = new FrameLayout(this);
        backButton = new ImageView(this);
        topLayout.addView(backButton, ViewUtils.createFrameParamsScaledGravity(40, 40, Gravity.CENTER_VERTICAL));
        backButton.setPadding(AppController.scaleCeil(9), 0, AppController.scaleCeil(5), 0);
        backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        backButton.setColorFilter(Color.WHITE);
        backButton.setBackgroundResource(ViewUtils.getSelectableBackground(this));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView titleView = new TextView(this);
        titleView.setAllCaps(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(theme.getColor("key_rowTextBlack"));
        topLayout.addView(titleView, ViewUtils.createFrameParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        FrameLayout fragmentLayout = new FrameLayout(this);
        // addFragment places every step fragment into R.id.verify_fragment_id, so the host needs
        // this id.
        fragmentLayout.setId(R.id.verify_fragment_id);
        frameLayout.addView(fragmentLayout, ViewUtils.createMatchParentParams());
        // The top bar is added after the fragment host, so its scaled 47-unit strip draws over the
        // camera preview.
        frameLayout.addView(topLayout, ViewUtils.createFrameParams(ViewGroup.LayoutParams.MATCH_PARENT, AppController.scaleCeil(47), Gravity.TOP));

        // If a permission is missing, checkPermissions requests it and loading waits for
        // onRequestPermissionsResult. Otherwise the first step loads once PermissionManager
        // reports ready.
        if(checkPermissions()) {
            PermissionManager.getInstance().runWhenReady(new Runnable() {
                @Override
                public void run() {
                    loadStep(VerifyStepsActivity.this);
                }
            });
        }
    }

    /**
     * Stores the result under "steps" and sets it on the parent when this activity is embedded in
     * one, so the starting activity gets RESULT_OK either way.
     */
    public final void finishWithResult(String result) {
        Intent intent = new Intent();
        intent.putExtra("steps", result);
        if(getParent() == null) {
            setResult(RESULT_OK, intent);
        }
        else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        if (errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();
        // Detaching the listener stops upload callbacks from reaching this destroyed activity.
        FileTransferManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1010 matches the code used in checkPermissions. Camera and storage, in the order
        // requested, must both be granted before the current step loads. If either is denied, no
        // step fragment is shown.
        if(requestCode == 1010) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                PermissionManager.getInstance().runWhenReady(() -> loadCurrentStep());
            }
        }

    }

    private void loadCurrentStep() {
        showCurrentStep();
    }

    /**
     * Returns true only when camera and external storage write permissions are both held.
     * Otherwise it starts an asynchronous request with code 1010 and returns false.
     */
    public boolean checkPermissions()
    {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    1010);
            return false;
        }
        return true;
    }

    @Override
    public void onConfirm(PassportMethods.ConfirmPassport newData, PassportMethods.Document oldData) {
        // Sends the edited fields only for an existing document; with oldData null, nothing
        // happens. The request pairs the document's application and document ids with the new
        // fields, and the reply reaches handleSubmitResponse.
        if(oldData != null)
        {
            if(!ViewUtils.checkServerConnectionOrShowDialog(this))
                return;
            progressDialog.show();
            PassportMethods.Request.ConfirmDocument request = new PassportMethods.Request.ConfirmDocument(oldData.applicationID, oldData.documentID,
                    new PassportMethods.Fields(newData));
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestDocumentConfirm, request,
                    new WebSocketProtocol.CallBack() {
                        @Override
                        public void onResponse(WSObjects.WSObject response) {
                            postSubmitResult(response);
                        }
                    });
        }
    }

    /**
     * The reply is posted to the UI thread because handleSubmitResponse dismisses dialogs and
     * swaps fragments.
     */
    private void postSubmitResult(WSObjects.WSObject response)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleSubmitResponse(response);
            }
        });
    }

    /**
     * Throws IndexOutOfBoundsException when stepIndex is outside 1 to documents.size(), for
     * example with an empty list.
     */
    public final PassportMethods.DocumentType getCurrentDocument()
    {
        return documents.get(stepIndex - 1);
    }

    /**
     * Stops and removes the camera so the form takes its place, then binds the document returned
     * by the submit. requestReference receives the step's document type from SubmitCallback. The
     * back arrow takes the theme text color, and showCurrentStep turns it white again.
     */
    public final void showEditFragment(PassportMethods.Document document, String requestReference)
    {
        if(cameraFragment != null) {
            cameraFragment.stopCamera();
            removeFragment(cameraFragment);
            cameraFragment = null;
        }
        editFragment = new PassportFormFragment();
        editFragment.bindDocument(document, requestReference);
        editFragment.setListener(this);
        backButton.setColorFilter(theme.getColor("key_rowTextBlack"));
        addFragment(editFragment, "editDoc");
    }

    public void addFragment(@NonNull Fragment fragment, @NonNull String tag)
    {
        // Fragments are added without the back stack, so system back never pops them and
        // onBackPressed handles removal itself.
        getSupportFragmentManager().beginTransaction().add(R.id.verify_fragment_id, fragment, tag).disallowAddToBackStack().commit();
    }

    public void removeFragment(@NonNull Fragment fragment)
    {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    /**
     * Chooses the fragment from the current document's type. P, ID and PHOTO share one camera
     * fragment, while SELFIE uses the selfie fragment. The other fragment is stopped and removed
     * first, so only one camera runs at a time. An existing fragment of the right kind is reused
     * rather than recreated. A type that matches no case leaves the screen as it is, apart from
     * clearing editFragment.
     */
    public final void showCurrentStep()
    {
        backButton.setColorFilter(Color.WHITE);
        // Only clears the reference. Callers such as onBackPressed and handleSubmitResponse remove
        // the form fragment before calling this.
        editFragment = null;
        switch (getCurrentDocument().type)
        {
            case "P":
            case "ID":
            case "PHOTO":
                if(selfieFragment != null) {
                    selfieFragment.stopCamera();
                    removeFragment(selfieFragment);
                    selfieFragment = null;
                }
                if(cameraFragment == null) {
                    cameraFragment = new VerifyCameraFragment();
                    // The description uses the front-side text for every camera document except
                    // ID_CARD_BACK.
                    cameraFragment.updatePassDescription(!getCurrentDocument().name.equals("ID_CARD_BACK"));
                    cameraFragment.setListener(this::onPhotoSaved);
                    addFragment(cameraFragment, getCurrentDocument().name);
                }

                // The fragment transaction commits asynchronously, so the camera starts 500 ms
                // later. The start also runs when an existing fragment was reused.
                AppController.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cameraFragment.startCamera();
                    }
                }, 500);
                break;
            case "SELFIE":
                if(cameraFragment != null) {
                    cameraFragment.stopCamera();
                    removeFragment(cameraFragment);
                    cameraFragment = null;
                }

                if(selfieFragment == null) {
                    selfieFragment = new SelfieFragment();
                    selfieFragment.setListener(VerifyStepsActivity.this);
                    addFragment(selfieFragment, getCurrentDocument().name);
                }
                // The same 500 ms delay applies to the selfie camera, whether the fragment was
                // just added or reused.
                AppController.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selfieFragment.startCamera();
                    }
                }, 500);
                break;
        }
    }

    @Override
    public void onPhotoSaved(String filePath) {
        // Empty paths and missing files are ignored. The path is stored before the network check
        // so that later transfer callbacks can be matched against it. The upload is queued under
        // the current document's type.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            currentFilePath = filePath;
            if(ViewUtils.checkNetworkOrShowDialog(this)) {
                FileTransferManager.getInstance().setListener(this);
                FileTransferManager.getInstance().enqueueUpload(filePath, getCurrentDocument().type, 9, false);
                showUploadProgress();
            }
        }
    }

    @Override
    public void onSelfieSaved(String filePath) {
        // Follows the same flow as onPhotoSaved, except that currentFilePath is only updated once
        // the network check passes.
        if (!TextUtils.isEmpty(filePath)) {
            if (new File(filePath).exists()) {
                if(ViewUtils.checkNetworkOrShowDialog(this)) {
                    currentFilePath = filePath;
                    FileTransferManager.getInstance().setListener(this);
                    FileTransferManager.getInstance().enqueueUpload(filePath, getCurrentDocument().type, 9, false);
                    showUploadProgress();
                }
            }
        }
    }

    @Override
    public void onUploadProgress(String filePath, long totalSize, long uploaded) {
        // Progress for other files and zero-byte updates is ignored. The percentage is uploaded *
        // 100 / totalSize in long arithmetic: 512 of 2048 bytes gives 25.
        if(filePath.equals(currentFilePath) && uploaded > 0 && uploadDialog != null) {
            uploadDialog.setProgress((int) ((uploaded * 100) / totalSize));
        }
    }

    @Override
    public void onUploadFailed(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                if (uploadDialog != null)
                    uploadDialog.dismiss();
                ViewUtils.showAlertDialog(getActivity2(VerifyStepsActivity.this), getString(R.string.uploading), getResources().getString(R.string.error_on_upload_passport), false);
            }
        });
    }

    @Override
    public void onUploadFinished(String oldFilePath, String filePath) {
        // Completions for other files are ignored. On a match, the upload dialog closes and the
        // current step's document is submitted with the returned path as fileId and sendAnyway
        // null.
        if (!oldFilePath.equals(currentFilePath))
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getUploadDialog(VerifyStepsActivity.this) != null)
                    getUploadDialog(VerifyStepsActivity.this).dismiss();

                if (getCurrentDocumentType(VerifyStepsActivity.this) != null) {
                    submitDocument(VerifyStepsActivity.this, filePath, getCurrentDocumentType(VerifyStepsActivity.this).name,
                            getCurrentDocumentType(VerifyStepsActivity.this).type, null);
                }
            }
        });
    }

    /**
     * Clearing the path makes later progress and finish events for the old upload fail the match
     * check, so they are ignored.
     */
    private void onCancelUpload(DialogInterface dialog, int which) {
        dialog.dismiss();
        currentFilePath = null;
    }

    /**
     * Queues the same file again for the current step and reattaches the listener. It shows the
     * general progress dialog, not the upload dialog.
     */
    private void onRetryUpload(DialogInterface dialog, int which) {
        FileTransferManager.getInstance().enqueueUpload(currentFilePath, getCurrentDocument().type, 9, false);
        FileTransferManager.getInstance().setListener(this);
        progressDialog.show();

    }

    /**
     * Called on the UI thread from onDownloadFailed. The alert is kept in errorDialog so that
     * onDestroy can dismiss it.
     */
    private void showUploadError() {
        progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.error_on_upload_passport);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelUpload(dialog, which));
        builder.setPositiveButton(R.string.repeat, (dialog, which) -> onRetryUpload(dialog, which));
        errorDialog = builder.create();
        errorDialog.show();
    }

    public final void showUploadProgress()
    {
        // Cannot be dismissed by touch. Its Cancel button cancels the queued upload and detaches
        // the listener, so that upload's completion is never submitted.
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setCancelable(false);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.setMessage(getString(R.string.upload));
        uploadDialog.setProgress(0);
        uploadDialog.setMax(100);
        uploadDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileTransferManager.getInstance().cancelUploadRequest(currentFilePath);
                getUploadDialog(VerifyStepsActivity.this).dismiss();
                FileTransferManager.getInstance().setListener(null);
            }
        });
        uploadDialog.show();
    }

    /**
     * Handles the reply to a field confirmation. On success it finishes with "all" at the last
     * step, or removes the form and advances: with two documents, confirming at step 1 moves to
     * step 2, and confirming at step 2 finishes. Any other reply shows the save error and leaves
     * the form open.
     */
    private void handleSubmitResponse(WSObjects.WSObject data)
    {
        progressDialog.dismiss();
        if (data instanceof PassportMethods.Request.ConfirmDocument.Result) {
            if (stepIndex == documents.size())
                finishWithResult("all");
            else {
                if (editFragment != null)
                    removeFragment(editFragment);
                stepIndex++;
                showCurrentStep();
            }
        }
        else {
            errorDialog = ViewUtils.showAlertDialog(activity, getString(R.string.error),
                    getString(R.string.error_save_data), false);
        }
    }

    @Override
    public void onDownloadFailed(String path) {
        // Only a failure for the active path opens the cancel or repeat dialog.
        if(path.equals(currentFilePath)) {
            runOnUiThread(() -> showUploadError());
        }
    }

    @Override
    public void onDownloadFinished(String s, File file) {

    }

    @Override
    public void onDownloadProgress(String s, long l, long l1) {

    }

    /**
     * Builds the submit from VerifyActivity's static application, country, document set and
     * location values plus this step's name and uploaded file id. sendAnyway is null on a normal
     * submit and true on a resend after repeated MRZ errors. SubmitCallback keeps these arguments
     * for a possible resend.
     */
    public final void sendDocumentSubmit(String fileId, String documentName, String documentType, Boolean sendAnyway) {
    if (!ViewUtils.checkServerConnectionOrShowDialog(this)) {
        return;
    }
    progressDialog.show();

    PassportMethods.Request.SubmitDocument request = new PassportMethods.Request.SubmitDocument(VerifyActivity.applicationId, documentName, VerifyActivity.countryCode, VerifyActivity.documentSetId,
            fileId, sendAnyway, VerifyActivity.longitude, VerifyActivity.latitude);

    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestDocumentSubmit, request,
            new SubmitCallback(this, documentType, fileId, documentName));
}

    /**
     * These static helpers give the nested callback classes access to instance state. The
     * increment helpers return the value from before the increment.
     */
    public static VerifyCameraFragment getCameraFragment(VerifyStepsActivity activity) {
        return activity.cameraFragment;
    }

    public static int getErrorCount(VerifyStepsActivity activity) {
        return activity.errorCount;
    }

    public static int incrementErrorCount(VerifyStepsActivity activity) {
        return activity.errorCount++;
    }

    public static AlertDialog getErrorDialog(VerifyStepsActivity activity) {
        return activity.errorDialog;
    }

    public static AlertDialog setErrorDialog(VerifyStepsActivity activity, AlertDialog dialog) {
        activity.errorDialog = dialog;
        return activity.errorDialog;
    }

    public static void submitDocument(VerifyStepsActivity activity, String fileId, String documentName, String documentType, Boolean sendAnyway) {
        activity.sendDocumentSubmit(fileId, documentName, documentType, sendAnyway);
    }

    public static ProgressDialog getUploadDialog(VerifyStepsActivity activity) {
        return activity.uploadDialog;
    }

    public static SelfieFragment getSelfieFragment(VerifyStepsActivity activity) {
        return activity.selfieFragment;
    }

    public static int incrementSubmitCount(VerifyStepsActivity activity) {
        return activity.submitCount++;
    }

    public static void openEditDocument(VerifyStepsActivity activity, PassportMethods.Document document, String requestReference) {
        activity.showEditFragment(document, requestReference);
    }

    public static int getStepIndex(VerifyStepsActivity activity) {
        return activity.stepIndex;
    }

    public static int incrementStepIndex(VerifyStepsActivity activity) {
        return activity.stepIndex++;
    }

    public static ArrayList getDocuments() {
        return documents;
    }

    public static void finishWithSteps(VerifyStepsActivity activity, String operationAll) {
        activity.finishWithResult(operationAll);
    }

    public static PassportMethods.DocumentType getCurrentDocumentType(VerifyStepsActivity activity) {
        return activity.getCurrentDocument();
    }

    public static Activity getActivity2(VerifyStepsActivity activity) {
        return activity.activity;
    }

    public static void loadStep(VerifyStepsActivity activity) {
        activity.showCurrentStep();
    }

    /**
     * Keeps the submit arguments so the error dialog can resend the same file id with sendAnyway
     * set. Every reply is forwarded to the UI thread.
     */
    public static class SubmitCallback implements WebSocketProtocol.CallBack {
        public final VerifyStepsActivity activity;
        public final String documentType;
        public final String fileId;
        public final String documentName;

        public SubmitCallback(VerifyStepsActivity activity, String documentType, String fileId, String documentName) {
            this.activity = activity;
            this.documentType = documentType;
            this.fileId = fileId;
            this.documentName = documentName;
        }

        @Override
        public void onResponse(WSObjects.WSObject response) {
            activity.runOnUiThread(new SubmitResultRunnable(this, response));
        }

        /**
         * Runs on the UI thread and turns a submit reply into the next step, the confirmation
         * form, or an error dialog.
         */
        public static class SubmitResultRunnable implements Runnable {
            public final SubmitCallback callback;
            public final WSObjects.WSObject response;

            public SubmitResultRunnable(SubmitCallback callback, WSObjects.WSObject response) {
                this.callback = callback;
                this.response = response;
            }

            @Override
            public void run() {
                callback.activity.progressDialog.dismiss();
                if (response instanceof PassportMethods.Request.SubmitDocument.Result) {
                    VerifyStepsActivity.incrementSubmitCount(callback.activity);
                    PassportMethods.Document document = ((PassportMethods.Request.SubmitDocument.Result) response).document;
                    // A document with MRZ data opens the confirmation form, and the step only
                    // advances after onConfirm's reply. Without MRZ data, the step is complete at
                    // once.
                    if (document.mrz != null) {
                        VerifyStepsActivity.openEditDocument(callback.activity, document, callback.documentType);
                    } else {
                        // Finishes after the last step; with 3 documents, a success at stepIndex 3
                        // reports "all".
                        if (VerifyStepsActivity.getStepIndex(callback.activity) == VerifyStepsActivity.getDocuments().size()) {
                            VerifyStepsActivity.finishWithSteps(callback.activity, "all");
                        } else {
                            VerifyStepsActivity.incrementStepIndex(callback.activity);
                            // For ID_CARD_BACK, the camera fragment from the front step stays
                            // attached and only its description changes, so the camera is not
                            // restarted. This expects that fragment to still be present.
                            if (VerifyStepsActivity.getCurrentDocumentType(callback.activity).name.equals("ID_CARD_BACK")) {
                                VerifyStepsActivity.getCameraFragment(callback.activity).updatePassDescription(false);
                            } else {
                                VerifyStepsActivity.loadStep(callback.activity);
                            }
                        }
                    }

                } else {
                    WSObjects.WSError error = (WSObjects.WSError) response;
                    AlertDialog.Builder builder = new AlertDialog.Builder(VerifyStepsActivity.getActivity2(callback.activity));
                    builder.setMessage(R.string.request_error_repeat);
                    // Cancel closes the whole activity, reporting "one" if a document was already submitted.
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> onExitClick(dialog, which));
                    // Error ids from noIssueDate through cantReadMrz count as document-reading
                    // failures, and the message switches to the MRZ text. On the first two
                    // failures the positive button only closes the dialog. From the third on, it
                    // resends with sendAnyway true. Other errors show only the repeat message and
                    // the cancel button.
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
                    // The dialog is stored in the activity so that onDestroy can dismiss it.
                    VerifyStepsActivity.setErrorDialog(callback.activity, builder.create());
                    VerifyStepsActivity.getErrorDialog(callback.activity).show();
                }
            }

            private void onExitClick(DialogInterface dialog, int which) {
                if (callback.activity.submitCount > 0)
                    VerifyStepsActivity.finishWithSteps(callback.activity, "one");
                else
                    callback.activity.finish();
            }

            /**
             * Resends the same uploaded file id with sendAnyway true. If that fails with a reading
             * error too, send anyway is offered again, because the error count only grows.
             */
            private void onSendAnywayClick(String fileId, String documentName, String documentType, DialogInterface dialog,
                                           int which) {
                dialog.dismiss();
                VerifyStepsActivity.submitDocument(callback.activity, fileId, documentName, documentType, true);
            }
        }
    }
}
