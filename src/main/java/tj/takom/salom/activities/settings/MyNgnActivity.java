/*
 * Builds a screen with a RecyclerView laid over a centered placeholder text and icon. The toolbar
 * gets an Add action only while ngnItems holds no items. Add opens registration through ViewUtils
 * and finishes this activity. Between onStart and onStop the activity observes DID_DELETED and
 * ACCOUNT_DATA. A successful deletion requests GetAccountData and shows an alert, and each handled
 * result rebuilds the options menu through refreshMenu, so the Add action follows ngnItems.
 */
package tj.takom.salom.activities.settings;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ApiConstants;
import unnamed.ApiRequests;
import unnamed.BaseActivity;
import unnamed.ChatItemModel;
import unnamed.NotificationCenter;
import unnamed.ViewUtils;
import io.realm.RealmList;

public class MyNgnActivity extends BaseActivity {

    public static final String TAG = MyNgnActivity.class.getSimpleName();

    public RecyclerView recyclerView;
    public TextView emptyTextView;

    /**
     * Decides whether onCreateOptionsMenu adds the Add item. It starts empty, so a fresh activity
     * shows Add.
     */
    public RealmList<ChatItemModel> ngnItems = new RealmList<>();

    /**
     * Dismissed in onDestroy if it is still showing, so the dialog window does not outlive the
     * activity.
     */
    public AlertDialog dialog = null;
    public boolean isBusy = false;

	@Override
	public void didReceivedNotification(int id, Object... args) {
		super.didReceivedNotification(id, args);
		// Both arguments are unboxed before the id is checked. Every notification delivered here
		// must therefore carry two Boolean arguments: status first, result second.
		boolean status = (boolean) args[0];
		boolean result = (boolean) args[1];
		// Dismissed for every notification, including ACCOUNT_DATA, before the id is examined.
		progressDialog.dismiss();
		if (id == NotificationCenter.DID_DELETED) {
            // Status false shows the network-error alert and leaves the menu as it is. Status true
            // with result false shows the delete-error alert.
            if (status) {
            	if (result) {
                    // The if has no braces and covers only the request. Account data is refreshed
                    // only when the network check passes, but the success alert shows either way.
                    if (ViewUtils.checkNetworkOrShowDialog(this))
                    ApiRequests.sendAuthorizedRequest(NotificationCenter.ACCOUNT_DATA, ApiConstants.getBaseUrl() + "GetAccountData", true, null);
                    ViewUtils.showAlertDialog(this, getString(R.string.delete), getString(R.string.did_deleted), true);
            	} else {
            		ViewUtils.showAlertDialog(this, getString(R.string.delete), getResources().getString(R.string.error_did_delocate), false);
				}
				// Runs after both deletion outcomes, but not after a network error.
				refreshMenu(false);
			} else
            	ViewUtils.showAlertDialog(this, "", getResources().getString(R.string.network_error), false);
		} else if (id == NotificationCenter.ACCOUNT_DATA) {
            // Only status is read here; result is ignored for ACCOUNT_DATA.
            if (status)
            refreshMenu(false);
		}
	}

    /**
     * invalidateOptionsMenu makes Android call onCreateOptionsMenu again, which checks ngnItems
     * afresh.
     */
    public final void refreshMenu(boolean refresh) {
        invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A FrameLayout stacks the RecyclerView and the placeholder text; the text is centered by
        // the Gravity.CENTER layout params.
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(theme.getColor("key_mainBackground"));
        recyclerView = new RecyclerView(this);
        layout.addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        emptyTextView = new ChatTextView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layout.addView(emptyTextView, layoutParams);
        emptyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 50-unit bottom padding lifts the placeholder a little above the exact center.
        emptyTextView.setPadding(AppController.scaleCeil(10), 0, AppController.scaleCeil(10), AppController.scaleCeil(50f));
        emptyTextView.setText(R.string.not_ngn);
        emptyTextView.setTextSize(16);
        emptyTextView.setTextColor(theme.getColor("key_greyColor"));
        try {
            AppCompatDrawableManager drawableManager = AppCompatDrawableManager.get();
            // Compound drawable indices 0 to 3 are left, top, right and bottom. Only slot 1 is
            // replaced, so the icon sits above the text. If loading fails, the exception is only
            // logged and the text shows without an icon.
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(emptyTextView.getCompoundDrawables()[0], drawableManager.getDrawable(this, R.drawable.ic_not_ngn_number), emptyTextView.getCompoundDrawables()[2], emptyTextView.getCompoundDrawables()[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupToolbar(getResources().getString(R.string.ngn), true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A null list or a list with any items adds no Add item. Item id 1 is the one matched in
        // onOptionsItemSelected.
        if (ngnItems != null && ngnItems.size() == 0) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_add);
            // SRC_IN keeps the icon's shape and paints it in the action bar text colour.
            drawable.setColorFilter(theme.getColor("key_actionBarText"), PorterDuff.Mode.SRC_IN);
            MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, R.string.add)
                    .setIcon(drawable);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 is the Add item. This screen finishes after opening registration, so going back
        // from registration does not return here.
        if (item.getItemId() == 1) {
            ViewUtils.openRegistration(this, 0, null);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, so the Add action is re-evaluated
        // on return.
        refreshMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observers live only from onStart to onStop, so results that arrive while the
        // activity is stopped are not handled here.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.DID_DELETED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.ACCOUNT_DATA);
    }

    @Override
    public void onStop() {
        super.onStop();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.DID_DELETED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.ACCOUNT_DATA);
    }
}
