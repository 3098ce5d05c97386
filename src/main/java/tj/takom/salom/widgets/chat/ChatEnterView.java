/*
 * Builds and runs the chat composer bar: a text field with mention and SMS handling, reply/edit
 * and link-preview strips above it, attach and emoji buttons, and a send button that swaps with a
 * hold-to-record microphone. User actions leave through ChatEnterDelegate. Recording progress,
 * album loads and GIF search replies arrive as NotificationCenter events in
 * didReceivedNotification. The shared fields targetMessage and editing decide whether a send is a
 * plain message, a reply or an edit, and reply-capable sends pass getReplyMsgId() before
 * clearReply() resets the strip. setUpPopups must run before anything reaches the emoji/GIF popup,
 * and onDetach undoes the observer registrations made in the constructor.
 */
package tj.takom.salom.widgets.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import app.utils.protocols.ApiMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SystemMethods;
import app.utils.protocols.WSObjects;

import com.google.gson.Gson;

import io.realm.Case;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONObject;

import tj.takom.salom.R;
import tj.takom.salom.activities.PhotosActivity;
import tj.takom.salom.activities.SelectContactActivity;
import tj.takom.salom.activities.SelectFileActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.chat.MapActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.app.AppMediaController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.MaxHeightScrollView;
import tj.takom.salom.widgets.mention.MentionEditText;
import tj.takom.salom.widgets.rows.RowUserNameItem;

import unnamed.AttachPopup;
import unnamed.CallSession;
import unnamed.Channel;
import unnamed.ChatMessage;
import unnamed.ChatManager;
import unnamed.EmojiPopup2;
import unnamed.LinkItem;
import unnamed.ManagerHelper;
import unnamed.NotificationCenter;
import unnamed.PhoneFormatter;
import io.realm.RealmResults;
import unnamed.ChatRoom;
import unnamed.AccountProfile;
import unnamed.ThemeManager;
import unnamed.ViewUtils;
import unnamed.ApiRequests;
import unnamed.ApiConstants;
import unnamed.AccountDetails;

/**
 * Composer view that also receives the attach menu callbacks (onSmsClick, onGalleryClick,
 * onCameraClick and so on) and NotificationCenter events. Most state is public and shared between
 * the touch handlers, the text watcher and the notification handler, so changing one flag usually
 * affects several of them.
 */
public class ChatEnterView extends FrameLayout implements AttachPopup.AttachListener, NotificationCenter.NotificationCenterDelegate  {

     public EmojiPopup2 gifPopup;
     public AttachPopup popupWindow;
     public ChatMessage targetMessage;
     public ChatEnterDelegate delegate;
     /**
      * Time of the last "typing" action, in epoch milliseconds. sendTextOrPhotos resets it to 0 so
      * the first keystroke after a send reports typing at once.
      */
     public long lastTypingTime;
     /**
      * Running send/mic swap animation, if any. updateSendButtons cancels it before starting
      * another, and its listeners clear it only when it is still the current one.
      */
     public AnimatorSet sendMicAnimator;
     public AnimatorSet recordAnimator;
     /**
      * 0 when no swap animation runs, 1 while animating towards the send button, 2 while animating
      * back to the mic. updateSendButtons uses it to avoid restarting a transition that is already
      * under way.
      */
     public int sendMicState;
     /**
      * True from the recordStarted notification until release, cancel, interruption or stop. It
      * sets the direction of toggleRecordingUi and makes onInterceptTouchEvent keep the parent
      * from stealing the drag.
      */
     public boolean recordStartPending;
     /**
      * 1 while the recording overlay is shown, 0 while hidden. toggleRecordingUi returns early
      * when the state already matches, so repeated calls don't rerun the slide animation.
      */
     public int recordingState;
     public PowerManager.WakeLock wakeLock;
     /**
      * Last timer label and last second at which "recordingAudio" was sent. toggleRecordingUi
      * resets both when the overlay opens.
      */
     public String lastRecordTime;
     public long lastRecordSecond;
     /**
      * recording is set by startRecordRunnable when a press starts a recording. onRecordTouch
      * reads it to decide whether a release or a locked tap must stop the recorder.
      */
     public boolean recordStarted;
     public boolean recording;
     public Drawable micDrawable;
     public Paint recordBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
     public boolean active = true;
     /**
      * Gallery items picked in the popup. When the text is blank, a send delivers these paths
      * instead, and their count also turns the mic into the send button.
      */
     public ArrayList<ImageUtils.MediaItem2> selectedPhotos = new ArrayList<>();
     /**
      * Absolute path of the file handed to the camera or video capture app. onActivityResult reads
      * it for request codes 2 and 6, then sets it back to null.
      */
     public String pendingFilePath = null;
     /**
      * X position, in sendMicContainer coordinates, where the slide-to-cancel drag started. -1
      * means no baseline yet, and onRecordTouch takes one once the finger reaches the hint.
      */
     public float startX = -1;
     /**
      * True while an existing message is being edited (set by setEditMessage). onSendClick then
      * submits an edit, and clearReply empties the field and restores the send icon.
      */
     public boolean editing = false;
     /**
      * sendAllowed hides the mic and keeps the send button visible when false. attachAllowed
      * together with a known smsPhone enables SMS mode in direct chats.
      */
     public boolean sendAllowed = true;
     public boolean attachAllowed = false;
     public boolean callAllowed = false;
     public boolean directMessage = false;
     /**
      * Cleared by the close button on the preview strip so no further previews are requested. The
      * next plain-text send in sendTextOrPhotos sets it back to true.
      */
     public boolean linkPreviewEnabled = true;
     /**
      * Phone number of the direct-chat partner, formatted in setPermissions. It stays null when
      * the contact isn't found, and every SMS path checks for that.
      */
     public String smsPhone = null;
     public ThemeManager theme = ThemeManager.getInstance();
     /**
      * Starts a press-to-record session from ACTION_DOWN. It resets the circle's lock with the
      * 10000 sentinel, shows the slide hint, and only starts the recorder for the chat's channel
      * once audio permission (request code 55) is held.
      */
     public Runnable startRecordRunnable = new Runnable() {
        @Override
        public void run() {
            if (delegate != null && activity != null) {
                recording = true;
                recordStarted = false;
                recordCircle.onSlideDistance(10000.0f);
                slideLayout.setAlpha(1.0f);
                slideLayout.setTranslationY(0.0f);
                if (!ViewUtils.requestRecordAudioPermission(activity, 55))
                    return;

                startX = -1;
                AppMediaController.getInstance().startRecording(activity.channelId);
                toggleRecordingUi();
                micButton.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    };
     /**
      * GIF search throttle. Only one search request is in flight at a time. A new first-page query
      * typed meanwhile is parked in pendingGifQuery and sent when the tenorResponse event arrives.
      */
     public boolean tenorRequestPending = false;
     private boolean pendingGifSearch = false;
     private String pendingGifQuery = null;
     public Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
     public Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
     public RectF boundsRect = new RectF();
     /**
      * At most one link-preview request runs at a time. lastLink holds the URL last requested, so
      * the same URL isn't asked for again while it stays in the text.
      */
     public boolean linkRequestPending = false;
     public String lastLink = null;
     /**
      * Horizontal drag distance, in pixels, past which a recording is cancelled. onRecordTouch
      * recomputes it from the overlay width at the start of each slide and clamps it to at most
      * scaleCeil(80).
      */
     public float cancelThreshold = AppController.scaleCeil(80);
     public ChatActivity activity;
     /**
      * Host frame that the floating record circle is added to, so the circle can be drawn beyond
      * this bar's bounds.
      */
     public FrameLayout rootFrame;

     public final LinearLayout mentionList;
     public final LinearLayout linkPreviewLayout;
     public final TextView linkTitle;
     public final ChatTextView linkDescription;
     public final View linkDivider;

     public final LinearLayout replyLayout;
     public final ImageView replyIcon;
     public final ImageView replyThumb;
     public final TextView replyTitle;
     public final ChatTextView replyText;

     public final LinearLayout smsLayout;
     public final TextView smsToText;
     public final TextView smsCounter;
     public final TextView smsRemaining;
     public final View replyDivider;

     public LinearLayout inputRow;
     public final AppCompatImageView attachButton;
     public MentionEditText inputField;
     public AppCompatImageView emojiButton;
     public FrameLayout recordOverlay;
     public LinearLayout slideLayout;
     public AppCompatImageView slideArrow;
     public TextView slideText;
     public LinearLayout timerLayout;
     public PulseDot recordDot;
     public TextView timerText;
     public FrameLayout sendMicContainer;
     public FrameLayout micButton;
     public AppCompatImageView micIcon;
     public RecordCircle recordCircle;
     public AppCompatImageView sendButton;
     public final ProgressBar sendProgress;


    /**
     * Builds the whole bar in code, top to bottom: a divider, the mention list, the link preview
     * strip, the reply/edit strip, the SMS strip, then the input row. The record circle is created
     * here but added to rootFrame.
     */
    @SuppressLint("ClickableViewAccessibility")
    public ChatEnterView(FrameLayout rootFrame, ChatActivity activity) {
        super(activity);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setWillNotDraw(false);

        // Subscribes to the recording, album and GIF-search events handled in
        // didReceivedNotification. Each registration has a matching removal in onDetach.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.recordInterrupted);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.recordProgressChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.recordStarted);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.recordStopped);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.audioRecorded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.albumsDidLoad);

        NotificationCenter.getInstance().addObserver(this, NotificationCenter.tenorResponse);
        this.activity = activity;
        this.rootFrame = rootFrame;

        setBackgroundColor(theme.getColor("key_mainBackground"));

        LinearLayout topContainer = new LinearLayout(this.activity);
        // LayoutTransition animates the strips inside this container whenever their visibility
        // flips between GONE and VISIBLE. The mention, link, reply and SMS strips all rely on
        // this.
        topContainer.setLayoutTransition(new LayoutTransition());

        topContainer.setOrientation(LinearLayout.VERTICAL);
        addView(topContainer, ViewUtils.createFrameParams(-1, -2, Gravity.TOP));

        View topDivider = new View(this.activity);
        topDivider.setBackgroundColor(theme.getColor("key_deviderGrey"));
        topContainer.addView(topDivider, -1, 1);

        // The mention list sits in a MaxHeightScrollView, so long suggestion lists scroll inside
        // it rather than being laid out in full.
        ScrollView scrollView = new MaxHeightScrollView(activity);
        topContainer.addView(scrollView,ViewUtils.createWrapHeightLinear());

        mentionList = new LinearLayout(activity);
        mentionList.setBackgroundColor(theme.getColor("key_emojiBackground"));
        scrollView.addView(mentionList, ViewUtils.createFrameMatchWidthParams());
        mentionList.setOrientation(LinearLayout.VERTICAL);
        mentionList.setVisibility(GONE);

        // link preview

        linkPreviewLayout = new LinearLayout(this.activity);
        // Hidden until postLinkPreview fills it in. Tapping the strip goes to onLinkClick, and its
        // close button to onLinkCloseClick.
        topContainer.addView(linkPreviewLayout, ViewUtils.createWrapHeightLinear());
        linkPreviewLayout.setVisibility(GONE);
        linkPreviewLayout.setGravity(Gravity.CENTER_VERTICAL);
        linkPreviewLayout.setOrientation(LinearLayout.HORIZONTAL);
        linkPreviewLayout.setPadding(AppController.scaleCeil(5), AppController.scaleCeil(5), 0, AppController.scaleCeil(5));
        linkPreviewLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onLinkClick(v);
            }
        });

