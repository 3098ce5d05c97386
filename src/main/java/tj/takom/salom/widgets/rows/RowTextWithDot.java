/*
 * Builds a clickable full-width list row with a small round dot followed by one line of text,
 * which callers fill through the public text field. Every constructor runs initViews, which first
 * sets up the row itself and then adds the dot and the text view in that order, so the dot sits at
 * the left.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowTextWithDot extends LinearLayout {

    public TextView text;

    public RowTextWithDot(Context context) {
        super(context);
        initViews(context);
    }

    public RowTextWithDot(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowTextWithDot(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        ThemeManager tm = ThemeManager.getInstance();
        int padding = AppController.scaleCeil(10);
        // -1 and -2 are LayoutParams.MATCH_PARENT and WRAP_CONTENT, so the row spans its parent's
        // width and is as tall as its content.
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setPadding(padding, AppController.scaleCeil(5), padding, AppController.scaleCeil(5));
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        View dot = new View(context);
        addView(dot, ViewUtils.createLinearParams(5, 5));
        // The dot and the text both use the key_rowTextBlack colour, fetched once here; nothing in
        // this class fetches it again.
        dot.setBackground(ViewUtils.createOvalDrawable(tm.getColor("key_rowTextBlack")));

        addView(text = new ChatTextView(context),
                ViewUtils.createLinearParamsWeight(0, -2, 1));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setTextColor(tm.getColor("key_rowTextBlack"));
        text.setTypeface(ViewUtils.getRobotoTypeface());
        text.setPadding(padding, 0, 0, 0);
        text.setGravity(Gravity.CENTER_VERTICAL);
    }
}
