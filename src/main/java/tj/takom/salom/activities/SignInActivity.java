/*
 * Builds a sign-in screen entirely in code and submits the entered account and password as an
 * asynchronous sign-in request. The login type passed in the intent extra ("PHONE", "USERNAME" or
 * "EMAIL") sets the description, toolbar, hint, input type, and whether the country row and
 * country-code prefix are visible. Typing sets canProceed and rebuilds the options menu, whose
 * item 101 checks the fields and sends the request through ApiRequests, keyed by
 * NotificationCenter.SIGN_IN. The reply comes back through didReceivedNotification: success stores
 * the tokens, opens TamosActivity and returns RESULT_OK, while failure shows an alert. The SIGN_IN
 * observer is registered at the end of onCreate and removed in onDestroy.
 */
package tj.takom.salom.activities;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static tj.takom.salom.app.AppController.scaleCeil;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.utils.protocols.ApiMethods;
import app.utils.protocols.ProtocolMethods;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.Country;
import tj.takom.salom.protocol.ApiProtocol;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.AccountStore;
import unnamed.ApiRequests;
import unnamed.BaseActivity;
import unnamed.CountryPicker;
import unnamed.DeviceIdProvider;
import unnamed.NotificationCenter;
import unnamed.PhoneFormatter;
import unnamed.ViewUtils;

public class SignInActivity extends BaseActivity {


    /**
     * Stays null until a device country is resolved or the picker returns one; a PHONE submission
     * cannot proceed while it is null, and it is also what decides whether a country code
     * preference is saved after login.
     */
    public Country selectedCountry;
    public EditText accountInput;
    public TextView countryNameView;
    public EditText passwordInput;
    public TextView countryCodeView;
    public ChatTextView flagView;
    /**
     * Replaced in onCreate by the intent extra, so this default does not survive onCreate.
     */
    public String loginType = "USERNAME";
    /**
     * Read only by onCreateOptionsMenu to enable or disable the Next item.
     */
    public boolean canProceed = false;
    /**
     * Holds only the most recent alert; each new alert overwrites the reference, and onDestroy
     * dismisses whatever it points to.
     */
    public Dialog dialog = null;

    /**
     * The caller receives the outcome in onActivityResult with request code 555, and userLoginType
     * must be one of the strings handled by the switch in onCreate.
     */
    public static void launch(Activity activity, String userLoginType) {
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.putExtra("EXTRA_TYPE", userLoginType);
        activity.startActivityForResult(intent, 555);
    }

    private void openCountryPicker(View view) {
        // The picker's callback goes straight to setCountry, which updates selectedCountry and the
        // three country views.
        CountryPicker.create(this).show(this::setCountry);
    }


    @Override
    public void didReceivedNotification(int id, Object... args) {
        super.didReceivedNotification(id, args);
        // args[0] reports whether the request got a reply at all and args[1] whether it succeeded;
        // the unboxing casts sit outside the try, so a missing or non-Boolean value throws here.
        boolean result = (boolean) args[0];
        boolean msg = (boolean) args[1];
        if (result) {

            // When result is true, only SIGN_IN is handled, while the network-problem branch below
            // runs for any id.
            if (id == NotificationCenter.SIGN_IN) {
                if (msg) {
                    try {
                        Object response = args[2];
                        // The payload in args[2] is either a typed SignIn result or an API error;
                        // anything else is ignored and the progress dialog is left showing.
                        if (response instanceof ApiMethods.Request.SignIn.Result) {
                            handleSignInResult((ApiMethods.Request.SignIn.Result) response);
                        }
                        else if (response instanceof ApiProtocol.ApiError) {
                            // The error's contents are not used: every API error shows the same
                            // wrong login/password message.
                            ApiProtocol.ApiError error = (ApiProtocol.ApiError) response;
                            progressDialog.dismiss();
                            dialog = ViewUtils.showAlertDialog(this, getString(R.string.auth_filed), getString(R.string.wrong_log_pass), false);

                        }
                    } catch (Exception e) {
                        Log.e("LA", "receivedNotification: " + id, e);
                    }

                } else {
                    progressDialog.dismiss();
                    dialog = ViewUtils.showAlertDialog(this, this.getResources().getString(R.string.auth_filed),
                            this.getResources().getString(R.string.try_again), false);
                }
            }


        } else {
            progressDialog.dismiss();
            dialog = ViewUtils.showAlertDialog(this, this.getResources().getString(R.string.network_problem),
                    this.getResources().getString(R.string.network_error), false);
        }
    }


