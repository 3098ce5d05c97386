package tj.takom.salom.widgets.emoji.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import tj.takom.salom.R;
import unnamed.EmojiCategory;
import unnamed.EmojiClickListener;
import unnamed.EmojiLongClickListener;
import unnamed.EmojiManager;
import unnamed.EmojiPagerAdapter;
import unnamed.EmojiSource;
import unnamed.StickerProvider;

/**
 * The emoji keyboard: a pager with the recent emojis and one page per category, over a tab bar
 * with the category icons and a backspace button.
 */
public final class EmojiView extends LinearLayout {

    public final ViewPager pager;
    public final ImageButton[] tabs;
    public View.OnClickListener backspaceListener;

    public EmojiView(Context context, EmojiClickListener clickListener, EmojiSource source, EmojiLongClickListener longClickListener, EmojiCategory recent, StickerProvider variants, int backgroundColor, int iconColor, int dividerColor) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(backgroundColor);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(-1, 0, 1));
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        addView(divider, -1, 1);
        LinearLayout bar = new LinearLayout(context);
        addView(bar, -1, (int) (40 * getResources().getDisplayMetrics().density));
        EmojiCategory[] categories = EmojiManager.getInstance().getCategories();
        tabs = new ImageButton[categories.length + 2];
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i] = new ImageButton(context);
            tabs[i].setBackground(null);
            tabs[i].setImageResource(i == 0 ? R.drawable.ic_history : i <= categories.length ? categories[i - 1].getIcon() : R.drawable.ic_backspace_black_24dp);
            tabs[i].setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            bar.addView(tabs[i], new LayoutParams(0, -1, 1));
            tabs[i].setOnClickListener(i <= categories.length ? v -> pager.setCurrentItem(page) : v -> {
                if (backspaceListener != null) backspaceListener.onClick(v);
            });
        }
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(source, clickListener, longClickListener, recent, null);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The recent page opens first unless there are no recent emojis.
        pager.setCurrentItem(adapter.getRecentCount() > 0 ? 0 : 1);
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length - 1; i++) {
            tabs[i].setAlpha(i == position ? 1F : 0.5F);
        }
    }

    /**
     * Listener for the backspace button.
     */
    public void setOnEmojiBackspaceClickListener(View.OnClickListener listener) {
        backspaceListener = listener;
    }
}
