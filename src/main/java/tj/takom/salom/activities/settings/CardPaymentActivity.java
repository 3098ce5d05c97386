/*
 * Builds a two-step card entry screen in code: the card number is entered first, then the expiry
 * date and CVV in a row that starts hidden. onCreate lays out a scroll view with brand icons, a
 * title, the card-number field and the expiry/CVV row. Text watchers highlight the brand, reformat
 * what is typed and move focus. The toolbar item calls submitPayment, which either checks the card
 * number and swaps to the second row, or checks expiry and CVV and opens the confirmation screen.
 * onBackPressed swaps back, and the fields maxCardLength and cardNumber carry state between the
 * watcher, the first step and the second step.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ViewAnimations;
import unnamed.ViewUtils;
import unnamed.BaseActivity;

public class CardPaymentActivity extends BaseActivity {
	public static final String TAG = CardPaymentActivity.class.getSimpleName();

	public LinearLayout cardNumberLayout;
	public LinearLayout expiryCvvLayout;
	public double amount;
	public EditText cardNumberInput;
	public EditText expiryInput;
	public EditText cvvInput;
	public TextView titleText;
	public ImageView amexIcon;
	public ImageView visaIcon;
	public ImageView mastercardIcon;
	public ImageView dinersIcon;
	public ImageView unionPayIcon;
	/**
	 * Length of the formatted card text, spaces included, that counts as complete: 19 for 16
	 * digits in four groups, 17 for Amex (15 digits) and 16 for Diners Club (14 digits). The card
	 * watcher sets it and submitPayment reads it.
	 */
	public int maxCardLength = 19;
	/**
	 * Alias of this, so the anonymous watchers below can reach the activity without qualifying
	 * this.
	 */
	public Activity activity = this;
	/**
	 * Set true by the watcher for Visa, Mastercard, Diners Club, Amex and UnionPay prefixes, and
	 * false for Discover or unknown prefixes.
	 */
	public boolean cardRecognized = false;
	/**
	 * Digits only, filled in by the first step of submitPayment and passed on in the second step.
	 */
	public String cardNumber = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupToolbar(getString(R.string.payment_card), true);

		// Defaults to 0 when the starting intent has no "amount" extra; start() supplies it under
		// the same key.
		amount = getIntent().getDoubleExtra("amount", 0);

		ScrollView scrollView = new ScrollView(this);
		FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(scrollViewParams);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
		// setFillViewport lets the inner layout stretch to the screen height even when its content
		// is shorter.
		setContentView(scrollView);

		Typeface font = ViewUtils.getRobotoTypeface();

		// Spacing values are scaled once here and reused for the padding and margins below.
		final int sp15 = AppController.scaleCeil(15);
		final int sp10 = AppController.scaleCeil(10);
		final int sp5 = AppController.scaleCeil(5);
		final int sp4 = AppController.scaleCeil(4);

		LinearLayout mainLayout = new LinearLayout(this);
		scrollView.addView(mainLayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		TextView supportText = new TextView(this);
		mainLayout.addView(supportText, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		supportText.setPadding(0, sp15, 0, sp15);
		supportText.setTextColor(theme.getColor("key_textContenColor"));
		supportText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		supportText.setTypeface(font);
		supportText.setGravity(Gravity.CENTER);
		supportText.setText(R.string.support_cards);

		LinearLayout brandLayout = new LinearLayout(this);
		mainLayout.addView(brandLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		brandLayout.setOrientation(LinearLayout.HORIZONTAL);
		brandLayout.setPadding(sp5, sp10, sp5, 0);

		visaIcon = new ImageView(this);
		visaIcon.setImageResource(R.drawable.ic_visa);
		visaIcon.setPadding(sp4, sp4, sp4, sp4);
		visaIcon.setBackgroundResource(R.drawable.credit_card_bg);
		// Zero width with weight 1 gives each of the five icons an equal share of the row.
		LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f);
		ivLayoutParams.setMargins(sp4, sp4, sp4, sp4);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			visaIcon.setElevation(8);
		brandLayout.addView(visaIcon, ivLayoutParams);

		mastercardIcon = new ImageView(this);
		mastercardIcon.setImageResource(R.drawable.ic_mastercard);
		mastercardIcon.setPadding(sp4, sp4, sp4, sp4);
		mastercardIcon.setBackgroundResource(R.drawable.credit_card_bg);
		LinearLayout.LayoutParams ivLayoutParams2 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f);
		ivLayoutParams2.setMargins(sp4, sp4, sp4, sp4);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			mastercardIcon.setElevation(8);
		brandLayout.addView(mastercardIcon, ivLayoutParams2);

		amexIcon = new ImageView(this);
		amexIcon.setImageResource(R.drawable.ic_amex);
		amexIcon.setPadding(sp4, sp4, sp4, sp4);
		amexIcon.setBackgroundResource(R.drawable.credit_card_bg);
		LinearLayout.LayoutParams ivLayoutParams3 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f);
		ivLayoutParams3.setMargins(sp4, sp4, sp4, sp4);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			amexIcon.setElevation(8);
		brandLayout.addView(amexIcon, ivLayoutParams3);

		unionPayIcon = new ImageView(this);
		unionPayIcon.setImageResource(R.drawable.ic_union_pay);
		unionPayIcon.setPadding(sp4, sp4, sp4, sp4);
		unionPayIcon.setBackgroundResource(R.drawable.credit_card_bg);
		LinearLayout.LayoutParams ivLayoutParams4 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f);
		ivLayoutParams4.setMargins(sp4, sp4, sp4, sp4);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			unionPayIcon.setElevation(8);
		brandLayout.addView(unionPayIcon, ivLayoutParams4);

		dinersIcon = new ImageView(this);
		dinersIcon.setImageResource(R.drawable.ic_diners_club);
		dinersIcon.setPadding(sp4, sp4, sp4, sp4);
		dinersIcon.setBackgroundResource(R.drawable.credit_card_bg);
		LinearLayout.LayoutParams ivLayoutParams5 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f);
		ivLayoutParams5.setMargins(sp4, sp4, sp4, sp4);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			dinersIcon.setElevation(8);
		brandLayout.addView(dinersIcon, ivLayoutParams5);

		titleText = new TextView(this);
		mainLayout.addView(titleText, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleText.setPadding(0, AppController.scaleCeil(35), 0, sp10);
		titleText.setTextColor(theme.getColor("key_textContenColor"));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleText.setTypeface(font);
		titleText.setGravity(Gravity.CENTER);
		titleText.setText(R.string.enter_card_num);

		cardNumberLayout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppController.scaleCeil(50));
		mainLayout.addView(cardNumberLayout, params);
		cardNumberLayout.setOrientation(LinearLayout.VERTICAL);
		cardNumberLayout.setPadding(sp15, 0, sp15, 0);

		cardNumberInput = new EditText(this);
		cardNumberLayout.addView(cardNumberInput, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		cardNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
		cardNumberInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		cardNumberInput.setTextColor(theme.getColor("key_rowTextBlack"));
		cardNumberInput.setHintTextColor(theme.getColor("key_greyColor"));
		cardNumberInput.setGravity(Gravity.CENTER);
		// Only digits and spaces can be typed, so the prefix checks below see digits and the
		// spaces the watcher inserts.
		cardNumberInput.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
		cardNumberInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

			// Each edit the watcher makes to s here re-enters afterTextChanged, so every pass must
			// leave text that the next pass does not change further.
			public void afterTextChanged(Editable s) {
				try {
					// Reset on every change so that switching away from an Amex or Diners prefix
					// restores the 16-digit default.
					maxCardLength = 19;
					if (s.length() > 0) {
						final String ccNumber = s.toString();
						// Prefix checks run in order and the first match wins; the matching icon
						// stays fully opaque and the others are dimmed to 0.4.
						if (ccNumber.startsWith("4")) {
							// visa
							visaIcon.setAlpha(1.f);
							mastercardIcon.setAlpha(0.4f);
							amexIcon.setAlpha(0.4f);
							unionPayIcon.setAlpha(0.4f);
							dinersIcon.setAlpha(0.4f);
							cardRecognized = true;
						} else if (ccNumber.startsWith("51") || ccNumber.startsWith("52") || ccNumber.startsWith("53") || ccNumber.startsWith("54") || ccNumber.startsWith("55")) {
							// mastercard
							visaIcon.setAlpha(0.4f);
							mastercardIcon.setAlpha(1.f);
							amexIcon.setAlpha(0.4f);
							unionPayIcon.setAlpha(0.4f);
							dinersIcon.setAlpha(0.4f);
							cardRecognized = true;
						} else if (ccNumber.startsWith("36") || ccNumber.startsWith("38") || ccNumber.startsWith("39") || ccNumber.startsWith("300") || ccNumber.startsWith("301") || ccNumber.startsWith("302") || ccNumber.startsWith("303") || ccNumber.startsWith("304") || ccNumber.startsWith("305") || ccNumber.startsWith("3095")) {
							// diners club
							visaIcon.setAlpha(0.4f);
							mastercardIcon.setAlpha(0.4f);
							amexIcon.setAlpha(0.4f);
							unionPayIcon.setAlpha(0.4f);
							dinersIcon.setAlpha(1.f);
							cardRecognized = true;
							// Diners Club numbers have 14 digits, grouped 4-6-4 with two spaces,
							// giving 16 characters.
							maxCardLength = 16;
						} else if (ccNumber.startsWith("34") || ccNumber.startsWith("37")) {
							// amex
							visaIcon.setAlpha(0.4f);
							mastercardIcon.setAlpha(0.4f);
							amexIcon.setAlpha(1.f);
							unionPayIcon.setAlpha(0.4f);
							dinersIcon.setAlpha(0.4f);
							cardRecognized = true;
							// Amex numbers have 15 digits, grouped 4-6-5 with two spaces, giving
							// 17 characters.
							maxCardLength = 17;
						} else if (ccNumber.startsWith("62")) {
							// union pay
							visaIcon.setAlpha(0.4f);
							mastercardIcon.setAlpha(0.4f);
							amexIcon.setAlpha(0.4f);
							unionPayIcon.setAlpha(1.f);
							dinersIcon.setAlpha(0.4f);
							cardRecognized = true;
						} else if (ccNumber.startsWith("6011") || ccNumber.startsWith("65")) {
							// discover
							visaIcon.setAlpha(0.4f);
							mastercardIcon.setAlpha(0.4f);
							amexIcon.setAlpha(0.4f);
							unionPayIcon.setAlpha(0.4f);
							dinersIcon.setAlpha(0.4f);
							cardRecognized = false;
						} else {
							// unknown brand
							visaIcon.setAlpha(0.4f);
							mastercardIcon.setAlpha(0.4f);
							amexIcon.setAlpha(0.4f);
							unionPayIcon.setAlpha(0.4f);
							dinersIcon.setAlpha(0.4f);
							cardRecognized = false;
						}
						// The length cap is replaced after every change, so it follows the brand
						// detected from the current prefix.
						cardNumberInput
								.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
										maxCardLength)});
						if (maxCardLength == 19) {
							// 16 digits in groups of four
							// remove spaces at the end or at the wrong places
							for (int i = s.length() - 1; i >= 0; i--) {
								if (s.charAt(i) == ' ') {
									if (i + 1 == s.length() || (i + 1) % 5 != 0) {
										s.delete(i, i + 1);
									}
								}
							}
							// insert missing spaces after each group of four digits
							for (int i = 14; i >= 4; i -= 5) {
								if (i < s.length()) {
									if (s.charAt(i) != ' ') {
										s.insert(i, String.valueOf(' '));
									}
								}
							}
						} else {
							// spacing for amex and diners club numbers
							for (int i = 4; i < s.length(); i += (5 + 2)) {
								if (s.toString().charAt(i) != ' ') {
									s.insert(i, String.valueOf(' '));
								}
							}
						}
					} else {
						// empty input, reset to default look
						visaIcon.setAlpha(1.f);
						mastercardIcon.setAlpha(1.f);
						amexIcon.setAlpha(1.f);
						unionPayIcon.setAlpha(1.f);
						dinersIcon.setAlpha(1.f);
					}
				} catch (Exception e) {
					cardNumberInput.setText("");
				}
			}
		});
		cardNumberInput.setTypeface(font);

		expiryCvvLayout = new LinearLayout(this);
		mainLayout.addView(expiryCvvLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, AppController.scaleCeil(50)));
		expiryCvvLayout.setOrientation(LinearLayout.HORIZONTAL);
		expiryCvvLayout.setGravity(Gravity.CENTER);
		// Stays hidden until submitPayment accepts a complete card number.
		expiryCvvLayout.setVisibility(View.GONE);

		expiryInput = new EditText(this);
		LinearLayout.LayoutParams expiryParams = new LinearLayout.LayoutParams(
				AppController.scaleCeil(90), LinearLayout.LayoutParams.MATCH_PARENT);
		expiryParams.setMargins(0, 0, AppController.scaleCeil(5), 0);
		expiryCvvLayout.addView(expiryInput, expiryParams);
		expiryInput.setGravity(Gravity.CENTER);
		expiryInput.setInputType(InputType.TYPE_CLASS_DATETIME);
		expiryInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		expiryInput.setHint(R.string.mm_yy);
		expiryInput.setTextColor(theme.getColor("key_rowTextBlack"));
		expiryInput.setHintTextColor(theme.getColor("key_greyColor"));
		expiryInput
				.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
		expiryInput.setTypeface(font);
		expiryInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

			public void afterTextChanged(Editable s) {
				try {
					if (s.toString().trim().length() > 0) {
						// A single digit from 2 to 9 can only be the first digit of a month, so
						// "3" becomes "03" with the cursor placed after it. "0" and "1" are left
						// to wait for a second digit. A non-digit makes parseInt throw, which the
						// catch below swallows.
						if (s.length() == 1 && !s.toString().equals(":")) {
							// a single month digit above 1 gets a leading zero
							if (Integer.parseInt(s.toString()) > 1 && Integer.parseInt(s.toString()) < 10) {
								expiryInput.setText(String.format("0%s", s.toString()));
								expiryInput.setSelection(2);
							}
						} else {
							// A slash is kept only at index 2, where (i + 1) % 3 == 0, and not at
							// the end. So backspacing "03/2" to "03/" drops the slash and leaves
							// "03".
							for (int i = s.length() - 1; i >= 0; i--) {
								if (s.charAt(i) == '/') {
									if (i + 1 == s.length() || (i + 1) % 3 != 0) {
										s.delete(i, i + 1);
									}
								}
							}
							// Inserts a slash at index 2 once a third character arrives: "032"
							// becomes "03/2". Index 5 can never be reached because the length cap
							// is 5.
							for (int i = 5; i >= 2; i -= 3) {
								if (i < s.length()) {
									if (s.charAt(i) != '/') {
										s.insert(i, String.valueOf('/'));
									}
								}
							}
							// A full MM/YY moves focus straight to the CVV field.
							if (s.length() == 5) {
								cvvInput.requestFocus();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		cvvInput = new EditText(this);
		LinearLayout.LayoutParams cvvParams = new LinearLayout.LayoutParams(
				AppController.scaleCeil(70), LinearLayout.LayoutParams.MATCH_PARENT);
		cvvParams.setMargins(AppController.scaleCeil(5), 0, 0, 0);
		expiryCvvLayout.addView(cvvInput, cvvParams);
		cvvInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		cvvInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		cvvInput.setHint("CVV");
		cvvInput.setGravity(Gravity.CENTER);
		cvvInput.setTextColor(theme.getColor("key_rowTextBlack"));
		cvvInput.setHintTextColor(theme.getColor("key_greyColor"));
		// Up to four digits are accepted, but the keyboard is already hidden once three are typed.
		cvvInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		cvvInput.setTypeface(font);
		cvvInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() == 3) {
					try {
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						View view = activity.getCurrentFocus();
						// Falls back to a new View when nothing has focus, so
						// hideSoftInputFromWindow still gets a view to take a window token from.
						if (view == null)
							view = new View(activity);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 10001 is matched in onOptionsItemSelected to run submitPayment.
		MenuItem save = menu.add(0, 10001, 0, R.string.next);
		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 10001) {
			submitPayment();
		} else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Returns true for every item, including ids that are neither 10001 nor home.
		return true;
	}

	/**
	 * Acts on whichever step is visible. In the card step it stores the number and advances. In
	 * the expiry step it checks the fields and, if there is a server connection, starts the
	 * confirmation with the fixed currency "USD". Each failed check shows an error dialog and
	 * stays on the same step.
	 */
	public final void submitPayment() {
		if (cardNumberLayout.getVisibility() == View.VISIBLE) {
			// The digits are stored before the length check, so cardNumber is overwritten on every
			// attempt, including failed ones.
			cardNumber = cardNumberInput.getText().toString().replace(" ", "").replace(".", "");
			// Compares the formatted text, spaces included, with maxCardLength. A full Visa number
			// "4111 1111 1111 1111" is 19 characters and passes; 15 digits formatted as "4111 1111
			// 1111 111" are 18 characters and fail.
			if (cardNumberInput.getText().length() >= maxCardLength) {
				// Slides the card row out and the expiry/CVV row in, then moves focus and swaps
				// the title, so the visibility of cardNumberLayout decides the step from here on.
				ViewAnimations.slideToLeft(activity, cardNumberLayout);
				cardNumberLayout.setVisibility(View.GONE);
				ViewAnimations.slideInFromRight(activity, expiryCvvLayout);
				expiryCvvLayout.setVisibility(View.VISIBLE);
				expiryInput.requestFocus();
				titleText.setText(R.string.enter_date_cvv);
			} else {
				ViewUtils.createErrorDialog(this,
						getString(R.string.error),
						getString(R.string.invalid_card_number)).create().show();
			}
		} else {
			String expiry = expiryInput.getText().toString().replace(":", "");
			String cvv = cvvInput.getText().toString();
			// With the slash the expiry watcher inserts, a full MM/YY is 5 characters.
			if (expiry.length() == 5) {
				if (cvv.length() >= 3) {
					if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
						// The CVV is passed as an int, and the CVV field's number input type is
						// what keeps parseInt from meeting non-digits.
						PaymentConfirmActivity.startPaymentConfirm(this, cardNumber, Integer.parseInt(cvv), expiry, amount, "USD");
					}
				} else {
					ViewUtils.createErrorDialog(this,
							getString(R.string.error),
							getString(R.string.invalid_cvv)).create().show();
				}
			} else {
				ViewUtils.createErrorDialog(this,
						getString(R.string.error),
						getString(R.string.invalid_exp_date)).create().show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the expiry/CVV row is showing, Back returns to the card step instead of leaving.
		// The text typed in both steps is kept.
		if (cardNumberLayout.getVisibility() == View.GONE) {
			titleText.setText(R.string.enter_card_num);
			ViewAnimations.slideToLeft(activity, expiryCvvLayout);
			expiryCvvLayout.setVisibility(View.GONE);
			ViewAnimations.slideInFromRight(activity, cardNumberLayout);
			cardNumberLayout.setVisibility(View.VISIBLE);
			cardNumberInput.requestFocus();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen closes only when a result with request code 5050 comes back as RESULT_OK.
		// Other results leave it open.
		if (resultCode == RESULT_OK && requestCode == 5050) {
			finish();
		}
	}

	/**
	 * Launches this screen with the amount to charge under the "amount" extra that onCreate reads.
	 */
	public static void start(Activity activity, double amount) {
		Intent myIntent = new Intent(activity, CardPaymentActivity.class);
		myIntent.putExtra("amount", amount);
		activity.startActivity(myIntent);
	}
}