        ImageView smallIcon = new ImageView(this.activity);
        LinearLayout.LayoutParams params = ViewUtils.createLinearParams(30, 30);
        params.setMargins(AppController.scaleCeil(5), 0, AppController.scaleCeil(10), 0);
        linkPreviewLayout.addView(smallIcon, params);
        smallIcon.setImageResource(R.drawable.ic_link);
        smallIcon.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);
        smallIcon.setColorFilter(theme.getColor("key_tamosColor") );

        LinearLayout linkTextLayout = new LinearLayout(this.activity);
        linkTextLayout.setOrientation(LinearLayout.VERTICAL);
        linkTextLayout.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);
        LinearLayout.LayoutParams weightParams = ViewUtils.createWrapHeightLinear();
        weightParams.weight = 1;
        linkPreviewLayout.addView(linkTextLayout, weightParams);

        linkTitle = new TextView(this.activity);
        linkTextLayout.addView(linkTitle, ViewUtils.createWrapHeightLinear());
        linkTitle.setText(R.string.app_name);
        linkTitle.setTextColor(theme.getColor("key_tamosColor"));
        linkTitle.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        linkTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        linkDescription = new ChatTextView(this.activity);
        linkTextLayout.addView(linkDescription, ViewUtils.createWrapHeightLinear());
        linkDescription.setTextColor(theme.getColor("key_rowTextBlack"));
        linkDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        linkDescription.setSingleLine(true);
        linkDescription.setMaxLines(1);
        linkDescription.setEllipsize(TextUtils.TruncateAt.END);
        linkDescription.setText(R.string.link);

        ImageView closeView = new ImageView(this.activity);
        closeView.setImageResource(R.drawable.ic_close);
        closeView.setColorFilter(theme.getColor("key_tamosColor"));
        closeView.setClickable(true);
        closeView.setFocusable(true);
        closeView.setPadding(AppController.scaleCeil(9), 0, AppController.scaleCeil(9), 0);
        closeView.setBackgroundResource(ViewUtils.getSelectableBackground(this.activity));
        linkPreviewLayout.addView(closeView, ViewUtils.createLinearParams(40, 40));
        closeView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onLinkCloseClick(v);
            }
        });

        linkDivider = new View(this.activity);
        linkDivider.setVisibility(GONE);
        linkDivider.setBackgroundColor(theme.getColor("key_deviderGrey"));
        topContainer.addView(linkDivider, -1, 1);

        // Reply

        replyLayout = new LinearLayout(this.activity);
        topContainer.addView(replyLayout);
        replyLayout.setVisibility(GONE);
        replyLayout.setGravity(Gravity.CENTER_VERTICAL);
        replyLayout.setOrientation(LinearLayout.HORIZONTAL);
        replyLayout.setPadding(AppController.scaleCeil(5), AppController.scaleCeil(5), 0, AppController.scaleCeil(5));
        replyLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onReplyClick(v);
            }
        });
        replyIcon = new ImageView(this.activity);
        // replyIcon reuses the 30x30 params object of the link icon, margins included. The reply
        // text column shares weightParams with the link text column in the same way.
        replyLayout.addView(replyIcon, params);
        replyIcon.setImageResource(R.drawable.ic_reply);
        replyIcon.setColorFilter(theme.getColor("key_tamosColor"));
        replyThumb = new ImageView(this.activity);
        LinearLayout.LayoutParams params12 = ViewUtils.createLinearParams(40, 40);
        params12.setMargins(0, 0, 0, 0);
        replyLayout.addView(replyThumb, params12);
        replyThumb.setVisibility(GONE);
        LinearLayout replyTextLayout = new LinearLayout(this.activity);
        replyTextLayout.setOrientation(LinearLayout.VERTICAL);
        replyTextLayout.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);
        replyLayout.addView(replyTextLayout, weightParams);
        replyTitle = new TextView(this.activity);
        replyTextLayout.addView(replyTitle);
        replyTitle.setText(R.string.reply);
        replyTitle.setTextColor(theme.getColor("key_tamosColor"));
        replyTitle.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        replyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        replyText = new ChatTextView(this.activity);
        replyTextLayout.addView(replyText);
        replyText.setTextColor(theme.getColor("key_rowTextBlack"));
        replyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        replyText.setSingleLine(true);
        replyText.setMaxLines(1);
        replyText.setEllipsize(TextUtils.TruncateAt.END);
        replyText.setText(R.string.message);
        closeView = new ImageView(this.activity);
        closeView.setImageResource(R.drawable.ic_close);
        closeView.setColorFilter(theme.getColor("key_tamosColor"));
        closeView.setClickable(true);
        closeView.setFocusable(true);
        closeView.setPadding(AppController.scaleCeil(9), 0, AppController.scaleCeil(9), 0);
        closeView.setBackgroundResource(ViewUtils.getSelectableBackground(this.activity));
        replyLayout.addView(closeView, ViewUtils.createLinearParams(40, 40));
        closeView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onReplyCloseClick(v);
            }
        });

        // sms

        smsLayout = new LinearLayout(this.activity);
        // SMS strip, shown while the text starts with @SMS. It holds the "to" number, a segment
        // counter bubble and the remaining-character count, all filled by updateSmsCounter and
        // setPermissions.
        topContainer.addView(smsLayout);
        smsLayout.setVisibility(GONE);
        smsLayout.setGravity(Gravity.CENTER_VERTICAL);
        smsLayout.setOrientation(LinearLayout.HORIZONTAL);
        smsLayout.setPadding(AppController.scaleCeil(10), AppController.scaleCeil(5), AppController.scaleCeil(10), AppController.scaleCeil(5));
        smsLayout.setBackgroundColor(theme.getColor("key_emojiBackground"));
        smsLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

            }
        });
        smsToText = new TextView(this.activity);
        // Weight 1 with zero width lets the "to" label take whatever room the counter and
        // remaining count leave.
        smsLayout.addView(smsToText, ViewUtils.createLinearParamsWeight(0, -2, 1f));
        smsToText.setSingleLine(true);
        smsToText.setTextColor(theme.getColor("key_rowTextBlack"));
        smsToText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams params45 = ViewUtils.createWrapContentLinearParams();
        params45.setMargins(0, 0, AppController.scaleCeil(5), 0);
        smsCounter = new TextView(this.activity);
        smsLayout.addView(smsCounter,params45);
        smsCounter.setText("0");
        smsCounter.setSingleLine(true);
        // The counter bubble appears only when the message needs more than one SMS segment;
        // updateSmsCounter toggles it.
        smsCounter.setVisibility(GONE);
        smsCounter.setGravity(Gravity.CENTER);
        smsCounter.setMinWidth(AppController.scaleCeil(20));
        smsCounter.setMinHeight(AppController.scaleCeil(20));
        smsCounter.setBackground(ViewUtils.createOvalDrawable(theme.getColor("key_tamosColor")));
        smsCounter.setTextColor(0xffffffff);
        smsCounter.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        smsRemaining = new TextView(this.activity);
        smsLayout.addView(smsRemaining,params45);
        smsRemaining.setSingleLine(true);
        smsRemaining.setTextColor(theme.getColor("key_rowTextBlack"));
        smsRemaining.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        ImageView dViewMoney = new ImageView(activity);
        dViewMoney.setImageResource(R.drawable.ic_dollar);
        dViewMoney.setColorFilter(theme.getColor("key_tamosColor"));
        dViewMoney.setVisibility(GONE);
        LinearLayout.LayoutParams params24 = ViewUtils.createLinearParams(23, 23);
        params24.setMargins(AppController.scaleCeil(5), 0, AppController.scaleCeil(10), 0);
        smsLayout.addView(dViewMoney, params24);

        TextView cView = new TextView(this.activity);
        smsLayout.addView(cView, ViewUtils.createWrapContentLinearParams());
        cView.setText("$0.00");
        cView.setSingleLine(true);
        cView.setVisibility(GONE);
        cView.setTextColor(theme.getColor("key_rowTextBlack"));
        cView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        replyDivider = new View(this.activity);
        replyDivider.setVisibility(GONE);
        replyDivider.setBackgroundColor(theme.getColor("key_deviderGrey") );
        topContainer.addView(replyDivider, -1, 1);

        // Horizontal row with the weighted attachLayout on the left and the fixed 48x48 send/mic
        // square on the right.
        inputRow = new LinearLayout(activity);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        topContainer.addView(inputRow, ViewUtils.createWrapHeightLinear());

        // attach button
        FrameLayout attachLayout = new FrameLayout(activity);
        // attachLayout takes all the width the send/mic square leaves over. The attach button,
        // input field, emoji button and record overlay are stacked inside it as a FrameLayout.
        LinearLayout.LayoutParams params_s =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        inputRow.addView(attachLayout, params_s);
        attachButton = new AppCompatImageView(activity);
        attachButton.setImageResource(R.drawable.ic_attach_file_black_24dp);
        attachButton.setPadding(AppController.scaleCeil(13), 0, AppController.scaleCeil(13), 0);
        attachButton.setColorFilter(ContextCompat.getColor(activity, R.color.color_chat_enter_items));
        attachButton.setBackgroundResource(ViewUtils.getSelectableBackground(this.activity));

        // Anchored at bottom-left, so it stays level with the last text line when the field grows
        // to several lines.
        attachLayout.addView(attachButton, ViewUtils.createFrameParamsScaledGravity(48,48, Gravity.START|Gravity.BOTTOM));

        attachButton.setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                onAttachClick(button);
            }
        });

        // input field
        int textSize = ViewUtils.getMsgTextSize();
        // MentionEditText subclass that lets a keyboard commit images straight into the chat, in
        // addition to the mention behaviour of its parent class.
        inputField = new MentionEditText(activity) {
            // Accepts the content only if its description carries one of the offered MIME types.
            // Returning false reports the commit as not handled; otherwise the activity's
            // onCommitContent decides, and its result is returned.
            private boolean handleCommitContent(String[] mimeTypes, InputContentInfoCompat inputContentInfoCompat, int i, Bundle bundle) {
                Log.e("ChatEnterView", "onCreateInputConnection: ");
                int length = mimeTypes.length;
                boolean supported = false;

                for (int a = 0; a < length; a++) {
                    if (inputContentInfoCompat.getDescription().hasMimeType(mimeTypes[a])) {
                        supported = true;
                        break;
                    }
                }
                if (!supported) {
                    Log.e("ChatEnterView", "onCreateInputConnection: Not Supported");
                    return false;
                }

                return ChatEnterView.this.activity.onCommitContent(inputContentInfoCompat , i);

            }

            @Override
            public InputConnection onCreateInputConnection(final EditorInfo editorInfo) {

                // The same four image types are advertised to the keyboard here and checked again
                // in handleCommitContent, because both use this one array.
                final String[] mimeTypes = new String[] {"image/png", "image/jpeg", "image/gif","image/webp"};

                final InputConnection ic = super.onCreateInputConnection(editorInfo);
                // setContentMimeTypes tells the keyboard which rich content this field accepts.
                // Without it, keyboards would only insert text.
                EditorInfoCompat.setContentMimeTypes(editorInfo, mimeTypes);

                final InputConnectionCompat.OnCommitContentListener callback = new InputConnectionCompat.OnCommitContentListener() {
                    @Override
                    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                        return handleCommitContent(mimeTypes , inputContentInfo , flags , opts);
                    }
                };

                // createWrapper sends commitContent calls from the keyboard to callback, and every
                // other call goes to the normal connection ic.
                final InputConnection ric = InputConnectionCompat.createWrapper(ic, editorInfo, callback);
                return ric;
            }
        };
        inputField.setHashtagEnabled(false);
        inputField.setHyperlinkEnabled(false);
        inputField.setMentionColor(theme.getColor("key_mentionOut"));
        inputField.setBackgroundDrawable(null);
        inputField.setTextColor(theme.getColor("key_rowTextBlack"));
        inputField.setHintTextColor(0xffb2b2b2);
        inputField.setBackgroundColor(theme.getColor("key_mainBackground"));
        inputField.setHint(getResources().getString(R.string.type_message));
        inputField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Sentence capitalisation and multi-line input are added on top of the field's existing
        // input type, so its other flags are kept.
        inputField.setInputType(inputField.getInputType() | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        inputField.setSingleLine(false);
        inputField.setMaxLines(4);
        // The length filter caps the text at 5000 characters, and anything typed or pasted beyond
        // that is cut.
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5000)});
        inputField.setMinHeight(AppController.scaleCeil(48));
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        FrameLayout.LayoutParams params4 = ViewUtils.createFrameParams(-1, -2, Gravity.BOTTOM);
        // The 48-unit left and 38-unit right margins match the widths of the attach and emoji
        // buttons, which overlay the field's two ends in the same frame.
        params4.setMargins(AppController.scaleCeil(48), 0, AppController.scaleCeil(38), 0);
        attachLayout.addView(inputField,params4);
        inputField.setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                onInputClick(button);
            }
        });

        // Main text hook. It drives the send/mic swap, the typing action, SMS mode in direct
        // chats, mention suggestions elsewhere, and link previews.
        inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Runs on every edit, so non-blank text shows the send button and empty text
                // brings the mic back.
                updateSendButtons(true);

                CharSequence text = ViewUtils.trimWhitespace(charSequence);
                if (text.length() > 0) {
                    // Sends "typing" at most once per 5000 ms. For example, keystrokes at 0 s, 2 s
                    // and 6 s report typing at 0 s and 6 s only.
                    if (lastTypingTime < System.currentTimeMillis() - 5000) {
                        lastTypingTime = System.currentTimeMillis();
                        if (delegate != null) {
                            delegate.sendChatAction("typing");
                        }
                    }
                    // In direct chats the mention list is used only to offer the SMS row. SMS
                    // handling runs only when attaching is allowed and smsPhone is known.
                    if (directMessage) {
                        if (attachAllowed && smsPhone != null) {
                            String newText = inputField.getText().toString().trim();
                            // A lone "@" shows the single "send SMS" row through showSmsHint
                            // instead of member mentions.
                            if (newText.equals("@")) {
                                smsLayout.setVisibility(GONE);
                                showSmsHint(newText);
                            } else if (newText.toUpperCase().startsWith("@SMS")) {
                                smsLayout.setVisibility(VISIBLE);
                                mentionList.setVisibility(GONE);
                                updateSmsCounter();
                            } else {
                                if (newText.toUpperCase().trim().startsWith("@SMS")) {
                                    updateSmsCounter();
                                } else {
                                    smsLayout.setVisibility(GONE);
                                }
                                mentionList.setVisibility(GONE);
                            }
                        }
                    } else {
                        // Outside direct chats, the text up to the cursor picks the mention query.
                        // "hi @" lists everyone, "hi @jo" finds "@" at index 3 and queries "jo",
                        // and "hi @jo " hides the list.
                        int offset = inputField.getSelectionStart();
                        String word = inputField.getText().subSequence(0, offset).toString();
                        if (word.endsWith("@")) {
                            showMentionSuggestions("");
                        } else if (word.endsWith(" ")) {
                            mentionList.setVisibility(GONE);
                        } else {
                            // When a space follows the last "@", no query runs and the list is
                            // left as it is.
                            int a = word.lastIndexOf("@");
                            if (a != -1) {
                                String w = inputField.getText().subSequence(a, word.length()).toString();
                                if (!w.contains(" ")) {
                                    showMentionSuggestions(w.substring(1));
                                }
                            }
                        }
                    }
                    // Every non-blank edit also scans for a URL; requestLinkPreview skips repeated
                    // URLs and requests already pending.
                    requestLinkPreview(text.toString());
                }
                else
                {
                    // Blank text, after whitespace is trimmed, closes the SMS strip, the mention
                    // list and the link preview together.
                    smsLayout.setVisibility(GONE);
                    mentionList.setVisibility(GONE);
                    hideLinkPreview();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        emojiButton = new AppCompatImageView(activity);
        emojiButton.setScaleType(ImageView.ScaleType.CENTER);
        emojiButton.setImageResource(R.drawable.ic_emoji);
        emojiButton.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);
        emojiButton.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.color_chat_enter_items), PorterDuff.Mode.MULTIPLY));
        emojiButton.setBackgroundResource(ViewUtils.getSelectableBackground(this.activity));
        // Bottom-right of attachLayout, in the 38-unit gap left by the input field's right margin.
        attachLayout.addView(emojiButton, ViewUtils.createFrameParamsScaledGravity(38,48, Gravity.BOTTOM|Gravity.RIGHT));
        emojiButton.setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                onEmojiClick(button);
            }
        });

        // Recording overlay over the bottom 48 units of attachLayout. It starts GONE, and
        // toggleRecordingUi slides it in and out horizontally.
        recordOverlay = new FrameLayout(activity);
        recordOverlay.setVisibility(GONE);
        recordOverlay.setBackgroundColor(theme.getColor("key_blockView"));

        FrameLayout.LayoutParams params55 = new FrameLayout.LayoutParams(-1, AppController.scaleCeil(48), Gravity.BOTTOM);
        attachLayout.addView(recordOverlay,params55);
        // Returns true for every touch, so the field and buttons underneath can't react while the
        // overlay is up.
        recordOverlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // "Slide to cancel" hint. onRecordTouch moves its leftMargin with the finger and fades it
        // as the drag nears cancelThreshold.
        slideLayout = new LinearLayout(activity);
        slideLayout.setOrientation(LinearLayout.HORIZONTAL);

        FrameLayout.LayoutParams params47 = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER);
        params47.setMargins(AppController.scaleCeil(30), 0, 0, 0);
        recordOverlay.addView(slideLayout, params47);

        slideArrow = new AppCompatImageView(activity);
        slideArrow.setImageResource(R.drawable.ic_keyboard_arrow_left_black_24dp);
        slideArrow.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.color_chat_enter_items_text), PorterDuff.Mode.MULTIPLY));
        LinearLayout.LayoutParams layoutParams = ViewUtils.createWrapContentLinearParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        slideLayout.addView(slideArrow,layoutParams);

        slideText = new TextView(activity);
        slideText.setText(getResources().getString(R.string.slidetocancel));
        slideText.setTextColor(theme.getColor("key_textContenColor"));
        slideText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        LinearLayout.LayoutParams slideTextParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        slideTextParams.gravity = Gravity.CENTER_VERTICAL;
        slideTextParams.setMargins(AppController.scaleCeil(6), 0, 0, 0);

        slideLayout.addView(slideText, slideTextParams);

        // Timer block on the left of the overlay, holding the pulsing dot and the mm:ss label that
        // recordProgressChanged updates.
        timerLayout = new LinearLayout(activity);
        timerLayout.setOrientation(LinearLayout.HORIZONTAL);
        timerLayout.setPadding(AppController.scaleCeil(13), 0, 0, 0);
        timerLayout.setBackgroundColor(theme.getColor("key_blockView") );

        FrameLayout.LayoutParams params52 = new FrameLayout.LayoutParams(-2, -2,Gravity.CENTER_VERTICAL);
        recordOverlay.addView(timerLayout, params52);

        recordDot = new PulseDot(activity);
        LinearLayout.LayoutParams params13 =new LinearLayout.LayoutParams(AppController.scaleCeil(11), AppController.scaleCeil(11));
        params13.gravity= Gravity.CENTER_VERTICAL;
        params13.setMargins(0, 0, 0, 0);

        timerLayout.addView(recordDot,params13);

        timerText = new TextView(activity);
        timerText.setText("00:00");
        timerText.setTextColor(theme.getColor("key_recordTime"));
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        LinearLayout.LayoutParams layoutParams2 = ViewUtils.createWrapContentLinearParams();
        layoutParams2.gravity = Gravity.CENTER_VERTICAL;
        layoutParams2.setMargins(AppController.scaleCeil(6), 0, 0, 0);
        timerLayout.addView(timerText,layoutParams2);

        // 48x48 square that stacks the mic button, the send button and the edit spinner.
        // updateSendButtons and sendCaptionMessage decide which one shows.
        sendMicContainer = new FrameLayout(activity);

        LinearLayout.LayoutParams params48 =new LinearLayout.LayoutParams(AppController.scaleCeil(48), AppController.scaleCeil(48));
        params48.gravity = Gravity.BOTTOM;

        inputRow.addView(sendMicContainer, params48);

        micButton = new FrameLayout(activity);
        micButton.setBackgroundColor(theme.getColor("key_mainBackground"));
        micButton.setSoundEffectsEnabled(false);
        micButton.setBackgroundResource(ViewUtils.getSelectableBackground(this.activity));
        micButton.setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
            }
        });

        FrameLayout.LayoutParams params56 = new FrameLayout.LayoutParams(AppController.scaleCeil(48), AppController.scaleCeil(48));
        sendMicContainer.addView(micButton, params56);
        // Press, move and release on the mic all go through onRecordTouch, which starts, locks,
        // cancels or finishes a voice recording.
        micButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return onRecordTouch(view, event);
            }
        });

        micIcon = new AppCompatImageView(activity);
        micIcon.setScaleType(ImageView.ScaleType.CENTER);
        micIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.color_chat_enter_items), PorterDuff.Mode.MULTIPLY));
        micIcon.setImageResource(R.drawable.ic_mic_black_24dp);
        FrameLayout.LayoutParams params21 =ViewUtils.createFrameParamsScaled(48, 48);

        micButton.addView(micIcon, params21);

        // The circle is added to rootFrame at 124x194 units, bottom-right, with a negative right
        // margin. This lets it grow above the composer and past its edge while recording.
        recordCircle = new RecordCircle(activity);

        FrameLayout.LayoutParams params57 = ViewUtils.createFrameParamsScaledGravity(124, 194, Gravity.RIGHT | Gravity.BOTTOM);
        params57.setMargins(0, 0, AppController.scaleCeil(-36), 0);
        rootFrame.addView(recordCircle, params57);


        // The send button starts VISIBLE. setPermissions later calls updateSendButtons(false),
        // which settles whether send or mic shows for an empty field.
        sendButton = new AppCompatImageView(activity);
        sendButton.setVisibility(VISIBLE);
        sendButton.setScaleType(ImageView.ScaleType.CENTER);
        sendButton.setColorFilter(theme.getColor("key_tamosColor"));
        sendButton.setImageResource(R.drawable.ic_send);
        sendButton.setSoundEffectsEnabled(false);
        sendButton.setBackgroundResource(ViewUtils.getSelectableBackground(this.activity));
        sendMicContainer.addView(sendButton, ViewUtils.createFrameParamsScaled(48,48));
        sendButton.setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                onSendClick(button);
            }
        });

        // Spinner shown in place of the send button by sendCaptionMessage while an edit is
        // submitted. clearReply hides it again.
        sendProgress = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
        sendProgress.setVisibility(View.GONE);
        sendMicContainer.addView(sendProgress, ViewUtils.createFrameParams(-2, -2, Gravity.CENTER));

    }

    /**
     * Returns true as soon as any char is above 127. updateSmsCounter uses this to switch from
     * 160- to 70-character SMS segments.
     */
    public final boolean hasNonAsciiText(String str){
        for(char c : str.toCharArray()){
            if((int) c > 127){
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the observers added in the constructor and releases a wake lock left over from a
     * recording that was still showing.
     */
    public void onDetach(){

        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.recordInterrupted);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.recordProgressChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.recordStarted);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.recordStopped);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.audioRecorded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.albumsDidLoad);

        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.albumsDidLoad);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.tenorResponse);
        if (wakeLock != null) {
            try {
                wakeLock.release();
                wakeLock = null;
            } catch (Exception e) {
                Log.d("ChatEnterView", "onDestroy", e);
            }
        }

    }

    /**
     * active only affects updateSendButtons, which switches animations off while the view is
     * stopped.
     */
    public void onResume()
    {
        active = true;
    }

    public  void onStop()
    {
        active = false;
    }

    /**
     * Dispatches NotificationCenter events. Recording events update the overlay and timer,
     * audioRecorded hands the result on, albumsDidLoad feeds the popup, and tenorResponse delivers
     * GIF search results.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        // recordInterrupted, recordStarted and recordStopped only call toggleRecordingUi when
        // recordStartPending actually changes, so duplicate events don't restart the overlay
        // animation.
        if (id == NotificationCenter.recordInterrupted) {
                if (recordStartPending) {
                    recordStartPending = false;
                    toggleRecordingUi();
                }
        }
        else if (id == NotificationCenter.recordProgressChanged) {
                // args[1] is elapsed recording time in milliseconds. For example, 65432 ms gives
                // 65 s and the label "01:05".
                long currentTime = (Long) args[1] / 1000;
                String val = String.format(Locale.getDefault(), "%02d:%02d", currentTime / 60, currentTime % 60);
                if (lastRecordTime == null || !lastRecordTime.equals(val)) {
                    if (lastRecordSecond != currentTime) {
                        // "recordingAudio" goes out at each multiple of 5 seconds (0, 5, 10, ...).
                        // lastRecordSecond stops one second from sending it twice when several
                        // progress events fall within it.
                        if (currentTime % 5 == 0) {
                            lastRecordSecond = currentTime;
                            if (delegate != null)
                                delegate.sendChatAction("recordingAudio");
                        }
                    }
                    if (timerText != null) {
                        timerText.setText(val);
                    }
                }
        }
        else if (id == NotificationCenter.recordStarted) {
                if (!recordStartPending) {
                    recordStartPending = true;
                    toggleRecordingUi();
                }
            }
        else if (id == NotificationCenter.recordStopped) {
                if (recordStartPending) {
                    recordStartPending = false;
                    toggleRecordingUi();
                }
            }
        else if (id == NotificationCenter.audioRecorded) {
                // args[1] holds the finished recording. It is passed to the delegate with the
                // current reply id before the reply strip is cleared.
                CallSession messageObject = (CallSession) args[1];

                if (messageObject != null && delegate != null) {
                    delegate.onEditRequested(messageObject , getReplyMsgId());
                    clearReply();
                }

            }
        else if (id==NotificationCenter.albumsDidLoad){
                // 343 is the id passed to ImageUtils.loadGalleryAlbums in onRequestPermissionsResult.
                // Album loads for other ids are ignored here.
                if ((int)args[0] == 343)
                {
                    // args[4] carries the loaded album, which becomes the popup's gallery source.
                    ImageUtils.Album album = (ImageUtils.Album) args[4];
                    if (gifPopup != null)
                        gifPopup.setGifLoaderCallback(album);
                }

        }
        else if (id==NotificationCenter.tenorResponse)
        {
                tenorRequestPending = false;
                // A query typed while this request was loading supersedes it: drop this response.
                if (pendingGifSearch) {
                    pendingGifSearch = false;
                    tenorRequestPending = true;
                    ApiRequests.sendExternalRequest(NotificationCenter.tenorResponse,
                            "https://api.tenor.com/v1/", ApiConstants.buildGifSearchUrl(pendingGifQuery, null), null);
                    return;
                }
                // args[0] is the success flag and args[2] the JSON body. Gson maps the body to
                // TenorResult, and its results and next value are appended to the popup; a parse
                // failure is only logged.
                if ((boolean)args[0] && args.length > 2) {
                    try {
                        JSONObject jObject = (JSONObject) args[2];
                        Gson gson = new Gson();
                        ApiMethods.TenorResult tenorResult = gson.fromJson( jObject.toString() , ApiMethods.TenorResult.class);
                        gifPopup.addGifs(tenorResult.results,tenorResult.next);

                    }
                    catch (Exception e)
                    {
                        Log.e("ChatEnterView", "receivedNotification: "+e.getMessage() );
                    }
                }
        }
    }

    /**
     * Creates the attach menu and the emoji/GIF popup bound to inputField, and replaces the stored
     * activity. It must run before anything that uses gifPopup without a null check: onEmojiClick,
     * onInputClick, setPermissions and the photo branch of sendTextOrPhotos.
     */
    public void setUpPopups(View containerView , ChatActivity activity1){
        activity = activity1;

        popupWindow = new AttachPopup(activity1, this);

        gifPopup = new EmojiPopup2(containerView, inputField, null, null, true);

        gifPopup.setListener(new EmojiPopup2.EmojiPopupListener() {
            @Override
            public void onEmojiBackspace(String value) {

                delegate.sendEmojiText(value,getReplyMsgId());
                clearReply();

            }

            @Override
            public void onGifsCleared() {

            }

            @Override
            public void onGifsLoaded(HashMap<Integer, ImageUtils.MediaItem2> albums) {
                // Gallery picks made inside the popup become selectedPhotos, which changes the
                // input hint and the send/mic button.
                setSelectedPhotos(albums);
            }

            @Override
            public void onShow() {
                // While the popup is open, the emoji button shows a keyboard icon; onDismiss
                // switches back to the emoji icon.
                emojiButton.setImageResource(R.drawable.ic_keyboard_black_24dp);
                emojiButton.setColorFilter(new PorterDuffColorFilter(0xffa8a8a8, PorterDuff.Mode.MULTIPLY));
            }

            @Override
            public void onDismiss() {
                emojiButton.setImageResource(R.drawable.ic_emoji);
                emojiButton.setColorFilter(new PorterDuffColorFilter(0xffa8a8a8, PorterDuff.Mode.MULTIPLY));
            }

            @Override
            public void onGifSearchOpened() {
                if (delegate != null)
                    delegate.onLocationRequested();

            }

            @Override
            public void onHeightChanged(int height) {

            }

            @Override
            public void onGifSearch(String keyword, String offset) {
                // Only one search runs at a time, and none is sent without a network. The flag is
                // cleared in onEvent on tenorResponse, and a new query typed meanwhile is sent then.
                if (tenorRequestPending && offset == null) {
                    // Only first-page queries (offset null) are parked while a request runs.
                    // Requests for later pages that arrive then are dropped by the return below.
                    pendingGifQuery = keyword;
                    pendingGifSearch = true;
                }
                // The network check runs only for requests about to be sent; a parked query is
                // sent from the tenorResponse handler without repeating it.
                if (tenorRequestPending || !ViewUtils.isNetworkConnected(activity1))
                return;

                tenorRequestPending = true;
                ApiRequests.sendExternalRequest(NotificationCenter.tenorResponse,
                        "https://api.tenor.com/v1/", ApiConstants.buildGifSearchUrl(keyword,offset) ,null);
            }

            @Override
            public void onGifSelected(ApiMethods.TenorMedia tenorMedia) {
                if (delegate != null) {
                    delegate.sendGif(tenorMedia, getReplyMsgId());
                    clearReply();
                }
            }
        });

    }

    /**
     * Asks the popup to fix its layout. onConfigChanged routes through here as well.
     */
    public void onPause(){
        if (gifPopup != null)
            gifPopup.fixLayout(true);
    }

    /** After a rotation the emoji/gallery popup closes and its grids take the new column count. */
    public void onConfigChanged() {
        onPause();
    }

    /**
     * Each code matches one passed to a ViewUtils permission request in this class, so a grant
     * reruns the action that asked: 66 gallery, 44 contacts, 111 files, 77 camera, 88 video, and
     * 222 also reopens the camera. Only grantResults[0] is checked, and a denial or an empty
     * result does nothing.
     */
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults){
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (code == 99) {
                if (gifPopup != null && ViewUtils.hasReadStoragePermission(activity))
                    ImageUtils.loadGalleryAlbums(343);
            } else if (code == 77)
                onCameraClick();
            else if (code == 44)
                onContactClick();
            else if (code == 111)
                onFileClick();
            else if (code == 222)
                onCameraClick();
            else if (code == 88)
                onVideoClick();
            else if (code == 66)
                onGalleryClick();
        }
    }

    /**
     * Replaces selectedPhotos with the map's values; the keys are dropped and sendTextOrPhotos
     * sorts later. A non-empty map sets a hint from R.string.selected plus the plural for its
     * size, while null or empty restores type_message. updateSendButtons runs in both cases.
     */
    public void setSelectedPhotos(HashMap<Integer, ImageUtils.MediaItem2> photos) {
        if (photos != null && photos.size() > 0) {
            selectedPhotos.clear();
            selectedPhotos.addAll(photos.values());
            String hint = activity.getResources().getString(R.string.selected) + " " + activity.getResources()
                    .getQuantityString(R.plurals.photos, photos.size(), photos.size());
            inputField.setHint(hint);
        } else {
            selectedPhotos.clear();
            inputField.setHint(R.string.type_message);
        }
        updateSendButtons(true);
    }

    /**
     * Only RESULT_OK is handled. Codes 2, 3, 4 and 6 match the launches in onVideoClick,
     * onFileClick, onContactClick and onCameraClick. Each branch logs its exceptions and doesn't
     * rethrow them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (resultCode != Activity.RESULT_OK)
            return;

            switch (requestCode) {
                // 1001 only refreshes the popup's sticker tabs; it sends nothing.
                case 1001:
                    try {

                        if (gifPopup != null)
                            gifPopup.refreshStickerTabs();

                    } catch (Exception e) {

                        AppController.logError("ChatEnterView" , e.getMessage());
                    }
                    break;

                case 1:

                    try {

                        // Paths returned under the RETRUN_EXTRA_NAME extra are sent as photos. A
                        // missing or empty list sends nothing and keeps the reply.
                        ArrayList<String> users = data.getStringArrayListExtra("RETRUN_EXTRA_NAME");

                        if (users != null && users.size() > 0) {

                            delegate.sendPhotos(users ,getReplyMsgId() );

                            clearReply();
                        }

                    } catch (Exception e) {
                        AppController.logError("ChatEnterView", e.getMessage());
                    }
                    break;

                case 2: {

                    String path;

                    try {
                        // When the capture app has already written pendingFilePath, the returned
                        // intent is ignored and the block below sends that file.
                        if (pendingFilePath != null && new File(pendingFilePath).exists()) {
                            data = null;
                        }

                        if (data != null) {

                            Uri selectedVideo = data.getData();

                            if (selectedVideo != null) {
                                // Otherwise the returned Uri is resolved to a file path. If that
                                // file doesn't exist, the pending path is used instead.
                                path = ViewUtils.getRealPathFromUri(selectedVideo);
                                if (!new File(path).exists()) {
                                    path = pendingFilePath;
                                }
                            } else {
                                path = pendingFilePath;
                            }

                            ImageUtils.scanFile(pendingFilePath);

                            pendingFilePath = null;
                        } else {
                            path = null;
                        }

                        // Fallback when no usable intent came back: the pending file is sent only
                        // if it exists, and pendingFilePath is cleared either way.
                        if (path == null && pendingFilePath != null) {
                            if (new File(pendingFilePath).exists()) {
                                path = pendingFilePath;
                            }
                            pendingFilePath = null;
                        }

                        delegate.sendVideo(path,getReplyMsgId());
                        clearReply();

                    } catch (Exception e) {

                        AppController.logError("ChatEnterView", e.getMessage());

                    }
                }
                break;

                case 3: {

                    ArrayList<String> paths;

                    try {

                        paths = data.getStringArrayListExtra("EXTRA_RETURN_FILES");

                        if (paths != null&& paths.size() > 0) {

                            if (delegate != null) {
                                delegate.sendDocuments(paths ,getReplyMsgId());
                                clearReply();

                            }
                        }

                    } catch (Exception e) {
                        AppController.logError("ChatEnterView", e.getMessage());

                    }
                }
                break;

                case 4: {

                    String contactName, contactPhone;
                    try {
                        // A contact without a name is sent as "#". Nothing is sent without
                        // RESULT_EXTRA_NUMBER.
                        if (data.getStringExtra("RESULT_EXTRA_FULLNAME") != null)
                            contactName = data.getStringExtra("RESULT_EXTRA_FULLNAME");
                        else {
                            contactName = "#";
                        }

                        if ((contactPhone = data.getStringExtra("RESULT_EXTRA_NUMBER")) != null && delegate != null) {
                            delegate.sendContact(contactName,contactPhone,null,getReplyMsgId());
                            clearReply();
                        }
                    } catch (Exception e) {
                        AppController.logError("ChatEnterView", e.getMessage());

                    }
                }
                break;

                case 5: {

                    try {

                        // The address text is optional. Missing "lat" or "lng" extras default to
                        // 0.
                        String coord = null;

                        if (data.getStringExtra("address") != null) {
                            coord = data.getStringExtra("address");
                        }

                        if (delegate != null) {
                            delegate.sendLocation(coord, data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0),getReplyMsgId());

                            clearReply();

                        }
                    } catch (Exception e) {
                        AppController.logError("ChatEnterView", e.getMessage());

                    }

                }
                break;

                case 6: {

                    try {

                        // The photo written to pendingFilePath by the capture app is passed to
                        // ImageUtils.scanFile and sent as a one-item photo list, then the pending
                        // path is cleared.
                        ImageUtils.scanFile(pendingFilePath);

                        ArrayList<String> photos = new ArrayList<>();
                        photos.add(pendingFilePath);

                        delegate.sendPhotos(photos,getReplyMsgId());
                        clearReply();

                        pendingFilePath = null;

                    } catch (Exception e) {
                        AppController.logError("ChatEnterView", e.getMessage());

                    }


                }
                break;

                default:break;

            }

    }
    /*
    * View click listeners
    * */

    private void onReplyClick(View view)
    {
        if (delegate!=null)
            delegate.onReplyClicked(getReplyMsgId());
    }

    private void onReplyCloseClick(View view)
    {
        clearReply();
    }

    /**
     * The SMS entry of the attach menu is offered only when attaching is allowed and a phone
     * number for the direct chat is known.
     */
    private void onAttachClick(View view)
    {
            if (popupWindow != null) {
                popupWindow.show(sendAllowed,(attachAllowed && smsPhone != null), callAllowed);
            }
    }

    private void onEmojiClick(View view )
    {
        gifPopup.toggle();
    }

    /**
     * Tapping the field closes the popup and drops any gallery selection, which also restores the
     * type_message hint.
     */
    private void onInputClick(View view)
    {
        if (gifPopup.isShowing())
            gifPopup.dismiss();
        setSelectedPhotos(null);
    }

    private void onSendClick(View view)
    {

        // With editing set and a target message, the send button submits an edit. Otherwise text,
        // SMS or the selected photos go out.
        if (targetMessage != null && editing){
            sendCaptionMessage();
        } else {

            sendTextOrPhotos();

        }

    }
    /**
     * Stops previews until the next plain-text send sets linkPreviewEnabled again. Until then
     * getMentions no longer marks the first link as type 6.
     */
    private  void onLinkCloseClick(View view)
    {
        linkPreviewEnabled = false;
        hideLinkPreview();
    }

    private void onLinkClick(View view)
    {
        if (delegate!=null)
            delegate.onReplyClicked(getReplyMsgId());
    }

    @Override
    public void onSmsClick() {
        String text = inputField.getText().toString();
        if (text.startsWith("@SMS")) {
            inputField.setText(text.substring(4).trim());
            smsLayout.setVisibility(View.GONE);
        } else {
            prefillSms();
        }
        inputField.setSelection(inputField.getText().toString().length());
    }

    @Override
    public void onGalleryClick() {

        // Without storage permission the request goes out with code 66, and
        // onRequestPermissionsResult calls this method again once permission is granted.
        if (ViewUtils.requestStoragePermission(activity,66))
            PhotosActivity.launch(activity, 0, true, 1);
    }


    @Override
    public void onContactClick() {
        // After the contact picker opens, the chat partner is told "choosingContact". The picked
        // number comes back under request code 4.
        if (ViewUtils.requestContactsPermission(activity,44)) {
            SelectContactActivity.launchForResult(activity, "ACTION_SELECT_NUMBER", null, null, 4);
            if (delegate != null)
                delegate.sendChatAction("choosingContact");
        }
    }

    @Override
    public void onCameraClick() {
        // Needs both camera and write-storage permission. A camera denial comes back under 77,
        // while the storage request uses 333, which onRequestPermissionsResult doesn't handle.
        if (ViewUtils.requestCameraPermission(activity,77) && ViewUtils.requestWriteStoragePermission(activity, 333)) {
            try {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                File file = ViewUtils.createImageFile();
                if (file != null) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.putExtra("output", FileProvider.getUriForFile(activity, "tj.takom.salom.provider", file));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent.putExtra("output", Uri.fromFile(file));
                    }
                    // Remembered so onActivityResult case 6 knows which file the camera wrote.
                    pendingFilePath = file.getAbsolutePath();
                }
                // The capture app starts even if createImageFile returned null; in that case no
                // output extra is set.
                activity.startActivityForResult(intent, 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoClick() {
        if (ViewUtils.requestCameraPermission(activity,88) && ViewUtils.requestWriteStoragePermission(activity, 333)) {
            try {
                Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
                File file = ViewUtils.createVideoFile();
                if (file != null) {
                    // API 24+ gets a content Uri, 18–23 a file Uri, and older versions no output
                    // extra. onActivityResult case 2 then resolves the returned Uri instead.
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 24) {
                        intent.putExtra("output", FileProvider.getUriForFile(activity, "tj.takom.salom.provider", file));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else if (sdk >= 18) {
                        intent.putExtra("output", Uri.fromFile(file));
                    }
                    // The standard size-limit extra asks the recorder to stop at 1610612736 bytes.
                    intent.putExtra("android.intent.extra.sizeLimit", 1610612736L);
                    pendingFilePath = file.getAbsolutePath();
                }
                activity.startActivityForResult(intent, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFileClick() {
        if (ViewUtils.requestStoragePermission(activity,111))
            SelectFileActivity.startForResult(activity, "ACTION_SELECT", 3);

    }

    /**
     * Sends "geoLocation" and opens the map picker, but only when a delegate is set.
     */
    @Override
    public void onLocationClick() {

        if (delegate != null) {
            delegate.sendChatAction("geoLocation");
            MapActivity.launch(activity,true,0.0,0.0, null);

        }
    }

    private void onMentionSelected(AccountProfile user, AccountDetails channel, View view) {
        Editable editable = inputField.getText();
        int start = inputField.getSelectionStart();
        String textAfterSelection = editable.subSequence(start, editable.length()).toString();
        String text = editable.subSequence(0, start).toString();
        int updatedPosition = text.lastIndexOf("@");
        MessageMethods.MessageEntity entity = new MessageMethods.MessageEntity();
        entity.start = updatedPosition;
        String temp_text;
        int difference;

        // A user with a username keeps the typed "@" (difference 1). Without one, the "@" is
        // overwritten by the display name and the span covers only the name.
        if (user != null) {
            entity.type = 1;
            if (!TextUtils.isEmpty(user.getUserName())) {
                temp_text = user.getUserName();
                difference = 1;
            } else {
                temp_text = user.getDisplayName(false);
                difference = 0;
            }
            entity.value = user.getAccountId();
        } else {
            // For a channel, the first character of its name is dropped from the inserted text,
            // and difference 1 keeps the typed "@" in front.
            entity.value = channel.getName();
            entity.type = 2;
            temp_text = entity.value.substring(1);
            difference = 1;
        }

        entity.end = entity.start + temp_text.length() + difference;
        entity.mention = temp_text;

        // Text up to and including the kept "@". For the "hi @jo" example this is "hi @", so the
        // query "jo" is discarded.
        String textBeforeSelection = editable.subSequence(0, entity.start + difference).toString();
        SpannableString chat_text = new SpannableString(String.format("%s%s %s", textBeforeSelection, temp_text, textAfterSelection));

        // Earlier mention spans are copied onto the new text at their old offsets before the new
        // span is added.
        MentionedSpan[] mentions = editable.getSpans(0, editable.length() - 1, MentionedSpan.class);
        for (MentionedSpan mention : mentions) {
            chat_text.setSpan(mention, editable.getSpanStart(mention), editable.getSpanEnd(mention), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        chat_text.setSpan(new MentionedSpan(entity), entity.start, entity.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inputField.setText(chat_text);
        inputField.setSelection(entity.end + 1);

        mentionList.setVisibility(GONE);
        mentionList.removeAllViews();

    }

    private void onSmsSelected(View view)
    {
        mentionList.setVisibility(GONE);
        mentionList.removeAllViews();
        inputField.setText("@SMS ");
        inputField.setSelection(inputField.getText().length());
        smsLayout.setVisibility(VISIBLE);
    }

    /**
     * Builds a click listener that inserts the given user or bot; exactly one of the two is
     * expected to be non-null.
     */
    public final View.OnClickListener mentionClickListener(AccountProfile user, AccountDetails channel) {
        return v -> onMentionSelected(user,channel,v);
    }

    /**
     * Shows or hides the recording overlay according to recordStartPending. recordingState makes
     * each direction run once, and every run replaces the previous overlay animation.
     */
    @SuppressLint("InvalidWakeLockTag")
    public final void toggleRecordingUi() {

        if (recordStartPending) {

            // Already shown: a second start does nothing, which keeps the wake lock single.
            if (recordingState == 1)
                return;

            recordingState = 1;

            try {

                if (wakeLock == null) {
                    PowerManager powerManager = (PowerManager) AppController.getInstance().getSystemService(Context.POWER_SERVICE);
                    // SCREEN_DIM_WAKE_LOCK keeps the screen on while recording, and
                    // ON_AFTER_RELEASE restarts the user-activity timer when the lock is released.
                    // The hide branch or onDetach releases it.
                    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "audio record lock");
                    wakeLock.acquire();
                }
            } catch (Exception e) {
                Log.d("ChatEnterView", "wakeLock", e);
            }

            recordOverlay.setVisibility(VISIBLE);
            recordCircle.bringToFront();
            recordCircle.setVisibility(View.VISIBLE);

            timerText.setText("00:00");
            recordDot.resetPulse();

            lastRecordTime = null;
            lastRecordSecond = -1;
            FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)slideLayout.getLayoutParams();
            params.leftMargin = AppController.scaleCeil(30);
            slideLayout.setLayoutParams(params);
            slideLayout.setAlpha(1.0f);

            // The overlay starts one screen width to the right, then the translationX animation
            // below slides it back to 0.
            recordOverlay.setX(ViewUtils.getScreenSize(getContext()).x);

            // The field is nulled before cancel(). The old animator's end listener then fails its
            // identity check and can't reset state that belongs to the new one.
            if (recordAnimator != null) {
                AnimatorSet previousAnimator = recordAnimator;
                recordAnimator = null;
                previousAnimator.cancel();
            }
            recordAnimator = new AnimatorSet();
            // Slides the overlay in, grows the record circle through its @Keep setScale, and fades
            // the mic button, all over 300 ms.
            recordAnimator.playTogether(
                    ObjectAnimator.ofFloat(recordOverlay, "translationX", 0),
                    ObjectAnimator.ofFloat(recordCircle, "scale", 1.0f),
                    ObjectAnimator.ofFloat(micButton, "alpha", 0.0f));

            recordAnimator.setDuration(300);
            recordAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the animator still in recordAnimator finalises; an animator replaced
                    // meanwhile is ignored.
                    if (recordAnimator != null && recordAnimator.equals(animation)) {
                        recordOverlay.setX(0);
                        recordAnimator = null;
                    }
                }
            });
        } else {
            // The wake lock is released before the state check, so it is freed even if the overlay
            // was never shown.
            if (wakeLock != null) {
                try {
                    wakeLock.release();
                    wakeLock = null;
                } catch (Exception e) {
                    Log.d("ChatEnterView", "wakeLock", e);

                }
            }

            if (recordingState == 0)
                return;

            recordingState = 0;

            if (recordAnimator != null) {
                AnimatorSet previousAnimator = recordAnimator;
                recordAnimator = null;
                previousAnimator.cancel();
            }

            recordAnimator = new AnimatorSet();
            recordAnimator.playTogether(
                    ObjectAnimator.ofFloat(recordOverlay, "translationX", ViewUtils.getScreenSize(getContext()).x),
                    ObjectAnimator.ofFloat(recordCircle, "scale", 0.0f),
                    ObjectAnimator.ofFloat(micButton, "alpha", 1.0f));

            recordAnimator.setDuration(300);
            recordAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The slide hint and the circle lock are reset only after the exit animation
                    // ends, so the user sees the final state slide away.
                    if (recordAnimator != null && recordAnimator.equals(animation)) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slideLayout.getLayoutParams();
                        params.leftMargin = AppController.scaleCeil(30);
                        slideLayout.setLayoutParams(params);
                        slideLayout.setAlpha(1.0f);
                        recordOverlay.setVisibility(GONE);
                        recordCircle.setVisibility(GONE);
                        recordCircle.resetLock();
                        recordAnimator = null;
                    }
                }
            });
        }
        // Both branches share the decelerate interpolator and start here. Each early return above
        // skips this.
        recordAnimator.setInterpolator(new DecelerateInterpolator());
        recordAnimator.start();

    }

    /*
    * Helper methods
    * */

    public final void showSmsHint(String editText)
    {
        // Shows one "send SMS" row with a text avatar; tapping it calls onSmsSelected.
        mentionList.removeAllViews();

        RowUserNameItem smsItem = new RowUserNameItem(getContext());
        mentionList.addView(smsItem, ViewUtils.createWrapHeightLinear());
        smsItem.name.setText(R.string.send_sms);
        smsItem.avatar.setImageDrawable(ImageUtils.createTextAvatar("SMS"));

        mentionList.setVisibility(VISIBLE);
        smsItem.setOnClickListener(v -> onSmsSelected(v));

    }

    /**
     * Fills the mention list from the loaded chat's Realm members and bots. Nothing happens when
     * the chat isn't loaded, and a chat with no members hides the list.
     */
    public final void showMentionSuggestions(String mention) {

        Channel model = activity.chat;

        if (model != null && model.isLoaded()) {

            if (model.getMembers().size() > 0) {

                mentionList.removeAllViews();

                RealmResults<AccountProfile> channelUsers;
                RealmResults<AccountDetails> botUsers;
                // An empty query lists the first 20 members and 10 bots. Otherwise members whose
                // userName, firstName or lastName starts with the query (case-insensitive), and
                // bots whose name does, are shown, with the same limits.
                if (TextUtils.isEmpty(mention)) {
                    channelUsers = model.getMembers().where().limit(20L).findAll();
                    botUsers = model.getBots().where().limit(10L).findAll();
                } else {
                    channelUsers = model.getMembers().where().beginsWith("userName", mention, Case.INSENSITIVE).or().beginsWith("firstName", mention, Case.INSENSITIVE).or().beginsWith("lastName", mention, Case.INSENSITIVE).limit(20L).findAll();
                    botUsers = model.getBots().where().beginsWith("name", mention, Case.INSENSITIVE).limit(10L).findAll();
                }

                // One LayoutParams object is shared by every divider. The 40-unit left indent is
                // applied while count is below the total of members and bots.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 1);
                int count = 0;

                for (AccountProfile contact : channelUsers) {

                    count++;
                    RowUserNameItem contactRow = new RowUserNameItem(getContext());
                    contactRow.name.setText(contact.getDisplayName(false));
                    if (!TextUtils.isEmpty(contact.getUserName()))
                        contactRow.subtitle.setText(String.format("@%s", contact.getUserName()));

                    mentionList.addView(contactRow, ViewUtils.createWrapHeightLinear());
                    View divider = new View(getContext());
                    divider.setBackgroundColor(theme.getColor("key_deviderGrey") );
                    if (count < channelUsers.size()+botUsers.size())
                        params.setMargins(AppController.scaleCeil(40), 0, 0, 0);
                    mentionList.addView(divider, params);

                    // The avatar loads as a circle-cropped bitmap, with a text avatar of the
                    // display name shown until it arrives.
                    ManagerHelper.with(AppController.getInstance()).asBitmap().load(contact.getAvatarUrl()).circleCrop().placeholder(ImageUtils.createTextAvatar(contact.getDisplayName(false))).into(contactRow.avatar);
                    contactRow.setOnClickListener(mentionClickListener(contact,null));
                }

                for (AccountDetails bot : botUsers) {
                    // Bots without a name are skipped and don't advance count.
                    if (bot.getName() == null)
                        continue;
                    count++;
                    RowUserNameItem contactRow = new RowUserNameItem(getContext());
                    contactRow.name.setText(bot.getName());
                    mentionList.addView(contactRow, ViewUtils.createWrapHeightLinear());
                    View divider = new View(getContext());
                    divider.setBackgroundColor(theme.getColor("key_deviderGrey"));

                    if (count < channelUsers.size()+botUsers.size())
                        params.setMargins(AppController.scaleCeil(40), 0, 0, 0);

                    mentionList.addView(divider, params);
                    ManagerHelper.with(AppController.getInstance()).asBitmap().load(R.drawable.ic_role_other).into(contactRow.avatar);

                    contactRow.setOnClickListener(mentionClickListener(null,bot));
                }

                mentionList.setVisibility(VISIBLE);
            } else
                mentionList.setVisibility(GONE);
        }
    }

    /**
     * Sends the trimmed text, either as SMS or as a chat message with mentions. When the text is
     * blank, sends the selected photos instead. Either way it finishes by refreshing the send/mic
     * button.
     */
    public final void sendTextOrPhotos() {

        CharSequence message = ViewUtils.trimWhitespace(inputField.getText());

        if (message!=null && message.length() != 0) {

            lastTypingTime = 0;
            String text = "";

            if (delegate != null) {

                // SMS is sent only while the SMS strip is visible, a phone number is known and the
                // text has at least the four characters of "@SMS".
                if (smsLayout.getVisibility() == View.VISIBLE && smsPhone != null && message.toString().length() >= 4)
                {
                    // Removes every "@SMS" and "@sms" token. For example, "@SMS see you" sends
                    // "see you", and "@SMS" alone sends nothing.
                    String not_sms_text = message.toString().replace("@SMS" , "").replace("@SMS".toLowerCase() , "").trim();

                    if (not_sms_text.trim().length() > 0)
                        delegate.sendSms(not_sms_text , smsPhone,getReplyMsgId());

                    // The field is reset to "@SMS " rather than emptied, so the next message stays
                    // in SMS mode.
                    text = "@SMS ";
                } else {
                    // getMentions reads the spans of the current text, so it has to run before
                    // setText below replaces it.
                    delegate.sendMessage(message.toString(),getReplyMsgId(), getMentions());
                    linkPreviewEnabled = true;
                }

                // Runs after getReplyMsgId has been read for the send, and drops the link preview
                // as well.
                clearReply();
            }

            inputField.setText(text);
            inputField.setSelection(inputField.getText().length());

        }
        else if (selectedPhotos != null && selectedPhotos.size() > 0 && delegate != null)
        {

            // Sorted by addedTime in ascending order, so items added at 30, 10 and 20 go out as
            // 10, 20, 30 whatever the map order was.
            if (selectedPhotos.size() > 1 ) {

                Collections.sort(selectedPhotos, new Comparator<ImageUtils.MediaItem2>(){
                    @Override
                    public int compare(ImageUtils.MediaItem2 p1, ImageUtils.MediaItem2 p2) {
                        return Long.compare(p1.addedTime, p2.addedTime);
                    }
                });

            }

            ArrayList<String> paths = new ArrayList<>();

            for (ImageUtils.MediaItem2 mediaItem2 : selectedPhotos )
            {
                paths.add(mediaItem2.path);
            }

            delegate.sendPhotos(paths,getReplyMsgId());
            clearReply();

            selectedPhotos.clear();

            // Tells the popup to stop loading gallery items now that the selection has been sent.
            gifPopup.cancelGifLoading();

            inputField.setHint(AppController.getStringRes(R.string.type_message));
        }

        updateSendButtons(true);
    }

    /**
     * Submits the field's text as the new content of targetMessage. Blank text, no delegate or no
     * server connection sends nothing.
     */
    public final void sendCaptionMessage() {

        if (targetMessage != null && delegate != null) {

            CharSequence message = ViewUtils.trimWhitespace(inputField.getText());

            if (message!=null && message.length()>0 && ViewUtils.checkServerConnectionOrShowDialog(activity)) {
                // The send button is swapped for the spinner; clearReply swaps them back.
                sendButton.setVisibility(View.INVISIBLE);
                sendProgress.setVisibility(View.VISIBLE);
                delegate.editMessage(targetMessage.getMessageId(),message.toString(), getMentions());
            }

        }
    }

    public void prefillSms()
    {
        if (smsPhone!=null) {
            String text = inputField.getText().toString();
            if (text.startsWith("@SMS")) {
                inputField.setText(text);
            }
            else {
                text = String.format("%s %s","@SMS" , text.trim());
                inputField.setText(text);
            }
            smsLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Requests a preview for the first URL in text only. Text with no URL hides the strip.
     */
    public final void requestLinkPreview(String text){
        if (!linkPreviewEnabled || linkRequestPending)
            return;

        ArrayList<MessageMethods.MessageEntity> links = findLinks(text);

        if (links.size() > 0){
            MessageMethods.MessageEntity link = links.get(0);
            // Needs an open WebSocket. The same URL isn't requested twice in a row, because
            // lastLink is cleared only by hideLinkPreview.
            if (WebSocketClient.connected && !link.value.equals(lastLink)) {
                linkRequestPending = true;
                lastLink = link.value;
                // The reply comes back through postLinkPreview, which may run off the main thread
                // and therefore moves its work to the UI thread.
                WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestLinkPreview, new SystemMethods.Request.LinkPreview(lastLink), this::postLinkPreview);

            }
        }
        else
            hideLinkPreview();
    }

    /**
     * Collects every Patterns.WEB_URL match as a type 5 entity. Each runs from the start of
     * capture group 1 to the end of the whole match and uses the URL as both value and mention.
     */
    public final ArrayList<MessageMethods.MessageEntity> findLinks(String text){
        ArrayList<MessageMethods.MessageEntity> entities = new ArrayList<>();
        Matcher matcher = Patterns.WEB_URL.matcher(text);

        while (matcher.find())
        {
            int s1 = matcher.start(1);
            int e1 = matcher.end();

            String url = text.substring(s1,e1);

            MessageMethods.MessageEntity entity = new MessageMethods.MessageEntity( 5, url, s1,  e1, url );
            entities.add(entity);
        }

        return entities;
    }

    private void postLinkPreview(WSObjects.WSObject result) {
        // The pending flag is cleared first, so the next edit can request again whatever the
        // outcome.
        activity.runOnUiThread(()->{

            linkRequestPending = false;
            if (result instanceof  SystemMethods.Request.LinkPreview.Result) {
                // A reply that arrives after the field was emptied is not shown.
                if (inputField.getText().length() > 0) {
                    SystemMethods.Request.LinkPreview.Result r = (SystemMethods.Request.LinkPreview.Result) result;
                    linkDescription.setText(r.description == null ? activity.getString(R.string.description) : r.description);
                    linkPreviewLayout.setVisibility(VISIBLE);
                    linkDivider.setVisibility(VISIBLE);

                    String title = activity.getString(R.string.link);
                    // The title is chosen in order: page title, site name, "image" or "video" by
                    // media type, and otherwise the generic link string.
                    if (r.title != null || r.siteName != null)
                        title = (r.title != null) ? r.title : r.siteName;
                    else if ("image".equals(r.mediaType))
                        title = activity.getString(R.string.image);
                    else if ("video".equals(r.mediaType))
                        title = activity.getString(R.string.video);

                    linkTitle.setText(title);

                }
            }
            else
            {
                hideLinkPreview();
            }
        });

    }

    /**
     * Clearing lastLink lets the same URL be requested again the next time it is typed.
     */
    public final void hideLinkPreview(){
        linkDivider.setVisibility(GONE);
        lastLink = null;
        linkPreviewLayout.setVisibility(GONE);
    }

    public final void updateSmsCounter()
    {
        final CharSequence message = ViewUtils.trimWhitespace(inputField.getText());
        if (message != null) {
            String sms =  message.toString().replace("@SMS" , "").replace("@SMS".toLowerCase() , "").trim();

            int smsLength = 160;
            if (hasNonAsciiText(sms)){
                smsLength = 70;
            }
            int total_length = sms.length();
            // 200 ASCII chars give 200/160=1, plus 1 for the remainder 40, so 2 segments. Exactly
            // 160 gives 1, and 150 non-ASCII chars give 150/70=2, plus 1, so 3.
            int smsCount = ( total_length <= smsLength) ? 1 : (total_length / smsLength );

            smsCount+=(total_length > smsLength && total_length % smsLength > 0) ? 1 : 0 ;

            if (smsCount > 1)
            {
                smsCounter.setVisibility(View.VISIBLE);
                smsCounter.setText(String.valueOf(smsCount));
            }
            else
                smsCounter.setVisibility(View.GONE);

            // Remaining characters in the last segment. 200 ASCII chars leave 320-200=120, and 150
            // non-ASCII chars leave 210-150=60.
            smsRemaining.setText(String.valueOf((smsLength*smsCount) - sms.trim().length()));

        }
    }

    /**
     * Back-press handling. It returns false after closing an open popup or attach dialog, so only
     * the topmost layer closes. With dismiss set, a visible reply strip is cleared too.
     */
    public boolean canCloseOnBack(boolean dismiss)
    {
        boolean canCloseOnBack;
        if (gifPopup != null && gifPopup.isShowing())
        {
            gifPopup.dismiss();
            canCloseOnBack = false;

        } else {
            canCloseOnBack = true;
        }

        if (dismiss && replyLayout.getVisibility() == View.VISIBLE) {
            clearReply();
        }
        if (popupWindow!=null && popupWindow.dialog!=null && popupWindow.dialog.isShowing()) {
            popupWindow.dialog.dismiss();
            return false;
        }

        return canCloseOnBack;
    }

    public final void updateSendButtons(boolean animated){
        // While stopped (see onStop), changes are applied without animation.
        if (!active) {
            animated = false;
        }
        final CharSequence message = ViewUtils.trimWhitespace(inputField.getText());

        // When sending isn't allowed there is no mic. The send button stays visible and is only
        // enabled and coloured when there is text or a selection.
        if (!sendAllowed)
        {
            sendButton.setVisibility(View.VISIBLE);
            if (message.length() > 0 || selectedPhotos != null && selectedPhotos.size() > 0)
            {
                sendButton.setEnabled(true);
                sendButton.setColorFilter(theme.getColor("key_tamosColor"));

            }
            else
            {
                sendButton.setEnabled(false);
                sendButton.setColorFilter(theme.getColor("key_greyColor"));

            }
            return;
        }


        // Text or selected photos present: the mic is replaced by send. Nothing happens if the mic
        // is already hidden.
        if (message.length() > 0 || selectedPhotos != null && selectedPhotos.size() > 0) {
            if (micButton.getVisibility() == VISIBLE) {
                if (animated) {
                    // A swap towards send is already running, so it isn't restarted.
                    if (sendMicState == 1 || sendMicState == 3)
                        return;

                    if (sendMicAnimator != null) {
                        sendMicAnimator.cancel();
                        sendMicAnimator = null;
                    }
                    sendMicAnimator = new AnimatorSet();
                    ArrayList<Animator> animators = new ArrayList<>();

                    if (micButton.getVisibility() == VISIBLE) {
                        animators.add(ObjectAnimator.ofFloat(micButton, "scaleX", 0.1f));
                        animators.add(ObjectAnimator.ofFloat(micButton, "scaleY", 0.1f));
                        animators.add(ObjectAnimator.ofFloat(micButton, "alpha", 0.0f));
                    }
                    // Marks the swap to send as running; the end listener resets the state to 0
                    // and hides the mic.
                    sendMicState = 1;
                    animators.add(ObjectAnimator.ofFloat(sendButton, "scaleX", 1.0f));
                    animators.add(ObjectAnimator.ofFloat(sendButton, "scaleY", 1.0f));
                    animators.add(ObjectAnimator.ofFloat(sendButton, "alpha", 1.0f));

                    sendButton.setVisibility(VISIBLE);
                    sendButton.setEnabled(true);
                    sendButton.setColorFilter(theme.getColor("key_tamosColor"));

                    sendMicAnimator.playTogether(animators);
                    sendMicAnimator.setDuration(150);
                    sendMicAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if (sendMicAnimator != null && sendMicAnimator.equals(animation)) {
                                sendMicAnimator = null;
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Identity check: an animator cancelled by a later swap doesn't hide
                            // the mic it no longer controls.
                            if (sendMicAnimator != null && sendMicAnimator.equals(animation)) {
                                sendButton.setVisibility(VISIBLE);
                                micButton.setVisibility(GONE);
                                sendMicAnimator = null;
                                sendMicState = 0;
                            }
                        }
                    });
                    sendMicAnimator.start();
                } else {
                    micButton.setScaleX(0.1f);
                    micButton.setScaleY(0.1f);
                    micButton.setAlpha(0.0f);
                    sendButton.setScaleX(1.0f);
                    sendButton.setScaleY(1.0f);
                    sendButton.setAlpha(1.0f);
                    sendButton.setVisibility(VISIBLE);
                    micButton.setVisibility(GONE);
                }
            }
        }
        else
        {
            // Empty field: send gives way to the mic, but only if send is currently visible.
            if (sendButton.getVisibility() == VISIBLE) {
                if (animated) {

                    if (sendMicState == 2)
                        return;

                    if (sendMicAnimator != null) {
                        sendMicAnimator.cancel();
                        sendMicAnimator = null;
                    }
                    // The mic is made visible before its fade-in starts; otherwise the animation
                    // would run on a GONE view.
                    micButton.setVisibility(VISIBLE);
                    sendMicAnimator = new AnimatorSet();
                    sendMicState = 2;
                    ArrayList<Animator> animators = new ArrayList<>();

                    animators.add(ObjectAnimator.ofFloat(micButton, "scaleX", 1.0f));
                    animators.add(ObjectAnimator.ofFloat(micButton, "scaleY", 1.0f));
                    animators.add(ObjectAnimator.ofFloat(micButton, "alpha", 1.0f));
                    animators.add(ObjectAnimator.ofFloat(sendButton, "scaleX", 0.1f));
                    animators.add(ObjectAnimator.ofFloat(sendButton, "scaleY", 0.1f));
                    animators.add(ObjectAnimator.ofFloat(sendButton, "alpha", 0.0f));

                    sendMicAnimator.playTogether(animators);
                    sendMicAnimator.setDuration(150);
                    sendMicAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if (sendMicAnimator != null && sendMicAnimator.equals(animation)) {
                                sendMicAnimator = null;
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (sendMicAnimator != null && sendMicAnimator.equals(animation)) {
                                sendButton.setVisibility(GONE);
                                micButton.setVisibility(VISIBLE);
                                sendMicAnimator = null;
                                sendMicState = 0;
                            }
                        }
                    });
                    sendMicAnimator.start();
                    return;
                } else {
                    // The same end state as the animation, set at once: send shrunk, hidden and
                    // transparent, mic at full size.
                    sendButton.setScaleX(0.1f);
                    sendButton.setScaleY(0.1f);
                    sendButton.setAlpha(0.0f);
                    micButton.setScaleX(1.0f);
                    micButton.setScaleY(1.0f);
                    micButton.setAlpha(1.0f);
                    sendButton.setVisibility(GONE);
                    micButton.setVisibility(VISIBLE);
                }
            }

        }
    }

    /**
     * The id of targetMessage, or null when nothing is targeted. While editing, targetMessage is
     * the message being edited.
     */
    public String getReplyMsgId(){
        return targetMessage!=null ? targetMessage.getMessageId() : null;
    }

    /*
    * Getters and setters
    * */

    public void setDelegate(ChatEnterDelegate delegate){
        this.delegate=delegate;
    }

    /*
    * Voice recording touch handling
    * */

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a recording, asks the parent not to intercept touches, so a vertical or
        // horizontal drag on the mic isn't taken over by scrolling.
        if (recordStartPending) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Mic touch handling. ACTION_DOWN starts recording, or stops a locked one. MOVE drives the
     * vertical lock and the horizontal slide-to-cancel. UP or CANCEL ends an unlocked recording.
     * Every event is then passed to the view and consumed.
     */
    private boolean onRecordTouch(View view,MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_DOWN){

            // When the circle is locked, a new tap stops the recorder with stopRecording(false)
            // and hides the overlay instead of starting again.
            if (recordCircle.isRecordLocked()){
                if (recording) {
                    startX = -1;
                    AppMediaController.getInstance().stopRecording(false);
                    recordStartPending = false;
                    toggleRecordingUi();
                }
                return false;

            }
            // Runs synchronously on press, so recording starts without a hold delay.
            startRecordRunnable.run();
        }
        else if(event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {

            // Slide handling runs only after the recordStarted notification has set
            // recordStartPending.
            if (event.getAction() == MotionEvent.ACTION_MOVE && recordStartPending) {
                float x = event.getX();
                float y = event.getY();

                if (recordCircle.isRecordLocked())
                    return false;

                // Vertical movement goes to the circle, which locks the recording once the finger
                // rises scaleCeil(57) above its first Y. After that, moves are ignored.
                recordCircle.onSlideDistance(y);

                // Raw x is relative to the mic button. Dragging more than cancelThreshold to its
                // left stops the recorder with stopRecording(true) and reports "cancel".
                if (x < -cancelThreshold) {

                    AppMediaController.getInstance().stopRecording(true);
                    recordStartPending = false;
                    toggleRecordingUi();

                    if (delegate!=null)
                        delegate.sendChatAction("cancel");
                }
                // Converts x into sendMicContainer coordinates to match startX and the hint
                // position.
                x+=micButton.getX();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slideLayout.getLayoutParams();
                if (startX != -1) {
                    float dist = (x - startX);
                    params.leftMargin = AppController.scaleCeil(30) + (int) dist;
                    slideLayout.setLayoutParams(params);
                    // Fade follows the drag. With a threshold of 80, dist -40 gives alpha 0.5 and
                    // dist -80 or beyond gives 0; a rightward drag is clamped to 1.
                    float alpha = dist / cancelThreshold + 1.0f;
                    if (alpha > 1) {
                        alpha = 1.0f;
                    } else if (alpha < 0) {
                        alpha = 0.0f;
                    }
                    slideLayout.setAlpha(alpha);
                }
                // The baseline is taken once the finger is within 30 units right of the hint's
                // right edge.
                if (x <= slideLayout.getX() + slideLayout.getWidth() + AppController.scaleCeil(30) && startX==-1) {
                    startX = x;
                    // Half the free overlay width, clamped to (0, scaleCeil(80)]. If
                    // scaleCeil(48)=96 and scaleCeil(80)=160, an overlay of 600 and hint of 300
                    // give (600-300-96)/2=102; a non-positive result falls back to 160.
                    cancelThreshold = (recordOverlay.getMeasuredWidth() - slideLayout.getMeasuredWidth() - AppController.scaleCeil(48)) / 2.0f;
                    if (cancelThreshold <= 0) {
                        cancelThreshold = AppController.scaleCeil(80);
                    }
                    else if (cancelThreshold>AppController.scaleCeil(80))
                        cancelThreshold=AppController.scaleCeil(80);
                }
                // Dragging back right past the start snaps the hint home and drops the baseline,
                // so the next leftward drag starts fresh.
                if (params.leftMargin > AppController.scaleCeil(30)) {
                    params.leftMargin = AppController.scaleCeil(30);
                    slideLayout.setLayoutParams(params);
                    slideLayout.setAlpha(1);

                    startX=-1;
                }
            }
        }
        else{
            // Releasing a locked recording keeps it running; only a later tap in the ACTION_DOWN
            // branch stops it.
            if (recordCircle.isRecordLocked()){
                return false;
            }
            // recordStarted is only ever set false in the shown code, so an unlocked release
            // normally stops the recorder.
            if (recordStarted) {
                AppController.removeFromMain(startRecordRunnable);
            } else if (recording) {
                startX = -1;
                AppMediaController.getInstance().stopRecording(false);
            }
            recordStartPending = false;
            toggleRecordingUi();
        }
        // Passes the event on so the mic's pressed state and ripple behave normally. Returning
        // true keeps the following moves coming here.
        view.onTouchEvent(event);
        return true;
    }

    /*
    * Custom views and other classes
    * */

    public class PulseDot extends View {
        /**
         * Recording dot that fades from opaque to clear and back over 400 ms each way. dotAlpha,
         * lastFrameTime and fadingIn carry the fade between frames, and resetPulse restarts it
         * from opaque.
         */
        public float dotAlpha;
        public long lastFrameTime;
        public boolean fadingIn;

        /**
         * Sets the colour on recordBackgroundPaint, which is shared with RecordCircle. Each view
         * sets the paint's alpha right before it draws.
         */
        public PulseDot(Context context) {
            super(context);
            recordBackgroundPaint.setColor(0xffda564d);
        }

        public void resetPulse() {
            dotAlpha = 1.0f;
            lastFrameTime = System.currentTimeMillis();
            fadingIn = false;
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            recordBackgroundPaint.setAlpha((int) (dotAlpha * 255));
            long newTime = System.currentTimeMillis();
            long dt = newTime - lastFrameTime;
            if (!fadingIn) {
                // The alpha step is based on real elapsed time. A 16 ms frame changes alpha by
                // 0.04, so the speed doesn't depend on the frame rate.
                dotAlpha -= dt / 400.0f;
                if (dotAlpha <= 0.0f) {
                    dotAlpha = 0;
                    fadingIn = true;
                }
            } else {
                dotAlpha += dt / 400.0f;
                if (dotAlpha >= 1.0f) {
                    dotAlpha = 1.0f;
                    fadingIn = false;
                }
            }
            lastFrameTime = System.currentTimeMillis();
            canvas.drawCircle(AppController.scaleCeil(5),AppController.scaleCeil(5), AppController.scaleCeil(5), recordBackgroundPaint);
            // Invalidating from onDraw keeps the view redrawing every frame while it is shown.
            invalidate();

        }
    }

    /**
     * Callbacks through which the composer hands every outgoing item and chat action to its host.
     * replyMsgId comes from getReplyMsgId and is null when no reply is set.
     */
    public interface ChatEnterDelegate {

        void sendMessage (String text, String replyMsgId, ArrayList<MessageMethods.MessageEntity> entityList);

        void sendPhotos (ArrayList<String> paths, String replyMsgId);

        void sendSms (String message, String smsPhone, String replyMsgId);

        void editMessage (String messageId, String message, ArrayList<MessageMethods.MessageEntity> entityList);

        void sendVideo (String path, String replyMsgId);

        void sendGif  (ApiMethods.TenorMedia gif , String messageId);

        void sendLocation (String message,double latitude, double longitude, String replyMsgId);

        void sendContact (String name,String number, String contact_uid, String replyMsgId);

        void sendEmojiText (String text, String replyMsgId);

        void sendDocuments(ArrayList<String> paths, String replyMsgId);

        void sendChatAction(String action);

        void onReplyClicked(String replyMsgId);

        void onEditRequested(CallSession message, String replyMsgId);

        void onLocationRequested();

    }

    /**
     * Floating circle drawn above the mic while recording. It grows with the "scale" animation,
     * follows the finger upward, and shows a small rounded bar once the recording is locked.
     */
    public class RecordCircle extends View {

        /**
         * scaleValue is the animated 0..1 progress from setScale. firstY and lastY are the first
         * and latest finger Y of the drag, with -1 meaning unset.
         */
        public float scaleValue;
        public float lastY;
        public float firstY;
        public boolean locked;

        public RecordCircle(Context context) {
            super(context);
            circlePaint.setColor(theme.getColor("key_tamosColor"));
            dotPaint.setColor(0x0d000000);
            // mutate() gives this circle its own copy of the drawable, so the white filter and
            // alpha changes don't affect other users of R.drawable.mic.
            micDrawable = getResources().getDrawable(R.drawable.mic).mutate();
            micDrawable.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));
        }

        public boolean isRecordLocked() {
            return locked;
        }

        /**
         * Returns 0 on reset, 1 while unlocked and 2 once locked. The value 10000 is the reset
         * sentinel passed by startRecordRunnable.
         */
        public int onSlideDistance(float distance) {

            if (distance == 10000) {

                locked = false;
                lastY=-1;
                firstY=-1;
                invalidate();
                return 0;
            }

            if (locked)
                return 2;

            // The first Y after a reset becomes the reference point for measuring how far the
            // finger has risen.
            if (lastY == -1) {
                firstY = distance;
            }
            lastY = distance;
            invalidate();

            // Locks once the finger has risen at least scaleCeil(57) above its first point. With
            // that equal to 114, going from 500 to 380 (120) locks the recording.
            if  (( firstY - lastY) >= AppController.scaleCeil(57))
            {
                locked = true;
                return 2;
            } else
                return 1;

        }

        /**
         * Called after the hide animation ends, so the next recording starts unlocked.
         */
        public void resetLock() {
            this.locked = false;
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            int startCircleX = getMeasuredWidth() / 2;
            int baseCircleY = AppController.scaleCeil(170);

            float offset;
            if (lastY != 10000) {
                // Upward offset clamped to [0, scaleCeil(57)]. The circle's centre rises by this
                // amount, and a downward drag gives 0.
                offset = Math.max(0, (int) (firstY - lastY));
                if (offset > AppController.scaleCeil(57))
                    offset = AppController.scaleCeil(57);
            } else {
                offset = 0;
            }

            int startCircleY = (int) (baseCircleY - offset);

            float scale;
            float alpha;

            // Progress 0 to 0.5 grows the circle from 0 to full size and fades it in. It then dips
            // to 0.9 at 0.75 and returns to 1.0 at 1. For example, 0.25 gives scale 0.5 and alpha
            // 0.5.
            if (scaleValue <= 0.5f) {
                scale = scaleValue / 0.5f;
                alpha = scale;
            } else {
                if (scaleValue <= 0.75f) {
                    scale = 1.0f - (scaleValue - 0.5f) / 0.25f * 0.1f;
                } else {
                    scale = (scaleValue - 0.75f) / 0.25f * 0.1f + 0.9f;
                }
                alpha = 1.0f;
            }

            canvas.drawCircle(getMeasuredWidth() / 2f,startCircleY,AppController.scaleCeil(42) * scale, circlePaint);

            Drawable micDrawable = ChatEnterView.this.micDrawable;

            micDrawable.setBounds(startCircleX - micDrawable.getIntrinsicWidth() / 2,
                    startCircleY - micDrawable.getIntrinsicHeight() / 2,
                    startCircleX + micDrawable.getIntrinsicWidth() / 2,
                    startCircleY + micDrawable.getIntrinsicHeight() / 2);

            micDrawable.setAlpha((int) (alpha * 255));
            micDrawable.draw(canvas);

            // 1 with no upward drag and 0 at the full scaleCeil(57) offset. It shifts the lock bar
            // only while locked.
            float alhpaSlt = 1.0f - offset / AppController.scaleCeil(57);

            int startLy;
            // Top of the lock bar. It starts scaleCeil(57) down, moves down further as the circle
            // shrinks, and moves up with the drag offset.
            if (isRecordLocked()) {
                startLy = AppController.scaleCeil(57) + (int) (AppController.scaleCeil(30) * (1f - scale) - offset + AppController.scaleCeil(20) * alhpaSlt);
            } else {
                startLy = AppController.scaleCeil(57) + (int) (AppController.scaleCeil(30) * (1f - scale)) - (int) offset;
            }

            if (isRecordLocked()) {

                recordBackgroundPaint.setAlpha(255);
                boundsRect.set(startCircleX - AppController.scaleFloor(6.5f),  AppController.scaleCeil(9) + startLy, (startCircleX + AppController.scaleCeil(6.5f)), (startLy +  AppController.scaleCeil(22)));
                canvas.drawRoundRect(boundsRect,AppController.scaleCeil(1),AppController.scaleCeil(1), ChatEnterView.this.recordBackgroundPaint);
            }
        }

        @Keep
        public void setScale(float id) {
            scaleValue = id;
            invalidate();
        }
    }

    /**
     * Blue foreground span that carries a MessageEntity. It lets mentions survive text edits and
     * be read back by getMentions and setEditMessage.
     */
    public class MentionedSpan extends ForegroundColorSpan {
        public MessageMethods.MessageEntity entity;

        public MentionedSpan(MessageMethods.MessageEntity e) {
            super(0xff0000ff);
            entity = e;
        }

        public MessageMethods.MessageEntity getEntity() {
            return entity;
        }
    }

    /*
    * Get mentions as array list
    * */

    private ArrayList<MessageMethods.MessageEntity> getMentions() {
        // Builds the entity list sent with a message. Span entities are refreshed with their
        // current offsets and text, and every detected URL is added after them.
        Editable editText = inputField.getText();
        ArrayList<MessageMethods.MessageEntity> mentions = new ArrayList<>();
        MentionedSpan[] spans = editText.getSpans(0, editText.length() - 1, MentionedSpan.class);
        for (MentionedSpan mention : spans) {
            int start = editText.getSpanStart(mention);
            int end = editText.getSpanEnd(mention);
            MessageMethods.MessageEntity entity = mention.getEntity();
            // Spans holding link types (5, 6) are skipped, because links are always rebuilt from
            // the current text by findLinks below.
            if (entity.type == 5 || entity.type == 6)
                continue;
            entity.start = start;
            entity.end = end;
            entity.mention = editText.subSequence(start , end ).toString() ;
            mentions.add(entity);
        }

        ArrayList<MessageMethods.MessageEntity> links = findLinks(editText.toString());

        for (int i = 0 ; i< links.size(); i++) {
            MessageMethods.MessageEntity entity = links.get(i);
            // While previews are on, the first URL is marked type 6 and the rest stay type 5.
            if (linkPreviewEnabled && i==0)
                entity.type = 6;
            mentions.add(entity);
        }

        return mentions;
    }

    /**
     * Shows the reply strip for message, with sender name, action text and a type-based thumbnail.
     * A null message or one without an id clears the reply instead. Choosing a reply also leaves
     * edit mode.
     */
    public void setReplyMessage(ChatMessage message, String name) {

        targetMessage = message;

        if (targetMessage != null && targetMessage.getId()!=null) {

            editing = false;
            sendButton.setImageResource(R.drawable.ic_send);

            replyIcon.setImageResource(R.drawable.ic_reply);
            replyTitle.setText(activity.getString(R.string.reply));
            replyText.setText(ViewUtils.getMessageActionText( activity ,  targetMessage,name));

            // The sender's display name replaces the generic "reply" title when the sender is
            // known.
            if (targetMessage.getSender() != null)
                replyTitle.setText(targetMessage.getSender().getDisplayName(false));

            CallSession mediaMessage = targetMessage.getMedia();

            replyThumb.setVisibility(View.VISIBLE);

            int len = AppController.scaleCeil(5);

            // Types 2, 3 and 11 load a remote thumbnail, with type 2 falling back to the full
            // media URL. Other listed types show a tinted icon. Type 4 hides the thumbnail, type 8
            // leaves the previous image, and any unlisted type hides it.
            switch (targetMessage.getType()){

                case 2:
                case 3:
                case 11:{

                    replyThumb.setPadding(0,0 ,0,0);
                    replyThumb.setColorFilter(null);

                    String url =  mediaMessage.getThumbnailUrl();

                    if (targetMessage.getType()==2 && url==null)
                        url = mediaMessage.getUrl();

                    ManagerHelper.with(this).load(url)
                            .placeholder(R.drawable.placeholder).centerCrop().into(replyThumb);
                    break;
                }
                case 7: {
                    replyThumb.setPadding(len, 0, len,0);
                    replyThumb.setImageResource(R.drawable.ic_profile);

                    replyThumb.setColorFilter(theme.getColor("key_tamosColor"));

                    break;
                }

                case 9: {
                    replyThumb.setPadding(len, 0, len,0);
                    replyThumb.setImageResource(R.drawable.ic_file);

                    replyThumb.setColorFilter(theme.getColor("key_tamosColor"));

                    break;
                }
                case 4: {

                    replyThumb.setPadding(len, 0, len,0);
                    replyThumb.setImageResource(R.drawable.ic_mic_black_24dp);

                    replyThumb.setColorFilter(theme.getColor("key_tamosColor"));
                    replyThumb.setVisibility(View.GONE);
                    break;
                }
                case 6: {

                    replyThumb.setPadding(len, 0, len,0);
                    replyThumb.setImageResource(R.drawable.ic_location_on_black_24dp);
                    replyThumb.setColorFilter(theme.getColor("key_tamosColor"));

                    break;
                }

                case 200:
                {
                    replyThumb.setPadding(len,0,len,0);
                    replyThumb.setImageResource(R.drawable.ic_call_black_24dp);
                    replyThumb.setColorFilter(theme.getColor("key_tamosColor"));

                    break;
                }

                case 8:
                    break;

                default:
                    replyThumb.setVisibility(View.GONE);

                    break;
            }

            replyLayout.setVisibility(View.VISIBLE);
            replyDivider.setVisibility(View.VISIBLE);


        }
        else
        {

            clearReply();
        }

    }

    /**
     * Leaves reply or edit mode. While editing, it also empties the field and restores the send
     * icon and button in place of the spinner. The link preview is hidden in every case.
     */
    public void clearReply(){

        targetMessage = null;
        replyDivider.setVisibility(View.GONE);
        replyLayout.setVisibility(View.GONE);

        if (editing) {
            inputField.setText("");
            editing = false;
            sendButton.setImageResource(R.drawable.ic_send);
            sendButton.setVisibility(VISIBLE);
            sendProgress.setVisibility(GONE);
        }

        attachButton.setEnabled(true);

        hideLinkPreview();

    }
    /**
     * Applies chat permissions. A loaded direct chat ("DM") with attaching allowed looks up the
     * partner's phone for SMS. The mic appears only when sending is allowed, and the popup tabs
     * and send button are updated to match.
     */
    public void setPermissions(Channel model,boolean isSendAllowed, boolean isAttachAllowed, boolean isTabsAllowed, boolean isCallAllowed){

        if (model != null && model.isLoaded()) {
            directMessage = model.getType().equals("DM");
            if (isAttachAllowed && directMessage && model.getDirectUser() != null) {

                    // smsPhone is set only when a contact is found. Otherwise it keeps its
                    // previous value, which is null at the start.
                    ChatRoom user = ContactsRepository.getInstance().findPhoneByAccountId(model.getDirectUser().getAccountId());
                    if (user != null) {
                        smsPhone =  PhoneFormatter.formatForExport(user.getPhone(),true);
                        smsToText.setText(String.format("%s: %s", activity.getString(R.string.to), smsPhone));
                    }
            }
        }
        sendAllowed = isSendAllowed;
        attachAllowed = isAttachAllowed;
        callAllowed = isCallAllowed;
        micButton.setVisibility(isSendAllowed ? View.VISIBLE : View.GONE);

        // gifPopup is used without a null check, so setUpPopups has to run before this.
        gifPopup.updateTabs(isSendAllowed,isTabsAllowed);

        updateSendButtons(false);
    }

    /**
     * Enters edit mode for message. It disables attaching, shows the edit strip and a done icon,
     * and loads the text with its stored entities restored as MentionedSpans. A null message only
     * clears targetMessage.
     */
    public void setEditMessage(ChatMessage message)
    {
        this.targetMessage = message;
        if (message!=null)
        {

            String messageText = message.getText();

            editing = true;
            attachButton.setEnabled(false);
            replyTitle.setText(activity.getString(R.string.edit_message));
            replyIcon.setImageResource(R.drawable.ic_edit);
            sendButton.setImageResource(R.drawable.ic_done_black_24dp);
            replyThumb.setVisibility(View.GONE);

            replyText.setText(message.getText());
            replyLayout.setVisibility(View.VISIBLE);
            replyDivider.setVisibility(View.VISIBLE);

            SpannableString newChatText = new SpannableString(messageText);
            for ( LinkItem linkItem : message.getEntities()) {

                // An entity is restored only when both ends lie within the text length; one ending
                // past the text is dropped.
                if (messageText.length() >= linkItem.getStart() && messageText.length() >= linkItem.getEnd())
                {
                    MentionedSpan mention = new MentionedSpan(ChatManager.toMessageEntity(linkItem));
                    newChatText.setSpan(mention, linkItem.getStart(), linkItem.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // The cursor goes to the end, so editing continues after the existing text.
            inputField.setText(newChatText);

            int length  = messageText.length();

            inputField.setSelection(length);

        }
    }

}
