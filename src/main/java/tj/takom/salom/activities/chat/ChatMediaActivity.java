/*
 * Shows a chat's media in swipeable tabs under an app bar. onCreate reads the chat id extra and
 * finishes if it is missing. Otherwise it builds a CoordinatorLayout holding an app bar (toolbar
 * plus BadgeTabLayout) and a ViewPager whose scrolling the app bar follows. MediaPagerAdapter
 * builds one fragment per tab for chatId and supplies the titles; the tab layout is linked to the
 * pager for selection and to the adapter for badges.
 */
package tj.takom.salom.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.BadgeTabLayout;

import unnamed.BaseActivity;
import unnamed.ChannelMediaFragment;
import unnamed.MediaFragment;
import unnamed.ViewUtils;

public class ChatMediaActivity extends BaseActivity {

    public static final String EXTRA_LOCAL_CHANNEL_ID = "EXTRA_LOCAL_CHANNEL_ID";

    public String chatId;

    /**
     * Launched for a result with request code 1; the id travels under EXTRA_LOCAL_CHANNEL_ID.
     */
    public static void start(Activity context, String chatId){
        Intent intent = new Intent(context, ChatMediaActivity.class);
        intent.putExtra(EXTRA_LOCAL_CHANNEL_ID,
                chatId);
        context.startActivityForResult(intent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs; this screen builds its own toolbar below.
        useDefaultLayout = false;
        super.onCreate(savedInstanceState);

        //create layout
        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(this);
        CoordinatorLayout.LayoutParams coordinatorCard = ViewUtils.createCoordinatorMatchParams();
        setContentView(coordinatorLayout, coordinatorCard);
        coordinatorLayout.setBackgroundColor(theme.getColor("key_mainBackground"));

        chatId = getIntent().getStringExtra(EXTRA_LOCAL_CHANNEL_ID);

        // Without an id nothing else is built; return stops onCreate right after finish.
        if(chatId == null) {
            finish();
            return;
        }

        AppBarLayout appBarLayout = new AppBarLayout(new ContextThemeWrapper(this,
                R.style.ThemeOverlay_AppCompat_Dark_ActionBar));

        coordinatorLayout.addView(appBarLayout, -1, -2);
        appBarLayout.setBackgroundColor(theme.getColor("key_actionBar"));

        Toolbar toolbar = new Toolbar(appBarLayout.getContext());

        AppBarLayout.LayoutParams toolbarLayoutParams = new AppBarLayout.LayoutParams(-1, ViewUtils
                .getActionBarHeight(this));
        // SCROLL_FLAG_SCROLL lets the toolbar slide out of view as the pager content scrolls up.
        toolbarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        appBarLayout.addView(toolbar, toolbarLayoutParams);
        toolbar.setPadding(0, 0,
                AppController.scaleCeil(5), 0);
        toolbar.setBackgroundColor(theme.getColor("key_actionBar"));
        toolbar.setTitleTextColor(theme.getColor("key_actionBarText"));
        toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);

        setSupportActionBar(toolbar);

        setupToolbar(getString(R.string.chat_media), true);

        //tab layout
        BadgeTabLayout tabLayout = new BadgeTabLayout(this,
                null, R.attr.app_main_tab_style);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(-1, -2);
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        appBarLayout.addView(tabLayout, params);
        tabLayout.setSelectedTabIndicatorColor(theme.getColor("key_actionBarText"));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setMinimumWidth(AppController.scaleCeil(300));

        //  create view pager
        ViewPager viewPager = new ViewPager(this);

        // FragmentStatePagerAdapter attaches its fragments through the pager's view id, so a
        // ViewPager built in code needs one.
        viewPager.setId(
                R.id.media_pager_id
        );

        CoordinatorLayout.LayoutParams viewPagerLP = ViewUtils.createCoordinatorMatchParams();

        // ScrollingViewBehavior lays the pager out below the app bar and passes its scrolling to
        // it.
        viewPagerLP.setBehavior(new AppBarLayout.ScrollingViewBehavior(this, null));
        coordinatorLayout.addView(viewPager, viewPagerLP);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        MediaPagerAdapter viewPagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);
        // Badges are read from the same adapter the tabs were linked to.
        tabLayout.setupBages(viewPagerAdapter);



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like Back.
        if(id == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public class MediaPagerAdapter extends FragmentStatePagerAdapter {

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Each call builds a new fragment for chatId; positions 0 to 3 pass 2, 9, 5 and 7 to
         * ChannelMediaFragment.newInstance, and getPageTitle labels them media, files, audio and
         * contacts.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0: return ChannelMediaFragment.newInstance(chatId, 2);
                case 1: return ChannelMediaFragment.newInstance(chatId, 9);
                case 2: return ChannelMediaFragment.newInstance(chatId, 5);
                case 3: return ChannelMediaFragment.newInstance(chatId, 7);
                case 4: return MediaFragment.newInstance(chatId);
            }

            return null;
        }

        @Override
        public int getCount() {
            // The pager and tabs use positions 0 to 3 only, so getItem and getPageTitle are asked
            // for no others.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.media);
                case 1:
                    return getString(R.string.files);
                case 2:
                    return getString(R.string.audio);
                case 3:
                    return getString(R.string.contacts);
                case 4:
                    return getString(R.string.tab_calls);
            }

            // Title for any position the switch does not list.
            return getString(R.string.media);
        }

    }

}
