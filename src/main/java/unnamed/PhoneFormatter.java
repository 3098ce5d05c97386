/*
 * Converts phone numbers between raw, E.164, international and national forms with libphonenumber,
 * and maps numbers to regions, countries and saved contact names. Most formatting methods first
 * reduce the input to digits and parse them against a default region. They replace the input with
 * a formatted result only when the number proves valid, and otherwise return the input or its
 * digits. The default region is the device's country code from getUserRegion or getLocaleRegion,
 * which return the same value. formatForExport instead guesses the region from the leading digits
 * through resolveRegion and guessRegionCode, and getDialNumber and getContactName chain
 * formatForExport with formatInternational.
 */
package unnamed;

import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Locale;

import io.realm.Realm;

import tj.takom.salom.app.AppController;
import tj.takom.salom.data.Country;

public class PhoneFormatter {


    /**
     * Splits the number into its dialable network part and any post-dial part (pauses, waits and
     * the digits after them). It formats only the network part and appends the post-dial part
     * back; when there is no network part, the post-dial part alone is returned.
     */
    public static String formatDialedNumber(String number, String countryCode) {
        String networkPortion = PhoneNumberUtils.extractNetworkPortion(number);
        String postDialPortion = PhoneNumberUtils.extractPostDialPortion(number);
        if (TextUtils.isEmpty(networkPortion)) return postDialPortion;


        // Formatting happens only on API 21 and up, passing countryCode and the user's region;
        // older devices get the network part as extracted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            networkPortion = PhoneNumberUtils.formatNumber(networkPortion, countryCode, getUserRegion());


        if (TextUtils.isEmpty(postDialPortion)) return networkPortion;
        return networkPortion.concat(postDialPortion);
    }


    @Nullable
    public static String normalizeNumber(@Nullable String phone) {
        // Null or empty input comes back as given.
        if (phone == null || TextUtils.isEmpty(phone)) return phone;
        // Keeps a leading '+' and reduces the rest to ASCII digits, so "+992 (90) 123-45-67"
        // becomes "+992901234567"; without a '+', only the digits remain.
        if (phone.startsWith("+"))
            return '+' + PhoneNumberUtil.normalizeDigitsOnly(phone);
        else return PhoneNumberUtil.normalizeDigitsOnly(phone);
    }


    public static String formatNumber(String number, boolean plus) {
        return formatNumberForRegion(number, plus, null);
    }


    /**
     * Treats the input as an international number: it is always rebuilt as '+' plus its digits
     * before parsing, so the region serves only as the parser's default.
     */
    public static String formatNumberForRegion(String number, boolean plus, @Nullable String region) {
        if (number == null || TextUtils.isEmpty(number)) return number;

        number = '+' + PhoneNumberUtil.normalizeDigitsOnly(number);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberUtil.PhoneNumberFormat pnFormat = PhoneNumberUtil.PhoneNumberFormat.E164;

        if (region == null) region = getLocaleRegion();


        try {
            PhoneNumber phoneNumber = phoneUtil.parse(number, region.toUpperCase());


            // Only a valid parse replaces the '+digits' string with E.164; invalid numbers and
            // parse errors keep '+digits'.
            if (phoneNumber != null && phoneUtil.isValidNumber(phoneNumber)) {
                number = phoneUtil.format(phoneNumber, pnFormat);
            }

        } catch (Exception e) {

        }

        // The number always starts with '+' here, so the else branch strips it: "992 90 1234567"
        // with plus false ends as "992901234567".
        if (number.startsWith("+") && plus) return number;
        else
            return number.substring(1);
    }


    /**
     * Formats for storage or lookup as E.164, with or without '+', taking the region from the
     * number's leading digits rather than from the device. A number that fails to parse or
     * validate is returned exactly as given, formatting included.
     */
    public static String formatForExport(String phoneNumber, boolean plus) {
        if (TextUtils.isEmpty(phoneNumber)) return phoneNumber;
        boolean valid = false;
        String region = resolveRegion(phoneNumber);


        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberUtil.PhoneNumberFormat pnFormat = PhoneNumberUtil.PhoneNumberFormat.E164;
        String originalNumber = phoneNumber;
        // The digits are parsed without a '+', so libphonenumber reads them against the guessed
        // region as the default.
        phoneNumber = PhoneNumberUtil.normalizeDigitsOnly(phoneNumber);


        try {
            PhoneNumber phoneNumberObj = phoneUtil.parse(phoneNumber, region.toUpperCase());


            if (phoneNumberObj != null && phoneUtil.isValidNumber(phoneNumberObj)) {
                phoneNumber = phoneUtil.format(phoneNumberObj, pnFormat);
                valid = true;
            }

        } catch (Exception e) {
            Log.e("PhoneNumUtils", "exportFormat: " + e.getMessage());
        }

        if (valid) {
            if (plus) return phoneNumber.startsWith("+") ? phoneNumber : '+' + phoneNumber;
            else return phoneNumber.startsWith("+") ? phoneNumber.substring(1) : phoneNumber;
        } else return originalNumber;
    }


