package app.utils.widgets.fab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Floating action menu: a main button that opens a column of labelled buttons above it.
 */
public class TamosActionMenu extends LinearLayout {

    public final TamosActionButton menuButton;
    public boolean opened;
    public boolean closedOnTouchOutside;
    public View.OnClickListener menuButtonClickListener;

    public TamosActionMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        setClipToPadding(false);
        menuButton = new TamosActionButton(context);
        menuButton.setImageTintList(android.content.res.ColorStateList.valueOf(Color.WHITE));
        menuButton.setOnClickListener(v -> {
            if (menuButtonClickListener != null) menuButtonClickListener.onClick(v);
            else toggle(true);
        });
        addView(menuButton, new LayoutParams(-2, -2));
    }

    /**
     * Adds a button, with its label, above the main button; hidden until the menu opens.
     */
    public void addMenuButton(TamosActionButton button) {
        int p = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setVisibility(opened ? VISIBLE : GONE);
        if (button.labelText != null) {
            TextView label = new TextView(getContext());
            label.setText(button.labelText);
            label.setTextColor(Color.WHITE);
            label.setPadding(p, p / 2, p, p / 2);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xcc333333);
            bg.setCornerRadius(p / 2F);
            label.setBackground(bg);
            label.setOnClickListener(v -> button.performClick());
            row.addView(label, new LayoutParams(-2, -2));
            ((LayoutParams) label.getLayoutParams()).rightMargin = p;
        }
        row.addView(button, new LayoutParams(-2, -2));
        LayoutParams lp = new LayoutParams(-2, -2);
        lp.bottomMargin = p;
        // The main button (and its padding) stays last.
        addView(row, getChildCount() - 1, lp);
    }

    public void setMenuIconResource(int resId) {
        menuButton.setImageResource(resId);
    }

    public void setMenuButtonColorNormal(int color) {
        menuButton.setColorNormal(color);
    }

    public void setMenuButtonColorPressed(int color) {
        menuButton.setColorPressed(color);
    }

    public void setClosedOnTouchOutside(boolean value) {
        closedOnTouchOutside = value;
    }

    public void setOnMenuButtonClickListener(View.OnClickListener listener) {
        menuButtonClickListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle(boolean animate) {
        setOpened(!opened, animate);
    }

    public void close(boolean animate) {
        setOpened(false, animate);
    }

    private void setOpened(boolean open, boolean animate) {
        opened = open;
        menuButton.animate().rotation(open ? 45 : 0).setDuration(animate ? 200 : 0);
        for (int i = 0; i < getChildCount() - 1; i++) {
            View row = getChildAt(i);
            row.setVisibility(open ? VISIBLE : GONE);
            if (open && animate) {
                row.setAlpha(0);
                row.animate().alpha(1).setDuration(200);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (opened && closedOnTouchOutside) {
            if (event.getAction() == MotionEvent.ACTION_UP) close(true);
            return true;
        }
        return false;
    }
}
