/*
 * Shows an emoji, gallery and GIF picker in a PopupWindow sized to cover the soft keyboard area,
 * with a ViewPager whose pages follow the string list tabs. toggle() registers layoutListener on
 * the decor view and asks for the keyboard. The listener measures how far the visible frame has
 * shrunk, sizes the popup to that height and shows it; when the keyboard closes it dismisses the
 * popup and unregisters itself. EmojiPagerAdapter builds each page from the tab string at its
 * position, and GIF paging state lives in the adapter: requests go out through
 * EmojiPopupListener.onGifSearch and results come back through addGifs. fixLayout recomputes the
 * grid column count and pushes it into every grid that exists.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.utils.protocols.ApiMethods;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import tj.takom.salom.R;
import tj.takom.salom.activities.AccountStickersActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.chat.ChatTextView;
import tj.takom.salom.widgets.emoji.Emoji;
import tj.takom.salom.widgets.emoji.ui.EmojiEditText;
import tj.takom.salom.widgets.emoji.ui.EmojiImageView;
import tj.takom.salom.widgets.emoji.ui.EmojiView;
import tj.takom.salom.widgets.sticker.StickerView;
import io.realm.RealmResults;

/**
 * Owns the popup, its pager and the bottom tab bar. It must be built with a view whose context
 * resolves to an Activity, because every view and the popup itself is created on that activity.
 */
public final class EmojiPopup2 {
    /**
     * Column count for the gallery, GIF and sticker grids. It starts at 3, and fixLayout sets it
     * to 5 on tablets or in landscape and to 3 otherwise.
     */
    public int spanCount = 3;
    @NonNull
    public EmojiPopup emojiHandler;
    /**
     * The top of the given view's hierarchy. showAtBottom uses it as the anchor window for
     * showAtLocation.
     */
    public final View rootView;
    public final Activity activity;
    public final PopupWindow popupWindow;
    public final EmojiEditText editText;
    @Nullable
    public EmojiClickListener emojiItemListener;
    @NonNull
    public final EmojiCategory emojiProvider;
    public final ImageView emojiButton;
    public final ImageView galleryButton;
    public final ImageView gifButton;
    public final ViewPager pager;
    public final LinearLayout tabBar;
    /**
     * Set by layoutListener while the visible frame is shrunk by more than 100dp. toggle and
     * showOrDefer use it to choose between showing now and waiting.
     */
    public boolean keyboardShown;
    /**
     * Order of this list is the order of pager positions, and each page is identified by its
     * string. "emoji" is at index 0 after construction, and updateTabs appends or removes the
     * other two.
     */
    public ArrayList<String> tabs = new ArrayList<>();
    @NonNull
    public final StickerProvider stickerProvider;
    @Nullable
    public StickerListener stickerListener;
    public LinearLayout stickerContainer;
    public EmojiPagerAdapter pagerAdapter;
    /**
     * Set when a show was requested before the keyboard was up. layoutListener consumes it by
     * calling showAtBottom once the keyboard height is known.
     */
    public boolean layoutPending;
    public ThemeManager theme = ThemeManager.getInstance();

