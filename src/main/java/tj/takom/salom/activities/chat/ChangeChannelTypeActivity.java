/*
 * Lets the user switch a chat held by ChatManager between public and private and save that choice
 * to the server. onCreate builds the whole screen in code, looks the chat up by the id extra, and
 * finishes at once when the id or the chat is missing. setChannelType is the one place that keeps
 * the radios, link block, description and isPrivate field in step. The toolbar save action exists
 * only while isPrivate differs from the stored flag, and saveChanges sends a ChannelUpdate whose
 * reply is handled on the UI thread by onUpdateResult. The link field is validated on each edit
 * and then checked for availability over the WebSocket; savingPrivate, shared by both reply
 * handlers, stops a check reply from closing the save's progress dialog.
 */
package tj.takom.salom.activities.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.chat.ChatEditText;

import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.Channel;
import unnamed.ChatManager;
import io.realm.ObjectChangeSet;
import io.realm.RealmModel;
import unnamed.ResultListener;
import unnamed.ViewUtils;

public class ChangeChannelTypeActivity extends BaseActivity {

    public static final String EXTRA_LOCAL_CHANNEL_ID = "EXTRA_LOCAL_CHANNEL_ID";

    /**
     * Opens this screen for the chat whose local id is given; onCreate reads it back under
     * EXTRA_LOCAL_CHANNEL_ID.
     */
    public static void start(Activity activity, String chatId) {
        Intent intent = new Intent(activity, ChangeChannelTypeActivity.class);
        intent.putExtra(EXTRA_LOCAL_CHANNEL_ID, chatId);
        activity.startActivity(intent);
    }

    /**
     * The chat being edited, found in onCreate; while it is null onCreateOptionsMenu adds no save
     * item, and saveChanges relies on that.
     */
    public Channel channel;
    /**
     * Type currently selected on screen, written only by setChannelType; saveChanges sends it, and
     * the save item shows only while it differs from channel.isPrivate().
     */
    public boolean isPrivate = false;

    public RadioButton publicRadio;
    public RadioButton privateRadio;

    public LinearLayout linksLayout;
    public TextView descriptionView;

    public EditText linkInput;

    public TextView typeTitleView;
    public TextView baseLinkView;
    public TextView statusView;

    /**
     * Set true only by an availability reply that says the name is free; cleared whenever the
     * input changes to non-empty text and when a new check starts.
     */
    public boolean urlAvailable = false;
    /**
     * Link the chat had when the screen opened; typing exactly this value back skips the server
     * check.
     */
    public String originalUrl = null;
    public boolean isGroup;
    public String pendingUrl = null;
    /**
     * The private flag sent by the pending save, or null while no save is pending.
     */
    private Boolean savingPrivate = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // padding8 is scaleCeil(10) and padding4 is scaleCeil(5); they supply the paddings and
        // margins of every row below.
        int padding8 = AppController.scaleCeil(10);
        int padding4 = AppController.scaleCeil(5);
        Typeface typeface = ViewUtils.getRobotoTypeface();
        String chatId = getIntent().getStringExtra(EXTRA_LOCAL_CHANNEL_ID);

