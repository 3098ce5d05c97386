/*
 * Builds the form for attaching a bank card: a scrollable column with an illustration, a card
 * number field, expiry date and CVV fields side by side, and a continue button. Each field is a
 * RowWalletEditText whose input, hint label and clear icon are configured here. TextWatchers
 * reshape the input as it is typed. The card number is kept in groups of four separated by spaces.
 * The expiry date gets a zero-padded month and a '/', then hands focus to the CVV field once
 * complete, and the CVV field hides the keyboard after three digits. Because each watcher edits
 * the Editable it is given, every insert or delete re-enters the same watcher before the outer
 * call continues.
 */
package tj.takom.salom.activities.wallet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowWalletEditText;

import unnamed.BaseActivity;
import unnamed.ViewUtils;

public class AttachCardActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.attach_new_card), true);

        int pad = AppController.scaleCeil(10);

        ScrollView rootView = new ScrollView(this);
        rootView.setLayoutParams(ViewUtils.createFrameMatchParams());
        rootView.setVerticalScrollBarEnabled(false);
        // Fill viewport stretches the content column to at least the visible height, even when the
        // form is shorter than the screen.
        rootView.setFillViewport(true);
        rootView.setBackgroundColor(theme.getColor("key_whiteBackground"));
        setContentView(rootView);

        LinearLayout wrapper = new LinearLayout(this);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(wrapper, ViewUtils.createFrameMatchParams());
        wrapper.setPadding(AppController.scaleCeil(15), 0,
                AppController.scaleCeil(15), 0);

        // Stacks the card illustration with the instruction text overlaid along its bottom edge.
        FrameLayout topLayout = new FrameLayout(this);
        LinearLayout.LayoutParams topParams = ViewUtils.createLinearParamsWeight(
                AppController.scaleCeil(180), -2, 0);
        topParams.gravity = Gravity.CENTER_HORIZONTAL;
        topParams.setMargins(0, AppController.scaleCeil(20), 0, AppController.scaleCeil(20));
        wrapper.addView(topLayout, topParams);

        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.ic_add_card_image);
        topLayout.addView(icon, ViewUtils.createMatchParams());

        TextView infoText = new TextView(this);
        topLayout.addView(infoText, ViewUtils.createFrameParamsGravity(Gravity.BOTTOM));
        infoText.setGravity(Gravity.CENTER);
        infoText.setPadding(0, 0, 0, pad);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        infoText.setText(R.string.enter_data);

        final RowWalletEditText cardNumberInput = new RowWalletEditText(this);

        LinearLayout.LayoutParams cardNumParams = ViewUtils.createWrapHeightLinear();
        cardNumParams.setMargins(0, pad, 0, pad);
        wrapper.addView(cardNumberInput, cardNumParams);

        cardNumberInput.input.setSingleLine(true);
        cardNumberInput.input.setHint(R.string.enter_card_num);

        cardNumberInput.hintLabel.setText(R.string.card_number);
        // Only digits and spaces can be typed; the 19-character cap fits sixteen digits plus three
        // separating spaces.
        cardNumberInput.input.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        cardNumberInput.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        // Keeps the card number split into groups of four digits separated by spaces
        cardNumberInput.input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any exception while reshaping clears the whole field rather than leaving the
                // text half formatted.
                try {
                    if (s.length() > 0) {
                        if (s.toString().length() > 19) {
                            for (int i = 4; i < s.length(); i += 7) {
                                if (s.toString().charAt(i) != ' ') {
                                    s.insert(i, String.valueOf(' '));
                                }
                            }
                        } else {
                            // Scans from the end, so a deletion never shifts an index that has not
                            // been visited yet. A space is kept only at index 4, 9 or 14 ((i + 1)
                            // % 5 == 0), and only when a character follows it, so typing "1234 "
                            // drops the trailing space.
                            for (int i = s.length() - 1; i >= 0; i--) {
                                if (s.charAt(i) == ' ') {
                                    if (i + 1 == s.length() || (i + 1) % 5 != 0) {
                                        s.delete(i, i + 1);
                                    }
                                }
                            }
                            // Then inserts any missing space at index 14, 9 and 4. For "12345",
                            // index 4 holds '5', so a space goes in and the text becomes "1234 5";
                            // the re-entered watcher then finds nothing more to change.
                            for (int i = 14; i >= 4; i -= 5) {
                                if (i < s.length() && s.charAt(i) != ' ') {
                                    s.insert(i, String.valueOf(' '));
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                    cardNumberInput.input.setText("");
                }
            }
        });

        // Horizontal row that places the expiry and CVV fields side by side, with the padding
        // value above and below.
        LinearLayout params = new LinearLayout(this);
        wrapper.addView(params, ViewUtils.createWrapHeightLinear());
        params.setOrientation(LinearLayout.HORIZONTAL);
        params.setPadding(0, pad, 0, pad);

        final RowWalletEditText cvvField = new RowWalletEditText(this);
        final RowWalletEditText dateField = new RowWalletEditText(this);

        LinearLayout.LayoutParams dateParams = ViewUtils.createLinearParamsWeight(0, -2, 1);
        dateParams.setMargins(0, 0, pad, 0);
        params.addView(dateField, dateParams);
        dateField.input.setInputType(InputType.TYPE_CLASS_DATETIME);
        dateField.input.setSingleLine(true);
        dateField.input.setHint("MM/YY");
        // Five characters fit exactly "MM/YY".
        dateField.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        dateField.hintLabel.setText(R.string.expired_date);
        // Pads a single digit with a leading zero, inserts the '/' separator and moves on to the CVV field once complete
        dateField.input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (editable.toString().trim().length() > 0) {
                        // A single digit from 2 to 9 cannot start a two-digit month, so it is
                        // padded: typing "5" becomes "05" with the cursor after it, while "0" and
                        // "1" stay as typed. The ":" check keeps parseInt away from that
                        // character; other non-digits make parseInt throw, and the catch below
                        // only logs it.
                        if (editable.length() == 1 && !editable.toString().equals(":")) {
                            if (Integer.parseInt(editable.toString()) > 1 && Integer.parseInt(editable.toString()) < 10) {
                                dateField.input.setText(String.format("0%s", editable.toString()));
                                dateField.input.setSelection(2);
                            }
                        } else {
                            // A '/' is kept only at index 2, and only when a character follows it,
                            // so "05/" loses its slash while "05/1" keeps it.
                            for (int i = editable.length() - 1; i >= 0; i--) {
                                if (editable.charAt(i) == '/') {
                                    if (i + 1 == editable.length() || (i + 1) % 3 != 0)
                                        editable.delete(i, i + 1);
                                }
                            }
                            // Inserts a missing '/' at index 2, so "051" becomes "05/1"; index 5
                            // only matters when the text is longer than five characters.
                            for (int i = 5; i >= 2; i -= 3) {
                                if (i < editable.length() && editable.charAt(i) != '/') {
                                    editable.insert(i, String.valueOf('/'));
                                }
                            }
                            // Five characters means a full "MM/YY", so focus passes to the CVV
                            // field.
                            if (editable.length() == 5) {
                                cvvField.input.requestFocus();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LinearLayout.LayoutParams cvvParams = ViewUtils.createLinearParamsWeight(0, -2, 1);
        cvvParams.setMargins(pad, 0, 0, 0);
        params.addView(cvvField, cvvParams);
        cvvField.input.setInputType(InputType.TYPE_CLASS_NUMBER);
        cvvField.input.setSingleLine(true);
        cvvField.input.setHint("CVV");
        // Up to four digits are accepted, but the watcher below hides the keyboard as soon as the
        // length reaches three.
        cvvField.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        cvvField.hintLabel.setText(R.string.code_in_back);
        // The clear icon slot is reused as an info button that opens a dialog about the CVV.
        cvvField.clearIcon.setVisibility(View.VISIBLE);
        cvvField.clearIcon.setImageResource(R.drawable.ic_info_black_24dp);
        cvvField.clearIcon.setOnClickListener(this::showCvvInfo);

        // Hides the keyboard once three CVV digits are entered
        cvvField.input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 3) {
                    try {
                        InputMethodManager inputManager = (InputMethodManager) AttachCardActivity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        // The keyboard is hidden through the focused view's window token; when
                        // nothing has focus, a newly created View is used instead.
                        View currentFocus = AttachCardActivity.this.getCurrentFocus();
                        if (currentFocus == null) {
                            currentFocus = new View(AttachCardActivity.this);
                        }
                        inputManager.hideSoftInputFromWindow(currentFocus
                                .getWindowToken(), 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        Button button = new Button(this);
        button.setText(R.string.continuee);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setPadding(AppController.scaleCeil(25), 0, AppController.scaleCeil(25), 0);
        button.setBackground(ViewUtils.createRoundedRectDrawable(theme.getColor("key_tamosColor"), pad));
        LinearLayout.LayoutParams buttonParams = ViewUtils.createLinearParamsWeight(-2, AppController.scaleCeil(45), 0);
        buttonParams.setMargins(0, AppController.scaleCeil(20), 0, pad);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        wrapper.addView(button, buttonParams);
        button.setOnClickListener(view -> {

        });
    }

    private void showCvvInfo(View view) {
        // Opens ViewUtils' confirm dialog with "CVV info" as its only non-null argument.
        ViewUtils.showConfirmDialog(this, null, "CVV info", null);
    }
}