    /**
     * tabs is filled before anything else because the adapter's getCount and the final
     * highlightTab(0) both read it. Null providers fall back to the default implementations built
     * on the resolved activity.
     */
    public EmojiPopup2(@NonNull View rootView, @NonNull EmojiEditText editText, @Nullable EmojiCategory emojiProvider, @Nullable StickerProvider stickerProvider, boolean gallery) {
        tabs.add("emoji");
        if (gallery) {
            tabs.add("gallery");
            tabs.add("gif");
        }

        EmojiManager.getInstance();

        WindowUtils.checkNotNull(editText, "EmojiEditText can't be null");

        this.activity = WindowUtils.getActivity(rootView.getContext());
        this.rootView = rootView.getRootView();
        this.editText = editText;

        this.emojiProvider = emojiProvider != null ? emojiProvider : new DefaultEmojiCategory(activity);
        this.stickerProvider = stickerProvider != null ? stickerProvider : new DefaultStickerProvider(activity);


        popupWindow = new PopupWindow(activity);
        FrameLayout contentLayout = new FrameLayout(activity);
        // Background colour comes from the theme key and is applied to the whole content frame
        // behind the pager.
        contentLayout.setBackgroundColor(theme.getColor("key_emojiBackground"));
        pager = new ViewPager(activity);
        contentLayout.addView(pager, ViewUtils.createMatchParentParams());
        // The adapter is stored inline, so pagerAdapter is non-null before any page-change
        // callback can fire.
        pager.setAdapter(pagerAdapter = new EmojiPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // When the GIF page is selected with nothing loaded, it requests the first page
                // (null token on first use) if online, or else swaps the spinner for the
                // tap-to-load text. This relies on the GIF page having been instantiated, which is
                // what creates gifProgress and gifEmptyText.
                if (pagerAdapter != null && "gif".equals(tabs.get(position))) {
                    if (pagerAdapter.gifs.size() == 0) {
                        if (ViewUtils.isNetworkConnected(activity)) {
                            listener.onGifSearch(pagerAdapter.searchQuery, pagerAdapter.nextToken);
                        } else {
                            pagerAdapter.gifProgress.setVisibility(View.GONE);
                            pagerAdapter.gifEmptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The bar is forced visible on every page change, so a bar hidden by scrolling one
                // grid comes back on the next page.
                highlightTab(position);
                animateTabBar(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The tab bar overlays the bottom of the content frame (gravity BOTTOM) instead of sitting
        // below the pager. It stacks a divider above a horizontal row of buttons.
        tabBar = new LinearLayout(activity);
        FrameLayout.LayoutParams layoutParams = ViewUtils.createMatchWidthParams();
        layoutParams.gravity = Gravity.BOTTOM;
        contentLayout.addView(tabBar, layoutParams);
        tabBar.setOrientation(LinearLayout.VERTICAL);

        View divider = new View(activity);
        tabBar.addView(divider, ViewUtils.createLinearParamsWeight(-1, 1, 0));
        divider.setBackgroundColor(activity.getResources().getColor(R.color.emoji_divider));

        // This local LinearLayout shadows the tabs field for the rest of the constructor, so from
        // here on "tabs" means the button row and not the page list.
        LinearLayout tabs = new LinearLayout(activity);
        tabBar.addView(tabs, ViewUtils.createWrapHeightLinear());
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        tabs.setBackgroundColor(theme.getColor("key_emojiBackground"));
        tabs.setGravity(Gravity.CENTER);
        tabs.setGravity(Gravity.CENTER);

        emojiButton = new ImageView(activity);
        emojiButton.setImageResource(R.drawable.ic_emoji);
        emojiButton.setColorFilter(theme.getColor("key_greyColor"));
        emojiButton.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);

        // The same layout params object is reused for all three buttons, so changing it changes
        // every button.
        LinearLayout.LayoutParams params1 = ViewUtils.createLinearParams(38, 38);
        params1.setMargins(AppController.scaleCeil(3), 0, AppController.scaleCeil(3), 0);
        tabs.addView(emojiButton, params1);
        emojiButton.setBackgroundResource(ViewUtils.getSelectableBackground(activity));
        emojiButton.setClickable(true);
        // The click handlers look up positions by name, so the buttons keep working after
        // updateTabs reorders the pages.
        emojiButton.setOnClickListener(this::selectEmojiTab);


        galleryButton = new ImageView(activity);
        // Without gallery, the gallery and GIF buttons are created but hidden, so updateTabs can
        // reveal them later through updateTabVisibility.
        galleryButton.setVisibility(gallery ? View.VISIBLE : View.GONE);
        galleryButton.setImageResource(R.drawable.ic_outline_image);
        galleryButton.setColorFilter(theme.getColor("key_greyColor"));
        galleryButton.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);

        tabs.addView(galleryButton, params1);
        galleryButton.setBackgroundResource(ViewUtils.getSelectableBackground(activity));
        galleryButton.setClickable(true);
        galleryButton.setOnClickListener(this::selectGalleryTab);

        gifButton = new ImageView(activity);
        gifButton.setVisibility(gallery ? View.VISIBLE : View.GONE);
        gifButton.setImageResource(R.drawable.ic_gif);
        gifButton.setColorFilter(theme.getColor("key_greyColor"));
        gifButton.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);

        tabs.addView(gifButton, params1);
        gifButton.setBackgroundResource(ViewUtils.getSelectableBackground(activity));
        gifButton.setClickable(true);
        gifButton.setOnClickListener(this::selectGifTab);

        popupWindow.setContentView(contentLayout);
        // INPUT_METHOD_NOT_NEEDED lets the popup be placed over the keyboard area without taking
        // input from the edit text.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // A BitmapDrawable with no bitmap draws nothing, which gives the popup a non-null but
        // invisible background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        popupWindow.setOnDismissListener(this::onPopupDismissed);

        // Position 0 is "emoji" at this point, so the emoji button starts highlighted.
        highlightTab(0);
    }

    /**
     * Used by the emoji button in the sticker strip to jump back to the first page.
     */
    private void selectFirstTab(View view) {
        pager.setCurrentItem(0);
    }

    private void openSettings(View view) {
        AccountStickersActivity.start(activity);
    }

    /**
     * indexOf returns -1 for a missing tab, and ViewPager clamps a negative item to position 0.
     */
    private void selectEmojiTab(View view) {
        pager.setCurrentItem(tabs.indexOf("emoji"));
    }

    private void selectGalleryTab(View view) {
        pager.setCurrentItem(tabs.indexOf("gallery"));
    }

    private void selectGifTab(View view) {
        pager.setCurrentItem(tabs.indexOf("gif"));
    }

    /**
     * Forwards the popup's own dismissal to the outside listener whenever one is set.
     */
    private void onPopupDismissed() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Creates one button in the sticker strip and returns it so the caller can attach a click
     * handler. "settings", "emoji" and null pick tinted built-in icons, and any other string is
     * loaded as an image through GlideManager. The button is appended to stickerContainer, so that
     * container must exist, and call order decides strip order.
     */
    public final ImageButton createTabButton(String url) {
        ImageButton imageButton = new ImageButton(activity);
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if ("settings".equals(url)) {
            imageButton.setImageResource(R.drawable.ic_settings_black);
            imageButton.setColorFilter(theme.getColor("key_emojiIcons"), PorterDuff.Mode.SRC_IN);
        } else if ("emoji".equals(url)) {
            imageButton.setImageResource(R.drawable.emoji_ios_category_smileysandpeople);
            imageButton.setColorFilter(theme.getColor("key_emojiIcons"), PorterDuff.Mode.SRC_IN);
        } else if (url == null) {
            imageButton.setImageResource(R.drawable.ic_sticker);
            imageButton.setColorFilter(theme.getColor("key_emojiIcons"), PorterDuff.Mode.SRC_IN);
        } else {
            GlideManager.with(imageButton).asDrawable()
                    .load(url)
                    .into(imageButton);
        }

        imageButton.setPadding(AppController.scaleCeil(4),
                AppController.scaleCeil(4),
                AppController.scaleCeil(4),
                AppController.scaleCeil(4));

        TypedValue outValue = new TypedValue();
        // Borderless ripple from Lollipop on, and the plain selectable background on older
        // releases.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        } else {
            activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        imageButton.setBackgroundResource(outValue.resourceId);

        // Fixed scaled width of 35 and full height of the strip, which is 36 scaled units tall.
        stickerContainer.addView(imageButton, AppController.scaleCeil(35), LinearLayout.LayoutParams.MATCH_PARENT);
        return imageButton;
    }

    /**
     * Switches the sticker grid to the pack at the index captured when the strip was built. It
     * reads downloadedItems live, so the strip must be rebuilt whenever that list changes, or
     * indexes will point at the wrong pack.
     */
    public class SectionClickListener implements View.OnClickListener {
        private final int index;

        public SectionClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The list is replaced wholesale rather than mutated, so the adapter has to be told to
            // redraw.
            stickers = pagerAdapter.downloadedItems.get(index).getPhotoList();
            if (pagerAdapter.stickerAdapter != null) {
                pagerAdapter.stickerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Outbound notifications to the host. onGifSearch receives the current query (null means
     * trending) and the paging token (null means the first page); the host answers through
     * addGifs.
     */
    public interface EmojiPopupListener {
        void onShow();

        void onHeightChanged(@Px int height);

        void onDismiss();

        void onGifsCleared();

        void onGifSelected(ApiMethods.TenorMedia gif);

        void onGifSearchOpened();

        void onGifSearch(String query, String offset);

        void onEmojiBackspace(String text);

        void onGifsLoaded(HashMap<Integer, ImageUtils.MediaItem2> mediaMap2);
    }

    @Nullable
    public EmojiPopupListener listener;
    /**
     * The list the sticker grid shows. StickerAdapter reads this field on every call, so assigning
     * a new list plus notifyDataSetChanged is enough to switch packs.
     */
    public RealmList<Sticker> stickers = new RealmList<>();

    /**
     * Builds each pager page from the tab string at that position. The gallery and GIF layouts are
     * cached in fields and re-added on later instantiations, while the emoji and sticker pages are
     * rebuilt each time.
     */
    public class EmojiPagerAdapter extends PagerAdapter {

        public FrameLayout galleryLayout;
        public GalleryAdapter galleryAdapter;
        public GridLayoutManager galleryLayoutManager;
        public RealmResults<UserProfile> downloadedItems;
        public GridLayoutManager stickerLayoutManager;
        public FrameLayout gifLayout;
        public GridLayoutManager gifLayoutManager;
        public GifAdapter gifAdapter;
        public StickerAdapter stickerAdapter;
        public TextView gifEmptyText;
        public ProgressBar gifProgress;
        /**
         * Accumulated GIF results, shared with GifAdapter by reference. addGifs appends here and
         * setSearchQuery clears it.
         */
        public ArrayList<ApiMethods.TenorObject> gifs = new ArrayList<>();
        /**
         * Token for the next GIF page. It is null before the first result and after a query
         * change.
         */
        public String nextToken = null;
        /**
         * Current GIF query, where null stands for the trending list.
         */
        public String searchQuery = null;

        public EmojiPagerAdapter() {
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view, so the cached gallery and GIF layouts stay in their fields
            // and can be added back later.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view;
            // Shared by the grids: scrolling up (dy < 0) brings the bottom tab bar back, and
            // scrolling down hides it. A dy of 0 changes nothing.
            RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy < 0) {
                        animateTabBar(true);
                    } else if (dy > 0) {
                        animateTabBar(false);
                    }
                }
            };
            switch (tabs.get(position)) {
                case "emoji": {
                    EmojiLongClickListener longClickListener = (v, emoji) -> showVariants(v, emoji);
                    EmojiClickListener clickListener = (v, e) -> onEmojiClicked(v, e);

                    EmojiSource tabBarCallback = this::onTabBarToggle;
                    // A fresh variant popup is created with every emoji page, replacing the one
                    // dismiss() would close.
                    emojiHandler = new EmojiPopup(rootView, clickListener);
                    EmojiView emojiView = new EmojiView(activity,
                            clickListener,
                            tabBarCallback,
                            longClickListener,
                            emojiProvider,
                            stickerProvider,
                            theme.getColor("key_emojiBackground"),
                            theme.getColor("key_emojiIcons"),
                            activity.getResources().getColor(R.color.emoji_divider));
                    // Backspace deletes from the edit text first and then notifies the sticker
                    // listener if one is set.
                    emojiView.setOnEmojiBackspaceClickListener(v -> onEmojiBackspace(v));
                    container.addView(emojiView);
                    view = emojiView;
                }
                break;

                case "gallery":
                    // Recomputes spanCount before the GridLayoutManager below is built, so a new
                    // gallery grid starts with the right column count.
                    fixLayout(false);
                    if (galleryLayout == null) {
                        galleryLayout = new FrameLayout(activity);

                        View divider = new View(activity);
                        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));
                        galleryLayout.addView(divider, new FrameLayout.LayoutParams(-1, 1, Gravity.TOP));

                        TextView textView = new TextView(activity);
                        textView.setPadding(AppController.scaleCeil(30), 0, AppController.scaleCeil(30), 0);
                        textView.setVisibility(View.VISIBLE);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        textView.setTextColor(theme.getColor("key_textContenColor"));
                        // Children end up ordered list, divider, text once the list is inserted at
                        // index 0 below, so the empty-state text draws on top of the grid.
                        galleryLayout.addView(textView, 1, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
                        textView.setText(activity.getString(R.string.no_photos_found_click));
                        textView.setClickable(true);
                        textView.setGravity(Gravity.CENTER);
                        textView.setOnClickListener(this::onNoPhotosClick);

                        RecyclerView listView = new RecyclerView(activity);
                        listView.addOnScrollListener(onScrollListener);

                        // Empty state toggles the hint text. Loaded gallery items are passed on
                        // through the listener's onGifsLoaded callback.
                        galleryAdapter = new GalleryAdapter(new GalleryAdapter.Listener() {
                            @Override
                            public void onEmptyChanged(boolean visible) {
                                textView.setVisibility(visible ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public void onItemsLoaded(HashMap<Integer, ImageUtils.MediaItem2> mediaMap) {
                                if (listener != null) {
                                    listener.onGifsLoaded(mediaMap);
                                }
                            }
                        });
                        listView.setLayoutManager(galleryLayoutManager = new GridLayoutManager(activity, spanCount, LinearLayoutManager.VERTICAL, false));
                        listView.setHasFixedSize(true);

                        listView.setAdapter(galleryAdapter);
                        // A one-shot pre-draw hook that runs fixLayout again once the list is laid
                        // out, so the column count matches the current rotation. It then removes
                        // itself, and returning true lets the frame draw.
                        listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                fixLayout(false);
                                listView.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            }
                        });

                        FrameLayout.LayoutParams fl = ViewUtils.createMatchParentParams();
                        // The 1-pixel top margin keeps the divider drawn above the grid uncovered.
                        fl.setMargins(0, 1, 0, 0);
                        galleryLayout.addView(listView, 0, fl);

                        // Albums are loaded only when requestStoragePermission returns true;
                        // otherwise the hint text stays, and tapping it retries.
                        if (ViewUtils.requestStoragePermission(activity, 99)) {
                            ImageUtils.loadGalleryAlbums(343);
                        }
                    }
                    // -1, -1 are MATCH_PARENT. The cached layout can be re-added because
                    // destroyItem detached it earlier.
                    container.addView(galleryLayout, -1, -1);
                    view = galleryLayout;
                    break;
                case "gif":
                    if (gifLayout == null) {
                        gifLayout = new FrameLayout(activity);

                        View divider = new View(activity);
                        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));
                        gifLayout.addView(divider, new FrameLayout.LayoutParams(-1, 1, Gravity.TOP));

                        LinearLayout linearLayout = new LinearLayout(activity);
                        gifLayout.addView(linearLayout, ViewUtils.createFrameMatchParams());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                        // This local tabBar shadows the field, so animateView(tabBar, ...) further
                        // down slides this top tag strip, not the bottom tab bar.
                        HorizontalScrollView tabBar = new HorizontalScrollView(activity);
                        tabBar.setHorizontalScrollBarEnabled(false);
                        linearLayout.addView(tabBar, ViewUtils.createWrapHeightLinear());

                        LinearLayout tabs = new LinearLayout(activity);
                        tabBar.addView(tabs, ViewUtils.createFrameMatchWidthParams());
                        tabs.setOrientation(LinearLayout.HORIZONTAL);

                        View divider2 = new View(activity);
                        divider2.setBackgroundColor(theme.getColor("key_deviderGrey"));
                        linearLayout.addView(divider2, ViewUtils.createLinearParamsWeight(-1, 1, 0f));

                        LinearLayout.LayoutParams params1 = ViewUtils.createLinearParams(40, 40);

                        ImageView searchButton = new ImageView(activity);
                        searchButton.setImageResource(R.drawable.ic_search_white_24dp);
                        searchButton.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);
                        searchButton.setColorFilter(theme.getColor("key_greyColor"));

