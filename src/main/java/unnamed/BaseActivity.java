package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import tj.takom.salom.activities.lock.LockActivity;
import tj.takom.salom.app.AppController;

/**
 * Base of the app's screens: applies the chosen theme, holds the shared dialogs, sets the action
 * bar title and opens LockActivity on resume while the app is locked.
 */
public class BaseActivity extends AppCompatActivity implements NotificationCenter.NotificationCenterDelegate {

    public static final String TAG = "BaseActivity";
    private static final int LOCK_REQUEST = 0x4C4B;

    public final ThemeManager theme = ThemeManager.getInstance();
    /** Loading dialog made in onCreate; screens show and dismiss it around requests. */
    public AlertDialog progressDialog;
    public AlertDialog alertDialog;
    /** A second loading dialog made in onCreate; screens may replace it with their own dialogs. */
    public AlertDialog dialog;

    /**
     * Set to false before super.onCreate by screens that build their own toolbar: the theme is then
     * applied without the support action bar.
     */
    public boolean useDefaultLayout = true;
    /** Set to false before super.onCreate by the lock screen itself. */
    public boolean lockCheckEnabled = true;
    /** True while this screen has a lock request of its own open; onResume then skips the check. */
    public boolean lockRequested = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(AppController.getInstance().applyLocale(base, null));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer style = theme.applyTheme(this, useDefaultLayout && getSupportActionBar() != null);
        if (style != null) {
            setTheme(style);
        }
        progressDialog = ViewUtils.createLoadingDialog(this);
        dialog = ViewUtils.createLoadingDialog(this);
    }

    /** Re-applies the theme's status bar and no-action-bar style after the screen set its own style. */
    public void setupWindow() {
        Integer style = theme.applyTheme(this, false);
        if (style != null) {
            setTheme(style);
        }
        getWindow().setStatusBarColor(theme.getColor("key_statusBar"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockCheckEnabled && !lockRequested && !LockActivity.isShowing && AppController.getInstance().isAppLocked()) {
            LockActivity.start6(this, LOCK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCK_REQUEST) {
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("result", false)) {
                AppController.lockPending = false;
            } else {
                // Leaving the lock screen without unlocking closes the app.
                finishAffinity();
            }
        }
    }

    /** Sets the action bar title; showBack shows the up arrow, which goes back. */
    public void setupToolbar(String title, boolean showBack) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    public void setActionBarSubtitle(String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /** Events this screen observes; subclasses handle theirs and call super. */
    @Override
    public void didReceivedNotification(int id, Object... args) {

    }
}
