package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * Alert with a message and up to two buttons; the message's color and size can be set.
 */
public class MessageDialog extends AlertDialog {

    public final TextView messageView;

    public MessageDialog(Context context, String message) {
        super(context);
        messageView = new TextView(context);
        int p = (int) (20 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(p, p, p, 0);
        messageView.setText(message);
        setView(messageView);
    }

    public void setPositiveButton(@StringRes int text, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(text), listener);
    }

    public void setNegativeButton(@StringRes int text, OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(text), listener);
    }

    public void setMessageTextColor(@ColorRes int color) {
        messageView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Size in sp.
     */
    public void setMessageTextSize(int size) {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
