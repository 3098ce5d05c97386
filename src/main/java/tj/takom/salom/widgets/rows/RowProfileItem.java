/*
 * Builds a clickable settings-style row: a leading image, a name view that can show emoji, a value
 * text at the end and a right arrow that starts hidden. buildLayout creates the views once per
 * constructor and then points the alias fields at those same objects, so every alias reads and
 * writes the same image and text. The setters route to either the name or the value view, each
 * taking a string resource id or a String.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowProfileItem extends LinearLayout {

    public ImageView leadingImage;
    public ChatTextView nameText;
    public TextView valueText;
    public ImageView trailingArrow;
    /** The same views under the names the data and storage screen uses. */
    public ImageView imageView;
    public ChatTextView nameTextView;
    public TextView valueTextView;
    /** The image and name views under the names the chat details editor uses. */
    public ImageView iconView;
    public ChatTextView textView;

    public RowProfileItem(Context context) {
        super(context);
        buildLayout(context);
    }

    public RowProfileItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowProfileItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        LayoutParams layoutParams = new LayoutParams(-1, -2);
        setLayoutParams(layoutParams);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // The row itself is clickable with a selectable background, so a listener set on it covers
        // its whole width.
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));

        Typeface robotoTypeface = ViewUtils.getRobotoTypeface();
        ThemeManager themeManager = ThemeManager.getInstance();

        int margin = AppController.scaleCeil(10f);

        // Leading image
        this.leadingImage = new ImageView(context);
        // The image size comes from ViewUtils.createLinearParams; only the leading margin is set
        // here.
        LinearLayout.LayoutParams imageParams = ViewUtils.createLinearParams(30, 30);
        imageParams.setMargins(margin, 0, 0, 0);
        addView(this.leadingImage, imageParams);

        // Middle layout for name and value
        LinearLayout middleLayout = new LinearLayout(context);
        middleLayout.setOrientation(HORIZONTAL);
        // Weight 1 lets the middle block fill the space between the leading image and the trailing
        // arrow.
        addView(middleLayout, new LinearLayout.LayoutParams(-2, -2, 1f));

        // Name text
        this.nameText = new ChatTextView(context);
        // Width 0 with weight 1 makes the name take what the value text leaves inside the middle
        // block, so the value stays at the end and a long name wraps rather than covering it.
        LinearLayout.LayoutParams nameParams = ViewUtils.createLinearParamsWeight(0, -2, 1f);
        nameParams.setMargins(margin, 0, 0, 0);
        middleLayout.addView(this.nameText, nameParams);
        // Emoji are sized at twice margin, i.e. twice scaleCeil(10f).
        this.nameText.setEmojiSize(margin * 2);
        this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        this.nameText.setTextColor(themeManager.getColor("key_rowTextBlack"));
        this.nameText.setTypeface(robotoTypeface);
        // The minimum height of scaleCeil(50f) sets the row height when the name fits on one line.
        this.nameText.setMinHeight(AppController.scaleCeil(50f));
        this.nameText.setGravity(Gravity.CENTER_VERTICAL);

        // Value text
        this.valueText = new TextView(context);
        middleLayout.addView(this.valueText, -2, -2);
        this.valueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        this.valueText.setPadding(0, 0, AppController.scaleCeil(10f), 0);
        this.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        this.valueText.setTextColor(themeManager.getColor("key_textContenColor"));
        this.valueText.setTypeface(robotoTypeface);

        // Trailing arrow
        this.trailingArrow = new ImageView(context);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                AppController.scaleCeil(22f), AppController.scaleCeil(22f));
        arrowParams.setMargins(0, 0, AppController.scaleCeil(10f), 0);
        addView(this.trailingArrow, arrowParams);
        this.trailingArrow.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
        this.trailingArrow.setColorFilter(
                themeManager.getColor("key_greyColor"));
        // The arrow starts GONE; callers that want it must make trailingArrow visible.
        this.trailingArrow.setVisibility(GONE);
        // The aliases are the same objects, not copies, and are only assigned here at the end of
        // buildLayout.
        imageView = leadingImage; nameTextView = nameText; valueTextView = valueText;
        iconView = leadingImage; textView = nameText;
    }

    /**
     * Returns the name view's current text as a String; after setName(int) this is the resolved
     * resource text.
     */
    public String getName() {
        return this.nameText.getText().toString();
    }

    public void setImage(int imageRes) {
        this.leadingImage.setImageResource(imageRes);
    }

    public void setName(int id) {
        this.nameText.setText(id);
    }

    /**
     * setText fills the value view, not the name; setName is the one for the label.
     */
    public void setText(int id) {
        this.valueText.setText(id);
    }

    public void setName(String name) {
        this.nameText.setText(name);
    }

    public void setText(String text) {
        this.valueText.setText(text);
    }
}
