/*
 * A file list row. On the left, a square tile stacks a file icon, an extension label centered over
 * it and a selection CheckBox at its bottom-right corner. To its right, a column holds the file
 * name and the size text. Each constructor calls buildLayout, which creates the views once and
 * publishes them as fields for a caller to fill in. The checkbox starts invisible, and the tile
 * turns off clipping so the checkbox is not cut at the tile's edge.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.widgets.CheckBox;

import unnamed.ThemeManager;

import static tj.takom.salom.app.AppController.getColorRes;
import static tj.takom.salom.app.AppController.scaleCeil;
import static unnamed.ViewUtils.createFrameParamsScaledGravity;
import static unnamed.ViewUtils.getRobotoTypeface;
import static unnamed.ViewUtils.getSelectableItemBackground;

public class RowFileItem extends LinearLayout {
    public TextView extension, nameView, sizeView;
    public ImageView fileIcon;
    public CheckBox checkBox;

    public RowFileItem(@NonNull Context context) {
        super(context);
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        ThemeManager theme = ThemeManager.getInstance();

        int pad = scaleCeil(5);
        setPadding(scaleCeil(10), pad, scaleCeil(10), pad);
        setBackgroundResource(getSelectableItemBackground(context));
        setOrientation(HORIZONTAL);
        setClickable(true);
        setFocusable(true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout frameLayout = new FrameLayout(context);
        // The tile is 53 square with a 10 right margin; the icon and extension label use
        // MATCH_PARENT, so both fill this square.
        LayoutParams params = new LayoutParams(scaleCeil(53), scaleCeil(53));
        params.setMargins(0, 0, scaleCeil(10), 0);
        addView(frameLayout, params);

        fileIcon = new ImageView(context);
        int padding = scaleCeil(3);
        // This padding insets the image by 3 units inside the tile.
        fileIcon.setPadding(padding, padding, padding, padding);
        frameLayout.addView(fileIcon, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fileIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        fileIcon.setImageResource(R.drawable.ic_file);

        checkBox = new CheckBox(context, R.drawable.round_check2);
        frameLayout.setClipChildren(false);
        frameLayout.addView(checkBox, createFrameParamsScaledGravity(22, 22,Gravity.BOTTOM | Gravity.RIGHT));
        checkBox.setHasBorder(true);
        checkBox.setCheckOffset(scaleCeil(1));
        checkBox.setDrawBackground(true);
        checkBox.setColor(theme.getColor("key_tamosColor"), -1);
        // The checkbox is hidden until a caller changes its visibility, but it still takes part in
        // layout meanwhile.
        checkBox.setVisibility(INVISIBLE);

        Typeface typeface = getRobotoTypeface();
        extension = new TextView(context);
        // Children draw in the order they were added (fileIcon, then checkBox, then extension), so
        // the extension text draws over the checkbox where they overlap.
        frameLayout.addView(extension, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        extension.setGravity(Gravity.CENTER);
        // setAllCaps shows e.g. "pdf" as "PDF" without changing the stored text.
        extension.setAllCaps(true);
        extension.setTypeface(typeface);
        // The white comes from a color resource rather than the theme, so it does not change with
        // the theme.
        extension.setTextColor(getColorRes(R.color.white_color));
        extension.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        LinearLayout linearLayout = new LinearLayout(context);
        // Zero width with weight 1 gives the text column the rest of the row; MATCH_PARENT height
        // with centered gravity lines the two text lines up with the tile's middle.
        addView(linearLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(VERTICAL);

        nameView = new TextView(context);
        linearLayout.addView(nameView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameView.setSingleLine(true);
        nameView.setTypeface(typeface);
        // Long names stay on one line and end in an ellipsis; sizeView is single-line with no
        // ellipsize set.
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextColor(theme.getColor("key_rowTextBlack"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);


        sizeView = new TextView(context);
        linearLayout.addView(sizeView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sizeView.setSingleLine(true);
        sizeView.setTypeface(typeface);
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        sizeView.setTextColor(theme.getColor("key_greyColor"));
    }

    public RowFileItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowFileItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }
}