        NestedScrollView scrollView = new NestedScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createFrameMatchParams());
        scrollView.setClipToPadding(true);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));

        setContentView(scrollView);

        setupToolbar(getString(R.string.edit), true);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // In these addView(view, width, height) calls, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        scrollView.addView(linearLayout, -1, -1);

        CardView typeCardView = new CardView(this);
        LinearLayout.LayoutParams params = ViewUtils.createWrapHeightLinear();
        params.setMargins(0, padding8, 0, padding8);
        // This params object, with its top and bottom margins, is reused for the link card below,
        // so editing it changes both cards.
        linearLayout.addView(typeCardView, params);
        typeCardView.setRadius(0);
        typeCardView.setCardElevation(AppController.scaleCeil(1));
        typeCardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout typeLayout = new LinearLayout(this);
        typeCardView.addView(typeLayout, -1, -2);
        typeLayout.setOrientation(LinearLayout.VERTICAL);

        typeTitleView = new TextView(this);
        typeLayout.addView(typeTitleView, ViewUtils.createWrapHeightLinear());
        typeTitleView.setTypeface(typeface);
        typeTitleView.setPadding(
                padding8,
                padding4,
                0,
                0);
        typeTitleView.setTextColor(theme.getColor("key_tamosColor"));
        typeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        LinearLayout linearLayout1 = new LinearLayout(this);
        typeLayout.addView(linearLayout1, ViewUtils.createWrapHeightLinear());
        linearLayout1.setOrientation(LinearLayout.VERTICAL);

        linearLayout1.setClickable(true);
        linearLayout1.setFocusable(true);
        linearLayout1.setPadding(
                padding8,
                padding4,
                padding8,
                padding4
        );

        linearLayout1.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));

        publicRadio = new RadioButton(this);
        LinearLayout.LayoutParams params1 = ViewUtils.createWrapContentLinearParams();
        linearLayout1.addView(publicRadio, params1);
        // Public is checked until onCreate calls setChannelType with the stored flag.
        publicRadio.setChecked(true);
        publicRadio.setTypeface(typeface, Typeface.BOLD);
        publicRadio.setTextColor(theme.getColor("key_rowTextBlack"));

        // The radios sit in separate LinearLayouts rather than a RadioGroup, so nothing unchecks
        // the other one automatically; the row and its radio both route taps to setChannelType,
        // which sets both radios by hand.
        View.OnClickListener linkClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChannelType(false);
            }
        };

        linearLayout1.setOnClickListener(linkClickListener1);
        publicRadio.setOnClickListener(linkClickListener1);


        AppCompatTextView textView = new AppCompatTextView(this);
        LinearLayout.LayoutParams params2 = ViewUtils.createWrapHeightLinear();
        params2.setMargins(AppController.scaleCeil(35), 0, 0, 0);

        linearLayout1.addView(textView, params2);
        textView.setTextColor(theme.getColor("key_rowTextBlack"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(typeface);

        LinearLayout linearLayout2 = new LinearLayout(this);
        typeLayout.addView(linearLayout2, ViewUtils.createWrapHeightLinear());
        linearLayout2.setOrientation(LinearLayout.VERTICAL);

        linearLayout2.setClickable(true);
        linearLayout2.setFocusable(true);
        linearLayout2.setPadding(
                padding8,
                padding4,
                padding8,
                0
        );

        linearLayout2.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));

        privateRadio = new RadioButton(this);
        LinearLayout.LayoutParams params3 = ViewUtils.createWrapContentLinearParams();
        linearLayout2.addView(privateRadio, params3);
        privateRadio.setChecked(false);
        privateRadio.setTextColor(theme.getColor("key_rowTextBlack"));
        privateRadio.setTypeface(typeface, Typeface.BOLD);
        View.OnClickListener linkClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChannelType(true);
            }
        };

        linearLayout2.setOnClickListener(linkClickListener2);

        privateRadio.setOnClickListener(linkClickListener2);

        TextView privateTextView = new TextView(this);
        LinearLayout.LayoutParams params4 = ViewUtils.createWrapHeightLinear();
        params4.setMargins(AppController.scaleCeil(35), 0, 0, padding4);

        linearLayout2.addView(privateTextView, params4);
        privateTextView.setTextColor(theme.getColor("key_rowTextBlack"));
        privateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        privateTextView.setTypeface(typeface);

        CardView linkCARD = new CardView(this);
        linearLayout.addView(linkCARD, params);
        linkCARD.setRadius(0);
        // Hidden until onCreate finds the chat, so the link block is never shown for a missing
        // chat before finish takes effect.
        linkCARD.setVisibility(View.GONE);
        linkCARD.setCardElevation(AppController.scaleCeil(1));
        linkCARD.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout linkLayout = new LinearLayout(this);
        linkCARD.addView(linkLayout, -1, -2);


        linkLayout.setOrientation(LinearLayout.VERTICAL);

        TextView inviteLinkTextView = new TextView(this);
        linkLayout.addView(inviteLinkTextView, ViewUtils.createWrapHeightLinear());
        inviteLinkTextView.setTypeface(typeface);
        inviteLinkTextView.setPadding(
                padding8,
                padding4,
                0,
                0);
        inviteLinkTextView.setTextColor(theme.getColor("key_tamosColor"));
        inviteLinkTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        inviteLinkTextView.setText(R.string.invite_link);

        LinearLayout layout = new LinearLayout(this);
        linkLayout.addView(layout, -1, -2);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        baseLinkView = new AppCompatTextView(this);
        layout.addView(baseLinkView, ViewUtils.createWrapContentLinearParams());
        // Fixed site prefix; the copy and share buttons build the full link as this prefix plus
        // the trimmed input.
        baseLinkView.setText(ApiConstants.getWebsiteUrl());
        baseLinkView.setGravity(Gravity.CENTER_VERTICAL);
        baseLinkView.setPadding(padding8, 0, 0, 0);
        baseLinkView.setTextColor(theme.getColor("key_rowTextBlack"));
        baseLinkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        linkInput = new ChatEditText(this);
        // Weight 1 lets the input take the width left over after the prefix text.
        layout.addView(linkInput, ViewUtils.createLinearParamsWeight(-2, -2, 1f));
        linkInput.setHint(R.string.link_hint);
        linkInput.setBackgroundColor(theme.getColor("key_blockView"));
        linkInput.setPadding(0, 0, 0, 0);
        // Runs on every edit, including the setText at the end of onCreate; it uses statusView,
        // which is created further down, but no text is set before that, so the field is already
        // assigned when this first runs.
        linkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = s.toString();

                statusView.setVisibility(View.GONE);

                // Non-empty text is checked in order: allowed characters, then a length of at
                // least 5, then whether it equals originalUrl. Example: "ab.c" passes the format
                // but has length 4, so min_length5 is shown; "my.chat" (length 7) goes to checkUrl
                // unless it equals originalUrl. Empty text only hides the status line.
                if(text.length() > 0) {

                    //check valid format
                    urlAvailable = false;

                    if(isValidUrl(text)) {
                        if(text.length() > 4) {

                            //check if it's the original url
                            if (originalUrl != null && originalUrl.equals(text)) {
                                urlAvailable = false;
                            } else {
                                checkUrl(text);
                            }

                        } else {
                            statusView.setText(R.string.min_length5);
                            statusView.setTextColor(Color.RED);
                            statusView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        statusView.setText(R.string.invalid_name);
                        statusView.setTextColor(Color.RED);
                        statusView.setVisibility(View.VISIBLE);
                    }
                }

                // Rebuilds the menu after every edit so onCreateOptionsMenu decides again whether
                // the save item appears.
                invalidateOptionsMenu();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        linksLayout = new LinearLayout(this);
        linkLayout.addView(linksLayout, ViewUtils.createWrapHeightLinear());
        linksLayout.setOrientation(LinearLayout.VERTICAL);

        TextView copyLinkButton = new TextView(this);
        copyLinkButton.setPadding(padding8, padding8, padding8, padding8);
        linksLayout.addView(copyLinkButton, ViewUtils.createWrapHeightLinear());
        copyLinkButton.setTypeface(typeface);
        copyLinkButton.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        copyLinkButton.setClickable(true);

        copyLinkButton.setText(R.string.copy_link);
        copyLinkButton.setTextColor(theme.getColor("key_tamosColor"));
        copyLinkButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clipboard failures are only printed, so the toast appears only when the clip was
                // set.
                try {
                    String link = ApiConstants.getWebsiteUrl()
                            + linkInput.getText().toString().trim();

                    ClipboardManager cb = (ClipboardManager) ChangeChannelTypeActivity.this
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // Label and text are both the full link.
                    ClipData clip = ClipData.newPlainText(link, link);
                    cb.setPrimaryClip(clip);

                    ViewUtils.showToastRes(ChangeChannelTypeActivity.this, R.string.link_copied);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        View divider1 = new View(this);

        // Full width, height 1 and no weight, giving a thin line inset on the left by padding8;
        // the same params serve both dividers.
        LinearLayout.LayoutParams params5 = ViewUtils.createLinearParamsWeight(-1, 1, 0f);
        params5.setMargins(padding8, 0, 0, 0);

        linksLayout.addView(divider1, params5);
        divider1.setBackgroundColor(theme.getColor("key_deviderGrey"));

        TextView revokeLinkButton = new TextView(this);
        linksLayout.addView(revokeLinkButton, ViewUtils.createWrapHeightLinear());
        revokeLinkButton.setPadding(padding8, padding8, padding8, padding8);
        revokeLinkButton.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        revokeLinkButton.setClickable(true);

        revokeLinkButton.setVisibility(View.GONE);
        revokeLinkButton.setTypeface(typeface);
        revokeLinkButton.setText(R.string.revoke_link);
        revokeLinkButton.setTextColor(theme.getColor("key_tamosColor"));
        revokeLinkButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        revokeLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        View divider2 = new View(this);
        linksLayout.addView(divider2, params5);
        divider2.setBackgroundColor(theme.getColor("key_deviderGrey"));

        TextView shareLinkButton = new TextView(this);
        linksLayout.addView(shareLinkButton, ViewUtils.createWrapHeightLinear());
        shareLinkButton.setPadding(padding8, padding8, padding8, padding8);
        shareLinkButton.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        shareLinkButton.setClickable(true);

        shareLinkButton.setTypeface(typeface);
        shareLinkButton.setText(R.string.share_link);
        shareLinkButton.setTextColor(theme.getColor("key_tamosColor"));
        shareLinkButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        shareLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                // Same link the copy button builds, offered to other apps through the system
                // chooser.
                String link = ApiConstants.getWebsiteUrl()
                        + linkInput.getText().toString().trim();
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_link)));
            }
        });

        // Shared by the text watcher, checkUrl and the check reply; it starts hidden and is hidden
        // again on every edit and when private is chosen.
        statusView = new TextView(this);
        LinearLayout.LayoutParams params6 = ViewUtils.createWrapHeightLinear();
        params6.setMargins(padding8, 0, padding4, padding4);

        linearLayout.addView(statusView, params6);
        statusView.setTypeface(typeface);

        statusView.setVisibility(View.GONE);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        descriptionView = new TextView(this);
        LinearLayout.LayoutParams params7 = ViewUtils.createWrapHeightLinear();
        params7.setMargins(padding8, 0, padding8, padding4);

        linearLayout.addView(descriptionView, params7);
        descriptionView.setVisibility(View.GONE);
        descriptionView.setTextColor(theme.getColor("key_greyColor"));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descriptionView.setTypeface(typeface);

        // Either a missing id extra or an id that ChatManager cannot find ends the screen right
        // after the views are built.
        if (chatId != null) {
            channel = ChatManager.getInstance().findChat(chatId);

            if(channel != null) {

                originalUrl = channel.getUrl();
                linkCARD.setVisibility(View.VISIBLE);

                // Any type other than "Broadcast" counts as a group; the flag picks group or
                // channel texts for the descriptions, section title and toolbar.
                isGroup = !channel.getType().equals("Broadcast");

                // Each change with a change set re-applies the stored flag, which replaces
                // any unsaved selection on the radios. Removed in onDestroy.
                channel.addChangeListener(new ResultListener<RealmModel>() {
                    @Override
                    public void onResult(RealmModel model, ObjectChangeSet changeSet) {
                        if(changeSet == null || changeSet.isDeleted()) {
                            return;
                        }

                        setChannelType(channel.isPrivate());
                    }
                });

                // Applies the stored flag once, so the screen opens in the saved state and the
                // save item starts hidden.
                setChannelType(channel.isPrivate());

                publicRadio.setText(R.string.public_group);
                privateRadio.setText(R.string.private_group);
                textView.setText(
                        isGroup ? R.string.pub_group_text : R.string.pub_channel_text);
                privateTextView.setText(
                        isGroup ? R.string.priv_group_text : R.string.priv_channel_text);

                typeTitleView.setText(
                        isGroup ? R.string.group_type : R.string.channel_type);

                setupToolbar(isGroup ? getString(R.string.group_type) : getString(R.string.channel_type), true);

                // Filling the field runs the text watcher; a stored link of five or more allowed
                // characters equals originalUrl, so no availability check is sent at startup.
                linkInput.setText(channel.getUrl());

            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns without adding the item when there is no chat or nothing to save. Example:
        // stored flag false, user taps private, isPrivate becomes true and item 1 appears; tapping
        // public again removes it.
        if (channel == null || channel.isPrivate() == isPrivate) {
            return super.onCreateOptionsMenu(menu);
        }

        MenuItem menuItem1 = menu.add(
                Menu.NONE,
                1,
                Menu.NONE,
                R.string.save
        );
        menuItem1.setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if(channel != null) {
            // Drops the listener added in onCreate so it can no longer call setChannelType on a
            // destroyed screen's views.
            channel.removeAllChangeListeners();
        }
        // Closes the retry dialog built in onUpdateResult if it is still showing.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 is the save item added in onCreateOptionsMenu.
        if(item.getItemId() == 1) {
            saveChanges();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Makes the whole screen follow one type. Private checks its radio, shows the copy/share
     * block, enables the link field and hides the status line and keyboard; public does the
     * reverse for the radios and block and disables the field. Called from taps, from the chat
     * listener and once in onCreate, and it always refreshes the menu so the save item follows the
     * new isPrivate.
     */
    public final void setChannelType(boolean isPrivate) {

        if(isPrivate) {
            descriptionView.setText(
                    R.string.private_link_desc);

            publicRadio.setChecked(false);
            privateRadio.setChecked(true);
            linksLayout.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);

            ViewUtils.hideKeyboard(this, linkInput);


        } else {
            descriptionView.setText(
                    R.string.public_link_desc);

            publicRadio.setChecked(true);
            privateRadio.setChecked(false);
            linksLayout.setVisibility(View.GONE);
        }

        linkInput.setEnabled(isPrivate);
        descriptionView.setVisibility(View.VISIBLE);

        this.isPrivate = isPrivate;

        invalidateOptionsMenu();
    }

    /**
     * Accepts one or more ASCII letters, digits or dots and nothing else: "my.chat1" matches,
     * "my_chat" and "my chat" do not. The minimum length is checked separately by the text
     * watcher.
     */
    public boolean isValidUrl(String urlStr) {
        return urlStr.matches("^[a-zA-Z0-9.]+$");
    }

    /**
     * With no network it sends nothing and leaves the status line as it is. Otherwise it shows the
     * checking message and asks the server whether the name is taken, waiting up to 10000 ms;
     * postUrlCheckResult moves the reply onto the UI thread before any view is touched.
     */
    public final void checkUrl(final String uiuName){

        //check network access
        if (!ViewUtils.isNetworkAvailable(this)) {
            return;
        }

        urlAvailable = false;

        statusView.setText(R.string.cheking_url);
        statusView.setTextColor(theme.getColor("key_greyColor"));
        statusView.setVisibility(View.VISIBLE);

        ChannelMethods.Request.CheckUrl requestCheckUrl = new ChannelMethods.Request.CheckUrl(uiuName);
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestCheckUrl, requestCheckUrl, 10000L, obj -> postUrlCheckResult(uiuName, obj));
    }

    private void postUrlCheckResult(String uiuName, WSObjects.WSObject obj) {
        runOnUiThread(() -> onUrlCheckResult(obj, uiuName));
    }

    private void onUrlCheckResult(WSObjects.WSObject obj, String uiuName) {

        // A save shows progressDialog and sets savingPrivate; while that save is pending the
        // dialog stays open, so a late check reply cannot hide the save's progress.
        if (savingPrivate == null) {
            progressDialog.dismiss();
        }

        // Any reply that is not a CheckUrl.Result gets the retry message in red; the line was
        // already made visible by checkUrl.
        if(obj instanceof ChannelMethods.Request.CheckUrl.Result) {
            ChannelMethods.Request.CheckUrl.Result result = (ChannelMethods.Request.CheckUrl.Result) obj;
            boolean isExist = result.isExist;

            if (isExist) {
                statusView.setText(R.string.url_already_taken);
                statusView.setTextColor(Color.RED);
                statusView.setVisibility(View.VISIBLE);
            } else {

                // Only this branch marks the name available and refreshes the menu; the status
                // shows the checked name followed by the is_available text.
                urlAvailable = true;
                statusView.setText(String.format("%s %s", uiuName, getString(R.string.is_available)));
                statusView.setTextColor(0xFF41B581);
                statusView.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
            }
        } else {
            statusView.setTextColor(Color.RED);
            statusView.setText(R.string.request_error_repeat);
        }


    }

    /**
     * Sends the selected type with a 15000 ms timeout. savingPrivate records the value sent, so
     * the reply stores exactly that even if the chat listener changes the selection while the
     * request is pending; refId is captured for the same reason.
     */
    public final void saveChanges() {
        String refId = channel.getRefId();

        progressDialog.show();

        ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(refId);
        request.isPrivate = this.isPrivate;
        savingPrivate = request.isPrivate;

        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, request, 15000L,
                respObj -> postUpdateResult(refId, respObj));
    }

    private void postUpdateResult(String refId, WSObjects.WSObject wsObject){
        runOnUiThread(() -> onUpdateResult(wsObject, refId));
    }

    private void onUpdateResult(WSObjects.WSObject wsObject, String refId){

        progressDialog.dismiss();
        // Falls back to the current selection if no sent value is recorded; clearing savingPrivate
        // marks that no save is pending, so later check replies may dismiss progressDialog again.
        boolean sentPrivate = savingPrivate != null ? savingPrivate : isPrivate;
        savingPrivate = null;

        // On success the local flag is updated before the screen closes, using the value that was
        // sent in the request.
        if(wsObject instanceof ChannelMethods.Request.ChannelUpdate.Result) {
            // The local flag is updated before finish so other screens reading ChatManager see the
            // new type.
            ChatManager.getInstance().setChannelFlag(refId, sentPrivate);

            finish();
        } else {
            // Any other reply is handled as a WSError: an error id of -2 selects the timeout
            // message and every other id the server error. The dialog is kept in the field so
            // onDestroy can dismiss it.
            WSObjects.WSError error = (WSObjects.WSError) wsObject;
            AlertDialog.Builder alertDialogBuilder = ViewUtils.createAlertBuilder(this, null,
                    error.id.intValue() == -2 ? getString(R.string.request_timeout) : getString(R.string.server_error));
            alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> retrySave(dialog, which));
            dialog = alertDialogBuilder.create();
            dialog.show();

        }
    }

    /**
     * Retrying reads isPrivate again, so it sends the current selection, not necessarily the value
     * of the failed attempt.
     */
    private void retrySave(DialogInterface dialog, int which) {
        dialog.dismiss();
        saveChanges();
    }
}
