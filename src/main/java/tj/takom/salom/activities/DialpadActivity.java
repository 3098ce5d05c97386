/*
 * Hosts a dialpad screen built in code: a coordinator layout whose fragment container holds a
 * search fragment and a dialpad fragment added on first show, plus a floating button that brings
 * the dialpad back. The dialpadVisible flag gates showing and hiding. Showing commits an add or
 * show transaction and hides the button. Hiding either plays slideOutAnimation, whose end listener
 * commits the hide, or commits at once; a committed hide finishes the activity when no number was
 * typed. Typed digits are mirrored into the action-bar search field and search fragment, and
 * call-rate notifications received between onStart and onStop are shown on the dialpad.
 */
package tj.takom.salom.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONObject;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.dialpad.SearchEditTextLayout;

import unnamed.AccountStore;
import unnamed.AnimationEndListener;
import unnamed.AnimationInterpolators;
import unnamed.BaseActivity;
import unnamed.DialpadFragment;
import unnamed.NotificationCenter;
import unnamed.SearchController;
import unnamed.SearchFragment;

/**
 * Acts as the callback target for the dialpad, the search fragment and the search controller, so
 * each of them queries and drives visibility through this activity.
 */
public class DialpadActivity extends BaseActivity implements DialpadFragment.DigitsListener, DialpadFragment.TouchConsumer, SearchFragment.Callback, SearchFragment.ScrollCallback, SearchController.Callback {
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    /**
     * While true, onAttachFragment leaves an attached dialpad shown, and a later onResume shows
     * the dialpad without animation and then clears the flag.
     */
    public boolean pendingShow;
    /**
     * Set by every digit change and never reset here; commitDialpadHide finishes the activity when
     * this is still false.
     */
    public boolean hasTypedNumber = false;
    /**
     * Logical visibility of the dialpad; it turns false as soon as a hide starts, so it can be
     * false while the slide-out animation is still running.
     */
    public boolean dialpadVisible;

