/*
 * Edits the account's custom status, which is an optional emoji plus text of up to 256 characters.
 * On open, the current values come from the account record held by AccountStore. A Realm change
 * listener reloads them whenever that record changes, until onDestroy removes it. Picking an emoji
 * goes through an emoji dialog that writes into an off-screen field, whose text watcher moves the
 * emoji into the preview. Save sends a SetPresence request; on success the same emoji and text are
 * written to AccountStore and the activity finishes.
 */
package tj.takom.salom.activities.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.google.android.material.textfield.TextInputLayout;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.chat.ChatEditText;
import tj.takom.salom.widgets.chat.ChatTextView;
import tj.takom.salom.widgets.emoji.Emoji;

import unnamed.AccountProfile;
import unnamed.AccountStore;
import unnamed.BaseActivity;
import io.realm.ObjectChangeSet;
import unnamed.EmojiPickerDialog;
import unnamed.ProfileRecord2;
import io.realm.RealmModel;
import unnamed.ResultListener;
import unnamed.ViewUtils;

public class EditStatusActivity extends BaseActivity {
    /**
     * Holds the status text; loadStatus fills it and Save reads it trimmed.
     */
    public ChatEditText statusInput;
    /**
     * Shows the chosen emoji, and its text is what Save sends as the emoji. Only one of it and
     * emojiButton is visible at a time.
     */
    public ChatTextView statusPreview;
    public ImageView emojiButton;
    /**
     * The account record from AccountStore. It may be null, and then nothing is loaded and no
     * listener is attached.
     */
    public ProfileRecord2 presence;

    
    private void showEmojiPicker(ChatEditText container, View anchor) {
        // The picked emoji replaces the container's whole text; the container's text watcher then
        // moves it into the preview.
        EmojiPickerDialog.create(this, true).setListener((Emoji emoji) -> {
            container.setText(emoji.getUnicode());
        }).show();
    }
    
    /**
     * Resets both parts of the status: empty preview and input, with the emoji button back in
     * place of the preview. Saving afterwards sends an empty emoji and empty text.
     */
    private void clearStatus(View v) {
        emojiButton.setVisibility(View.VISIBLE);
        statusPreview.setVisibility(View.GONE);
        statusPreview.setText("");
        statusInput.setText("");
    }
    
