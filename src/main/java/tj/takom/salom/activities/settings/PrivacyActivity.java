/*
 * Lets the user choose who may reach them for one privacy type and manage a list of excepted
 * accounts. launch passes the type, the current audience and the initial exception ids as extras.
 * onCreate reads them, picks the header text from the type, and builds two cards: three audience
 * rows with check marks, and an add-contact row above the list of exceptions. Each change is sent
 * as a SetPrivacy request over the WebSocket client. allowedAudience and exceptionAccountIds
 * change only after a SetPrivacy.Result comes back on the UI thread, followed by refreshSelection.
 * Once any request has been sent, pressing back finishes with RESULT_OK.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.util.ArrayList;
import java.util.Collections;

import tj.takom.salom.R;
import tj.takom.salom.activities.SelectContactActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowBottomSheetItem;
import tj.takom.salom.widgets.rows.RowProfileItem;

import unnamed.AdapterListener;
import unnamed.BaseActivity;
import unnamed.ContactAdapter;
import unnamed.DividerDecoration;
import unnamed.ViewUtils;

public class PrivacyActivity extends BaseActivity {

    /**
     * allowedAudience holds the selected audience: "all", "contacts", "nobody", or whatever value
     * arrived in the "allow" extra. privacyType is set once in onCreate and sent as the category
     * with every SetPrivacy request.
     */
    public String allowedAudience, privacyType;
    /**
     * Set to true as soon as any SetPrivacy request is sent, whether or not it later succeeds.
     * onBackPressed reads it to decide whether to return RESULT_OK.
     */
    public boolean requestCompleted = false;
    /**
     * Ids of excepted accounts, handed to exceptionsAdapter in onCreate. The list changes only
     * after a successful add or remove, and each change is followed by refreshSelection, which
     * notifies the adapter.
     */
    public ArrayList<String> exceptionAccountIds = new ArrayList<>();

    /**
     * Audience rows; refreshSelection toggles their check views so that exactly one is visible.
     */
    public RowBottomSheetItem allItem;
    public RowBottomSheetItem contactsItem;
    public RowBottomSheetItem nobodyItem;

    public ContactAdapter exceptionsAdapter;

    public PrivacyActivity() {
    }

    /**
     * Click handler for the exception list. Only String items are handled, and they are treated as
     * account ids. The name fills the confirm text, and OK sends the removal request.
     */
    private void onExceptionClicked(Object object, int position, String name) {
        String accountId;
        if (object instanceof String) {
            accountId = (String) object;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(String.format(getString(R.string.ignore_dialog_desc), name));
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                removeException(accountId);
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    //------------ REMOVE EXCEPTION
    public final void removeException(String accountId) {
        // A null id is ignored. With no server connection nothing is sent, and requestCompleted
        // stays unchanged.
        if (accountId == null) return;
        if (!ViewUtils.checkServerConnectionOrShowDialog(this)) return;
        requestCompleted = true;
        progressDialog.show();

        // Sends no audience, a one-id array and the action "remove", all under the current privacy
        // type.
        ChannelMethods.Request.SetPrivacy request = new ChannelMethods.Request.SetPrivacy(null, new String[]{ accountId }, "remove", privacyType);
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSetPrivacy, request,
                response -> onRemoveExceptionReceived(accountId, response) );
    }

    private void onRemoveExceptionReceived(String accountId, WSObjects.WSObject response) {
        runOnUiThread(() -> {
            progressDialog.dismiss();

            if (response instanceof ChannelMethods.Request.SetPrivacy.Result) {
                // The id leaves the local list only after the server confirms. On failure the list
                // stays as it was and an alert is shown.
                exceptionAccountIds.remove(accountId);
                refreshSelection();
            } else {
                ViewUtils.showAlertDialog(this, null, getString(R.string.request_error_repeat), false);
            }
        });
    }

    //----------------- END REMOVE EXCEPTION
    private void onAddExceptionClicked(View view) {
        // Opens the contact picker with request code 500, which onActivityResult matches in order
        // to add the chosen ids.
        SelectContactActivity.launchForResult(this, "ACTION_MORE_ACCOUNTS", null, null, 500);
    }

    public final void setPrivacy(String type) {
        // Tapping the row that is already selected sends nothing; for example,
        // setPrivacy("contacts") returns at once while allowedAudience is "contacts". type must
        // not be null, because equals is called on it.
        if (type.equals(allowedAudience)) return;
        if (!ViewUtils.checkServerConnectionOrShowDialog(this)) return;
        requestCompleted = true;
        progressDialog.show();

        // Sends the audience only; the id array and the action are both null.
        ChannelMethods.Request.SetPrivacy request = new ChannelMethods.Request.SetPrivacy(type, null, null, privacyType);
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSetPrivacy, request,
                response -> onSetPrivacyReceived(type, response) );
    }

    private void onSetPrivacyReceived(String type, WSObjects.WSObject response) {
        runOnUiThread(() -> applySetPrivacyResult(response, type));
    }

    private void applySetPrivacyResult(WSObjects.WSObject response, String type) {
        progressDialog.dismiss();

        if (response instanceof ChannelMethods.Request.SetPrivacy.Result) {
            // The new audience is stored only on success, so a failed request leaves the check
            // mark on the old row.
            allowedAudience = type;
            refreshSelection();
        } else {
            ViewUtils.showAlertDialog(this, null, getString(R.string.request_error_repeat), false);
        }
    }

    public final void addExceptions(String[] accountIds) {
        // An empty array sends no request.
        if (accountIds.length <= 0) return;
        if (!ViewUtils.checkServerConnectionOrShowDialog(this)) return;
        requestCompleted = true;
        progressDialog.show();

        // Sends no audience, the chosen ids and the action "add", all under the current privacy
        // type.
        ChannelMethods.Request.SetPrivacy request = new ChannelMethods.Request.SetPrivacy(null, accountIds, "add", privacyType);
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSetPrivacy, request,
                response -> onAddExceptionsReceived(accountIds, response) );
    }

    private void onAddExceptionsReceived(String[] accountIds, WSObjects.WSObject response) {
        runOnUiThread(() -> applyAddExceptionsResult(response, accountIds));
    }

    private void applyAddExceptionsResult(WSObjects.WSObject response, String[] accountIds) {
        progressDialog.dismiss();

        if (response instanceof ChannelMethods.Request.SetPrivacy.Result) {
            // Ids already in the list are skipped, so this step never appends an id twice. For
            // example, adding ["a","b"] to ["a"] gives ["a","b"].
            for (String accountId : accountIds) {
                if (!exceptionAccountIds.contains(accountId)) {
                    exceptionAccountIds.add(accountId);
                }
            }
            refreshSelection();
        } else {
            ViewUtils.showAlertDialog(this, null, getString(R.string.request_error_repeat), false);
        }
    }

    /**
     * Shows exactly one check mark based on allowedAudience: "nobody" and "contacts" select their
     * own rows, and any other value, including "all" or null, selects All. It then redraws the
     * exception list and sets the adapter's click listener to forward to onExceptionClicked.
     */
    public final void refreshSelection() {
        if ("nobody".equals(allowedAudience)) {
            allItem.checkView.setVisibility(View.GONE);
            contactsItem.checkView.setVisibility(View.GONE);
            nobodyItem.checkView.setVisibility(View.VISIBLE);
        } else if ("contacts".equals(allowedAudience)) {
            allItem.checkView.setVisibility(View.GONE);
            contactsItem.checkView.setVisibility(View.VISIBLE);
            nobodyItem.checkView.setVisibility(View.GONE);
        } else {
            allItem.checkView.setVisibility(View.VISIBLE);
            contactsItem.checkView.setVisibility(View.GONE);
            nobodyItem.checkView.setVisibility(View.GONE);
        }
        if (exceptionsAdapter != null) {
            exceptionsAdapter.notifyDataSetChanged();
        }

        this.exceptionsAdapter.setListener(new AdapterListener() { @Override public void onItemClick(Object o, int p, String n) { onExceptionClicked(o, p, n); } });
    }

    private void onAllSelected(View view) {
        setPrivacy("all");
    }

    private void onContactsSelected(View view) {
        setPrivacy("contacts");
    }

    private void onNobodySelected(View view) {
        setPrivacy("nobody");
    }

    /**
     * Starts the screen with request code 444. onCreate reads the "type", "allow" and "ignores"
     * extras; its title is derived from the type rather than from the "title" extra.
     */
    public static void launch(Activity activity, int titleResource, String privacyType, String allowedAgent, String[] ignoresAgents) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra("title", titleResource);
        intent.putExtra("type", privacyType);
        intent.putExtra("allow", allowedAgent);
        intent.putExtra("ignores", ignoresAgents);
        activity.startActivityForResult(intent, 444);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result (code 500) carrying at least one id leads to an add request.
        // The ArrayList is converted to an array for addExceptions.
        if (requestCode == 500 && data != null) {
            ArrayList<String> accountIds = data.getStringArrayListExtra("RESULT_EXTRA_ACCOUNTIDS");
            if (accountIds != null && accountIds.size() > 0) {
                addExceptions(accountIds.toArray(new String[accountIds.size()]));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After any request has been sent, back finishes through finishWithResult with RESULT_OK
        // instead of the default back action.
        if (requestCompleted) {
            finishWithResult();
        } else {
            super.onBackPressed();
        }
    }

    public final void finishWithResult() {
        Intent intent = new Intent();
        // When the activity is hosted in a parent activity, the result is set on the parent. The
        // result intent carries no extras.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int padding = AppController.scaleCeil(10f);
        Typeface robotoFont = ViewUtils.getRobotoTypeface();
        privacyType = getIntent().getStringExtra("type");
        allowedAudience = getIntent().getStringExtra("allow");
        int title;

        // Header text is chosen from the type: "sms", "call", "payment" and "addToGroup" each have
        // their own string, and any other type uses the generic privacy title. The same string
        // serves as both the toolbar title and the first card's description.
        switch (privacyType) {
            case "sms":
                title = R.string.privacy_sms_desc;
                break;
            case "call":
                title = R.string.privacy_call_desc;
                break;
            case "payment":
                title = R.string.privacy_payment_desc;
                break;
            case "addToGroup":
                title = R.string.privacy_add_group_desc;
                break;
            default:
                title = R.string.privacy;
        }
        // ------------------ VIEW
        setupToolbar(getString(title), true);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(container);

        // This params object, with its scaled top margin, is reused for the second card.
        LinearLayout.LayoutParams params = ViewUtils.createWrapHeightLinear();
        params.setMargins(0, AppController.scaleCeil(10), 0, 0);
        CardView card = new CardView(this);
        container.addView(card, params);
        card.setCardElevation(AppController.scaleCeil(1));
        card.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout linearLayout = new LinearLayout(this);
        card.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView description = new TextView(this);
        linearLayout.addView(description, ViewUtils.createWrapHeightLinear());
        description.setTypeface(robotoFont);
        description.setText(title);
        description.setTextColor(theme.getColor("key_tamosColor"));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setPadding(padding, AppController.scaleCeil(5), padding, 0);

        // ALL
        allItem = new RowBottomSheetItem(this);
        allItem.titleView.setText(R.string.all);
        allItem.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        allItem.iconView.setVisibility(View.GONE);
        linearLayout.addView(allItem, ViewUtils.createWrapHeightLinear());
        allItem.setOnClickListener(this::onAllSelected);

        // A one-pixel line indented on the left by padding, shared by both dividers between the
        // audience rows.
        LinearLayout.LayoutParams deviderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        deviderParams.setMargins(padding, 0, 0, 0);
        View divider = new View(this);
        linearLayout.addView(divider, deviderParams);
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));
        // ONLY CONTACTS
        contactsItem = new RowBottomSheetItem(this);
        contactsItem.titleView.setText(R.string.contacts);
        contactsItem.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contactsItem.iconView.setVisibility(View.GONE);
        linearLayout.addView(contactsItem, ViewUtils.createWrapHeightLinear());
        contactsItem.setOnClickListener(this::onContactsSelected);

        divider = new View(this); // DIVIDER
        linearLayout.addView(divider, deviderParams);
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));
        // NOBODY
        nobodyItem = new RowBottomSheetItem(this);
        nobodyItem.titleView.setText(R.string.nobody);
        nobodyItem.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nobodyItem.iconView.setVisibility(View.GONE);
        linearLayout.addView(nobodyItem, ViewUtils.createWrapHeightLinear());
        nobodyItem.setOnClickListener(this::onNobodySelected);
        // ------------- EXCEPTIONS ----------------------
        card = new CardView(this);
        container.addView(card, params);
        card.setCardElevation(AppController.scaleCeil(1));
        card.setCardBackgroundColor(theme.getColor("key_blockView"));

        linearLayout = new LinearLayout(this);
        card.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        description = new TextView(this);
        linearLayout.addView(description, ViewUtils.createWrapHeightLinear());
        description.setTypeface(robotoFont);
        description.setText(R.string.exceptions);
        description.setTextColor(theme.getColor("key_tamosColor"));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setPadding(padding, AppController.scaleCeil(5), padding, 0);
        // ADD EXCEPTION
        RowProfileItem profileItem = new RowProfileItem(this);
        profileItem.setName(R.string.add_contact);
        profileItem.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        profileItem.leadingImage.setImageResource(R.drawable.ic_add_member);
        linearLayout.addView(profileItem, ViewUtils.createWrapHeightLinear());
        profileItem.setOnClickListener(this::onAddExceptionClicked);
        // DIVIDER
        divider = new View(this);
        linearLayout.addView(divider, ViewUtils.createLinearParamsWeight(ViewGroup.LayoutParams.MATCH_PARENT, 1, 0f));
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));
        divider.setVisibility(View.GONE);
        // EXCEPTIONS LIST
        RecyclerView recyclerView = new RecyclerView(this);
        linearLayout.addView(recyclerView, ViewUtils.createWrapHeightLinear());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Item dividers of the exception list start 65 scaled units in from the left edge.
        recyclerView.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(), AppController.scaleCeil(65f)));
        recyclerView.setAdapter(this.exceptionsAdapter = new ContactAdapter(this, exceptionAccountIds));

        description = new TextView(this);
        container.addView(description, ViewUtils.createWrapHeightLinear());
        description.setTypeface(robotoFont);
        description.setText(R.string.privacy_main_desc);
        description.setTextColor(theme.getColor("key_greyColor"));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        description.setPadding(padding, AppController.scaleCeil(5), padding, padding);
        // Initial exceptions are added after the adapter exists. The refreshSelection call below
        // then notifies the adapter and sets the initial check mark.
        String[] ignores = getIntent().getStringArrayExtra("ignores");
        if (ignores != null) {
            Collections.addAll(exceptionAccountIds, ignores);
        }
        refreshSelection();
    }
}
