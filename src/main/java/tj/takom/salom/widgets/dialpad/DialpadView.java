package tj.takom.salom.widgets.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import tj.takom.salom.R;

/**
 * The dialpad laid out in XML: the digits field with its chat and delete buttons over the key
 * rows.
 */
public class DialpadView extends LinearLayout {

    public DialpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText getDigits() {
        return findViewById(R.id.digits);
    }

    public View getDeleteButton() {
        return findViewById(R.id.deleteButton);
    }

    public View getChatButton() {
        return findViewById(R.id.createChat);
    }

    /**
     * An editable field takes the cursor and typing; otherwise the digits only show the keys.
     */
    public void setCanDigitsBeEdited(boolean canBeEdited) {
        EditText digits = getDigits();
        digits.setClickable(canBeEdited);
        digits.setLongClickable(canBeEdited);
        digits.setFocusableInTouchMode(canBeEdited);
        digits.setCursorVisible(canBeEdited);
        getDeleteButton().setVisibility(canBeEdited ? VISIBLE : GONE);
        getChatButton().setVisibility(canBeEdited ? VISIBLE : GONE);
    }

    /**
     * Lets the key rows rise into place one after another.
     */
    public void animateShow() {
        float offset = getResources().getDisplayMetrics().density * 40;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            row.setTranslationY(offset);
            row.setAlpha(0);
            row.animate().translationY(0).alpha(1).setStartDelay(i * 20L).setDuration(200);
        }
    }

    /**
     * Clears any pressed state left on the keys and lays them out again.
     */
    public void refresh() {
        clearPressed(this);
        requestLayout();
    }

    private static void clearPressed(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setPressed(false);
            if (child instanceof ViewGroup) clearPressed((ViewGroup) child);
        }
    }

    /**
     * Shows the call rate, such as "0.05 $ (0.55 TJS)", as the hint of the empty digits field.
     */
    public void setCallRateInformation(String rate, String symbol, String localCurrency) {
        getDigits().setHint(rate == null ? null : rate + " " + symbol + (localCurrency == null ? "" : " (" + localCurrency + ")"));
    }
}
