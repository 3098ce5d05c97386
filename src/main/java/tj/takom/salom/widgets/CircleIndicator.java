package tj.takom.salom.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of page dots for a ViewPager; the current page's dot is opaque, the others faded.
 */
public class CircleIndicator extends LinearLayout {

    public int dotWidth = 16, dotHeight = 16, dotMargin = 8;
    public Drawable dotDrawable;
    public ViewPager viewPager;

    public CircleIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Sets the dot size, the space between dots and the dot drawable.
     */
    public void configure(int width, int height, int margin, Drawable drawable) {
        dotWidth = width;
        dotHeight = height;
        dotMargin = margin;
        dotDrawable = drawable;
        if (viewPager != null) createDots();
    }

    public void setIndicatorParams(int width, int height, int margin, Drawable drawable) {
        configure(width, height, margin, drawable);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        createDots();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public void createDots() {
        removeAllViews();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            if (dotDrawable != null) dot.setBackground(dotDrawable.getConstantState() != null ? dotDrawable.getConstantState().newDrawable().mutate() : dotDrawable);
            LayoutParams lp = new LayoutParams(dotWidth, dotHeight);
            lp.leftMargin = lp.rightMargin = dotMargin / 2;
            addView(dot, lp);
        }
        selectDot(viewPager.getCurrentItem());
    }

    public void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == position ? 1F : 0.4F);
        }
    }
}
