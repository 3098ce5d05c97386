package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change of the intro pager: the page leaving fades out and shrinks a little while the next
 * one comes in.
 */
public class PagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        page.setAlpha(1f - offset);
        float scale = 1f - offset * 0.15f;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
