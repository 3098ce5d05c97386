/*
 * Builds a phone-style keypad with rows 1-2-3, 4-5-6 and 7-8-9, and a bottom row holding a
 * fingerprint icon, 0 and backspace, and edits the given EditText directly. Digit keys are
 * RowPassCode rows whose click appends their digit to the field's text; backspace removes the last
 * character. The fingerprint icon's visibility follows showFinger, and it gets no click handler
 * here, so callers attach one through fingerprintView.
 */
package tj.takom.salom.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowPassCode;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

/**
 * Number keypad for custom rowPasscode
 */

public class CustomNumberKeys extends LinearLayout {
    public final EditText inputField;
    public boolean showFingerprint = false;
    public ImageView fingerprintView;
    /**
     * Subtitles for keys 2 to 9; key i uses letters[i - 2], so 2 gets ABC and 9 gets WXYZ.
     */
    public final String[] letters = new String[]{
            "ABC",
            "DEF",
            "GHI",
            "JKL",
            "MNO",
            "PQRS",
            "TUV",
            "WXYZ"
    };

    /**
     * Builds the keypad at once, so showFinger and inputField are stored first because buildKeypad
     * and the key handlers read them.
     */
    public CustomNumberKeys(@NonNull Context context, boolean showFinger, EditText inputField) {
        super(context);
        this.showFingerprint = showFinger;
        this.inputField = inputField;
        buildKeypad(context);
    }

    /**
     * Rebuilds the text with the digit appended through %d under the default locale, so the digit
     * is written in that locale's numerals; does nothing when no field was given.
     */
    private void appendDigit(int number, View v) {
        if (inputField != null) {
            inputField.setText(String.format(Locale.getDefault(), "%s%d", inputField.getText().toString(), number));
        }
    }

    /**
     * With two or more characters, deletes the last one in the field's own Editable and sets it
     * back; a single character or an empty field ends up empty.
     */
    private void deleteDigit(View v) {
        if (inputField != null) {
            int textLength = inputField.getText().length();

            if (textLength > 1) {
                inputField.setText(inputField.getText().delete(textLength - 1, textLength));
            } else {
                inputField.setText("");
            }
        }
    }

    /**
     * Captures number so each key keeps its own digit.
     */
    public final View.OnClickListener keyClickListener(final int number) {
        return v -> appendDigit(number, v);
    }

    /**
     * Adds rows to this layout without removing any, so it runs once, from the constructor.
     */
    public void buildKeypad(Context context) {
        final int rowPadding = AppController.scaleCeil(25.0F);
        final int widthPadding = AppController.scaleCeil(40.0F);
        setOrientation(VERTICAL);
        setPadding(widthPadding, rowPadding, widthPadding, rowPadding);
        // Rows get zero height and weight 1 and columns zero width and weight 1, so the four rows
        // share the height equally and each row's three cells share its width.
        LinearLayout.LayoutParams row = ViewUtils.createLinearParamsWeight(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        LinearLayout.LayoutParams column = ViewUtils.createLinearParamsWeight(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout rowTmp = new LinearLayout(context);
        addView(rowTmp, row);
        // A new row starts after keys 3 and 6; none starts after 9 because the bottom row is built
        // separately below.
        for (int i = 1; i < 10; i++) {
            RowPassCode passcode = new RowPassCode(context);
            rowTmp.addView(passcode, column);
            passcode.titleView.setText(String.valueOf(i));
            if (i > 1) {
                passcode.subtitleView.setText(letters[i - 2]);
            }

            passcode.setOnClickListener(keyClickListener(i));

            if (i == 3 || i == 6) {
                rowTmp = new LinearLayout(context);
                addView(rowTmp, row);
            }
        }

        rowTmp = new LinearLayout(context);
        addView(rowTmp, row);
        FrameLayout frame = new FrameLayout(context);
        rowTmp.addView(frame, column);

        fingerprintView = new ImageView(context);
        fingerprintView.setBackgroundResource(ViewUtils.getSelectableBackground(context));
        fingerprintView.setClickable(true);
        // Hidden with INVISIBLE rather than GONE; the frame around it keeps the left column either
        // way.
        fingerprintView.setVisibility(showFingerprint ? VISIBLE : INVISIBLE);
        fingerprintView.setColorFilter(ThemeManager.getInstance().getColor("key_rowTextBlack"));
        fingerprintView.setImageResource(R.drawable.ic_fingerprint);
        /* Add button to its layout */
        frame.addView(fingerprintView, ViewUtils.createFrameParamsScaledGravity(30, 30, Gravity.CENTER));
        RowPassCode passcode = new RowPassCode(context);
        rowTmp.addView(passcode, column);
        passcode.titleView.setText("0");
        passcode.subtitleView.setText("+");
        passcode.setOnClickListener(keyClickListener(0));
        frame = new FrameLayout(context);
        rowTmp.addView(frame, column);
        /* Backspace button */
        ImageView backspace = new ImageView(context);
        backspace.setBackgroundResource(ViewUtils.getSelectableBackground(context));
        backspace.setClickable(true);
        backspace.setPadding(AppController.scaleCeil(2.0F), 0, AppController.scaleCeil(2.0F), 0);
        backspace.setColorFilter(ThemeManager.getInstance().getColor("key_rowTextBlack"));
        backspace.setImageResource(R.drawable.ic_backspace_black_24dp);
        /* Add button to its layout */
        frame.addView(backspace, ViewUtils.createFrameParamsScaledGravity(30, 30, Gravity.CENTER));
        // Method reference fits View.OnClickListener; the clicked view is passed but not used.
        backspace.setOnClickListener(this::deleteDigit);
    }
}
