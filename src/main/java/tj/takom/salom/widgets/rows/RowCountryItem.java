/*
 * A list row that shows a country name beside its dialing code and splits the width 3:1 between
 * them. It has a single constructor that builds the views directly. setCountry copies both strings
 * from a Country into the two public TextViews.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tj.takom.salom.data.Country;

import unnamed.ThemeManager;

import static tj.takom.salom.app.AppController.scaleCeil;
import static unnamed.ViewUtils.getRobotoTypeface;
import static unnamed.ViewUtils.getSelectableItemBackground;

public class RowCountryItem extends LinearLayout {
    public TextView name, code;

    public RowCountryItem(Context context) {
        super(context);

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(getSelectableItemBackground(context));
        setClickable(true);
        setFocusable(true);

        Typeface typeface = getRobotoTypeface();
        int dp10 = scaleCeil(10);
        name = new TextView(context);
        name.setPadding(dp10, dp10, 0, dp10);
        name.setTextColor(ThemeManager.getInstance().getColor("key_tamosColor"));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        name.setGravity(Gravity.START);
        // Weights 3 and 1 on zero widths give the name 75% and the code 25% of the width, e.g. 300
        // and 100 of a 400px row.
        addView(name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        name.setTypeface(typeface);

        code = new TextView(context);
        code.setTextColor(ThemeManager.getInstance().getColor("key_textContenColor"));
        code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        code.setGravity(Gravity.END);
        // code has only right padding; the row's height comes from name's top and bottom padding,
        // since both views wrap their content in a vertically centered row.
        code.setPadding(0, 0, dp10, 0);
        code.setTypeface(typeface);
        addView(code, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setCountry(Country country) {
        // country must not be null, because its getters are called directly.
        name.setText(country.getName());
        code.setText(country.getNumberCode());
    }

}