                        tabs.addView(searchButton, params1);
                        searchButton.setOnClickListener(this::onSearchClick);

                        ImageView trendingButton = new ImageView(activity);
                        trendingButton.setImageResource(R.drawable.ic_trending);
                        trendingButton.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);
                        trendingButton.setColorFilter(theme.getColor("key_greyColor"));

                        tabs.addView(trendingButton, params1);
                        trendingButton.setOnClickListener(this::onTrendingClick);


                        // One clickable emoji label per entry of ApiConstants.emojiPalette. Its
                        // text is used verbatim as the search query.
                        for (final String tag : ApiConstants.emojiPalette) {
                            ChatTextView textView = new ChatTextView(activity);
                            tabs.addView(textView, params1);
                            textView.setEmojiSize(AppController.scaleCeil(24));
                            textView.setText(tag);
                            textView.setGravity(Gravity.CENTER);
                            textView.setBackgroundResource(ViewUtils.getSelectableBackground(activity));
                            textView.setClickable(true);
                            textView.setFocusable(true);
                            textView.setOnClickListener(v -> onTagClick(tag, v));
                        }

                        gifEmptyText = new TextView(activity);
                        gifEmptyText.setPadding(AppController.scaleCeil(30), 0, AppController.scaleCeil(30), 0);
                        gifEmptyText.setVisibility(View.GONE);
                        gifEmptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        gifEmptyText.setTextColor(theme.getColor("key_textContenColor"));
                        gifLayout.addView(gifEmptyText, ViewUtils.createFrameParams(-1, -2, Gravity.CENTER));
                        gifEmptyText.setText(R.string.tap_to_load_gifs);
                        gifEmptyText.setClickable(true);
                        gifEmptyText.setGravity(Gravity.CENTER);
                        gifEmptyText.setOnClickListener(this::onLoadGifsClick);

                        RecyclerView listView = new RecyclerView(activity);
                        // Moves the top tag strip the opposite way from the content. It also
                        // forwards to the shared listener, which is registered separately as well,
                        // so the bottom bar sees each scroll twice. The second call returns early,
                        // because animatingBottom is already set or the visibility already
                        // matches.
                        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                            }

                            @Override
                            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                onScrollListener.onScrolled(recyclerView, dx, dy);
                                if (dy < 0) {
                                    animateView(tabBar, true);
                                } else if (dy > 0) {
                                    animateView(tabBar, false);
                                }
                            }
                        });

                        listView.addOnScrollListener(onScrollListener);
                        // Height 0 with weight 1 makes the list fill whatever the tag strip
                        // leaves.
                        linearLayout.addView(listView, ViewUtils.createLinearParamsWeight(-1, 0, 1f));

                        listView.setLayoutManager(gifLayoutManager = new GridLayoutManager(activity, spanCount, LinearLayoutManager.VERTICAL, false));
                        listView.setHasFixedSize(true);
                        listView.setAdapter(gifAdapter = new GifAdapter(activity, gifs));
                        // Selection goes straight to the host. Load-more reuses the stored query
                        // and token, so paging continues the current search.
                        gifAdapter.setListener(new GifAdapter.Listener() {
                            @Override
                            public void onMediaSelected(ApiMethods.TenorMedia media) {
                                listener.onGifSelected(media);
                            }

                            @Override
                            public void onLoadMore() {
                                listener.onGifSearch(searchQuery, nextToken);
                            }
                        });


                        // A new ProgressBar is visible, so the spinner shows until addGifs or the
                        // offline branch in onPageSelected hides it.
                        gifProgress = new ProgressBar(activity);
                        gifLayout.addView(gifProgress, ViewUtils.createFrameParamsScaledGravity(-2, -2, Gravity.CENTER));
                        listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                fixLayout(false);
                                listView.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            }
                        });

                    }
                    container.addView(gifLayout, -1, -1);
                    view = gifLayout;
                    break;
                // Grid on top, with a bottom margin of 37 that leaves room for the 36-high pack
                // strip and a 1-high divider sitting just above it.
                case "sticker": {
                    FrameLayout layout1 = new FrameLayout(activity);
                    layout1.setLayoutParams(ViewUtils.createMatchParentParams());


                    RecyclerView listView = new RecyclerView(activity);
                    FrameLayout.LayoutParams params2 = ViewUtils.createMatchParentParams();
                    params2.setMargins(0, 0, 0, AppController.scaleCeil(37));
                    layout1.addView(listView, params2);
                    listView.setLayoutManager(stickerLayoutManager = new GridLayoutManager(activity, spanCount, LinearLayoutManager.VERTICAL, false));
                    listView.setAdapter(stickerAdapter = new StickerAdapter());

                    HorizontalScrollView scrollView = new HorizontalScrollView(activity);
                    layout1.addView(scrollView, new FrameLayout.LayoutParams(-1, AppController.scaleCeil(36), Gravity.BOTTOM));
                    scrollView.setFillViewport(true);
                    stickerContainer = new LinearLayout(activity);
                    scrollView.addView(stickerContainer, -1, -1);
                    stickerContainer.setOrientation(LinearLayout.HORIZONTAL);
                    View view3 = new View(activity);
                    FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppController.scaleCeil(1), Gravity.BOTTOM);
                    param1.setMargins(0, 0, 0, AppController.scaleCeil(36));
                    layout1.addView(view3, param1);
                    view3.setBackgroundColor(AppController.getColorRes(R.color.emoji_divider));

                    // downloadedItems and stickerContainer must both be set before
                    // refreshStickerTabs, which reads the first and fills the second.
                    downloadedItems = ChatManager.getInstance().getDownloadedItems();

                    refreshStickerTabs();

                    container.addView(layout1);
                    view = layout1;
                }
                break;
                // Any unknown tab string still yields an empty frame, so the page count and
                // positions stay consistent.
                default: {
                    FrameLayout layout1 = new FrameLayout(activity);
                    container.addView(layout1);
                    view = layout1;
                }
            }

            return view;
        }

        private void showVariants(EmojiImageView v, Emoji emoji) {
            emojiHandler.show(v, emoji);
        }

        /**
         * Inserts the emoji, records it with both providers, marks it on the clicked view,
         * notifies the optional listener, and closes any open variant popup.
         */
        private void onEmojiClicked(EmojiImageView v, Emoji emoji) {
            editText.insertEmoji(emoji);
            emojiProvider.recordEmoji(emoji);
            stickerProvider.addEmoji(emoji);

            v.setSelectedEmoji(emoji);

            if (emojiItemListener != null) {
                emojiItemListener.onEmojiClick(v, emoji);
            }

            emojiHandler.dismiss();
        }

        /**
         * The callback's true means hide the bottom bar, hence the negation.
         */
        private void onTabBarToggle(boolean value) {
            animateTabBar(!value);
        }

        private void onEmojiBackspace(View view) {
            editText.backspace();
            if (stickerListener != null) {
                stickerListener.onBackspaceClick(view);
            }
        }

        private void onNoPhotosClick(View view) {
            if (ViewUtils.requestStoragePermission(activity, 99)) {
                ImageUtils.loadGalleryAlbums(343);
            }
        }

        private void onSearchClick(View view) {
            listener.onGifSearchOpened();
        }

        private void onTrendingClick(View view) {
            // Trending is the null query, so the reset happens only when a search is active;
            // repeated taps on trending do not refetch.
            if (searchQuery != null) {
                setSearchQuery(null);
            }
        }

        private void onTagClick(String tag, View view) {
            // Tapping the active tag again does nothing. A different tag clears results and starts
            // from the first page.
            if (!tag.equals(searchQuery)) {
                setSearchQuery(tag);
            }
        }

        /**
         * Offline taps are ignored, leaving the hint visible. Online, it requests the next page
         * and swaps the hint for the spinner.
         */
        private void onLoadGifsClick(View view) {
            if (ViewUtils.isNetworkConnected(activity)) {
                listener.onGifSearch(searchQuery, nextToken);
                gifProgress.setVisibility(View.VISIBLE);
                gifEmptyText.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so identity comparison against the
            // view is all that is needed.
            return object.equals(view);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages.
            // updateTabs and fixLayout(true) rely on this after the tab order or span count
            // changes.
            return POSITION_NONE;
        }

        /**
         * Binds StickerView cells to the outer stickers list at its current value.
         */
        public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            @Override
            public int getItemCount() {
                return stickers.size();
            }

            public class StickerViewHolder extends RecyclerView.ViewHolder {

                public StickerViewHolder(View itemView) {
                    super(itemView);
                }
            }

            @Override
            public long getItemId(int position) {
                return super.getItemId(position);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;

                StickerView view = (StickerView) stickerViewHolder.itemView;
                // The string a StickerView reports on click is passed to the host through
                // onEmojiBackspace.
                view.bind(stickers.get(position), true, true, true, this::handleStickerClick);
            }

            private void handleStickerClick(String s) {
                listener.onEmojiBackspace(s);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Cells are created on the application context rather than the activity.
                StickerView stickerView = new StickerView(AppController.getInstance());
                return new StickerViewHolder(stickerView);
            }

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
                StickerView view = (StickerView) stickerViewHolder.itemView;
                // Clears any pending GlideManager load on the recycled cell's image, so a late
                // result cannot land in a cell now showing another sticker.
                GlideManager.with(AppController.getInstance()).clear(view.imageView);
                super.onViewRecycled(holder);
            }
        }

    }

    /**
     * Rebuilds the sticker strip as: emoji button, one button per downloaded pack, then settings.
     * For example, 2 packs give 4 buttons with the packs at strip slots 1 and 2. When at least one
     * pack exists, the grid is pointed at the first pack's list; the adapter is not notified here.
     */
    public void refreshStickerTabs() {
        stickerContainer.removeAllViews();
        ArrayList<ImageButton> sectionButtons = new ArrayList<>();
        ImageButton selected = createTabButton("emoji");
        selected.setOnClickListener(this::selectFirstTab);
        if (pagerAdapter.downloadedItems.size() > 0) {
            for (int i = 0; i < pagerAdapter.downloadedItems.size(); i++) {
                ImageButton stickerButton = createTabButton(pagerAdapter.downloadedItems.get(i).getAvatar());
                sectionButtons.add(stickerButton);
                // sectionButtons.get(i) is the button just created, because the list grows by one
                // per iteration.
                sectionButtons.get(i).setOnClickListener(new SectionClickListener(i));
            }

            stickers = pagerAdapter.downloadedItems.get(0).getPhotoList();
        }
        createTabButton("settings").setOnClickListener(this::openSettings);

    }

    /**
     * Closes the popup and the variant popup, resets both providers and returns the pager to the
     * first page. This runs both on explicit toggle and when layoutListener sees the keyboard
     * close.
     */
    public void dismiss() {
        popupWindow.dismiss();
        emojiHandler.dismiss();
        emojiProvider.reset();
        stickerProvider.reset();
        pager.setCurrentItem(0);
    }

    /**
     * Recomputes spanCount and applies it to each grid that has been built; grids not yet built
     * pick it up when created. With animated true, a showing popup is dismissed first and all
     * pages are rebuilt.
     */
    public void fixLayout(boolean animated) {
        if (animated && isShowing()) {
            dismiss();
        }

        Log.d("EmojiPopup", "fixLayoutInternal");

        WindowManager windowManager = (WindowManager) AppController.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // Tablets always get 5 columns. Phones get 5 at 90 or 270 degrees and 3 upright or upside
        // down, so for example a phone rotated to ROTATION_90 moves from 3 to 5.
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (ViewUtils.isTabletDevice()) {
            spanCount = 5;
        } else {
            if (rotation == android.view.Surface.ROTATION_270 || rotation == android.view.Surface.ROTATION_90) {
                spanCount = 5;
            } else {
                spanCount = 3;
            }
        }

        if (pagerAdapter != null) {
            if (pagerAdapter.galleryLayoutManager != null) {
                pagerAdapter.galleryLayoutManager.setSpanCount(spanCount);
            }
            if (pagerAdapter.galleryAdapter != null) {
                pagerAdapter.galleryAdapter.notifyDataSetChanged();
            }
            if (pagerAdapter.gifLayoutManager != null) {
                pagerAdapter.gifLayoutManager.setSpanCount(spanCount);
            }
            if (pagerAdapter.gifAdapter != null) {
                pagerAdapter.gifAdapter.notifyDataSetChanged();
            }

            if (pagerAdapter.stickerLayoutManager != null) {
                pagerAdapter.stickerLayoutManager.setSpanCount(spanCount);
            }
            if (pagerAdapter.stickerAdapter != null) {
                pagerAdapter.stickerAdapter.notifyDataSetChanged();
            }


            if (animated) {
                pagerAdapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * Derives keyboard height from the decor view's visible frame on every global layout. For
     * example, a screen height of 2000 with a visible bottom of 1200 gives 800, so the popup
     * becomes 800 high and as wide as the frame's right edge.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect rect = WindowUtils.getVisibleFrame(activity);

            // Screen height minus the visible frame's bottom is the space taken by the keyboard,
            // or 0 when it is closed.
            int heightDifference = WindowUtils.getScreenHeight(activity) - rect.bottom;

            // A visible frame shrunk by more than 100dp means the soft keyboard is open.
            if (heightDifference > WindowUtils.dpToPx(activity, 100)) {
                popupWindow.setHeight(heightDifference);
                popupWindow.setWidth(rect.right);
                // onHeightChanged fires only on the closed-to-open transition, because
                // keyboardShown is set after this check.
                if (!keyboardShown) {
                    if (listener != null) {
                        listener.onHeightChanged(heightDifference);
                    }
                }

                keyboardShown = true;
                // A show deferred by showOrDefer happens here, once the popup has its height.
                if (layoutPending) {
                    showAtBottom();
                    layoutPending = false;
                }
            } else if (keyboardShown) {
                keyboardShown = false;
                if (listener != null) {
                    listener.onGifsCleared();
                }
                dismiss();
                WindowUtils.removeLayoutListener(activity.getWindow().getDecorView(), layoutListener);
            }
        }
    };

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Starts a new GIF query: it clears the results and token, shows the spinner and requests the
     * first page with a null offset. The gifAdapter and gifProgress calls require the GIF page to
     * have been instantiated.
     */
    public void setSearchQuery(String query) {
        if (pagerAdapter != null) {
            pagerAdapter.gifs.clear();
            pagerAdapter.nextToken = null;
            pagerAdapter.searchQuery = query;
            pagerAdapter.gifAdapter.notifyDataSetChanged();
            pagerAdapter.gifProgress.setVisibility(View.VISIBLE);
        }
        listener.onGifSearch(query, null);
    }

    /**
     * Hands the album to the gallery adapter; nothing happens before the gallery page exists.
     */
    public void setGifLoaderCallback(ImageUtils.Album callback) {
        if (pager != null && pagerAdapter != null && pagerAdapter.galleryAdapter != null) {
            pagerAdapter.galleryAdapter.setAlbum(callback);
        }
    }

    public void cancelGifLoading() {
        if (pagerAdapter != null && pagerAdapter.galleryAdapter != null) {
            pagerAdapter.galleryAdapter.cancelLoading();
        }
    }

    public void setListener(@Nullable EmojiPopupListener listener) {
        this.listener = listener;
    }

    /**
     * Appends one page of GIF results and stores offset as the token sent with the next load-more.
     * If the total is still empty after the append, the tap-to-load text replaces the spinner.
     */
    public void addGifs(ApiMethods.TenorObject[] tenorObjects, String offset) {
        if (pagerAdapter != null) {
            pagerAdapter.nextToken = offset;
            Collections.addAll(pagerAdapter.gifs, tenorObjects);
            if (pagerAdapter.gifAdapter != null) {
                pagerAdapter.gifAdapter.notifyDataSetChanged();
            }

            pagerAdapter.gifProgress.setVisibility(View.GONE);
            if (pagerAdapter.gifs.size() > 0) {
                pagerAdapter.gifEmptyText.setVisibility(View.GONE);
            } else {
                pagerAdapter.gifEmptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Slides the bottom tab bar in or out. While an animation runs, animatingBottom makes any
     * further request return, so that request is dropped rather than queued. A hidden bar is set
     * GONE only when its slide-out ends, so it stays visible during the animation.
     */
    public void animateTabBar(boolean show) {
        if (animatingBottom) {
            return;
        }
        if (show) {
            if (tabBar.getVisibility() != View.VISIBLE) {
                animatingBottom = true;
                tabBar.setVisibility(View.VISIBLE);
                tabBar.startAnimation(ViewUtils.createTranslateAnimation(400, 0, 0, 1, 0, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animatingBottom = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }));
            }
        } else {
            if (tabBar.getVisibility() == View.VISIBLE) {
                animatingBottom = true;
                tabBar.startAnimation(ViewUtils.createTranslateAnimation(400, 0, 0, 0, 1, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animatingBottom = false;
                        tabBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }));
            }
        }
    }

    /**
     * Separate flags let the bottom bar and the top tag strip animate at the same time.
     */
    public boolean animatingBottom = false;
    public boolean animatingTop = false;

    /**
     * Same slide pattern as animateTabBar but for the given top view, guarded by animatingTop.
     */
    public void animateView(View view, boolean show) {
        if (animatingTop) {
            return;
        }
        if (show) {
            if (view.getVisibility() != View.VISIBLE) {
                animatingTop = true;
                view.setVisibility(View.VISIBLE);
                view.startAnimation(ViewUtils.createTranslateAnimation(400, 0, 0, -1, 0, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animatingTop = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }));
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                animatingTop = true;
                view.startAnimation(ViewUtils.createTranslateAnimation(400, 0, 0, 0, -1, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animatingTop = false;
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }));
            }
        }
    }

    /**
     * Adds a missing tab at the end and removes an unwanted one, so order follows call history.
     * For example, [emoji] with (false, true) becomes [emoji, gif], and then (true, true) becomes
     * [emoji, gif, gallery]. Pages are rebuilt only if something changed, but button visibility is
     * always refreshed.
     */
    public void updateTabs(boolean gallery, boolean gif) {
        boolean changed = false;
        if (gallery) {
            if (!tabs.contains("gallery")) {
                changed = true;
                tabs.add("gallery");
            }
        } else {
            if (tabs.contains("gallery")) {
                changed = true;
                tabs.remove("gallery");
            }
        }
        if (gif) {
            if (!tabs.contains("gif")) {
                changed = true;
                tabs.add("gif");
            }
        } else {
            if (tabs.contains("gif")) {
                changed = true;
                tabs.remove("gif");
            }
        }
        if (pagerAdapter != null && changed) {
            pagerAdapter.notifyDataSetChanged();
        }
        updateTabVisibility();
    }

    /**
     * Tints the active tab's button with the highlight colour and the others grey. An index whose
     * string is none of the three leaves all tints unchanged.
     */
    public final void highlightTab(int index) {
        switch (tabs.get(index)) {
            case "emoji":
                emojiButton.setColorFilter(theme.getColor("key_tamosColor"));
                galleryButton.setColorFilter(theme.getColor("key_greyColor"));
                gifButton.setColorFilter(theme.getColor("key_greyColor"));
                break;
            case "gallery":
                emojiButton.setColorFilter(theme.getColor("key_greyColor"));
                galleryButton.setColorFilter(theme.getColor("key_tamosColor"));
                gifButton.setColorFilter(theme.getColor("key_greyColor"));
                break;
            case "gif":
                emojiButton.setColorFilter(theme.getColor("key_greyColor"));
                galleryButton.setColorFilter(theme.getColor("key_greyColor"));
                gifButton.setColorFilter(theme.getColor("key_tamosColor"));
                break;
        }
    }

    /**
     * Places the popup so its bottom edge meets the bottom of the screen: y is screen height minus
     * popup height. Any exception is logged and swallowed, and onShow is then not sent.
     */
    public final void showAtBottom() {
        try {
            View rootView = this.rootView;
            Point p = new Point(0, WindowUtils.getScreenHeight(activity) - popupWindow.getHeight());
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, p.x, p.y);
            WindowUtils.updatePosition(popupWindow, p);
            if (listener != null) {
                listener.onShow();
            }
        } catch (Exception e) {
            Log.e("EmojiPopup", "showAtBottom: ", e);
        }
    }

    /**
     * Shows now if the keyboard height is known, or else marks the show pending for
     * layoutListener.
     */
    public final void showOrDefer() {
        if (keyboardShown) {
            showAtBottom();
        } else {
            layoutPending = true;
        }
    }

    /**
     * Shows each bottom button only while its tab is present in tabs.
     */
    public final void updateTabVisibility() {
        emojiButton.setVisibility(tabs.contains("emoji") ? View.VISIBLE : View.GONE);
        galleryButton.setVisibility(tabs.contains("gallery") ? View.VISIBLE : View.GONE);
        gifButton.setVisibility(tabs.contains("gif") ? View.VISIBLE : View.GONE);
    }

    /**
     * Opening removes and then re-adds layoutListener so it is registered only once. If the
     * keyboard is already up, the popup shows at once; otherwise the edit text takes focus, the
     * show is deferred, and the keyboard is requested. A second call while showing dismisses the
     * popup.
     */
    public void toggle() {
        Log.e("TAG", "toggle: ");
        if (!popupWindow.isShowing()) {
            WindowUtils.removeLayoutListener(activity.getWindow().getDecorView(), layoutListener);
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            if (keyboardShown) {
                showAtBottom();
            } else {
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                showOrDefer();
                InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                input.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            dismiss();
        }

        // Runs the layout listener immediately against the current frame, so keyboardShown and the
        // popup size update without waiting for the next real layout pass.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }
}
