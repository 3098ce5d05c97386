package app.utils.widgets.fab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageButton;

/**
 * Round floating action button with a label shown beside it in a TamosActionMenu.
 */
public class TamosActionButton extends ImageButton {

    public int size;
    public String labelText;
    public int colorNormal = 0xff3f9ae0, colorPressed = 0xff3f9ae0;

    public TamosActionButton(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
        setElevation(6 * getResources().getDisplayMetrics().density);
        updateBackground();
    }

    /**
     * 0 for the normal size (56 dp), 1 for the mini size (40 dp).
     */
    public void setButtonSize(int size) {
        this.size = size;
        requestLayout();
    }

    public void setLabelText(String text) {
        labelText = text;
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    private void updateBackground() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{colorPressed, colorNormal}));
        setBackground(circle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int px = (int) ((size == 1 ? 40 : 56) * getResources().getDisplayMetrics().density);
        setMeasuredDimension(px, px);
    }
}
