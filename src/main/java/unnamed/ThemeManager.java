/*
 * Keeps three colour tables (light, dark and blue) in maps inherited from ThemeColors, keyed by
 * string names, and picks among them by the theme stored in the pref_theme preference. The
 * constructor fills all three tables once, and getInstance hands out one shared object. getColor
 * and applyTheme both resolve the preference, where "system" follows the device night mode, and
 * the static currentTheme caches the resolved name between calls. applyTheme also picks a style
 * resource and sets status bar icon contrast through setLightStatusBar, which uses a different API
 * depending on the Android version.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

public class ThemeManager extends ThemeColors {

    /**
     * Shared by all instances. readThemeName overwrites it with the stored preference, while
     * getColor fills it only when null and may rewrite "system" to "dark", so its value depends on
     * which of these ran last.
     */
    public static String currentTheme;
    /**
     * Set on the first getInstance call and returned on every later call.
     */
    public static volatile ThemeManager instance;

    /** Returns the RGB part of a colour combined with the given alpha. */
    public static int argbColor(int rgb, int alpha) {
        // Masking with 0xFF keeps each channel in 0..255 and drops any alpha already in rgb. For
        // example, rgb 0xFF649DFA with alpha 128 gives Color.argb(128, 0x64, 0x9D, 0xFA), that is
        // 0x80649DFA.
        return Color.argb(alpha, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    /**
     * Fills the tables in the order default, dark, blue. Each init method reads only its own map,
     * so the order among them does not change the result.
     */
    public ThemeManager () {
        initDefaultThemeColors();
        initDarkThemeColors();
        initBlueThemeColors();
    }

    /**
     * Creates the manager lazily on first use, which also builds all three colour tables.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * When isDarkTheme is true, the light-status-bar appearance is cleared so the icons turn
     * light; when false, it is set so the icons turn dark over a light bar. From Android R the
     * call masks only APPEARANCE_LIGHT_STATUS_BARS and leaves other bar appearance bits alone.
     * Older versions go through setSystemUiVisibility, which replaces the view's whole flag set,
     * so passing 0 also clears any other system UI flags on it.
     */
    @SuppressWarnings("deprecation")
    public static void setLightStatusBar(View view, boolean isDarkTheme) {
        if (isDarkTheme) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.getWindowInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setSystemUiVisibility(0);
            } else {
                view.setSystemUiVisibility(0);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.getWindowInsetsController().setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Reads the preference on every call, falling back to "default", and stores the raw value,
     * possibly "system" or "custom", in currentTheme as a side effect.
     */
    public String readThemeName(){
        return currentTheme = AppController.getInstance().getStringPref("pref_theme","default");
    }

    /**
     * Many entries copy another key with get, so the source key must be put above them. The copy
     * is taken once, so changing a source value later in this method does not update keys already
     * copied from it.
     */
    public void initBlueThemeColors() {
        blueColors.put("key_tamosColor", 0xFF649DFA);//-10183174
        blueColors.put("key_actionBar", 0xFF262E40);//-14275008
        blueColors.put("key_actionBarText", 0xFFFFFFFF);//-1;
        blueColors.put("key_statusBar", 0xFF232A3A);//-14472646
        blueColors.put("key_mainBackground", 0xFF161822);//-15329246;
        blueColors.put("key_whiteBackground", blueColors.get("key_mainBackground"));
        blueColors.put("key_emptyView", 0xFFFFFFFF);//-1;
        blueColors.put("key_blockView", blueColors.get("key_actionBar"));
        blueColors.put("key_textContenColor", 0xFFF9F9F9);//-394759;
        blueColors.put("key_rowTextBlack", 0xFFF2F2F2);//-855310;
        blueColors.put("key_recordTime", blueColors.get("key_rowTextBlack"));
        blueColors.put("key_deviderGrey", 0xFF3B4254);//-12893612
        blueColors.put("key_lightGrey", blueColors.get("key_deviderGrey"));
        blueColors.put("key_emojiBackground", blueColors.get("key_actionBar"));
        blueColors.put("key_emojiIcons", 0xFF4D4D4D);//-11711155;
        blueColors.put("key_textSecondaryColor",0xFF82919E);//-8220258
        blueColors.put("key_handleFastScroll", 0xFF8A8A8A);//-7697782
        blueColors.put("key_greyColor", 0xFF96989A);//-6907750;
        blueColors.put("key_greyHardColor", 0xFF7C7E80);//-8618368
        blueColors.put("key_messageStatusIcon", blueColors.get("key_textContenColor"));
        blueColors.put("key_selectContactPanel", blueColors.get("key_actionBar"));
        blueColors.put("key_incallDialpadBackground", blueColors.get("key_blockView"));
        // key_colorPrimaryLight follows the blue accent here, while the dark table gives it its
        // own value.
        blueColors.put("key_colorPrimaryLight", blueColors.get("key_tamosColor"));
        blueColors.put("key_whiteColor", 0xFFFFFFFF);//-1
        blueColors.put("key_badgeDefault", 0xB3FFFFFF);//-1275068417
        blueColors.put("key_badgeSelect", blueColors.get("key_tamosColor"));
        blueColors.put("key_tabCounter", blueColors.get("key_tamosColor"));
        blueColors.put("key_tabCounterText", blueColors.get("key_whiteColor"));
        blueColors.put("key_incBubbleStart", 0xFF262E40);//-14275008
        blueColors.put("key_incBubbleEnd", blueColors.get("key_incBubbleStart"));
        blueColors.put("key_outMsgStart", 0xFF546E94);//-11243884
        blueColors.put("key_outMsgEnd", blueColors.get("key_outMsgStart"));
        blueColors.put("key_outMsgInfo", 0xFFEFEFEF);//-1052689
        blueColors.put("key_incMsgInfo", blueColors.get("key_outMsgInfo"));
        blueColors.put("key_incMsgText", blueColors.get("key_whiteColor"));
        blueColors.put("key_outMsgText", blueColors.get("key_whiteColor"));
        blueColors.put("key_incMsgReply", blueColors.get("key_whiteColor"));
        blueColors.put("key_outMsgReply", blueColors.get("key_whiteColor"));
        blueColors.put("key_profile", blueColors.get("key_mainBackground"));
        blueColors.put("key_passport", 0xFF181619);//-15198695
        blueColors.put("key_mentionInc", 0xFF4783FB);//-12090373
        blueColors.put("key_mentionOut", blueColors.get("key_mentionInc"));
        blueColors.put("key_progressOut", blueColors.get("key_tamosColor"));
        blueColors.put("key_progressInc", blueColors.get("key_tamosColor"));
        blueColors.put("key_statusBg", blueColors.get("key_mainBackground"));
        blueColors.put("key_msgSeenStatus", blueColors.get("key_tamosColor"));
        blueColors.put("key_ReactionBgInc", blueColors.get("key_incBubbleEnd"));
        blueColors.put("key_ReactionBgOut", blueColors.get("key_incBubbleEnd"));
        blueColors.put("key_ReactionLine", 0xFF000000);//-16777216 black
        blueColors.put("key_ReactionEmoji", blueColors.get("key_mainBackground"));
        blueColors.put("key_PermissionsBlock", blueColors.get("key_mainBackground"));
        blueColors.put("key_startScreen", 0xFFF9A346);//-416954
        blueColors.put("key_callOutBg", blueColors.get("key_whiteColor"));
        blueColors.put("key_callIncBg", 0x30000000); //805306368
        blueColors.put("key_statusDialog", blueColors.get("key_mainBackground"));
        blueColors.put("key_DialogHead", blueColors.get("key_actionBar"));
    }

    /**
     * Holds the same key set as the other two tables and is built the same way. Since getColor
     * reads only the active theme's table, a new key has to be added to all three.
     */
    public void initDarkThemeColors() {
        darkColors.put("key_tamosColor", 0xFFF17E00);//-950784
        darkColors.put("key_actionBar", 0xFF242728);//-14407896
        darkColors.put("key_actionBarText", 0xFFFFFFFF);//-1
        darkColors.put("key_statusBar", 0xFF1D1F20);//-14868704
        darkColors.put("key_mainBackground", 0xFF131617);//-15526377
        darkColors.put("key_whiteBackground", darkColors.get("key_mainBackground"));
        darkColors.put("key_emptyView", 0xFFFFFFFF);//-1
        darkColors.put("key_blockView", darkColors.get("key_actionBar"));
        darkColors.put("key_textContenColor",0xFFF9F9F9);//-394759
        darkColors.put("key_rowTextBlack", 0xFFF2F2F2);//-855310
        darkColors.put("key_recordTime", darkColors.get("key_rowTextBlack"));
        darkColors.put("key_deviderGrey", 0xFF0B0F10);//-16052464
        darkColors.put("key_lightGrey", darkColors.get("key_deviderGrey"));
        darkColors.put("key_emojiBackground", darkColors.get("key_actionBar"));
        darkColors.put("key_emojiIcons", 0xFF4D4D4D);//-11711155
        darkColors.put("key_textSecondaryColor", 0xFF737373);//-9211021
        darkColors.put("key_handleFastScroll", 0xFF8A8A8A);//-7697782
        darkColors.put("key_greyColor", 0xFF96989A);//-6907750;
        darkColors.put("key_greyHardColor", 0xFF7C7E80);//-8618368
        darkColors.put("key_messageStatusIcon", darkColors.get("key_textContenColor"));
        darkColors.put("key_selectContactPanel", darkColors.get("key_actionBar"));
        darkColors.put("key_incallDialpadBackground", darkColors.get("key_blockView"));
        darkColors.put("key_colorPrimaryLight", 0xFF195256);//-15117738
        darkColors.put("key_whiteColor", 0xFFFFFFFF);//-1
        darkColors.put("key_badgeDefault", 0xB3FFFFFF);//-1275068417
        darkColors.put("key_badgeSelect", darkColors.get("key_tamosColor"));
        darkColors.put("key_tabCounter", darkColors.get("key_tamosColor"));
        darkColors.put("key_tabCounterText", darkColors.get("key_whiteColor"));
        darkColors.put("key_incBubbleStart", 0xFF313131);//-13553359
        darkColors.put("key_incBubbleEnd", darkColors.get("key_incBubbleStart"));
        darkColors.put("key_outMsgStart", 0xFF484848);//-12040120
        darkColors.put("key_outMsgEnd", darkColors.get("key_outMsgStart"));
        darkColors.put("key_outMsgInfo", 0xFFEFEFEF);//-1052689
        darkColors.put("key_incMsgInfo", darkColors.get("key_outMsgInfo"));
        darkColors.put("key_incMsgText", darkColors.get("key_whiteColor"));
        darkColors.put("key_outMsgText", darkColors.get("key_whiteColor"));
        darkColors.put("key_incMsgReply", darkColors.get("key_whiteColor"));
        darkColors.put("key_outMsgReply", darkColors.get("key_whiteColor"));
        darkColors.put("key_profile", darkColors.get("key_mainBackground"));
        darkColors.put("key_passport", 0xFF181619);//-15198695
        darkColors.put("key_mentionInc", 0xFF4783FB);//-12090373
        darkColors.put("key_mentionOut", darkColors.get("key_mentionInc"));
        darkColors.put("key_progressOut", darkColors.get("key_tamosColor"));
        darkColors.put("key_progressInc", darkColors.get("key_tamosColor"));
        darkColors.put("key_statusBg", darkColors.get("key_mainBackground"));
        darkColors.put("key_msgSeenStatus", darkColors.get("key_tamosColor"));
        darkColors.put("key_ReactionBgInc", darkColors.get("key_incBubbleEnd"));
        darkColors.put("key_ReactionBgOut", darkColors.get("key_incBubbleEnd"));
        darkColors.put("key_ReactionLine", 0xFF000000);//-16777216 black
        darkColors.put("key_ReactionEmoji", darkColors.get("key_mainBackground"));
        darkColors.put("key_PermissionsBlock", darkColors.get("key_mainBackground"));
        darkColors.put("key_startScreen", 0xFFF9A346);//-416954
        darkColors.put("key_callOutBg", darkColors.get("key_whiteColor"));
        darkColors.put("key_callIncBg", 0x30000000); //805306368
        darkColors.put("key_statusDialog", darkColors.get("key_mainBackground"));
        darkColors.put("key_DialogHead", 0xFF19191D);//-15132387
    }

    /**
     * The light table is also the fallback for "system" in day mode, for "custom" and for any
     * unrecognised theme name. Its key_actionBar is opaque white, and many keys copy it or
     * key_tamosColor, so those two must stay near the top. key_mainBackground here is fully
     * transparent (alpha 0) rather than a solid colour.
     */
    public void initDefaultThemeColors() {
        defaultColors.put("key_tamosColor", 0xFFF17E00);//-950784
        defaultColors.put("key_actionBar", 0xFFFFFFFF);//-1
        defaultColors.put("key_actionBarText", defaultColors.get("key_tamosColor"));
        defaultColors.put("key_statusBar", defaultColors.get("key_actionBar"));
        defaultColors.put("key_mainBackground", 0x00000000);//0
        defaultColors.put("key_whiteBackground", defaultColors.get("key_actionBar"));
        defaultColors.put("key_emptyView", 0xFF96989A);//-6907750
        defaultColors.put("key_blockView", defaultColors.get("key_actionBar"));
        defaultColors.put("key_textContenColor", 0xFF636363);//-10263709
        defaultColors.put("key_rowTextBlack", 0xFF000000);//-16777216
        defaultColors.put("key_recordTime",0xFF4D4C4B);//-11711413
        defaultColors.put("key_deviderGrey", 0xFFD5D5D5);//-2763307
        defaultColors.put("key_lightGrey", 0xFFF7F7F7);//-526345
        defaultColors.put("key_emojiBackground", 0xFFECEFF1);//-1249295
        defaultColors.put("key_emojiIcons", 0x61000000);//1627389952
        defaultColors.put("key_textSecondaryColor",0xFF737373);//-9211021
        defaultColors.put("key_handleFastScroll", 0xFF8A8A8A);//-7697782
        defaultColors.put("key_greyColor", 0xFF96989A);//-6907750;
        defaultColors.put("key_greyHardColor", 0xFF7C7E80);//-8618368
        defaultColors.put("key_messageStatusIcon", defaultColors.get("key_tamosColor"));
        defaultColors.put("key_selectContactPanel", 0xFFD9D9D9);//-2500135
        defaultColors.put("key_incallDialpadBackground", defaultColors.get("key_actionBar"));
        defaultColors.put("key_colorPrimaryLight", 0xFF3A699B);//-12949093
        // key_whiteColor is copied from key_actionBar, so recolouring the action bar here also
        // changes every later key built from key_whiteColor, such as key_tabCounterText and
        // key_callOutBg.
        defaultColors.put("key_whiteColor", defaultColors.get("key_actionBar"));
        defaultColors.put("key_badgeDefault", defaultColors.get("key_greyColor"));
        defaultColors.put("key_badgeSelect", defaultColors.get("key_tamosColor"));
        defaultColors.put("key_tabCounter", defaultColors.get("key_tamosColor"));
        defaultColors.put("key_tabCounterText", defaultColors.get("key_whiteColor"));
        defaultColors.put("key_incBubbleStart", 0xFFE3E3E3);//-1842205
        defaultColors.put("key_incBubbleEnd", defaultColors.get("key_incBubbleStart"));
        defaultColors.put("key_outMsgStart", 0xFFFCF3D8);//-199720
        defaultColors.put("key_outMsgEnd", defaultColors.get("key_outMsgStart"));
        defaultColors.put("key_outMsgInfo", 0xFF202531);//-14670543
        defaultColors.put("key_incMsgInfo", 0xFF8C8C8F);//-7566193
        defaultColors.put("key_incMsgText", 0xFF444444);//-12303292
        defaultColors.put("key_outMsgText", defaultColors.get("key_outMsgInfo"));
        defaultColors.put("key_incMsgReply", defaultColors.get("key_tamosColor"));
        defaultColors.put("key_outMsgReply", defaultColors.get("key_tamosColor"));
        defaultColors.put("key_profile", 0xFFF0F0F5);//-986891
        defaultColors.put("key_passport", 0xFFE6E6E6);//-1644826
        defaultColors.put("key_mentionInc", defaultColors.get("key_tamosColor"));
        defaultColors.put("key_mentionOut", defaultColors.get("key_tamosColor"));
        defaultColors.put("key_progressOut", defaultColors.get("key_actionBar"));
        defaultColors.put("key_progressInc", defaultColors.get("key_tamosColor"));
        defaultColors.put("key_statusBg", defaultColors.get("key_actionBar"));
        defaultColors.put("key_msgSeenStatus", defaultColors.get("key_tamosColor"));
        defaultColors.put("key_ReactionBgInc", defaultColors.get("key_incBubbleEnd"));
        defaultColors.put("key_ReactionBgOut", defaultColors.get("key_incBubbleEnd"));
        defaultColors.put("key_ReactionLine", defaultColors.get("key_actionBar"));
        defaultColors.put("key_ReactionEmoji", 0xFFD9D9D9);//-2500135
        defaultColors.put("key_PermissionsBlock", 0xFFECEBF2);//-1250318
        defaultColors.put("key_startScreen", defaultColors.get("key_tamosColor"));
        defaultColors.put("key_callOutBg", defaultColors.get("key_whiteColor"));
        defaultColors.put("key_callIncBg", defaultColors.get("key_tamosColor"));
        defaultColors.put("key_statusDialog", 0xFFEFEFF3);//-1052685
        defaultColors.put("key_DialogHead", 0xFFDCDFE3);//-2301981
    }

    /**
     * Builds a new list on each call, pairing each stored theme name with its label string; the
     * names match the keys that getColor and applyTheme switch on. "system" and "custom" are not
     * offered here.
     */
    public ArrayList<ThemeItem> getThemeOptions() {

        ArrayList<ThemeItem> context = new ArrayList<>();

        context.add(new ThemeItem("default", R.string.light));
        context.add(new ThemeItem("dark", R.string.dark));
        context.add(new ThemeItem("blue", R.string.dark_blue));
        return context;
    }

    /**
     * Resolves the theme name lazily: a null currentTheme is loaded from the preference, and
     * "system" becomes "dark" at night. At night the rewrite sticks in the static field, so later
     * calls skip the night check until readThemeName reloads it; by day "system" stays as is and
     * falls to the default branch. For example, under "system", key_actionBar gives 0xFF242728 at
     * night and 0xFFFFFFFF by day.
     */
    public int getColor(String key){
        if (currentTheme == null) {
             currentTheme = AppController.getInstance().getStringPref("pref_theme","default");
        }
        int currentNightMode = 0;
        if (currentTheme.equals("system")) {
            currentNightMode = AppController.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                currentTheme = "dark";
            }
        }

        switch (currentTheme){
            case "dark":
                return darkColors.get(key);
            case "blue":
                return blueColors.get(key);
            case "custom":
                // A custom theme stores only one colour, read from pref_theme_costum with opaque
                // black as the fallback; every other key comes from the light table.
                int costumeColor = AppController.getInstance().getIntPref("pref_theme_costum", 0xFF000000);//-16777216
                // The custom colour only replaces the light primary colour
                if(key.equals("key_colorPrimaryLight")){
                    return costumeColor;
                }
                return defaultColors.get(key);
            case "default":
            default:
                return defaultColors.get(key);

        }
    }

    // Applies the current theme's status bar and action bar to the activity and returns its style, or null for the default theme
    public  Integer applyTheme(AppCompatActivity activity, boolean isActionBar) {
        // Reloads the preference through getEffectiveThemeName, which also refreshes currentTheme.
        // This way the getColor call below sees the current stored theme rather than an older
        // cached one.
        String effectiveTheme = getEffectiveThemeName();
        View lw = activity.getWindow().getDecorView();

        int theme;

        // The default theme keeps the activity's style and uses dark status bar icons
        if (effectiveTheme.equals("default")) {
            setLightStatusBar(lw, false);
            return null;
        }

        // Now, handle themes based on the effectiveTheme
        switch (effectiveTheme) {
            case "dark":
                // Dark and blue choose a style with or without an action bar and ask for light
                // status bar icons. On M and later, all system UI visibility flags are then
                // cleared as well.
                theme = isActionBar ? R.style.DarkTheme : R.style.DarkThemeNoActionBar;
                // Ensure UI elements appropriate for a dark theme, especially Status Bar icons
                setLightStatusBar(lw, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    lw.setSystemUiVisibility(0); // No special flags needed, use defaults

                }
                break;

            case "blue":
                theme = isActionBar ? R.style.BlueTheme : R.style.BlueThemeNoActionBar;
                setLightStatusBar(lw, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    lw.setSystemUiVisibility(0); // No special flags needed, use defaults

                }
                break;
           case "custom":
           default:
                // Custom and any unknown name share one style pair and leave the status bar
                // appearance as it was.
                theme = isActionBar ? R.style.OtherThemes : R.style.OtherThemesNoActionBar;
        }

        // Only the action bar gets a colour here. For custom it comes from the light table, so it
        // is opaque white, and for dark it is 0xFF242728.
        if(isActionBar) {
            activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getColor("key_actionBar")));
        }

        // The returned id is a style resource; null signals the default theme, where the action
        // bar is not recoloured here.
        return theme;
    }

    /**
     * Reads the preference twice, and only the stored names "dark" and "blue" count. As a result
     * "system" gives false even at night, unlike getEffectiveThemeName.
     */
    public boolean isDarkTheme(){
        return readThemeName().equals("dark") || readThemeName().equals("blue");
    }

    /**
     * A stored "system" becomes "dark" when the device night mask is UI_MODE_NIGHT_YES and
     * "default" otherwise, including when it is undefined. Other names, such as "custom", come
     * back as read.
     */
    public  String getEffectiveThemeName() {
        if (this.readThemeName().equals("system")) {
            // current theme is system
            int currentNightMode = AppController.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return (currentNightMode == Configuration.UI_MODE_NIGHT_YES) ? "dark" : "default";
        } else {
            return this.readThemeName();
        }
    }

}