    /**
     * Builds a dialable E.164 number using the user's region: the digits are first tried as a
     * number of that region, then as an international number with '+'.
     */
    public static String formatCallNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return phoneNumber;
        boolean valid = false;
        String region = getUserRegion().toUpperCase();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberUtil.PhoneNumberFormat pnFormat = PhoneNumberUtil.PhoneNumberFormat.E164;
        String originalNumber = phoneNumber;
        phoneNumber = PhoneNumberUtil.normalizeDigitsOnly(phoneNumber);

        try {
            PhoneNumber phoneNumberObj = phoneUtil.parse(phoneNumber, region);
            valid = isValidPhoneNumber(phoneNumberObj);
            // If the first parse throws instead of failing validation, the '+' retry is skipped
            // and the catch leaves valid false.
            if (!valid) {
                phoneNumberObj = phoneUtil.parse('+' + phoneNumber, region);
                valid = isValidPhoneNumber(phoneNumberObj);
            }
            if(valid) {
                phoneNumber = phoneUtil.format(phoneNumberObj, pnFormat);
            }

        } catch (Exception e) {
            Log.e("PhoneNumUtils", "callFormat: " + e.getMessage());
        }

        // Invalid numbers come back as bare digits, with '+' restored only when the input began
        // with one, so "+1 (555)" gives "+1555".
        if (valid)
            return phoneNumber.startsWith("+") ? phoneNumber : '+' + phoneNumber;
        else
            return originalNumber.startsWith("+") ? '+' + phoneNumber : phoneNumber;
    }


    /**
     * Parses the digits as international and returns the national significant number, so "+992 90
     * 123 4567" gives "901234567" when it parses as valid. Because the value comes from a long,
     * leading zeros are not kept, and invalid or unparsable input is returned unchanged.
     */
    public static String getNationalNumber(String number) {
        if (number == null || TextUtils.isEmpty(number)) return number;

        String digits = PhoneNumberUtil.normalizeDigitsOnly(number);
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String countryCode = getUserRegion();

        try {
            PhoneNumber phoneNumber = phoneNumberUtil.parse('+' + digits, countryCode);

            if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                number = String.valueOf(phoneNumber.getNationalNumber());
            }

        } catch (Exception e) {

        }

        return number;
    }

    public static String formatInternational(String number) {
        return formatInternationalForRegion(number, null);
    }

    public static String formatInternationalForRegion(String number, @Nullable String region) {
        // Inputs with fewer than six digits are returned untouched, before any parsing.
        if (number == null || TextUtils.isEmpty(number) || number.replaceAll("\\D", "").length() < 6)
            return number;


        String digits = PhoneNumberUtil.normalizeDigitsOnly(number);


        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberUtil.PhoneNumberFormat pnFormat = PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
        if (region == null) region = getUserRegion();

        try {
            // The digits are always parsed with a leading '+', so the region acts only as a
            // fallback for the parser.
            PhoneNumber phoneNumber = phoneUtil.parse('+' + digits, region.toUpperCase());

            if (phoneNumber != null && phoneUtil.isValidNumber(phoneNumber))
                number = phoneUtil.format(phoneNumber, pnFormat);

        } catch (Exception e) {

        }

        return number;
    }


    /**
     * Normalizes through formatForExport without '+', then re-formats in spaced international
     * form; the last step drops the leading '+' unless plus is true, and the spaces stay.
     */
    public static String getDialNumber(String number, boolean plus) {
        number = formatForExport(number, false);
        number = formatInternational(number);

        if (number.startsWith("+") && plus) return number;
        else return number.startsWith("+") ? number.substring(1) : number;
    }


    /**
     * Resolves the Country for a number parsed as international. It falls back to the country of
     * the user's region when the number is neither valid nor possible, when parsing fails, or when
     * no region code is found.
     */
    public static Country getCountry(String number) {

        String region = getUserRegion();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String digits = PhoneNumberUtil.normalizeDigitsOnly(number);

        try {
            PhoneNumber phoneNumber = phoneUtil.parse('+' + digits, region);
            if (!phoneUtil.isValidNumber(phoneNumber) && !phoneUtil.isPossibleNumber(phoneNumber))
                return Country.getCountryByCode(AppController.getInstance(), region);
            if (phoneNumber.hasCountryCode()) {
                String countryCode = phoneUtil.getRegionCodeForNumber(phoneNumber);
                if (countryCode != null)
                    return Country.getCountryByCode(AppController.getInstance(), countryCode);
            } else {
                return Country.getCountryByCode(AppController.getInstance(), region);
            }

        } catch (Exception ex) {
            Log.e("PhoneNumUtils", "getCountry: number = " + number, ex);
        }
        return Country.getCountryByCode(AppController.getInstance(), region);
    }


    public static String getCountryName(String phoneNumber) {
        // The six-character minimum is checked on the raw input, formatting characters included,
        // before the digits are extracted.
        if (phoneNumber != null && phoneNumber.length() >= 6) {
            phoneNumber = PhoneNumberUtil.normalizeDigitsOnly(phoneNumber);
            String region = getUserRegion();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {
                PhoneNumber phoneNumber2 = phoneUtil.parse('+' + phoneNumber, region);
                if (!phoneUtil.isValidNumber(phoneNumber2) && !phoneUtil.isPossibleNumber(phoneNumber2))
                    return "";
                if (phoneNumber2.hasCountryCode()) {
                    String countryCode = phoneUtil.getRegionCodeForNumber(phoneNumber2);
                    // The name comes from Locale display names in the device's default language.
                    return new Locale("", countryCode).getDisplayName();
                }
            } catch (Exception e) {

                Log.e("PhoneNumUtils", "PhoneUtils.getCountryByCode: invalid phone number = " + phoneNumber + " with country " + region);
            }
        }
        return "";
    }


    /**
     * Null counts as invalid, so callers can pass a parse result without checking it first.
     */
    public static boolean isValidPhoneNumber(PhoneNumber phoneNumber) {
        if (phoneNumber == null) return false;
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        return phoneNumberUtil.isValidNumber(phoneNumber);
    }


    /**
     * Returns the same value as getLocaleRegion: the device's country code from DeviceIdProvider.
     */
    public static String getUserRegion() {
        return DeviceIdProvider.getInstance(AppController.getInstance()).getCountryCode();
    }


    public static String getLocaleRegion() {
        return DeviceIdProvider.getInstance(AppController.getInstance()).getCountryCode();
    }


    /**
     * Empty input, or a number whose leading digits match no calling code, falls back to the
     * device region.
     */
    public static String resolveRegion(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return getLocaleRegion();


        String value = guessRegionCode(phoneNumber);
        if (TextUtils.isEmpty(value))
            value = getLocaleRegion();
        return value;
    }


    // Tries the leading three, two and one digits as a country calling code, in that order.
    public static String guessRegionCode(String number) {
        String guessedCode = null;


        // Works on digits only, so formatting characters and '+' are ignored.
        number = PhoneNumberUtil.normalizeDigitsOnly(number);
        if (number.trim().length() > 0) {

            // Numbers shorter than three or two digits use 0 for those candidates, which skips
            // their lookups.
            int country3 = Integer.parseInt(number.length() > 2 ? number.substring(0, 3) : "0");


            int country2 = Integer.parseInt(number.length() > 1 ? number.substring(0, 2) : "0");
            int country1 = Integer.parseInt(number.substring(0, 1));

            if (country3 != 0) {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                guessedCode = phoneNumberUtil
                        .getRegionCodeForCountryCode(country3);
                // "ZZ" is libphonenumber's unknown-region code; it is turned into null so the next
                // shorter prefix is tried. For "4420...", 442 gives ZZ and 44 then gives "GB".
                if ("ZZ".equals(guessedCode)) guessedCode = null;
            }

            if (guessedCode == null && country2 != 0) {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                guessedCode = phoneNumberUtil
                        .getRegionCodeForCountryCode(country2);
                if ("ZZ".equals(guessedCode)) guessedCode = null;
            }

            if (guessedCode == null) {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                guessedCode = phoneNumberUtil
                        .getRegionCodeForCountryCode(country1);
                // If all three prefixes miss, null is returned, and resolveRegion substitutes the
                // device region.
                if ("ZZ".equals(guessedCode)) guessedCode = null;
            }
        }
        return guessedCode;
    }


    /**
     * Works like getCountryName but returns the region code itself, or null for short, invalid,
     * impossible or unparsable numbers.
     */
    public static String getRegionCode(String phoneNumber) {
        if (phoneNumber != null && phoneNumber.length() >= 6) {
            phoneNumber = PhoneNumberUtil.normalizeDigitsOnly(phoneNumber);
            String region = getUserRegion();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {
                PhoneNumber phoneNumber2 = phoneUtil.parse('+' + phoneNumber, region);
                if (!phoneUtil.isValidNumber(phoneNumber2) && !phoneUtil.isPossibleNumber(phoneNumber2))
                    return null;
                if (phoneNumber2.hasCountryCode()) {
                    return phoneUtil.getRegionCodeForNumber(phoneNumber2);
                }
            } catch (Exception e) {
                Log.e("PhoneNumUtils", "PhoneUtils.getCountryByCode: invalid phone number = " + phoneNumber + " with country " + region);
            }
        }
        return null;
    }

    /** The saved contact's name for the number, or the number in international form when none holds it. */
    public static String getContactName(String number) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Matches against the E.164 form without '+' that formatForExport produces, so a
            // stored number is found only if it was saved in that form.
            ChatRecord contact = realm.where(ChatRecord.class).equalTo("phoneNumbers.number", formatForExport(number, false)).findFirst();
            return contact != null ? contact.getFullName(false) : formatInternational(number);
        } finally {
            // Closing in finally releases the Realm instance even when the query throws.
            realm.close();
        }
    }
}