    public final void finishWithResult() {
        // When this activity is embedded in a parent activity, the result has to go to the parent
        // for the original caller to receive it.
        if (getParent() == null) {
            SignInActivity.this.setResult(RESULT_OK, new Intent());
        } else {
            getParent().setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * The order is: store both tokens, mark the account as logged in, save the country, set the
     * logged-in flag, then open the main screen and finish. If any step throws, the later ones are
     * skipped and the screen stays open, but the progress dialog is still dismissed because that
     * call is outside the try.
     */
    public final void handleSignInResult(ApiMethods.Request.SignIn.Result response) {
        try {
            AppController.getInstance().setJwt(response.token);
            AppController.getInstance().setRefreshToken(response.refreshToken);
            AccountStore.getInstance().login(response.accountID);

            // selectedCountry can also be set in non-phone modes from the device country, so the
            // preference may be written for username or email logins too.
            if (selectedCountry != null)
                AppController.getInstance().putStringPref("pref_country_code", selectedCountry.getCode());

            AppController.getInstance().setLoggedIn(Boolean.TRUE);

            AppController.logPaymentInfo("login", new Bundle());
            Intent intent = new Intent(this, TamosActivity.class);
            startActivity(intent);
            finishWithResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.dismiss();
    }


    public void setCountry(Country country) {
        try {
            // The field is assigned before the views are touched, so a null country leaves
            // selectedCountry null and the views unchanged, and the resulting NullPointerException
            // is only logged.
            selectedCountry = country;
            countryCodeView.setText(country.getNumberCode());
            flagView.setText(country.getFlag());

            countryNameView.setText(country.getName());
        } catch (Exception e) {
            Log.e("LA", "setCountry: ", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pan mode shifts the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Without the extra this becomes null and the switch below throws, so callers should go
        // through launch.
        loginType = getIntent().getStringExtra("EXTRA_TYPE");

        LinearLayout contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        setContentView(
                contentView,
                ViewUtils.createMatchParentParams());
//        scroll view
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createMatchParentParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        // Height 0 with weight 1 lets the scroll view take all the vertical space left in the root
        // layout.
        contentView.addView(scrollView,
                ViewUtils.createLinearParamsWeight(MATCH_PARENT, 0, 1));

        // Stretches the inner column to at least the viewport height when the content is shorter.
        scrollView.setFillViewport(true);
        Typeface typeface = ViewUtils.getRobotoTypeface();

        int p = scaleCeil(10);

        LinearLayout contentView2 = new LinearLayout(this);
        scrollView.addView(contentView2, ViewUtils.createFrameMatchParams());
        contentView2.setOrientation(LinearLayout.VERTICAL);
        contentView2.setPadding(0, scaleCeil(16), 0, scaleCeil(16));
        LayoutTransition layoutTransition = new LayoutTransition();
        // Animates the layout when the switch below hides rows with GONE.
        contentView2.setLayoutTransition(layoutTransition);

//        layout
        LinearLayout cL = new LinearLayout(this);
        contentView2.addView(cL, ViewUtils.createWrapHeightLinear());
        cL.setOrientation(LinearLayout.VERTICAL);
        cL.setPadding(p, 0, p, 0);

        TextView loginAsTitle = new TextView(this);
        cL.addView(loginAsTitle, ViewUtils.createWrapHeightLinear());
        loginAsTitle.setGravity(Gravity.CENTER);
        loginAsTitle.setText(R.string.log_in);
        loginAsTitle.setTextColor(theme.getColor("key_rowTextBlack"));
        loginAsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        loginAsTitle.setTypeface(typeface);
        loginAsTitle.setPadding(0, scaleCeil(20), 0, scaleCeil(20));


        TextView loginAsDesc = new TextView(this);
        cL.addView(loginAsDesc, ViewUtils.createWrapHeightLinear());
        loginAsDesc.setGravity(Gravity.CENTER);
        loginAsDesc.setText(R.string.login_country_desc);
        loginAsDesc.setTextColor(theme.getColor("key_rowTextBlack"));
        loginAsDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        loginAsDesc.setTypeface(typeface);
        loginAsDesc.setPadding(0, 0, 0, scaleCeil(15));

        View deviderView = new View(this);
        cL.addView(deviderView, new LinearLayout.LayoutParams(MATCH_PARENT, 1));
        deviderView.setBackgroundColor(theme.getColor("key_deviderGrey"));

//        country picker
        LinearLayout countryLayout = new LinearLayout(this);
        cL.addView(countryLayout, MATCH_PARENT, scaleCeil(48));
        countryLayout.setOrientation(LinearLayout.HORIZONTAL);
        countryLayout.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        countryLayout.setClickable(true);
        countryLayout.setFocusable(true);
        countryLayout.setGravity(Gravity.CENTER);
        // The whole row is the tap target; the name view below is made non-clickable so taps fall
        // through to this listener.
        countryLayout.setOnClickListener(this::openCountryPicker);

        flagView = new ChatTextView(this);
        countryLayout.addView(flagView, ViewUtils.createWrapContentLinearParams());
        flagView.setPadding(0, 0, p, 0);
        flagView.setEmojiSize(scaleCeil(30));
        // Placeholder flag text, shown until setCountry replaces it.
        flagView.setText("\uD83C\uDDF9\uD83C\uDDEF");

        countryNameView = new TextView(this);
        countryLayout.addView(countryNameView, ViewUtils.createLinearParamsWeight(0, MATCH_PARENT, 1));
        countryNameView.setClickable(false);
        countryNameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        countryNameView.setText(R.string.select_country);
        countryNameView.setTextColor(theme.getColor("key_rowTextBlack"));
        countryNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        countryNameView.setTypeface(typeface);


        View deviderViewAfterCountry = new View(this);
        cL.addView(deviderViewAfterCountry, new LinearLayout.LayoutParams(MATCH_PARENT, 1));
        deviderViewAfterCountry.setBackgroundColor(theme.getColor("key_deviderGrey"));


//        account input
        LinearLayout phoneLayout = new LinearLayout(this);
        cL.addView(phoneLayout, MATCH_PARENT, scaleCeil(48));
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);

        countryCodeView = new TextView(this);
        phoneLayout.addView(countryCodeView, ViewUtils.createWrapContentLinearParams());
        countryCodeView.setPadding(0, 0, p, 0);
        countryCodeView.setGravity(Gravity.CENTER);
        countryCodeView.setTextColor(theme.getColor("key_rowTextBlack"));
        countryCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        countryCodeView.setTypeface(typeface);


        accountInput = new EditText(this);
        phoneLayout.addView(accountInput, ViewUtils.createLinearParamsWeight(0, MATCH_PARENT, 1));
        accountInput.setHint(R.string.account_edt_text);
        accountInput.setHintTextColor(AppController.getColorRes(R.color.color_text_secondary));
        accountInput.setTextColor(theme.getColor("key_rowTextBlack"));
        accountInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

        // Limits the field to 25 characters; setFilters replaces any filters that were already
        // set.
        accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        accountInput.setSingleLine(true);
        accountInput.setTypeface(typeface);
        // Provisional: each case of the login-type switch sets its own input type.
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        accountInput.setBackgroundColor(AppController.getColorRes(R.color.transparent));
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty, so the Next item stays disabled;
                // invalidateOptionsMenu makes onCreateOptionsMenu run again with the new flag.
                canProceed = accountInput.getText().toString().trim().length() > 0;
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View d = new View(this);
        cL.addView(d, new LinearLayout.LayoutParams(MATCH_PARENT, 1));
        d.setBackgroundColor(theme.getColor("key_deviderGrey"));


// Password input
        LinearLayout passwordLayout = new LinearLayout(this);
        cL.addView(passwordLayout, MATCH_PARENT, scaleCeil(48));
        passwordLayout.setOrientation(LinearLayout.HORIZONTAL);

        passwordInput = new EditText(this);
        // Unlike the account field, this one is added with wrap-height params instead of a
        // weighted width.
        passwordLayout.addView(passwordInput, ViewUtils.createWrapHeightLinear());
        passwordInput.setHint(R.string.password_text);
        passwordInput.setHintTextColor(AppController.getColorRes(R.color.color_text_secondary));
        passwordInput.setTextColor(theme.getColor("key_rowTextBlack"));
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        passwordInput.setSingleLine(true);
        passwordInput.setTypeface(typeface);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        passwordInput.setBackgroundColor(AppController.getColorRes(R.color.transparent));
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the same account-based flag, so an edit in either field refreshes the
                // menu.
                canProceed = accountInput.getText().toString().trim().length() > 0;
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View d2 = new View(this);
        cL.addView(d2, new LinearLayout.LayoutParams(MATCH_PARENT, 1));
        d2.setBackgroundColor(theme.getColor("key_deviderGrey"));

        // Pre-selects the country reported by the device so that phone users do not have to pick
        // one; an empty code leaves the "select country" prompt.
        String deviceCountry = DeviceIdProvider.getInstance(this).getCountryCode();

        if (!TextUtils.isEmpty(deviceCountry)) {
            selectedCountry = Country.getCountryByCode(this, deviceCountry);
            setCountry(selectedCountry);
        }

        // An unrecognized type matches no case, leaving the generic hint, the visible country row
        // and no toolbar setup.
        switch (loginType) {
            case "PHONE":
                loginAsDesc.setText(R.string.login_phone_text);
                setupToolbar(getString(R.string.login_phone_title), true);
                accountInput.setHint(R.string.phone_number_hint);
                accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
                countryLayout.setVisibility(View.VISIBLE);
                countryCodeView.setVisibility(View.VISIBLE);
                deviderViewAfterCountry.setVisibility(View.VISIBLE);
                break;

            case "USERNAME":
                loginAsDesc.setText(R.string.login_username_text);
                setupToolbar(getString(R.string.login_username_title), true);
                accountInput.setHint(R.string.your_login);
                accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
                countryLayout.setVisibility(View.GONE);
                countryCodeView.setVisibility(View.GONE);
                deviderViewAfterCountry.setVisibility(View.GONE);
                break;
            case "EMAIL":
                loginAsDesc.setText(R.string.login_email_text);
                setupToolbar(getString(R.string.login_email_title), true);
                accountInput.setHint(R.string.your_email);
                accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                countryLayout.setVisibility(View.GONE);
                countryCodeView.setVisibility(View.GONE);
                deviderViewAfterCountry.setVisibility(View.GONE);
                break;
        }
        // Registered last so that replies arrive only after every view field used by the handlers
        // exists.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.SIGN_IN);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 101 is the one matched in onOptionsItemSelected; the item is built again, with
        // its current enabled state, on each invalidateOptionsMenu call.
        menu.add(0, 101, 0, getResources().getString(R.string.next)).setEnabled(canProceed).setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp))
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps an alert from outliving the activity's window.
        if (dialog != null) dialog.dismiss();
        // Paired with the addObserver call in onCreate so that replies arriving after destruction
        // are not delivered to this instance.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.SIGN_IN);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == 101) {
//            Login
            if (!(accountInput.getText().length() > 0 && passwordInput.getText().length() > 0)) {
                dialog = ViewUtils.showAlertDialog(
                        this,
                        this.getResources().getString(R.string.login),
                        this.getResources().getString(R.string.error_empty_fields),
                        false);
            } else if (loginType.equals("PHONE") && selectedCountry == null) {
                // In phone mode a missing country opens the picker instead of submitting, and the
                // user must press Next again afterwards.
                openCountryPicker(null);
            } else {
                // When the check returns false, nothing further happens here and no progress
                // dialog is shown.
                if (ViewUtils.checkNetworkOrShowDialog(this)) {
                    // Shown before the request is sent; the handlers in didReceivedNotification
                    // dismiss it.
                    progressDialog.show();

                    String account = accountInput.getText().toString().trim();
                    // The trimmed password text goes into username, which becomes the third SignIn
                    // argument.
                    String username = passwordInput.getText().toString().trim();


                    String formattedAccount;
                    if (loginType.equals("PHONE")) {
                        // The country's number code is put in front of the typed digits before
                        // formatting, so the request carries the full number rather than the local
                        // part alone.
                        formattedAccount = PhoneFormatter.formatNumber(selectedCountry.getNumberCode() + account, true);
                    } else {
                        formattedAccount = account;
                    }


                    // The reply arrives later as a SIGN_IN notification with the flags and payload
                    // that didReceivedNotification unpacks.
                    ApiRequests.sendApiRequest(
                            NotificationCenter.SIGN_IN,
                            ProtocolMethods.signIn,
                            new ApiMethods.Request.SignIn(loginType,formattedAccount, username),
                            false);
                }
            }
            // Returns true for item 101 in every branch, including the validation failures, so the
            // event is consumed here.
            return true;
        }
        // Every other item, including the toolbar's back action, is left to the base class.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
