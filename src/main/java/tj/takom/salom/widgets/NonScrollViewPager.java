/*
 * A ViewPager whose swipe paging can be turned off through pagingEnabled, which gates both touch
 * hooks.
 */
package tj.takom.salom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonScrollViewPager extends ViewPager {
    public boolean pagingEnabled = false;

    public NonScrollViewPager(Context context) {
        super(context);
    }

    public NonScrollViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Only views inflated from XML start with paging on; views built in code start with it
        // off.
        this.pagingEnabled = true;
    }

    /**
     * When paging is off, touches are neither intercepted nor consumed, so they stay with child
     * views and swipes never change the page.
     */
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(motionEvent);
        }
        return false;
    }

    public void setPagingEnabled(boolean z) {
        this.pagingEnabled = z;
    }
}
