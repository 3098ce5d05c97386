/*
 * Pages emoji grids in a ViewPager. Page 0 is an EmojiPickerGridView built from recentSource, and
 * each later page is an EmojiGridView for one EmojiManager category, so getCount is the category
 * count plus one. Each page gets a scroll listener that compares the first visible position with
 * the last one seen and tells emojiSource the scroll direction. headerView tracks page 0 while it
 * exists, so releaseHeader can release it and destroyItem drops it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import tj.takom.salom.widgets.emoji.ui.EmojiGridView;

public final class EmojiPagerAdapter extends PagerAdapter {

    public final EmojiClickListener settings;
    public final EmojiPageListener listener;
    public final EmojiCategory recentSource;
    public final EmojiSource emojiSource;
    public final EmojiLongClickListener recentStore;
    /**
     * Shared by the scroll listeners of all pages, and reset to the new grid's first visible
     * position each time a page is instantiated.
     */
    public int scrollPosition;

    public EmojiPickerGridView headerView = null;

    public EmojiPagerAdapter(EmojiSource emojiSource, EmojiClickListener settings, EmojiLongClickListener recentStore, EmojiCategory recentSource, EmojiPageListener listener) {
        this.emojiSource = emojiSource;
        this.settings = settings;
        this.recentStore = recentStore;
        this.recentSource = recentSource;
        this.listener = listener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);

        // Dropping the reference when page 0 is destroyed stops releaseHeader from acting on a
        // removed view.
        if (position == 0) {
            headerView = null;
        }
    }

    public void releaseHeader() {
        if (headerView != null)
            headerView.release();
    }

    @Override
    public int getCount() {
        return EmojiManager.getInstance().getCategories().length + 1;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        EmojiGridView gridView;
        if (position == 0) {
            EmojiPickerGridView v = new EmojiPickerGridView(container.getContext()).setCategory(settings, recentStore, recentSource);
            headerView = v;
            gridView = v;
        } else {
            // Pages are shifted by one because page 0 is not a category: position 3 shows
            // categories[2].
            gridView = new EmojiGridView(container.getContext()).configure(settings, recentStore, EmojiManager.getInstance().getCategories()[position - 1], listener);
        }

        scrollPosition = gridView.getFirstVisiblePosition();

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int currentFirstVisiblePosition = view.getFirstVisiblePosition();

                if (emojiSource != null) {
                    // If the last position was 4 and it is now 7, this reports a downward scroll;
                    // an equal position leaves the direction unchanged.
                    if (currentFirstVisiblePosition > scrollPosition) {
                        emojiSource.setScrollDown(true);
                    } else if (currentFirstVisiblePosition < scrollPosition) {
                        emojiSource.setScrollDown(false);
                    }
                }

                scrollPosition = currentFirstVisiblePosition;
            }
        });


        container.addView(gridView);
        return gridView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so a plain equality check
        // matches them.
        return view.equals(object);
    }

    public int getRecentCount() {
        return recentSource.getEmojis().length;
    }
}
