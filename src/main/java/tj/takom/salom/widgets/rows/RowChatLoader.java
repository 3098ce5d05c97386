/*
 * Builds a static placeholder row out of grey shapes, laid out like a chat list entry: a round
 * blob on the left and two rows of rounded bars beside it. All three constructors call
 * buildLayout. It reads one theme color from ThemeManager and uses it for every shape, so the
 * whole skeleton follows the "key_greyColor" entry. No data is bound anywhere; the view is only
 * geometry.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

import static tj.takom.salom.app.AppController.scaleCeil;

public class RowChatLoader extends LinearLayout {

    public RowChatLoader(@NonNull Context context) {
        super(context);
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        // pad20 is the row padding, the gap left of the text column and the margin between the two
        // top bars, so changing it moves all three together.
        int pad20 = scaleCeil(10);
        setPadding(pad20, pad20, pad20, pad20);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final int color = ThemeManager.getInstance().getColor("key_greyColor");
        final int height = scaleCeil(17);
        final int top = scaleCeil(5);

        View view = new View(context);
        // This circle holds the avatar's place; createOvalDrawable fills it with the shared color.
        addView(view, scaleCeil(52), scaleCeil(52));
        view.setBackground(ViewUtils.createOvalDrawable(color));

        LinearLayout linearLayout = new LinearLayout(context);
        // Zero width with weight 1 lets the text column take whatever width the circle and padding
        // leave.
        addView(linearLayout, ViewUtils.createLinearParamsWeight(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        linearLayout.setOrientation(VERTICAL);
        linearLayout.setPadding(pad20, 0, 0, 0);
        LinearLayout first = new LinearLayout(context);
        LinearLayout.LayoutParams firstParams = ViewUtils.createWrapHeightLinear();
        firstParams.bottomMargin = scaleCeil(3);
        linearLayout.addView(first, firstParams);
        first.setOrientation(HORIZONTAL);
        View one = new View(context);
        // The top row splits by weights 1 and .17, so the long bar gets about 85% (1/1.17) of the
        // row, less its right margin, and the short bar gets the rest.
        LinearLayout.LayoutParams oneParams = ViewUtils.createLinearParamsWeight(0, height, 1);
        oneParams.rightMargin = pad20;
        first.addView(one, oneParams);
        one.setBackground(ViewUtils.createRoundedRectDrawable(color, top));
        View two = new View(context);
        first.addView(two, ViewUtils.createLinearParamsWeight(0, height, .17f));
        two.setBackground(ViewUtils.createRoundedRectDrawable(color, top));
        LinearLayout linearLayoutSec = new LinearLayout(context);
        LinearLayout.LayoutParams secParams = ViewUtils.createWrapHeightLinear();
        secParams.topMargin = scaleCeil(3);
        linearLayout.addView(linearLayoutSec, secParams);
        linearLayoutSec.setOrientation(HORIZONTAL);
        View three = new View(context);
        // The second row uses weights .6 and .4, and only "three" gets a rounded background, so a
        // bar shows across the first 60% of the width.
        linearLayoutSec.addView(three, ViewUtils.createLinearParamsWeight(0, height, .6f));
        three.setBackground(ViewUtils.createRoundedRectDrawable(color, top));
        View four = new View(context);
        linearLayoutSec.addView(four, ViewUtils.createLinearParamsWeight(0, height, .4f));
    }

    public RowChatLoader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowChatLoader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }
}
