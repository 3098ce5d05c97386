/*
 * Builds a passport-confirmation form in code and gathers its values into one ConfirmPassport
 * object. onCreateView lays out labelled fields inside a scroll view; text watchers copy the typed
 * names and number into confirmPassport, and dialogs fill in the dates, country and gender. Each
 * change calls updateNextButtonState, which enables Next only when every field shows a value.
 * bindDocument can run before or after the view exists: it always stores the document, and once
 * the fields exist it replaces confirmPassport and prefills it from the document's id card, its
 * passport, or defaults. Next hands confirmPassport and the document to the registered listener.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.utils.protocols.PassportMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import tj.takom.salom.R;
import tj.takom.salom.activities.settings.VerifyActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.Country;

/**
 * Every color comes from SessionFragment's sessionStore, looked up by key strings.
 */
public class PassportFormFragment extends SessionFragment {
    private final static String TAG = "NgnPassportsFragment";
    /**
     * The watchers and pickers fill this object in place; bindDocument swaps in a new instance,
     * which drops any values entered before it.
     */
    public PassportMethods.ConfirmPassport confirmPassport = new PassportMethods.ConfirmPassport();
    /**
     * May be set before the view exists; onCreateView passes it back through bindDocument.
     */
    public PassportMethods.Document document;
    /**
     * Used only when the document has neither an id card nor a passport, as the type of the
     * default entry.
     */
    public String documentType;
    public EditText firstNameField;
    public EditText lastNameField;
    public EditText numberField;
    public EditText birthDateField;
    public EditText expirationDateField;
    public EditText countryField;
    public EditText genderField;

    public List<Country> countries;

    public Button nextButton;
    /**
     * These hold the dates picked or bound. Each date dialog opens at its calendar's current
     * value, which is the moment the view was created until a document is bound.
     */
    public Calendar birthCalendar;
    public Calendar expirationCalendar;
    public PassportConfirmListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        birthCalendar = Calendar.getInstance();
        expirationCalendar = Calendar.getInstance();

        // The country picker lists these in the same order, so setCountry can map a picked index
        // straight back into this list.
        countries = ViewUtils.loadCountries(getContext());

        Typeface typeface = ViewUtils.getRobotoTypeface();
        int width, height;
        width = height = AppController.scaleCeil(15);

        final ScrollView layout = new ScrollView(getContext());
        layout.setFillViewport(true);
        layout.setLayoutParams(ViewUtils.createFrameMatchParams());
        LinearLayout linearLayout = new LinearLayout(getContext());
        layout.addView(linearLayout, ViewUtils.createFrameMatchParams());
        linearLayout.setBackgroundColor(sessionStore.getColor("key_mainBackground"));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(width, height, width, height);
        // Taps on empty space in the form hide the soft keyboard.
        linearLayout.setOnClickListener(this::onLayoutClicked);

        TextView reviewTitle = new TextView(getContext());
        reviewTitle.setTypeface(typeface, Typeface.BOLD);
        reviewTitle.setText(R.string.edit_passport_title);
        reviewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        reviewTitle.setTextColor(sessionStore.getColor("key_rowTextBlack"));
        reviewTitle.setPadding(0, AppController.scaleCeil(45), 0, AppController.scaleCeil(10));
        linearLayout.addView(reviewTitle, ViewUtils.createWrapHeightLinear());

        TextView firstNameLabel = new TextView(getContext());
        firstNameLabel.setTypeface(typeface);
        firstNameLabel.setText(R.string.first_name_no);
        firstNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        firstNameLabel.setTextColor(sessionStore.getColor("key_greyColor"));
        firstNameLabel.setPadding(0, AppController.scaleCeil(5), 0, AppController.scaleCeil(2));
        linearLayout.addView(firstNameLabel, ViewUtils.createWrapHeightLinear());

        firstNameField = new EditText(getContext());
        linearLayout.addView(firstNameField, ViewUtils.createWrapHeightLinear());
        // Names are capped at 20 characters, the number at 15 and the birth date at 10, which is
        // exactly the length formatDate produces; the expiration field has no cap.
        firstNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        firstNameField.setTypeface(typeface, Typeface.BOLD);
        firstNameField.setSingleLine(true);
        firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        firstNameField.setBackground(ViewUtils.createRoundedRectDrawable(0xffdcdcdc, 7));
        firstNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        firstNameField.setTextColor(Color.BLACK);
        firstNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads and trims the whole field rather than s, so first_name never keeps outer
                // spaces; this also fires when bindDocument calls setText.
                confirmPassport.first_name = firstNameField.getText().toString().trim();
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView lastNameLabel = new TextView(getContext());
        lastNameLabel.setTypeface(typeface);
        lastNameLabel.setText(R.string.last_name_no);
        lastNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        lastNameLabel.setTextColor(sessionStore.getColor("key_greyColor"));
        lastNameLabel.setPadding(0, AppController.scaleCeil(5), 0, AppController.scaleCeil(2));
        linearLayout.addView(lastNameLabel, ViewUtils.createWrapHeightLinear());

