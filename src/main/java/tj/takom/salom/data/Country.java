/*
 * Builds a country record from a two-letter code. setCode fills in the display name, ISO3 code and
 * flag emoji from Locale and regional indicator symbols, and getCountryByCode looks the dialling
 * code up in a comma-separated string array resource.
 */
package tj.takom.salom.data;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import tj.takom.salom.R;

public class Country implements Serializable {

    private String code;
    private String name;
    private String numberCode;
    private String ISO3Country;
    private String flag;


    public static Country getCountryByCode(Context context, String code) {
        Country country = new Country();
        // Each entry is read as dialling code, comma, country code. Every entry whose lowercased,
        // trimmed country part contains the lowercased argument overwrites the result, so the last
        // match wins, and no match leaves every field null.
        List<String> countryArrays = Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes));
        for (String country1 : countryArrays) {
            String[] split = country1.split(",");
            if (split[1] != null && code != null && split[1].toLowerCase().trim().contains(code.toLowerCase())) {
                country.setCode(split[1]);
                country.setNumberCode(split[0]);
            }
        }

        return country;
    }

    public String getCode() {
        return code;
    }

    public String getFlag() {
        return flag;
    }

    public String getISO3Country() {
        return ISO3Country;
    }

    public String getName() {
        return name;
    }

    public String getNumberCode() {
        return numberCode;
    }

    public void setCode(String code) {
        this.code = code;
        // Name and flag are filled in only when empty, so values set earlier survive; the ISO3
        // code is recomputed on each call, and Locale.getISO3Country throws
        // MissingResourceException for codes that have no three-letter form.
        if (TextUtils.isEmpty(name))
            name = new Locale("", code).getDisplayName();
        ISO3Country = new Locale("", code).getISO3Country();
        if (TextUtils.isEmpty(flag))
            flag = getFlag(code);
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberCode(String numberCode) {
        // Prepends the plus sign, so pass digits only: "992" becomes "+992", while "+992" would
        // become "++992".
        this.numberCode = "+"+numberCode;
    }

    // builds the flag emoji from the two regional indicator symbols of the country code
    private String getFlag(String code){
        // Example: 'T' is 0x54, so 0x54 - 0x41 + 0x1F1E6 = 0x1F1F9. Only uppercase ASCII letters
        // map onto the indicator block, only the first two characters are used, and codes shorter
        // than two characters give null.
        if (code != null && code.length() > 1){
            return String.format("%s%s", new String(Character.toChars(Character.codePointAt(code, 0) - 0x41 + 0x1F1E6)), new String(Character.toChars(Character.codePointAt(code, 1) - 0x41 + 0x1F1E6)));
        }else
            return null;
    }
}
