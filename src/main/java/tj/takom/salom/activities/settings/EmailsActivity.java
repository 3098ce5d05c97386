/*
 * Shows a scrollable list of email cards and asks for confirmation when a card is tapped.
 * populateEmailList clears the container and builds ten cards, each with an address formed from
 * its index (1 to 10) and the type "Mainmail". When an account record exists, a change listener
 * rebuilds the list whenever the account changes. onDestroy removes that listener and dismisses
 * any open confirmation dialog. The add menu item is consumed with no further action.
 */
package tj.takom.salom.activities.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;

import unnamed.AccountStore;
import unnamed.BaseActivity;
import io.realm.ObjectChangeSet;
import unnamed.ProfileRecord2;
import io.realm.RealmModel;
import unnamed.ResultListener;
import unnamed.UserEmail;
import unnamed.ViewUtils;

public class EmailsActivity extends BaseActivity {
    /**
     * Vertical container that populateEmailList empties and refills.
     */
    public LinearLayout emailContainer;
    public ProfileRecord2 account = null;
    /**
     * Most recent confirmation dialog, kept so onDestroy can dismiss it if it is still showing.
     */
    public AlertDialog confirmDialog = null;
    /**
     * Kept so onDestroy can detach it; it stays null when no account was found.
     */
    private ResultListener<RealmModel> accountListener = null;

    /**
     * The dialog is titled with the tapped address. Cancel only dismisses it, and OK dismisses it
     * and then runs the server connection check.
     */
    public final void showDeleteConfirmation(String email) {
        AlertDialog.Builder confirmBuilder = ViewUtils.createAlertBuilder(this, email, "Delete this email?");
        confirmBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        confirmBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ViewUtils.checkServerConnectionOrShowDialog(EmailsActivity.this);
            }
        });
        confirmDialog = confirmBuilder.create();
        confirmDialog.show();
    }

    public final void populateEmailList() {
        // Removing the old cards first keeps repeated calls from the change listener from stacking
        // duplicate entries.
        emailContainer.removeAllViews();

        int padding = AppController.scaleCeil(10f);

        // Runs exactly ten times, and the loop counter i becomes part of each card's address.
        for (int i = 1; i <= 10; i++) {
            final UserEmail email = new UserEmail("user" + i + "@mail.example");
            email.setType("Mainmail");

            CardView card = new CardView(this);
            LinearLayout.LayoutParams cardParams = ViewUtils.createWrapHeightLinear();
            cardParams.setMargins(0, AppController.scaleCeil(5f), 0, AppController.scaleCeil(5f));
            emailContainer.addView(card, cardParams);
            card.setCardBackgroundColor(theme.getColor("key_blockView"));
            card.setCardElevation(AppController.scaleCeil(1f));
            card.setRadius(0f);

            LinearLayout item = new LinearLayout(this);
            item.setPadding(padding, padding, padding, padding);
            card.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
            // email is a final local inside the loop, so each card's listener opens the
            // confirmation for its own entry.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmation(email.getEmail());
                }
            });

            int linePadding = AppController.scaleCeil(3f);

            TextView emailLabel = new TextView(this);
            item.addView(emailLabel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            emailLabel.setTypeface(ViewUtils.getRobotoTypeface());
            emailLabel.setClickable(true);
            emailLabel.setMaxLines(1);
            emailLabel.setTextColor(theme.getColor("key_rowTextBlack"));
            emailLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            emailLabel.setPadding(0, linePadding, 0, linePadding);
            emailLabel.setText(String.format("Email: %s", email.getEmail()));

            TextView typeLabel = new TextView(this);
            item.addView(typeLabel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            typeLabel.setTypeface(ViewUtils.getRobotoTypeface());
            typeLabel.setClickable(true);
            typeLabel.setMaxLines(1);
            typeLabel.setTextColor(theme.getColor("key_greyColor"));
            typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            typeLabel.setPadding(0, linePadding, 0, linePadding);
            typeLabel.setText(String.format("Type: %s", email.getType()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        setContentView(scrollView);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));

        setupToolbar(getString(R.string.emails_list), true);

        emailContainer = new LinearLayout(this);
        scrollView.addView(emailContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        emailContainer.setOrientation(LinearLayout.VERTICAL);

        account = AccountStore.getInstance().getAccount();
        if (account != null) {
            // The list is rebuilt on account changes only when the change set is non-null.
            accountListener = new ResultListener<RealmModel>() {
                @Override
                public void onResult(RealmModel object, ObjectChangeSet changeSet) {
                    if (changeSet != null) {
                        populateEmailList();
                    }
                }
            };
            account.addChangeListener(accountListener);
            populateEmailList();
        } else {
            // Without an account the list is still built once, but no listener is registered, so
            // onDestroy has nothing to remove.
            populateEmailList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 5, 0, R.string.add)
                .setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_add))
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (account != null && accountListener != null) {
            account.removeChangeListener(accountListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The add item (id 5) is reported as handled and does nothing else.
        if (itemId == 5) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
