/*
 * Runs a step-by-step wizard in a ViewPager that does not swipe. For registrationType 0 it has six
 * pages: welcome, number choice, identity, document photo, selfie and end. For type 1 it has four
 * pages, starting at identity. Fragments report back through listener interfaces this activity
 * implements, and the photo and selfie callbacks upload files with ApiRequests.submitDocument2.
 * Results come back as NotificationCenter events, handled in didReceivedNotification. That handler
 * moves the pager forward, flips isBackSide to ask for the second document side, or sends a
 * DIDAllocate request from the selfie step of type 0. The page index fields are shared state that
 * onCreate shifts down for type 1 before the adapter is built.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.Did;
import tj.takom.salom.widgets.CircleIndicator;
import tj.takom.salom.widgets.NonScrollViewPager;

import unnamed.AccountStore;
import unnamed.ApiConstants;
import unnamed.ApiRequests;
import unnamed.BaseActivity;
import unnamed.CameraFragment;
import unnamed.IdentityStepFragment;
import unnamed.NgnRegistrationFragment;
import unnamed.NotFreeDidsFragment;
import unnamed.NotificationCenter;
import unnamed.PermissionManager;
import unnamed.SelfieFragment;
import unnamed.ViewUtils;

/**
 * Implements every fragment listener itself. StepsAdapter attaches this activity to each fragment
 * it creates or restores.
 */