    /**
     * True from onCreate until the end of the first onResume, which alone reads the launch
     * intent's action.
     */
    public boolean initialShow;
    /**
     * True if the activity has been restarted
     */
    public boolean restarted;
    public SearchFragment searchFragment;
    public DialpadFragment dialpadFragment;
    public EditText searchEditText;
    public FrameLayout fragmentContainer;
    public SearchController searchController;
    public FloatingActionButton dialpadFab;
    /**
     * Attached to slideOutAnimation so the hide is committed only after the slide-out finishes and
     * the fragment stays visible while it animates; onPause detaches it and onResume reattaches
     * it.
     */
    public AnimationEndListener hideAnimationListener = new AnimationEndListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d("DialpadActivity","onAnimationEnd : hidding");
            commitDialpadHide();
        }
    };
    /**
     * Reset to false at the end of each didReceivedNotification call, whatever the notification
     * id.
     */
    public boolean rateRequested = false;
    public long lastTime = 0L;

    /**
     * The no-history flag removes the activity from the back stack once the user leaves it, and
     * the phone extra is attached only for "ACTION_OPEN_NUMBER"; action must not be null because
     * equals is called on it.
     */
    public static void startDialpad(Context ctx, String action, String phone) {
        Intent i = new Intent(ctx, DialpadActivity.class);
        i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.setAction(action);
        if (action.equals("ACTION_OPEN_NUMBER")) {
            i.putExtra("EXTRA_PHONE_NUMBER", phone);
        }
        ctx.startActivity(i);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        super.didReceivedNotification(id, args);
        if (id == NotificationCenter.CALL_RATE_INFO) {
            // Looked up by the same tag that showDialpadFragment uses when adding the fragment, so
            // nothing is shown before the dialpad exists.
            DialpadFragment dialpadFragment = (DialpadFragment) getSupportFragmentManager().findFragmentByTag("DialpadFragment");
            // These casts run before the null check, so the Boolean arguments are required even
            // when no dialpad is attached.
            boolean internal = (Boolean) args[0];
            boolean updated = (Boolean) args[1];
            if (dialpadFragment != null) {

                if (internal && updated) {
                    try {
                        JSONObject callRate = (JSONObject) args[2];
                        if (callRate != null) {
                            String country = callRate.getString("country_name");
                            String currency = callRate.getString("currency");
                            // getString throws JSONException on a missing key; the empty catch
                            // below swallows it and leaves the labels unchanged.
                            String rate = callRate.getString("rate_per_minute");
                            // A JSON null rate shows nothing; returning here also skips the
                            // rateRequested reset at the end of the method.
                            if (callRate.isNull("rate_per_minute"))
                                return;
                            // The literal "null" is treated like an absent value and shown as an
                            // empty string.
                            if (country == null || country.equals("null")) {
                                country = "";
                            }
                            if (currency == null || currency.equals("null")) {
                                currency = "";
                            }
                            dialpadFragment.showCallRate(country, rate + " " + currency, AccountStore.getInstance().getStatusText());
                        }
                    } catch (Exception e) {
                    }

                } else {
                    dialpadFragment.showCallRate("", "", "");
                }
            }

        }

        rateRequested = false;
    }

    @Override
    public int getActionBarSize() {
        return getResources().getDimensionPixelSize(R.dimen.action_bar_height_large);
    }

    /**
     * The isHidden check makes repeated calls commit only once, for example the animation end and
     * onPause both arriving. After hiding, the button is shown again and the activity finishes if
     * the digits are empty or nothing was typed. Any exception from the transaction or the digit
     * lookup also ends in finish().
     */
    public final void commitDialpadHide() {
        Log.d("DialpadActivity","commitDialpadFragmentHide");
        if (dialpadFragment != null && !dialpadFragment.isHidden()) {
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.hide(dialpadFragment);
                ft.commit();
                Log.d("DialpadActivity","commitDialpadFragmentHide : commit");
                dialpadFab.setVisibility(View.VISIBLE);
                if (dialpadFragment.getDigits().getText().length() == 0 || !hasTypedNumber) {
                    Log.d("DialpadActivity","commitDialpadFragmentHide : finish");
                    finish();
                }
            } catch (Exception e) {
                finish();
            }

        }
    }

    /**
     * Returns early when the fragment or its view does not exist yet. clearDialpad empties the
     * digits even if the dialpad is already hidden; the visibility work after that runs only once
     * per shown period.
     */
    public void hideDialpadFragment(boolean animate, boolean clearDialpad) {
        Log.d("DialpadActivity","hideDialpadFragment : animate = "+animate+" clearDialpad = "+clearDialpad);
        if (dialpadFragment == null || dialpadFragment.getView() == null) {
            return;
        }
        if (clearDialpad) {
            // Accessibility is turned off around clearDigits so the clearing is not reported to
            // accessibility services, then restored to automatic.
            dialpadFragment.getDigits().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            dialpadFragment.clearDigits();
            dialpadFragment.getDigits().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
        if (!dialpadVisible) {
            return;
        } else
            dialpadVisible = false;
        // Records the animation mode on the fragment, where hideDialpadView reads it back.
        dialpadFragment.setSlideAnimated(animate);
        refreshSearchFragment();

        Log.d("DialpadActivity","hideDialpadFragment : hidding dialpadFragment");
        // The animated path leaves the commit to hideAnimationListener; the controller below is
        // notified straight away in both paths.
        if (animate) {
            dialpadFragment.getView().startAnimation(slideOutAnimation);
        } else {
            commitDialpadHide();
        }
        searchController.onDialpadHidden();

    }

    @Override
    public boolean consumeTouch() {
        hideDialpadFragment(true, true);
        return true;
    }

    /**
     * Plays slideInAnimation on the dialpad view when the fragment was last set to animate,
     * otherwise sets its slide fraction to 0, then refreshes the search results; needs
     * dialpadFragment and its view to be non-null.
     */
    public void hideDialpadView() {

        if (dialpadFragment.isSlideAnimated()) {
            dialpadFragment.getView().startAnimation(slideInAnimation);
        } else {
            dialpadFragment.setSlideFraction(0);
        }

        refreshSearchFragment();
    }

    /**
     * Shows the dialpad fragment, adding it on first use.
     */
    public final void showDialpadFragment(boolean animate) {
        // Returns early when already visible, so repeated taps on the button or on close add no
        // second fragment.
        if (dialpadVisible) {
            return;
        }
        dialpadFab.setVisibility(View.GONE);
        // Set before the commit so onAttachFragment, which runs for the newly added fragment, sees
        // the dialpad as visible and does not hide it again.
        dialpadVisible = true;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (dialpadFragment == null) {
            dialpadFragment = new DialpadFragment();
            ft.add(R.id.fragment_container_id, dialpadFragment, "DialpadFragment");
        } else {
            ft.show(dialpadFragment);
        }

        dialpadFragment.setSlideAnimated(animate);
        ft.commit();
        searchController.onDialpadShown();
    }

    @Override
    public boolean hasDialedDigits() {
        // Assumes the dialpad fragment already exists.
        return !TextUtils.isEmpty(dialpadFragment.getDigits().getText().toString());
    }

    public final void refreshSearchFragment() {
        // Only a visible search fragment is refreshed; a hidden or detached one keeps its old
        // results.
        if (searchFragment != null && searchFragment.isVisible()) {
            searchFragment.refresh(true);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof DialpadFragment) {
            dialpadFragment = (DialpadFragment) fragment;
            if (!dialpadVisible && !pendingShow) {
                if (dialpadFab != null) {
                    dialpadFab.setVisibility(View.VISIBLE);
                    getSupportFragmentManager().beginTransaction().hide(dialpadFragment).commit();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press hides the dialpad while keeping its digits; the default back handling
        // runs only once the dialpad is hidden.
        if (dialpadVisible) {
            hideDialpadFragment(true, false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup layout = new CoordinatorLayout(this);
        layout.setBackgroundColor(theme.getColor("key_whiteBackground"));
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.setClipChildren(false);
        setContentView(layout, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fragmentContainer = new FrameLayout(this);
        layout.addView(fragmentContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fragmentContainer.setClipChildren(false);
        fragmentContainer.setId(R.id.fragment_container_id);

        FrameLayout headerContainer = new FrameLayout(this);
        CoordinatorLayout.LayoutParams coordParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        coordParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layout.addView(headerContainer, coordParams);
        headerContainer.setClipChildren(false);
        dialpadFab = new FloatingActionButton(DialpadActivity.this);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;
        int pad = AppController.scaleCeil(10);
        frameParams.setMargins(pad, pad, pad, pad);
        headerContainer.addView(dialpadFab, frameParams);
        dialpadFab.setClickable(true);
        dialpadFab.setFocusable(true);
        dialpadFab.setVisibility(View.VISIBLE);
        dialpadFab.setBackgroundTintList(ColorStateList.valueOf(theme.getColor("key_tamosColor")));
        dialpadFab.setSize(FloatingActionButton.SIZE_NORMAL);
        dialpadFab.setImageResource(R.drawable.ic_numbers);
        // The coordinator layout paints its own background color, so the window background is
        // removed.
        getWindow().setBackgroundDrawable(null);
        // Assumes the theme provides a support action bar; a null one would throw here.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.search_edittext);
        actionBar.setDisplayShowCustomEnabled(true);
        SearchEditTextLayout searchViewLayout = (SearchEditTextLayout) actionBar.getCustomView().findViewById(R.id.search_view_container);
        searchViewLayout.setPreImeKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves every pre-IME key event unhandled, so the normal key
                // handling continues.
                return false;
            }
        });
        searchController = new SearchController(this, searchViewLayout);
        searchEditText = (EditText) searchViewLayout.findViewById(R.id.search_view);
        searchViewLayout.setCallback(new SearchEditTextLayout.Callback() {
            @Override
            public void onBackClicked() {
                onBackPressed();
            }

            @Override
            public void onCloseClicked() {
                showDialpadFragment(true);
            }
        });
        initialShow = true;


        dialpadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showDialpadFragment(true);
            }
        });
        searchFragment = new SearchFragment();
        // On a fresh start the search fragment is added; after recreation the framework has
        // restored it, so the instance made just above is replaced by the one found under its tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_id, searchFragment, SearchFragment.TAG).commit();
        } else {
            searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
        }
        slideInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.dialpad_slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.dialpad_slide_out_bottom);

        slideInAnimation.setInterpolator(AnimationInterpolators.slideIn);
        slideOutAnimation.setInterpolator(AnimationInterpolators.slideOut);

        // Only the slide-out animation has an end listener; the slide-in has none.
        slideOutAnimation.setAnimationListener(hideAnimationListener);
        searchViewLayout.setBackgroundColor(theme.getColor("key_blockView"));
        searchEditText.setTextColor(theme.getColor("key_rowTextBlack"));
        searchEditText.setBackgroundColor(theme.getColor("key_blockView"));
        ImageView back = searchViewLayout.findViewById(R.id.search_back_button);
        back.setColorFilter(theme.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);
        ImageView close = searchViewLayout.findViewById(R.id.search_close_button);
        close.setColorFilter(theme.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);


    }

    @Override
    public void onPause() {
        Log.d("DialpadActivity","onPause");
        // A slide-out still running at pause time is completed immediately. The listener is
        // detached first so the animation's end cannot trigger a second commit; the isHidden check
        // in commitDialpadHide also guards against that.
        if (slideOutAnimation.hasStarted() && !slideOutAnimation.hasEnded()) {
            Log.d("DialpadActivity","onPause : hidding");
            slideOutAnimation.setAnimationListener(null);
            commitDialpadHide();
        }
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Marks a restart from the stopped state; onResume resets the flag.
        super.onRestart();
        restarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the listener that onPause may have removed.
        slideOutAnimation.setAnimationListener(hideAnimationListener);
        if (initialShow) {
            // On the first resume, "ACTION_OPEN_NUMBER" opens the dialpad without animation and
            // asks it to dial the pending number; showDialpadFragment has just created the
            // fragment, so dialpadFragment is non-null here.
            if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("ACTION_OPEN_NUMBER")) {
                showDialpadFragment(false);
                dialpadFragment.setPendingIntentDial(true);
            } else
                showDialpadFragment(true);
        } else if (pendingShow) {
            showDialpadFragment(false);
            pendingShow = false;
        }
        initialShow = false;
        if (restarted) {
            restarted = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Call-rate updates are received only while the activity is started; the observer is
        // removed in onStop.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.CALL_RATE_INFO);
    }

    @Override
    public void onStop() {
        super.onStop();
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.CALL_RATE_INFO);
    }

    @Override
    public boolean canShowSearch() {
        return true;
    }

    @Override
    public boolean isDialpadVisible() {
        return dialpadVisible;
    }

    @Override
    public boolean isSearchVisible() {
        return searchController.isSearchActive();
    }

    @Override
    public void onHideOffsetChanged(int offset) {
        // Passes the search fragment's scroll offset on to the action bar so it hides in step with
        // the list.
        getSupportActionBar().setHideOffset(offset);
    }

    @Override
    public void onDismissRequested(int scrollDirection) {
        // scrollDirection is ignored; any dismiss request hides the dialpad with animation and
        // keeps its digits.
        hideDialpadFragment(true, false);
    }

    @Override
    public void onDigitsChanged(String phone) {
        // Marks that a number was typed, which keeps commitDialpadHide from finishing while digits
        // remain.
        hasTypedNumber = true;
        // The search field is set only when its text differs, which keeps identical text from
        // being replaced.
        if (!TextUtils.equals(searchEditText.getText(), phone)) {
            searchEditText.setText(phone);
        }
        if (searchFragment != null && searchFragment.isVisible()) {
            searchFragment.setQuery(phone);
        }
        // A leading plus is dropped before the hook below, e.g. "+12345" becomes "12345".
        if (phone.startsWith("+"))
            phone = phone.substring(1);
        onDialedNumberChanged(phone);

    }

    /**
     * Empty here; subclasses can override it to react to the dialed number without the leading
     * plus.
     */
    public void onDialedNumberChanged(String phone) {

    }

}