        lastNameField = new EditText(getContext());
        linearLayout.addView(lastNameField, ViewUtils.createWrapHeightLinear());
        lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        lastNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        lastNameField.setSingleLine(true);
        lastNameField.setTypeface(typeface, Typeface.BOLD);
        lastNameField.setBackground(ViewUtils.createRoundedRectDrawable(0xffdcdcdc, 7));
        lastNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        lastNameField.setTextColor(Color.BLACK);
        lastNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPassport.last_name = lastNameField.getText().toString().trim();
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView numberLabel = new TextView(getContext());
        numberLabel.setTypeface(typeface);
        numberLabel.setText(R.string.seria_pass_number);
        numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        numberLabel.setTextColor(sessionStore.getColor("key_greyColor"));
        numberLabel.setPadding(0, AppController.scaleCeil(5), 0, AppController.scaleCeil(2));
        linearLayout.addView(numberLabel, ViewUtils.createWrapHeightLinear());

        numberField = new EditText(getContext());
        linearLayout.addView(numberField, ViewUtils.createWrapHeightLinear());
        numberField.setTypeface(typeface, Typeface.BOLD);
        numberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        // All-caps changes only how the number is shown; confirmPassport.number receives the
        // characters as typed.
        numberField.setAllCaps(true);
        numberField.setSingleLine(true);
        numberField.setBackground(ViewUtils.createRoundedRectDrawable(0xffdcdcdc, 7));
        numberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        numberField.setTextColor(Color.BLACK);
        numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPassport.number = numberField.getText().toString().trim();
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        LinearLayout layoutDate = new LinearLayout(getContext());
        linearLayout.addView(layoutDate, ViewUtils.createWrapHeightLinear());
        layoutDate.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout llDate = new LinearLayout(getContext());
        // A width of 0 with weights 0.75 and 0.25 splits the row three to one between the date and
        // the narrow column beside it.
        layoutDate.addView(llDate, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.75f));
        llDate.setOrientation(LinearLayout.VERTICAL);
        llDate.setPadding(0, 0, AppController.scaleCeil(2), 0);

        TextView dobLabel = new TextView(getContext());
        dobLabel.setTypeface(typeface);
        dobLabel.setText(R.string.birthdate);
        dobLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        dobLabel.setTextColor(sessionStore.getColor("key_greyColor"));
        dobLabel.setPadding(0, AppController.scaleCeil(5), 0, AppController.scaleCeil(2));
        llDate.addView(dobLabel, ViewUtils.createWrapHeightLinear());

        birthDateField = new EditText(getContext());
        llDate.addView(birthDateField, ViewUtils.createWrapHeightLinear());
        birthDateField.setTypeface(typeface, Typeface.BOLD);
        birthDateField.setSingleLine(true);
        birthDateField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        birthDateField.setBackground(ViewUtils.createRoundedRectDrawable(0xffdcdcdc, 7));
        birthDateField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        birthDateField.setTextColor(Color.BLACK);
        // The field is not focusable, so a tap opens the date dialog instead of the keyboard, and
        // its text can only come from the picker or from bindDocument.
        birthDateField.setClickable(true);
        birthDateField.setFocusable(false);
        birthDateField.setFocusableInTouchMode(false);
        birthDateField.setOnClickListener(this::showBirthDatePicker);

        LinearLayout llc = new LinearLayout(getContext());
        layoutDate.addView(llc, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.25f));
        llc.setOrientation(LinearLayout.VERTICAL);
        llc.setPadding(AppController.scaleCeil(5), 0, 0, 0);

        // This narrow column holds the country picker; gender sits in the matching column of the
        // expiration row.
        TextView genLabel = new TextView(getContext());
        genLabel.setTypeface(typeface);
        genLabel.setText(R.string.country);
        genLabel.setGravity(Gravity.CENTER);
        genLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        genLabel.setTextColor(sessionStore.getColor("key_greyColor"));
        genLabel.setPadding(0, AppController.scaleCeil(5), 0, AppController.scaleCeil(2));
        llc.addView(genLabel, ViewUtils.createWrapHeightLinear());

        countryField = new EditText(getContext());
        llc.addView(countryField, ViewUtils.createWrapHeightLinear());
        countryField.setTypeface(typeface, Typeface.BOLD);
        countryField.setSingleLine(true);
        countryField.setClickable(true);
        countryField.setFocusable(false);
        countryField.setFocusableInTouchMode(false);
        countryField.setGravity(Gravity.CENTER);
        countryField.setBackground(ViewUtils.createRoundedRectDrawable(0xffdcdcdc, 7));
        countryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        countryField.setTextColor(Color.BLACK);
        // A tap opens the country list; afterwards the field shows the value from getISO3Country,
        // not the name shown in the list.
        countryField.setOnClickListener(this::showCountryPicker);

        LinearLayout layoutExpire = new LinearLayout(getContext());
        linearLayout.addView(layoutExpire, ViewUtils.createWrapHeightLinear());
        layoutExpire.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout llExpire = new LinearLayout(getContext());
        layoutExpire.addView(llExpire, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.75f));
        llExpire.setOrientation(LinearLayout.VERTICAL);
        llExpire.setPadding(0, 0, AppController.scaleCeil(2), 0);

        TextView expLabel = new TextView(getContext());
        expLabel.setTypeface(typeface);
        expLabel.setText(R.string.expired_date);
        expLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        expLabel.setTextColor(sessionStore.getColor("key_greyColor"));
        expLabel.setPadding(0, AppController.scaleCeil(5), 0, AppController.scaleCeil(2));
        llExpire.addView(expLabel,
                ViewUtils.createWrapHeightLinear());

        expirationDateField = new EditText(getContext());
        llExpire.addView(expirationDateField, ViewUtils.createWrapHeightLinear());
        expirationDateField.setTypeface(typeface, Typeface.BOLD);
        expirationDateField.setSingleLine(true);
        expirationDateField.setBackground(ViewUtils.createRoundedRectDrawable(0xffdcdcdc, 7));
        expirationDateField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        expirationDateField.setTextColor(Color.BLACK);
        expirationDateField.setClickable(true);
        expirationDateField.setFocusable(false);
        expirationDateField.setFocusableInTouchMode(false);
        expirationDateField.setOnClickListener(this::showExpirationDatePicker);

        LinearLayout gencc = new LinearLayout(getContext());
        layoutExpire.addView(gencc, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.25f));
        gencc.setOrientation(LinearLayout.VERTICAL);
        gencc.setPadding(AppController.scaleCeil(5), 0, 0, 0);

        TextView genccLabel = new TextView(getContext());
        genccLabel.setTypeface(typeface);
        genccLabel.setText(R.string.gender);
        genccLabel.setGravity(Gravity.CENTER);
        genccLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        genccLabel.setTextColor(sessionStore.getColor("key_greyColor"));
        genccLabel.setPadding(0, AppController.scaleCeil(5), 0, AppController.scaleCeil(2));
        gencc.addView(genccLabel, ViewUtils.createWrapHeightLinear());

        genderField = new EditText(getContext());
        gencc.addView(genderField, ViewUtils.createWrapHeightLinear());
        genderField.setTypeface(typeface, Typeface.BOLD);
        genderField.setSingleLine(true);
        genderField.setClickable(true);
        genderField.setFocusable(false);
        genderField.setFocusableInTouchMode(false);
        genderField.setGravity(Gravity.CENTER);
        genderField.setBackground(ViewUtils.createRoundedRectDrawable(0xffdcdcdc, 7));
        genderField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        genderField.setTextColor(Color.BLACK);
        genderField.setOnClickListener(this::showGenderPicker);

        nextButton = new Button(getContext());
        nextButton.setTextColor(Color.WHITE);
        // Starts disabled and grey; only updateNextButtonState switches it.
        nextButton.setEnabled(false);
        nextButton.setBackground(ViewUtils.createRoundedRectDrawable(
                sessionStore.getColor("key_deviderGrey"), AppController.scaleCeil(3)));
        nextButton.setText(R.string.next);
        nextButton.setTypeface(typeface);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                AppController.scaleCeil(120), AppController.scaleCeil(40));
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayoutParams.setMargins(0, AppController.scaleCeil(35), 0, 0);
        linearLayout.addView(nextButton, buttonLayoutParams);
        nextButton.setOnClickListener(this::onNextClicked);

        // Repeats bindDocument with the stored values, because a call made before the view existed
        // could not fill the fields.
        bindDocument(document, documentType);

        return layout;
    }

    /**
     * which is the index chosen in showCountryPicker; for example 0 selects countries.get(0), then
     * stores and shows its getISO3Country value.
     */
    private void setCountry(int which) {
        confirmPassport.country = countries.get(which).getISO3Country();
        countryField.setText(confirmPassport.country);
        updateNextButtonState();
    }

    private void onLayoutClicked(View view) {
        ViewUtils.hideKeyboard(getContext(), view);
    }

    private void onNextClicked(View view) {
        ViewUtils.hideKeyboard(getContext(), view);
        // Nothing is checked again here, since the button is enabled only after
        // updateNextButtonState finds every field filled; with no listener set, the tap only hides
        // the keyboard.
        if (listener != null)
            listener.onConfirm(confirmPassport, document);
    }

    public void setListener(PassportConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Needs every field created by onCreateView. The names must contain non-space text, while the
     * other fields need only any text; a gender field reading "Unknown" also keeps Next disabled.
     * The two states use the key_deviderGrey and key_tamosColor backgrounds.
     */
    public final void updateNextButtonState() {
        if (firstNameField.getText().toString().trim().length() == 0 ||
                lastNameField.getText().toString().trim().length() == 0 ||
                numberField.getText().toString().length() == 0 ||
                birthDateField.getText().toString().length() == 0 ||
                expirationDateField.getText().toString().length() == 0 ||
                countryField.getText().toString().length() == 0 ||
                genderField.getText().toString().length() == 0 ||
                genderField.getText().toString().equals("Unknown")) {
            nextButton.setEnabled(false);
            nextButton.setBackground(ViewUtils.createRoundedRectDrawable(
                    sessionStore.getColor("key_deviderGrey"), AppController.scaleCeil(3)));
        } else {
            nextButton.setEnabled(true);
            nextButton.setBackground(ViewUtils.createRoundedRectDrawable(
                    sessionStore.getColor("key_tamosColor"), AppController.scaleCeil(3)));
        }
    }

    /**
     * Receives the collected values and the bound document, which is null when the form was never
     * bound to one.
     */
    public interface PassportConfirmListener {
        void onConfirm(final PassportMethods.ConfirmPassport confirmPassport,
                       PassportMethods.Document document);
    }

    private void showCountryPicker(View view) {
        ViewUtils.hideKeyboard(getContext(), countryField);

        ArrayList<AccountOption> items = new ArrayList<>();
        // Only names are listed; their order matches countries, so the indices line up.
        for (Country country : countries)
            items.add(new AccountOption(country.getName()));

        AccountPickerDialog dialog = new AccountPickerDialog(
                getActivity(), getString(R.string.select_country), items);
        dialog.show(this::setCountry);
    }

    private void setGender(int which) {
        // Male is index 0 in showGenderPicker, so 0 gives "M" and any other index gives "F".
        confirmPassport.sex = which == 0 ? "M" : "F";
        genderField.setText(confirmPassport.sex);
        updateNextButtonState();
    }

    private void showGenderPicker(View view) {
        ViewUtils.hideKeyboard(getContext(), genderField);
        ArrayList<AccountOption> items = new ArrayList<>();
        items.add(new AccountOption(getString(R.string.male)));
        items.add(new AccountOption(getString(R.string.female)));

        AccountPickerDialog dialog = new AccountPickerDialog(
                getActivity(), getString(R.string.select_gender), items);
        dialog.show(this::setGender);
    }

    private void showExpirationDatePicker(View view) {
        // Calendar and DatePickerDialog both count months from 0, so the values pass between them
        // unchanged.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), this::onExpirationDateSet,
                expirationCalendar.get(Calendar.YEAR), expirationCalendar.get(Calendar.MONTH), expirationCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void onExpirationDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        ViewUtils.hideKeyboard(getContext(), expirationDateField);
        // Only year, month and day change; the time of day kept in the calendar stays in
        // expiration_date's milliseconds.
        expirationCalendar.set(Calendar.YEAR, year);
        expirationCalendar.set(Calendar.MONTH, month);
        expirationCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Stored as epoch milliseconds; the field shows the same instant through formatDate.
        confirmPassport.expiration_date = expirationCalendar.getTimeInMillis();
        expirationDateField.setText(formatDate(expirationCalendar.getTime()));
        updateNextButtonState();
    }


    private void showBirthDatePicker(View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), this::onBirthDateSet,
                birthCalendar.get(Calendar.YEAR), birthCalendar.get(Calendar.MONTH), birthCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }


    /**
     * Mirrors onExpirationDateSet for the birth date and birthCalendar.
     */
    private void onBirthDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        ViewUtils.hideKeyboard(getContext(), countryField);
        birthCalendar.set(Calendar.YEAR, year);
        birthCalendar.set(Calendar.MONTH, month);
        birthCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        confirmPassport.date_of_birth = birthCalendar.getTimeInMillis();
        birthDateField.setText(formatDate(birthCalendar.getTime()));
        updateNextButtonState();
    }

    /**
     * Always stores both arguments. The fields are filled only when a document is given and
     * onCreateView has already created them (firstNameField non-null). An id card wins over a
     * passport when both exist; with neither, defaults are used.
     */
    public void bindDocument(PassportMethods.Document document, String documentType) {
        this.document = document;
        this.documentType = documentType;
        if (document != null && firstNameField != null) {
            // A fresh object, so values from an earlier binding or from typing do not carry over.
            confirmPassport = new PassportMethods.ConfirmPassport();
            if (document.mrz.idcard != null) {
                // The value is assigned first; then setText fires the watcher, which overwrites it
                // with the trimmed field text and refreshes the button state.
                firstNameField.setText(confirmPassport.first_name = document.mrz.idcard.names);
                lastNameField.setText(confirmPassport.last_name = document.mrz.idcard.lastName);
                numberField.setText(confirmPassport.number = document.mrz.idcard.number);
                confirmPassport.expiration_date = document.mrz.idcard.expirationDate;
                // Issue date, nationality, type and personal number have no field on the form and
                // travel only in confirmPassport.
                confirmPassport.issue_date = document.mrz.idcard.issueDate;
                confirmPassport.date_of_birth = document.mrz.idcard.DOB;
                confirmPassport.sex = document.mrz.idcard.sex;
                confirmPassport.country = document.mrz.idcard.country;
                confirmPassport.nationality = document.mrz.idcard.nationality;
                confirmPassport.type = document.mrz.idcard.type;
                confirmPassport.personal_number = document.mrz.idcard.nationalID;
            } else if (document.mrz.passport != null) {
                firstNameField.setText(confirmPassport.first_name = document.mrz.passport.names);
                lastNameField.setText(confirmPassport.last_name = document.mrz.passport.lastName);
                numberField.setText(confirmPassport.number = document.mrz.passport.number);
                confirmPassport.expiration_date = document.mrz.passport.expirationDate;
                confirmPassport.issue_date = document.mrz.passport.issueDate;
                confirmPassport.date_of_birth = document.mrz.passport.DOB;
                confirmPassport.sex = document.mrz.passport.sex;
                confirmPassport.country = document.mrz.passport.country;
                confirmPassport.nationality = document.mrz.passport.nationality;
                confirmPassport.type = document.mrz.passport.type;
                confirmPassport.personal_number = document.mrz.passport.personalNumber;

                // The fields are set a second time from the same passport values, so the watchers
                // run again with the same text.
                PassportMethods.Passport p = document.mrz.passport;
                firstNameField.setText(p.names);
                lastNameField.setText(p.lastName);
                numberField.setText(p.number);

            } else {
                // Defaults when the document holds neither kind: sex "F", all three dates set to
                // now, country and nationality from VerifyActivity.countryCode, a random UUID as
                // the personal number and documentType as the type. The name and number fields are
                // not touched.
                confirmPassport.sex = "F";
                confirmPassport.expiration_date = System.currentTimeMillis();
                confirmPassport.date_of_birth = System.currentTimeMillis();
                confirmPassport.issue_date = System.currentTimeMillis();

                confirmPassport.nationality = confirmPassport.country = VerifyActivity.countryCode;
                confirmPassport.personal_number = UUID.randomUUID().toString();
                confirmPassport.type = documentType;
            }

            // The calendars move to the bound dates so that the pickers open there, and the date
            // fields show them in formatDate's form.
            Date expiration = new Date(confirmPassport.expiration_date);
            Date birth = new Date(confirmPassport.date_of_birth);

            expirationCalendar.setTime(expiration);
            birthCalendar.setTime(birth);

            expirationDateField.setText(formatDate(expiration));
            birthDateField.setText(formatDate(birth));
            // The country and sex values are shown as stored, so a bound document fills both
            // picker fields without opening a dialog.
            countryField.setText(confirmPassport.country);
            genderField.setText(confirmPassport.sex);

            // Runs after every field is set; the watcher calls above saw a partly filled form.
            updateNextButtonState();
        }
    }

    /**
     * Gives month, day and four-digit year separated by dots, with two-digit month and day, ten
     * characters in all. A new formatter is made on each call, so none is shared between threads,
     * and Locale.US keeps the digits ASCII.
     */
    public final String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("MM.dd.yyyy", Locale.US);
        return format.format(date);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