public class NgnRegisterActivity extends BaseActivity implements IdentityStepFragment.IdentityListener,
        NgnRegistrationFragment.ContinueListener, CameraFragment.PhotoSavedListener,
        NotFreeDidsFragment.DidSelectListener, SelfieFragment.SelfieListener {

    public TextView titleView;
    public TextView backButton;
    public NonScrollViewPager pager;
    /**
     * Read from EXTRA_TYPE in onCreate and never changed afterwards. Type 0 is the full flow; type
     * 1 leaves out the welcome and number-choice pages.
     */
    public int registrationType;
    // page indices; shifted down in onCreate when registrationType is 1
    public int thirdPage = 2;
    public int fourthPage = 3;
    public int fifthPage = 4;
    /**
     * Both navigateBack and onPageSelected compare the pager against lastPage, to finish the
     * wizard or to hide the back button.
     */
    public int lastPage = 5;
    /**
     * Set by onDidSelected. The DIDAllocate request is sent only when it is non-null.
     */
    public Did did = null;
    /**
     * True while the second side of the document is expected. It selects the upload category in
     * onPhotoSaved and makes back return to the front side instead of the previous page.
     */
    public boolean isBackSide = false;
    /**
     * Static, so all instances share it. When it is 1, a single photo is uploaded as
     * passport/zagran and the flow skips the back side.
     */
    public static int documentType;
    public final int firstPage = 0;
    public final int secondPage = 1;

    /**
     * type is read back in onCreate as registrationType; a missing extra defaults to 0.
     */
    public static void launch(Activity activity, int type) {
        Intent intent = new Intent(activity, NgnRegisterActivity.class);
        intent.putExtra("EXTRA_TYPE", type);
        activity.startActivity(intent);
    }

    /**
     * Continue callback. On page 0 it advances one page; on any other page it closes the wizard.
     */
    @Override
    public void onContinue() {
        if (pager.getCurrentItem() == 0) goNext();
        else finish();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        super.didReceivedNotification(id, args);
        // Everything sits inside try, so a missing or non-Boolean argument is only logged. Status
        // false is ignored without any message to the user.
        try {
            boolean status = (boolean) args[0];
            boolean result = (boolean) args[1];
            if (status) {
                if (id == NotificationCenter.DOCUMENT_UPLOADED) {
                    progressDialog.dismiss();
                    if (result) {
                        // Trace for type 0 with documentType 0: the first photo on page 3 uploads
                        // while isBackSide is false, so the last else asks for the address page
                        // and sets isBackSide. The second upload takes the isBackSide branch and
                        // moves to page 4. With documentType 1, a single upload on fourthPage
                        // advances directly.
                        if (documentType == 1 && pager.getCurrentItem() == fourthPage) {
                            goNext();
                        } else if (pager.getCurrentItem() == fifthPage) {
                            if (registrationType == 0) {
                                // Type 0 still needs the chosen number allocated. The pager
                                // advances only when DID_ALLOCATED reports success.
                                if (ViewUtils.checkNetworkOrShowDialog(this) && did != null) {
                                    progressDialog.show();
                                    ApiRequests.sendAuthorizedRequest(NotificationCenter.DID_ALLOCATED,
                                            ApiConstants.getBaseUrl() + "DIDAllocate", true, new ApiRequests.ParamsBuilder()
                                                    .put("sip_user", AccountStore.getInstance().getAvatarPath())
                                                    .put("did_number", did.getNumber())
                                                    .put("did_class", String.valueOf(did.getClassa())).build2());
                                }
                            } else {
                                // Type 1 has nothing to allocate. It refreshes account data when
                                // online and goes straight to the end page, since lastPage is
                                // fifthPage + 1.
                                if (ViewUtils.isNetworkAvailable(this))
                                    ApiRequests.sendAuthorizedRequest(NotificationCenter.ACCOUNT_DATA, ApiConstants.getBaseUrl() + "GetAccountData", true, null);
                                isBackSide = false;
                                goNext();
                            }
                        } else if (isBackSide) {
                            titleView.setText(R.string.passport_front_page);
                            isBackSide = false;
                            goNext();
                        } else {
                            // First side done: stay on the same page, retitle it and prompt for
                            // the other side. The next photo is then uploaded under the
                            // registration category.
                            titleView.setText(R.string.passport_address_page);
                            isBackSide = true;
                            ViewUtils.showAlertDialog(this, null, getString(R.string.passport_upload), false);
                        }
                    } else
                        ViewUtils.showAlertDialog(this, getString(R.string.uploading), getResources().getString(R.string.error_on_upload_passport), false);
                } else if (id == NotificationCenter.DID_ALLOCATED) {
                    // On failure the whole flow restarts at page 0, and isBackSide is cleared so
                    // the document pages begin again with the front side.
                    progressDialog.dismiss();
                    if (result) {
                        // From fifthPage this lands on lastPage, the end page.
                        goNext();
                        if (ViewUtils.isNetworkAvailable(this))
                            ApiRequests.sendAuthorizedRequest(NotificationCenter.ACCOUNT_DATA, ApiConstants.getBaseUrl() + "GetAccountData", true, null);
                    } else {
                        isBackSide = false;
                        ViewUtils.showAlertDialog(this, getString(R.string.adding_ngn), getString(R.string.error_did_allocate), false);
                        pager.setCurrentItem(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return registrationType;
    }

    /**
     * There is no bounds check here; ViewPager clamps the index to the adapter's page range.
     */
    public void goNext() {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    public void goPrevious() {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    @Override
    public void onDidSelected(Did did) {
        // A null selection is ignored. Otherwise the number is stored and the pager jumps to
        // thirdPage, the identity step of type 0.
        if (did != null) {
            this.did = did;
            pager.setCurrentItem(thirdPage);
        }
    }

    @Override
    public void onPhotoSaved(String path) {
        // An empty path or a file that does not exist is dropped without any feedback.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // The upload pair is chosen as follows. documentType 1 gives passport/zagran.
            // Otherwise the front side gives passport/vnutrenny and the back side gives
            // registration/vnutrenny.
            if (documentType == 1) {
                if (ViewUtils.checkNetworkOrShowDialog(this)) {
                    ApiRequests.submitDocument2(NotificationCenter.DOCUMENT_UPLOADED, "passport", "zagran", new File(path));
                    // The dialog cannot be cancelled, so it stays until didReceivedNotification
                    // dismisses it on DOCUMENT_UPLOADED.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } else if (isBackSide) {
                if (ViewUtils.checkNetworkOrShowDialog(this)) {
                    ApiRequests.submitDocument2(NotificationCenter.DOCUMENT_UPLOADED, "registration", "vnutrenny", new File(path));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } else {
                if (ViewUtils.checkNetworkOrShowDialog(this)) {
                    ApiRequests.submitDocument2(NotificationCenter.DOCUMENT_UPLOADED, "passport", "vnutrenny", new File(path));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }
    }

    @Override
    public void onSelfieSaved(String path) {
        // Uploaded as registration/selfie. Its DOCUMENT_UPLOADED reply is handled by the fifthPage
        // branch.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            if (ViewUtils.checkNetworkOrShowDialog(this)) {
                ApiRequests.submitDocument2(NotificationCenter.DOCUMENT_UPLOADED, "registration", "selfie", new File(path));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same rules as the on-screen back button.
        navigateBack();
    }

    /**
     * The wizard finishes on the first page of the flow (0 for type 0, thirdPage = 0 for type 1)
     * and on the end page. On the document page with the back side pending, it returns to the
     * front side without changing page. Anywhere else it goes one page back.
     */
    public final void navigateBack() {
        if (registrationType == 0) {
            if (pager.getCurrentItem() == 0 || pager.getCurrentItem() == lastPage)
                finish();
            else if (pager.getCurrentItem() == fourthPage && isBackSide) {
                titleView.setText(R.string.passport_front_page);
                isBackSide = false;
            } else
                goPrevious();
        } else {
            if (pager.getCurrentItem() == thirdPage || pager.getCurrentItem() == lastPage)
                finish();
            else if (pager.getCurrentItem() == fourthPage && isBackSide) {
                titleView.setText(R.string.passport_front_page);
                isBackSide = false;
            } else
                goPrevious();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lockRequested = false;
        super.onCreate(savedInstanceState);
        Typeface mainTypeface = ViewUtils.getRobotoTypeface();
        registrationType = getIntent().getIntExtra("EXTRA_TYPE", 0);
        // This must run before the adapter and the page listener are created, because both read
        // these indices. For type 1: 0 is identity, 1 the photo, 2 the selfie and 3 the end page.
        if (registrationType == 1) {
            thirdPage = 0;
            fourthPage = 1;
            fifthPage = 2;
            lastPage = 3;
        }
        FrameLayout root = new FrameLayout(this);
        // -1 is MATCH_PARENT in both directions.
        root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        root.setVerticalScrollBarEnabled(false);
        root.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(root);
        titleView = new TextView(this);
        // The title band is 60 scaled units tall. The pager's top margin reuses 60, and its bottom
        // margin of 48 matches the indicator bar.
        root.addView(titleView, -1, AppController.scaleCeil(60));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        titleView.setTextColor(theme.getColor("key_rowTextBlack"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(mainTypeface);
        pager = new NonScrollViewPager(this);
        pager.setId(R.id.ngn_step_pager_id);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.setMargins(0, AppController.scaleCeil(60), 0, AppController.scaleCeil(48));
        root.addView(pager, layoutParams);
        // A limit of 5 keeps up to five pages on each side alive. With at most six pages, every
        // fragment stays attached and keeps its state while the user steps through.
        pager.setOffscreenPageLimit(5);
        pager.setCurrentItem(0);
        pager.setAdapter(new StepsAdapter(getSupportFragmentManager()));
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages without a title case get an empty title: page 0 and the end page for type
                // 0, and the end page for type 1.
                String title = "";
                if (registrationType == 0) {
                    switch (pager.getCurrentItem()) {
                        case 0:
                            backButton.setText(R.string.cancel);
                            break;
                        case 1:
                            backButton.setText(R.string.previous);
                            title = getString(R.string.select_number);
                            break;
                        case 2:
                            backButton.setText(R.string.previous);
                            title = getString(R.string.confirm_identity);
                            break;
                        case 3:
                            backButton.setText(R.string.previous);
                            title = getString(R.string.passport_front_page);
                            break;
                        case 4:
                            backButton.setText(R.string.previous);
                            title = getString(R.string.picture_yourself);
                            break;
                        case 5:
                            backButton.setText(R.string.previous);
                            break;
                    }
                } else {
                    switch (pager.getCurrentItem()) {
                        case 0:
                            backButton.setText(R.string.previous);
                            title = getString(R.string.confirm_identity);
                            break;
                        case 1:
                            backButton.setText(R.string.previous);
                            title = getString(R.string.passport_front_page);
                            break;
                        case 2:
                            backButton.setText(R.string.previous);
                            title = getString(R.string.picture_yourself);
                            break;
                        case 3:
                            backButton.setText(R.string.previous);
                            break;
                    }
                }
                // The end page hides the back button, since navigateBack would only finish there.
                if (position == lastPage) {
                    backButton.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }
                titleView.setText(title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pager.addOnPageChangeListener(pageListener);
        FrameLayout line = new FrameLayout(this);
        // The bottom bar is 48 scaled units tall; gravity 80 is Gravity.BOTTOM.
        root.addView(line, new FrameLayout.LayoutParams(-1, AppController.scaleCeil(48), 80));
        CircleIndicator indicator = new CircleIndicator(this);
        line.addView(indicator, -1, -1);
        indicator.setViewPager(pager);
        backButton = new TextView(this);
        // -2 is WRAP_CONTENT; the back button sits at the start edge, vertically centered in the
        // bar.
        layoutParams = new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.CENTER_VERTICAL);
        layoutParams.setMargins(AppController.scaleCeil(35), 0, 0, 0);
        line.addView(backButton, layoutParams);
        backButton.setPadding(AppController.scaleCeil(5), AppController.scaleCeil(5), AppController.scaleCeil(5), AppController.scaleCeil(5));
        backButton.setTextColor(theme.getColor("key_tamosColor"));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        backButton.setText(R.string.cancel);
        backButton.setClickable(true);
        backButton.setFocusable(true);
        backButton.setTypeface(mainTypeface);
        backButton.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        // Called by hand because adding a listener does not report the page that is already
        // current. It must come after backButton exists. For type 1 it sets the title to
        // confirm_identity and the back text to previous.
        pageListener.onPageSelected(pager.getCurrentItem());
        // These three observers are removed in onDestroy.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.ACCOUNT_DATA);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.DOCUMENT_UPLOADED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.DID_ALLOCATED);
        if (ViewUtils.hasCameraPermission(NgnRegisterActivity.this)) {
            PermissionManager.getInstance().runWhenReady(null);
        }
    }

    /**
     * Keeps one fragment per step in fields and builds each one lazily in getItem.
     * FragmentStatePagerAdapter can return a fragment restored from saved state instead of calling
     * getItem, so instantiateItem attaches the listener again on every instantiation.
     */
    public class StepsAdapter extends FragmentStatePagerAdapter {

        public NgnRegistrationFragment welcomeFragment;
        public IdentityStepFragment identityFragment;
        public NotFreeDidsFragment passportFragment;
        public SelfieFragment selfieFragment;
        public CameraFragment photoFragment;
        public NgnRegistrationFragment endFragment;

        public StepsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Must agree with the page indices set in onCreate: 6 pages (0 to 5, lastPage 5) for
            // type 0 and 4 pages (0 to 3, lastPage 3) for type 1.
            return registrationType == 0 ? 6 : 4;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof NgnRegistrationFragment)
                ((NgnRegistrationFragment) item).setListener(NgnRegisterActivity.this);
            else if (item instanceof IdentityStepFragment)
                ((IdentityStepFragment) item).setListener(NgnRegisterActivity.this);
            else if (item instanceof NotFreeDidsFragment)
                ((NotFreeDidsFragment) item).setListener(NgnRegisterActivity.this);
            else if (item instanceof CameraFragment)
                ((CameraFragment) item).setPhotoListener(NgnRegisterActivity.this);
            else if (item instanceof SelfieFragment)
                ((SelfieFragment) item).setListener(NgnRegisterActivity.this);
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // In both branches, a position outside the range falls back to the welcome fragment.
            if (registrationType == 0)
                switch (position) {
                    case 0:
                        if (welcomeFragment == null) {
                            welcomeFragment = NgnRegistrationFragment.newInstance("TYPE_WELCOME");
                            welcomeFragment.setListener(NgnRegisterActivity.this);
                        }
                        return welcomeFragment;
                    case 1:
                        // Page 1 of type 0 is the NotFreeDidsFragment, whose selection calls
                        // onDidSelected.
                        if (passportFragment == null) {
                            passportFragment = new NotFreeDidsFragment();
                            passportFragment.setListener(NgnRegisterActivity.this);
                        }
                        return passportFragment;
                    case 2:
                        if (identityFragment == null) {
                            identityFragment = new IdentityStepFragment();
                            identityFragment.setListener(NgnRegisterActivity.this);
                        }
                        return identityFragment;
                    case 3:
                        if (photoFragment == null) {
                            photoFragment = new CameraFragment();
                            photoFragment.setPhotoListener(NgnRegisterActivity.this);
                        }
                        return photoFragment;
                    case 4:
                        if (selfieFragment == null) {
                            selfieFragment = new SelfieFragment();
                            selfieFragment.setListener(NgnRegisterActivity.this);
                        }
                        return selfieFragment;
                    case 5:
                        if (endFragment == null) {
                            endFragment = NgnRegistrationFragment.newInstance("TYPE_END");
                            endFragment.setListener(NgnRegisterActivity.this);
                        }
                        return endFragment;
                    default:
                        if (welcomeFragment == null) {
                            welcomeFragment = NgnRegistrationFragment.newInstance("TYPE_WELCOME");
                            welcomeFragment.setListener(NgnRegisterActivity.this);
                        }
                        return welcomeFragment;
                }
            else
                switch (position) {
                    case 0:
                        if (identityFragment == null) {
                            identityFragment = new IdentityStepFragment();
                            identityFragment.setListener(NgnRegisterActivity.this);
                        }
                        return identityFragment;
                    case 1:
                        if (photoFragment == null) {
                            photoFragment = new CameraFragment();
                            photoFragment.setPhotoListener(NgnRegisterActivity.this);
                        }
                        return photoFragment;
                    case 2:
                        if (selfieFragment == null) {
                            selfieFragment = new SelfieFragment();
                            selfieFragment.setListener(NgnRegisterActivity.this);
                        }
                        return selfieFragment;
                    case 3:
                        if (endFragment == null) {
                            // Type 1 ends with TYPE_END_RESEND instead of TYPE_END.
                            // registrationType is fixed after onCreate, so the cached endFragment
                            // is always of one kind.
                            endFragment = NgnRegistrationFragment.newInstance("TYPE_END_RESEND");
                            endFragment.setListener(NgnRegisterActivity.this);
                        }
                        return endFragment;
                    default:
                        if (welcomeFragment == null) {
                            welcomeFragment = NgnRegistrationFragment.newInstance("TYPE_WELCOME");
                            welcomeFragment.setListener(NgnRegisterActivity.this);
                        }
                        return welcomeFragment;
                }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks for request code 1010 with the first two results granted. If PermissionManager
        // reports every permission granted, the pager jumps to the document photo page; otherwise
        // control goes back to PermissionManager through runWhenReady.
        if (requestCode == 1010 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (PermissionManager.getInstance().arePermissionsGranted())
                pager.setCurrentItem(fourthPage);
            else
                PermissionManager.getInstance().runWhenReady(null);
        }
    }

    /**
     * These static accessors read or forward to instance members of the given activity and add no
     * logic.
     */
    public static int readType(NgnRegisterActivity activity) {
        return activity.registrationType;
    }

    public static NonScrollViewPager getPager(NgnRegisterActivity activity) {
        return activity.pager;
    }

    public static TextView getBackButton(NgnRegisterActivity activity) {
        return activity.backButton;
    }

    public static int getLastPageIndex(NgnRegisterActivity activity) {
        return activity.lastPage;
    }

    public static TextView getTitleView(NgnRegisterActivity activity) {
        return activity.titleView;
    }

    public static void goBackFrom(NgnRegisterActivity activity) {
        activity.navigateBack();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Removes the observers added in onCreate, so NotificationCenter stops delivering to this
        // activity once it is destroyed.
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.ACCOUNT_DATA);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.DOCUMENT_UPLOADED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.DID_ALLOCATED);
    }
}
