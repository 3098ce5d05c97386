package unnamed;

import androidx.annotation.StringRes;

import java.util.HashMap;

/**
 * Colour tables of the three themes, keyed by colour name ("key_actionBar" …). ThemeManager fills
 * them and picks one by the theme preference.
 */
public class ThemeColors {

    public HashMap<String, Integer> defaultColors = new HashMap<>();
    public HashMap<String, Integer> darkColors = new HashMap<>();
    public HashMap<String, Integer> blueColors = new HashMap<>();

    /** One entry of the theme list: the preference value and the string that names it. */
    public static class ThemeItem {
        private final String key;
        private final int title;

        public ThemeItem(String key, @StringRes int title) {
            this.key = key;
            this.title = title;
        }

        public String getKey() {
            return key;
        }

        @StringRes
        public int getTitle() {
            return title;
        }
    }
}
