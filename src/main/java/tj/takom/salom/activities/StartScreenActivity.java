/*
 * Runs a splash animation and then a three-page onboarding screen, all built in code on one themed
 * FrameLayout. onCreate waits one second and calls showLogo, which chains its steps through
 * animation end callbacks: the logo scales in, the title appears while the logo slides aside, and
 * after a short pause both fade out while buildContent adds the pager, text, indicator and button.
 * The bottom button steps through the pages and, on the last one, opens LoginActivity once,
 * guarded by navigated. expiredDialog is set by the button's entry animation when an auth-expired
 * flag is stored, and onDestroy dismisses it.
 */
package tj.takom.salom.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.CircleIndicator;

import unnamed.PagerTransformer;
import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class StartScreenActivity extends AppCompatActivity {

    /**
     * Lets the anonymous listeners below refer to the activity, since this inside them means the
     * listener object.
     */
    public StartScreenActivity self = this;

    /**
     * Shared duration for the entry and exit animations; the ValueAnimator in showLogo takes it as
     * milliseconds.
     */
    public int animDuration = 600;

    /**
     * Kept as a field because the pager's page-change listener reads it when a page is selected.
     */
    public TextView welcomeText;

    public FrameLayout rootLayout;
    /**
     * Set on the first hand-off to LoginActivity so that a second tap before finish() takes effect
     * cannot start the login screen twice.
     */
    public boolean navigated = false;
    /**
     * Held so onDestroy can dismiss it; a dialog still showing when its activity is destroyed
     * leaks its window.
     */
    public Dialog expiredDialog = null;

    public ThemeManager theme = ThemeManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar and the background use the same theme colour, so the screen reads as one
        // surface.
        getWindow().setStatusBarColor(theme.getColor("key_startScreen"));

        rootLayout = new FrameLayout(this);

        rootLayout.setFitsSystemWindows(true);
        setContentView(rootLayout, ViewUtils.createMatchParentParams());
        rootLayout.setBackgroundColor(theme.getColor("key_startScreen"));

        // The screen stays blank in the theme colour for one second before the logo sequence
        // starts.
        AppController.postToMainDelayed(this::showLogo, 1000);
    }

    @Override
    public void onDestroy() {
        if(expiredDialog != null && expiredDialog.isShowing())
            expiredDialog.dismiss();
        super.onDestroy();
    }

    public void showLogo(){
        ImageView logo = new ImageView(self);

        logo.setImageResource(R.drawable.ic_salom);

        // Width -1 is MATCH_PARENT, so the logo spans the screen and its image is centred inside
        // its padded area.
        rootLayout.addView(logo, ViewUtils.createFrameParams(-1, AppController.scaleCeil(80), Gravity.CENTER));

        // Every later step hangs off this listener's onAnimationEnd, so the title, the padding
        // slide and the content only begin after the logo has finished scaling.
        Animation scaleAnim = ViewUtils.createScaleAnimation(animDuration, 2.5f, 1f, 2.5f, 1f, new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                TextView title = new TextView(self);
                title.setText(R.string.app_name);
                title.setTextColor(0xffffffff);
                title.setAllCaps(true);
                title.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
                // The left padding offsets the centred title to the right, toward the space the
                // logo clears as it moves left.
                title.setPadding(AppController.scaleCeil(40), AppController.scaleCeil(5), 0, 0);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
                FrameLayout.LayoutParams titleParams = ViewUtils.createWrapContentParams();
                titleParams.gravity = Gravity.CENTER;
                rootLayout.addView(title, titleParams);

                // Grows the logo's right padding from its current value, 0 on first run, to 220
                // scaled units. Because the view is full width, the shrinking content area pushes
                // the centred image to the left.
                ValueAnimator valPaddingAnimator = ValueAnimator.ofInt(logo.getPaddingRight(), AppController.scaleCeil(220));
                valPaddingAnimator.addUpdateListener(valueAnimator -> {
                    logo.setPadding(0, 0, (int) valueAnimator.getAnimatedValue(), 0);
                });
                valPaddingAnimator.setDuration(animDuration).start();
                valPaddingAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Waits 200 ms after the padding slide ends before starting the exit.
                        AppController.postToMainDelayed(() -> {

                            AnimationSet set = new AnimationSet(true);

                            set.addAnimation(ViewUtils.createAlphaAnimation(animDuration, 0, 1f, 0f, null));
                            set.addAnimation(ViewUtils.createTranslateAnimation(animDuration, 0f, 0f, 0f, -0.5f, null));

                            // One AnimationSet drives both views, so the logo and title fade and
                            // shift in step.
                            logo.startAnimation(set);
                            title.startAnimation(set);

                            // Called as the exit starts, so the onboarding content animates in
                            // while the logo and title are still fading.
                            buildContent();

                            set.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {}
                                public void onAnimationRepeat(Animation animation) {}

                                public void onAnimationEnd(Animation animation) {
                                    // A view animation does not change the view's real state, so
                                    // without GONE both views would reappear at full opacity when
                                    // the fade ends.
                                    logo.setVisibility(View.GONE);
                                    title.setVisibility(View.GONE);
                                }
                            });

                        }, 200);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                // The title slides in on its own translate while the logo's padding animates.
                Animation moveAnim = ViewUtils.createTranslateAnimation(animDuration, -0.5f, 0f, 0f, 0f, null);

                title.startAnimation(moveAnim);

            }
        });

        logo.startAnimation(scaleAnim);

    }

    /**
     * Adds the onboarding layer on top of the fading logo and title, which stay in rootLayout
     * until they are set to GONE.
     */
    public void buildContent(){

        int rootPadding = AppController.scaleCeil(10);

        // nextText is created before the pager listener that changes its label, but it is added to
        // the button only at the end of this method.
        TextView nextText = new TextView(this);
        ImageView nextArrow = new ImageView(this);

        LinearLayout rootView = new LinearLayout(self);
        // The 40-unit bottom padding lifts the vertically centred column away from the 80-unit
        // button overlaid at the bottom.
        rootView.setPadding(0, 0, 0, AppController.scaleCeil(40));
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.addView(rootView, ViewUtils.createMatchParentParams());

        TextView welcomeTitle = new TextView(self);
        welcomeTitle.setText(R.string.welcome);
        welcomeTitle.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        welcomeTitle.setAllCaps(true);
        welcomeTitle.setGravity(Gravity.CENTER);
        welcomeTitle.setTextColor(0xffffffff);
        welcomeTitle.setPadding(0, 0, 0, rootPadding);
        welcomeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
        rootView.addView(welcomeTitle, ViewUtils.createWrapHeightLinear());

        welcomeTitle.startAnimation(ViewUtils.createScaleAnimation(animDuration, 2f, 1f, 2f, 1f, null));

        // Created before the pager so it exists when onPageSelected fires, but added to rootView
        // after the pager so it sits below it.
        welcomeText = new TextView(this);

        ViewPager welcomePages = new ViewPager(self);
        rootView.addView(welcomePages, new LinearLayout.LayoutParams(-1, AppController.scaleCeil(230)));

        welcomePages.setPageTransformer(true, new PagerTransformer());
        // A limit of 4 is more than the two neighbours any of the three pages has, so every page
        // stays attached and none is destroyed while swiping.
        welcomePages.setOffscreenPageLimit(4);

        WelcomePagerAdapter adapter = new WelcomePagerAdapter();
        welcomePages.setAdapter(adapter);
        welcomePages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 2 is the last of the three pages, where the button switches to the
                // sign-up label and a tap navigates away.
                if(position == 2)
                    nextText.setText(R.string.sing_registr);
                else
                    nextText.setText(R.string.next);

                // The text is swapped in onAnimationRepeat, between the two passes of this fade,
                // so the change is hidden inside the dimmed moment.
                welcomeText.startAnimation(ViewUtils.createAlphaAnimation(270, 1, 1f, 0.5f, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Maps page 0 to the first text, page 1 to the second, and any other
                        // position to the third.
                        if(position == 0)
                            welcomeText.setText(R.string.welcome_text1);
                        else if(position == 1)
                            welcomeText.setText(R.string.welcome_text2);
                        else
                            welcomeText.setText(R.string.welcome_text3);
                    }
                }));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Animation wpSet = ViewUtils.createAnimationSet(new Animation[] {
                ViewUtils.createAlphaAnimation(animDuration, 0, 0f, 1f, null),
                ViewUtils.createTranslateAnimation(animDuration, 0f, 0f, 0.3f, 0f, null)
        }, null);

        welcomePages.startAnimation(wpSet);

        // onPageSelected does not run for the page shown at start, so page 0's text is set here
        // directly.
        welcomeText.setText(R.string.welcome_text1);
        welcomeText.setTypeface(welcomeText.getTypeface(), Typeface.BOLD);
        welcomeText.setTextColor(0xffffffff);
        welcomeText.setGravity(Gravity.CENTER);
        // Four minimum lines keep the text block the same height for texts of different lengths,
        // so the indicator below does not jump between pages.
        welcomeText.setMinLines(4);
        welcomeText.setPadding(rootPadding, rootPadding, rootPadding, AppController.scaleCeil(15));
        welcomeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        rootView.addView(welcomeText, ViewUtils.createWrapHeightLinear());

        Animation moveAnim = ViewUtils.createTranslateAnimation(animDuration, -1f, 0f, 0f, 0f, null);
        welcomeText.startAnimation(moveAnim);

        CircleIndicator indicator = new CircleIndicator(this);

        indicator.configure(AppController.scaleCeil(12), AppController.scaleCeil(12), rootPadding, ViewUtils.createOvalDrawable(0xffffffff));

        rootView.addView(indicator, ViewUtils.createWrapHeightLinear());

        // Binding to the pager lets the indicator follow page changes, including swipes and button
        // taps.
        indicator.setViewPager(welcomePages);
        indicator.startAnimation(ViewUtils.createAlphaAnimation(animDuration, 0, 0f, 1f, null));

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setBackground(ViewUtils.createCornerDrawable(0xffffffff, 0, AppController.scaleCeil(40), 0, 0));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setClickable(true);
        buttonLayout.setFocusable(true);
        // The button is a child of rootLayout, not of the column, so it stays pinned to the bottom
        // edge over the other content.
        rootLayout.addView(buttonLayout, ViewUtils.createFrameParams(-1, AppController.scaleCeil(80), Gravity.BOTTOM));

        // Button animation
        buttonLayout.startAnimation(ViewUtils.createTranslateAnimation(animDuration, 0f, 0f, 1f, 0f, new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                // The auth-expired flag is checked only after the button has slid in, and it is
                // cleared before the dialog opens. For example, a stored value shows the dialog
                // once, and the next launch finds null and skips it.
                if(AppController.getInstance().getStringPref("pref_un_auth", null) != null) {
                    AppController.getInstance().putStringPref("pref_un_auth", null);
                    expiredDialog = ViewUtils.showAlertDialog(self, getString(R.string.auth_expired),
                            getString(R.string.auth_expired_desc), false);
                }
            }
        }));
        buttonLayout.setOnClickListener(view -> {
            onNextClicked(welcomePages, adapter, view);
        });

        nextText.setText(R.string.next);
        nextText.setTypeface(nextText.getTypeface(), Typeface.BOLD);
        nextText.setTextColor(theme.getColor("key_startScreen"));
        nextText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        buttonLayout.addView(nextText, ViewUtils.createWrapContentLinearParams());

        nextArrow.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
        nextArrow.setColorFilter(theme.getColor("key_startScreen"));
        LinearLayout.LayoutParams arrowParams = ViewUtils.createLinearParams(30, 30);
        // A negative left margin pulls the arrow 3 scaled units closer to the label.
        arrowParams.leftMargin = -AppController.scaleCeil(3);
        buttonLayout.addView(nextArrow, arrowParams);
    }
    /**
     * Supplies three image pages whose order matches the texts chosen in onPageSelected.
     */
    public class WelcomePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so a key matches only its
            // own view.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView view = new ImageView(self);
            int padding = AppController.scaleCeil(20);

            view.setPadding(padding, padding, padding, padding);

            // Adds the view to the container before returning it, as ViewPager requires for the
            // page to be shown.
            container.addView(view);
            if(position == 0)
                view.setImageResource(R.drawable.ic_welcome1);
            else if(position == 1)
                view.setImageResource(R.drawable.ic_welcome2);
            else
                view.setImageResource(R.drawable.ic_welcome3);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
        }
    }

    private void onNextClicked(ViewPager pager, WelcomePagerAdapter adapter, View view){
        // With a count of 3, taps on pages 0 and 1 scroll to the next page, and a tap on page 2
        // goes to login.
        if(pager.getCurrentItem() < (adapter.getCount() - 1)) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }else{
            if(!navigated) {
                navigated = true;
                startActivity(new Intent(self, LoginActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                // Finishing removes the onboarding screen from the back stack, so Back from login
                // does not return here.
                finish();
            }
        }
    }
}
