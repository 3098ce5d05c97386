/*
 * Binds one upload's context to an UploadTask listener: the handler, the cancelable flag, the chat
 * room, the file path and the message. Progress updates go to the handler together with all of
 * that context. Errors and results are passed, with this callback, to CallEventHelper.
 */
package unnamed;

public final class UploadCallback implements UploadTask.ActionListener {
    public final boolean cancelable;
    public final String filePath;
    public final MessageSender$UploadHandler listener;
    public final ChatRoom request;
    public final ChatMessage session;

    @Override
    public final void onProgress(int progress) {
        // The progress value is passed through unchanged, with the fields in the order the handler
        // expects.
        this.listener.onUploadProgress(this.cancelable, this.request, this.filePath, this.session, progress);
    }

    public UploadCallback(MessageSender$UploadHandler listener, boolean cancelable, ChatRoom request, String filePath, ChatMessage session) {
        this.listener = listener;
        this.cancelable = cancelable;
        this.request = request;
        this.filePath = filePath;
        this.session = session;
    }

    // falls back to the listener interface's default behaviour
    @Override
    public void onError(int code, String message) {
        CallEventHelper.onError(this, code, message);
    }

    @Override
    public void onResult(String result, boolean success) {
        CallEventHelper.onResult(this, result, success);
    }
}