    /**
     * The callback is wrapped in runOnUiThread because it shows a Toast or a dialog and finishes
     * the activity. On success the local store gets the values that were actually sent, not the
     * current field contents.
     */
    private void handlePresenceResult(String emoji, String status, WSObjects.WSObject result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                if (result instanceof AccountMethods.Request.SetPresence.Result) {
                    Toast.makeText(EditStatusActivity.this, R.string.your_status_updated, Toast.LENGTH_LONG).show();
                    AccountStore.getInstance().updateActivityStatusAsync(emoji, status);
                    finish();
                } else {
                    ViewUtils.showAlertDialog(EditStatusActivity.this, getString(R.string.error), getString(R.string.request_error_repeat), false);
                }
            }
        });
    }
    
    /**
     * Reads the status through presence.getUser(). An empty or null emoji shows the emoji button;
     * otherwise the preview shows the emoji. A null status text becomes "". Focus goes to the
     * input whenever a user is present, even if it is no longer valid. Any exception is only
     * logged. It also runs on each record change, so it replaces whatever the user has typed with
     * the stored values.
     */
    public final void loadStatus() {
        try {
            if (presence.getUser() != null) {
                AccountProfile account = presence.getUser();
                if (account.isValid()) {
                    if (TextUtils.isEmpty(account.getStatusEmoji())) {
                        emojiButton.setVisibility(View.VISIBLE);
                        statusPreview.setVisibility(View.GONE);
                    } else {
                        emojiButton.setVisibility(View.GONE);
                        statusPreview.setVisibility(View.VISIBLE);
                        statusPreview.setText(account.getStatusEmoji());
                    }
                    statusInput.setText(account.getStatusText() != null ? account.getStatusText() : "");
                }
                statusInput.requestFocus();
            }
        } catch (Exception e) {
            Log.e("EditStatus", "setInfo: " + e.getMessage());
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        Typeface robotoTypeface = ViewUtils.getRobotoTypeface();
        int lp10 = AppController.scaleCeil(10);
        int lp5 = AppController.scaleCeil(5);
    
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createFrameMatchParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        setContentView(scrollView);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
    
        setupToolbar(getString(R.string.custom_status), true);

        LinearLayout mainView = new LinearLayout(this);
        scrollView.addView(mainView, ViewUtils.createFrameMatchWidthParams());
        mainView.setPadding(0, lp10, 0, 0);
        mainView.setOrientation(LinearLayout.VERTICAL);
        // Lets the container itself hold focus in touch mode.
        mainView.setFocusableInTouchMode(true);
        mainView.setFocusable(true);
        
        // Field that is never shown: a picked emoji is written here and moved into the preview
        ChatEditText emojiHolder = new ChatEditText(EditStatusActivity.this);
        emojiHolder.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The guard matters because setText("") below fires onTextChanged again with empty
                // text, and without it that second call would find nothing to show.
                if (s.length() > 0) {
                    statusPreview.setText(s);
                    statusPreview.setVisibility(View.VISIBLE);
                    emojiButton.setVisibility(View.GONE);
                    // Emptying the off-screen field makes the next pick a real text change, even
                    // if the same emoji is picked again.
                    emojiHolder.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        CardView statusCard = new CardView(this);
        LinearLayout.LayoutParams layout = ViewUtils.createWrapHeightLinear();
        layout.setMargins(0, lp10, 0, lp10);
        mainView.addView(statusCard, layout);
        statusCard.setCardElevation(AppController.scaleCeil(1));
        statusCard.setCardBackgroundColor(theme.getColor("key_blockView"));
    
        LinearLayout layoutWrap = new LinearLayout(this);
        statusCard.addView(layoutWrap, ViewUtils.createWrapHeightParams());
        layoutWrap.setPadding(0, lp5, 0, lp5);
        layoutWrap.setOrientation(LinearLayout.HORIZONTAL);
        layoutWrap.setGravity(Gravity.CENTER_VERTICAL);
    
        // The emoji button and the preview open the same picker, so tapping the current emoji
        // replaces it.
        View.OnClickListener selectMood = v -> showEmojiPicker(emojiHolder, v);
    
        emojiButton = new ImageView(EditStatusActivity.this);
        LinearLayout.LayoutParams emojiButtonParams = ViewUtils.createLinearParams(30, 30);
        emojiButtonParams.setMargins(lp10, 0, lp10, 0);
        layoutWrap.addView(emojiButton, emojiButtonParams);
        emojiButton.setImageResource(R.drawable.ic_emoji);
        // Starts hidden; loadStatus decides whether the button or the preview is shown.
        emojiButton.setVisibility(View.GONE);
        emojiButton.setColorFilter(theme.getColor("key_tamosColor"));
        emojiButton.setOnClickListener(selectMood);
        emojiButton.setBackgroundResource(ViewUtils.getSelectableBackground(this));
    
        statusPreview = new ChatTextView(EditStatusActivity.this);
        layoutWrap.addView(statusPreview, ViewUtils.createWrapContentLinearParams());
        statusPreview.setEmojiSize(AppController.scaleCeil(28));
        statusPreview.setPadding(lp10, 0, lp10, 0);
        statusPreview.setGravity(Gravity.CENTER);
        statusPreview.setClickable(true);
        statusPreview.setBackgroundResource(ViewUtils.getSelectableBackground(this));
        statusPreview.setOnClickListener(selectMood);
    
        TextInputLayout inputLayout = new TextInputLayout(this);
        inputLayout.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
        layoutWrap.addView(inputLayout, ViewUtils.createLinearParamsWeight(0, -2,1));
        inputLayout.setHint(getString(R.string.set_custom_status));
        statusInput = new ChatEditText(EditStatusActivity.this);
        inputLayout.addView(statusInput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Caps the status text at 256 characters.
        statusInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
        statusInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        statusInput.setTextColor(theme.getColor("key_rowTextBlack"));
        statusInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        statusInput.setFocusable(true);
        statusInput.setFocusableInTouchMode(true);
        // Multi-line despite the text input type, so a long status wraps instead of scrolling
        // sideways.
        statusInput.setSingleLine(false);
        statusInput.setTypeface(robotoTypeface);
    
        ImageView clearButton = new ImageView(EditStatusActivity.this);
        layoutWrap.addView(clearButton, ViewUtils.createLinearParams(40, 40));
        clearButton.setPadding(AppController.scaleCeil(8), 0, AppController.scaleCeil(8), 0);
        clearButton.setImageResource(R.drawable.ic_close);
        clearButton.setColorFilter(theme.getColor("key_greyColor"));
        clearButton.setClickable(true);
        clearButton.setBackgroundResource(ViewUtils.getSelectableBackground(this));
        clearButton.setOnClickListener(v -> clearStatus(v));

        // The listener and the first load are set up only when an account record exists.
        presence = AccountStore.getInstance().getAccount();
        
        if (presence != null) {
            presence.addChangeListener(new ResultListener<RealmModel>() {
                @Override
                public void onResult(RealmModel result, ObjectChangeSet changeSet) {
                    // Only changes that come with a change set trigger a reload.
                    if (changeSet != null) {
                        // Goes through the static helper, which calls loadStatus on this activity.
                        reloadStatus(EditStatusActivity.this);
                    }
                }
            });
            
            loadStatus();
        }


    }
    
    /**
     * Used by the change listener to refresh the shown status from the stored record.
     */
    public static void reloadStatus(EditStatusActivity a) {
        a.loadStatus();
    }
    
    public static ChatTextView getStatusPreview(EditStatusActivity a) {
        return a.statusPreview;
    }
    
    public static ImageView getEmojiButton(EditStatusActivity a) {
        return a.emojiButton;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 25 is the one onOptionsItemSelected treats as Save.
        menu.add(0, 25, 0, R.string.save).setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The listeners are removed only while the record is still valid, so the listener added in
        // onCreate stops calling loadStatus once the activity is gone.
        if (presence != null && presence.isValid()) {
            presence.removeAllChangeListeners();
        }
        
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        
        if (id == 25) {
            if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
                progressDialog.show();
                // An empty preview, as after clearStatus or when no emoji was set, sends an empty
                // emoji string. The status is trimmed. Both are captured here so the success
                // handler stores exactly what was sent.
                final String emoji = statusPreview.getText().toString();
                final String status = statusInput.getText().toString().trim();
                // The SetPresence request is built with the trimmed status and the preview's
                // emoji, and its other two arguments are null.
                WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSetPresence, new AccountMethods.Request.SetPresence(null, status, emoji, null), 15000L, result -> handlePresenceResult(emoji, status, result));
            }
            
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
}
