/*
 * Shows a full-screen viewer that either pages through chat attachments or file paths with a
 * ViewPager, or shows one avatar for a contact, a channel or a group. start() packs the intent
 * extras, and onCreate builds every view in code, reads ACTION and branches on it. The two list
 * modes go through setupPager and PhotoPagerAdapter, which builds each page with either its own
 * ExoPlayer or a ZoomImageView; the avatar modes load a single image into zoomImageView through
 * loadImage. actionType decides whether isVideoAt and getCount read messages or pathList, and
 * player, isPlaying, controlsVisible and toolbarAnimator are shared between the pages, the menu
 * actions and the control fade. onDestroy releases the players and Realm listeners that the setup
 * code registered.
 */
package tj.takom.salom.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.utils.widgets.gallery.ZoomImageView;
import app.utils.widgets.gallery.ZoomViewPager;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import io.realm.OrderedCollectionChangeSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.RadialProgressView;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.AccountProfile;
import unnamed.BaseActivity;
import unnamed.BitmapRequest;
import com.bumptech.glide.request.RequestListener;
import unnamed.BitmapThumbnailRequest;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import unnamed.CallSession;
import unnamed.Channel;
import unnamed.ChatManager;
import unnamed.ChatMessage;
import unnamed.ChatRecord;
import unnamed.DateTimeUtils;
import io.realm.ObjectChangeSet;
import unnamed.FileTransferManager;
import unnamed.GlideManager;
import com.bumptech.glide.request.target.Target;
import unnamed.ManagerHelper;
import unnamed.OrderedCollectionListener;
import io.realm.RealmResults;
import io.realm.RealmModel;
import io.realm.RealmObject;
import unnamed.RoundedCornersTransform;
import com.bumptech.glide.load.MultiTransformation;
import unnamed.ViewUtils;

public class PhotoViewerActivity extends BaseActivity {

    /**
     * Log tag for every Log call in this class and its adapter.
     */
    public final String tag = "PhotoViewerActivity";
    /**
     * Stays 0 until onCreate reads the ACTION extra. isVideoAt and getCount use messages only for
     * typeMessages; every other value makes them read pathList.
     */
    public int actionType=0;
    /**
     * These values match the literal case labels 1 to 5 used in onCreate, onCreateOptionsMenu and
     * onOptionsItemSelected.
     */
    public final int typePathList=1, typeMessages=2, typeContact=3, typeChannel=4, typeGroup=5;
    /**
     * Replaced by the PATH_LIST_EXTRA list in path-list mode and left empty in every other mode.
     */
    public ArrayList<String> pathList = new ArrayList<>();
    /**
     * Chat id used in messages mode and channel mode; in messages mode it is also passed to
     * requestMessageOnMain when a page is built.
     */
    public String actionId;
    /**
     * Live Realm query of attachment messages in messages mode. Its change listener rebuilds the
     * pager pages, and onDestroy removes that listener.
     */
    public RealmResults<ChatMessage> messages;
    public ChatRecord user;
    public Channel channel;
    public AccountProfile group;
    /**
     * Pager positions deleted through the delete menu item during this visit. onPageSelected uses
     * them to skip an automatic download, and instantiateItem shows the load button instead of the
     * spinner for them. They are stored as positions, not message ids.
     */
    public ArrayList<Integer> deletedIndexes=new ArrayList<>();

    public ChatTextView statusText;
    public ZoomImageView zoomImageView;
    public ZoomViewPager pager;
    public PhotoPagerAdapter adapter;
    public Toolbar toolbar;
    /**
     * Request code for the contact picker opened by the forward item; onActivityResult acts only
     * on results that carry this code.
     */
    public final int termsActivity=111;
    /**
     * The fade that is currently set up. Each animateControls call cancels and replaces it, so
     * only the newest set can hide the bars when it ends.
     */
    public AnimatorSet toolbarAnimator;
    /**
     * The ExoPlayer that last started playing, set from a page's player listener. pausePlayer acts
     * on it, and onDestroy releases it apart from the per-page players.
     */
    public ExoPlayer player=null;
    /**
     * True while a page player has play-when-ready set; pausePlayer returns at once when this is
     * false.
     */
    public boolean isPlaying=false;
    /**
     * Whether animateControls last made the bars visible; the tap handlers read it to decide
     * between showing and hiding.
     */
    public boolean controlsVisible=false;
    public RadialProgressView progressView;
    public FrameLayout bottomBar;
    public TextView titleText, subtitleText;


    /**
     * Opens the viewer with all extras set, even those the chosen mode ignores. chatId goes under
     * detailId, which messages mode reads as the id of the message to open first; accountId goes
     * under ACTION_ID and is read as the chat, contact or account id depending on actionType.
     */
    public static void start(final Activity context, int actionType, ArrayList<String> filePathList, int position, String title, String accountId, String chatId) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putExtra("ACTION", actionType);
        intent.putExtra("ACTION_ID", accountId);
        intent.putExtra("detailId", chatId);
        intent.putExtra("PATH_LIST_EXTRA", filePathList);
        intent.putExtra("POSITION", position);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }

    /**
     * In messages mode a type 3 message is always a video, a type 11 message only when its media
     * has no location and its subtitle contains the given substring, and any other type is not. In
     * path modes the MIME type is looked up from the URL extension. For example, "/a/clip.mp4"
     * gives "mp4", then "video/mp4", so the result is true, while "/a/pic.jpg" maps to
     * "image/jpeg" and gives false.
     */
    public final boolean isVideoAt(int position) {

        if (actionType == typeMessages) {
            final ChatMessage message = messages.get(position);
            if (message != null) {
                if (message.getType() == 3) {
                    return true;
                } else if (message.getType() == 11) {
                    // GIFs without a location that come from tenor are played as video
                    return message.getMedia().getLocation() == null && message.getMedia().getSubtitle().contains("tenor");
                }
            }
        } else {
            final String imagePaths = pathList.get(position);
            if (imagePaths == null){
                return false;
            }
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(imagePaths);
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            // Only when MimeTypeMap knows no type for the extension does the hard-coded suffix
            // list decide.
            return mimetype != null ? mimetype.startsWith("video/") : (imagePaths.endsWith(".mp4") || imagePaths.endsWith(".avi") || imagePaths.endsWith(".webm") || imagePaths.endsWith(".flv") || imagePaths.endsWith(".3gp") || imagePaths.endsWith(".mpg") || imagePaths.endsWith(".mkv") || imagePaths.endsWith(".mpeg"));
        }
        return false;
    }
    /**
     * Does nothing unless a page player is playing. Otherwise it stops play-when-ready on player
     * and clears the keep-screen-on flag that the player listener set. onPause and every page
     * change call it.
     */
    public final void pausePlayer() {
        if (!isPlaying) {
            return;
        }
        player.setPlayWhenReady(false);
        isPlaying = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void shareCurrentFile(View v) {
        try {
            String path = null;
            final ChatMessage message = messages.get(pager.getCurrentItem());
            if (message.getMedia() != null) {
                path = message.getMedia().getImageUrl();
            }

            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    if (isVideoAt(pager.getCurrentItem())){
                        shareIntent.setType("video/*");
                    } else {
                        shareIntent.setType("image/*");
                    }
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_file)));
                } else {
                    ViewUtils.showToastRes(PhotoViewerActivity.this, R.string.file_not_found);
                }
            } else {
                showFileNotLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the current attachment has no local path yet, meaning its file has not been
     * downloaded.
     */
    public final void showFileNotLoaded(){
        ViewUtils.showConfirmDialog(PhotoViewerActivity.this, getString(R.string.view_info), getString(R.string.file_not_load), null);
    }

    /**
     * Loads an avatar into the activity-level zoomImageView, showing the optional thumbnail
     * request first and asking for high priority. A failure shows the toolbar and bottom bar; a
     * success hides statusText. Both callbacks return false, so Glide still runs its normal
     * failure and success handling on the target.
     */
    public final void loadImage(BitmapRequest<Bitmap> thumbnail, String imageUrl) {
        try {
            ManagerHelper.with(zoomImageView).asBitmap().thumbnail(thumbnail).priority(Priority.HIGH).load(imageUrl).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> glideTarget, boolean b) {
                    animateControls(true, true);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> glideTarget, DataSource dataSource, boolean b) {
                    PhotoViewerActivity.this.statusText.setVisibility(View.GONE);
                    return false;
                }
            }).into(zoomImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores a null change set; any other change redraws all pages, because getItemPosition makes
     * the pager rebuild every page on notifyDataSetChanged.
     */
    private void onMessagesChanged(RealmResults<ChatMessage> results, OrderedCollectionChangeSet changeSet) {
        if (changeSet == null) {
            return;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the activity title from the R.string.of format with a 1-based index. For example,
     * position 0 of 12 messages passes 1 and 12. The bottom bar gets the sender's name and a day
     * label, and both are cleared when the message or its sender is null. Errors such as a
     * position that is out of range are only printed.
     */
    public final void updateHeader(int position) {
        try {
            setTitle(String.format(Locale.getDefault(), getString(R.string.of), position + 1, messages.size()));
            if (messages.get(position) == null || messages.get(position).getSender() == null) {
                titleText.setText("");
                subtitleText.setText("");
            } else {
                titleText.setText(messages.get(position).getSender().getDisplayNameOrDefault(false));
                subtitleText.setText(DateTimeUtils.formatDayLabel(messages.get(position).getDate()));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resends the file of the message on the current page to the given room: videos through
     * sendLocalVideo, anything else as a one-item list through sendPhotos. It relies on the page
     * not having changed while the picker was open.
     */
    public final void sendMediaTo(String sendToRoomId) {
        try {
            String filepath = messages.get(pager.getCurrentItem()).getMedia().getImageUrl();
            if (isVideoAt(pager.getCurrentItem())) {
                ChatManager.getInstance().sendLocalVideo(sendToRoomId, filepath, null);
            } else {
                final ArrayList<String> imagePath = new ArrayList<>();
                imagePath.add(filepath);
                ChatManager.getInstance().sendPhotos(sendToRoomId,imagePath, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When showing, the toolbar becomes visible at once, and the bottom bar becomes visible only
     * if showToolbar is set. Only the hide path starts the animator, a 200 ms fade of both bars to
     * alpha 0, after which both are set to GONE. The show path sets alpha directly. For example,
     * animateControls(true, false) shows the toolbar but leaves the bottom bar's visibility and
     * alpha as they were.
     */
    public final void animateControls(boolean visible, boolean showToolbar) {
        if (visible) {
            toolbar.setVisibility(View.VISIBLE);
        if (showToolbar) {
            bottomBar.setVisibility(View.VISIBLE);
        }
             }
        controlsVisible = visible;
        toolbar.setEnabled(visible);
        if (showToolbar) {
            bottomBar.setEnabled(visible);
        }
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(toolbar, "alpha", visible ? 1.0f : 0.0f));
        animators.add(ObjectAnimator.ofFloat(bottomBar, "alpha", visible ? 1.0f : 0.0f));

        // The field is cleared before cancel() because cancelling a set also fires onAnimationEnd.
        // The old listener then fails its equality check and does not hide bars that the new call
        // is showing.
        if (toolbarAnimator != null) {
            AnimatorSet running = toolbarAnimator;
            toolbarAnimator = null;
            running.cancel();
        }
        toolbarAnimator = new AnimatorSet();
        toolbarAnimator.playTogether(animators);
        if (!visible) {
            toolbarAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the set still stored in the field may hide the bars, so a superseded
                    // fade never overrides a later show.
                    if (toolbarAnimator != null && toolbarAnimator.equals(animation)) {
                        toolbar.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        toolbarAnimator = null;
                    }
                }
            });
            toolbarAnimator.setDuration(200);
            toolbarAnimator.start();

        }
         else {
            // Here visible is true, so the alpha jumps straight to 1; the bottom bar's alpha is
            // touched only when showToolbar is set.
            toolbar.setAlpha(visible ? 1.0f : 0.0f);
            if (showToolbar) {
                bottomBar.setAlpha(visible ? 1.0f : 0.0f);
            }
            if (!visible) {
                toolbar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            }
            }
            }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == termsActivity && data != null) {
                final String chatId = data.getStringExtra("RESULT_EXTRA_LOCAL_CHANNEL_ID");
                if (chatId != null) {
                    sendMediaTo(chatId);
                    return;
                }
                ArrayList<String> chatIds = data.getStringArrayListExtra("RESULT_EXTRA_ACCOUNTIDS");
                if (chatIds != null && chatIds.size() > 0) {
                    ChatManager.getInstance().createNewDM(chatIds.get(0), this::sendToChat);
                }
            }
        }
    }

    /**
     * Callback for createNewDM; a null id means nothing is sent.
     */
    private void sendToChat(String accountId) {
        if (accountId == null) {
            return;
        }
        else{
            sendMediaTo(accountId);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        useDefaultLayout = false;
        super.onCreate(savedInstanceState);

        // Lets the layout draw under a translucent status bar; the toolbar's top padding below
        // keeps its content off that bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            } catch (Exception e) {

            }
        }
        // Views are stacked in adding order, so the pager, toolbar, bottom bar and central spinner
        // all draw above zoomImageView and statusText. The size arguments -1 and -2 are
        // MATCH_PARENT and WRAP_CONTENT.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(ViewUtils.createMatchParentParams());
        frameLayout.setBackgroundColor(AppController.getColorRes(R.color.black));
        setContentView(frameLayout);
        // Used only by the avatar modes, which make it visible. A tap on it toggles the bars.
        zoomImageView = new ZoomImageView(this);
        frameLayout.addView(zoomImageView, -1, -1);
        zoomImageView.setVisibility(View.GONE);
        zoomImageView.setOnClickListener(v -> {
            toggleControls(v);
        });
        // Centered single-line "file not found" text that the avatar modes show when there is no
        // image to load; a successful loadImage hides it again.
        statusText = new ChatTextView(this) ;
        frameLayout.addView(statusText,new FrameLayout.LayoutParams(-1, -2, 17));
        statusText.setSingleLine(true);
        statusText.setGravity(17);
        statusText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        statusText.setVisibility(View.GONE);
        statusText.setTextColor(AppController.getColorRes(R.color.white));
        statusText.setText(R.string.file_not_found);
        statusText.setMarqueeRepeatLimit(-1);
        // Gets an adapter only in the two list modes, through setupPager.
        pager = new ZoomViewPager(this);
        frameLayout.addView(pager, -1, -1);
        toolbar = new Toolbar(this);
        frameLayout.addView(toolbar, -1, -2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setPadding(0, ImageUtils.counter, 0,0);
        }
        toolbar.setVisibility(View.GONE);
        toolbar.setBackgroundColor(2130706432);
        toolbar.setTitleTextColor(AppController.getColorRes(R.color.white));
        // Makes the toolbar the action bar, so the options menu and the home arrow apply to it;
        // the arrow arrives as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getNavigationIcon returns null when no icon is set, hence the check before tinting it
        // white.
        Drawable drawable = toolbar.getNavigationIcon();
        if (drawable != null) {
            drawable.setColorFilter(AppController.getColorRes(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        // Bar 50 scaled units tall pinned to the bottom, holding the title, the subtitle and the
        // share button. The texts keep a 55-unit end margin because the button is 50 wide with a
        // 5-unit end margin, so 50 + 5 = 55.
        bottomBar = new FrameLayout( this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, AppController.scaleCeil(50), Gravity.BOTTOM);
        frameLayout.addView(bottomBar, layoutParams);
        bottomBar.setBackgroundColor(2130706432);
        bottomBar.setPadding(AppController.scaleCeil(10), 0, 0, 0);
        bottomBar.setVisibility(View.GONE);
        Typeface typeface = ViewUtils.getRobotoTypeface();

        titleText = new ChatTextView(this);
        final ViewGroup.LayoutParams textParams = ViewUtils.createMatchWidthParams();
        ((ViewGroup.MarginLayoutParams) textParams).setMargins(0, AppController.scaleCeil(5), AppController.scaleCeil(55), 0);
        bottomBar.addView(titleText, textParams);
        titleText.setSingleLine(true);
        titleText.setTypeface(typeface);
        titleText.setTextColor(AppController.getColorRes(R.color.white));
        titleText.setMarqueeRepeatLimit(-1);



        subtitleText = new TextView(this);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        frameParams.setMargins(0, 0, AppController.scaleCeil(55), AppController.scaleCeil(5));
        bottomBar.addView(subtitleText, frameParams);
        subtitleText.setSingleLine(true);
        subtitleText.setTypeface(typeface);
        subtitleText.setTextColor(AppController.getColorRes(R.color.white));
        subtitleText.setMarqueeRepeatLimit(-1);


        // Despite its name it shows the share icon. It stays GONE unless messages mode makes it
        // visible and wires it to shareCurrentFile.
        ImageView saveButton = new ImageView(this);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(AppController.scaleCeil(50), -1, Gravity.END);
        ((ViewGroup.MarginLayoutParams) layoutParams2).setMargins(0, 0, AppController.scaleCeil(5), 0);
        bottomBar.addView(saveButton, layoutParams2);
        saveButton.setPadding(AppController.scaleCeil(10), AppController.scaleCeil(10), AppController.scaleCeil(10), AppController.scaleCeil(10));
        saveButton.setImageResource(R.drawable.ic_share_black_24dp);
        saveButton.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        saveButton.setVisibility(View.GONE);
        FrameLayout.LayoutParams frameParams2 = new FrameLayout.LayoutParams(-1, -2, 17);
        // Activity-level spinner shown while a channel or group avatar downloads; the download
        // callbacks hide it.
        progressView = new RadialProgressView(this);
        frameLayout.addView(progressView, frameParams2);
        progressView.setProgressColor(-1);
        progressView.setVisibility(View.GONE);
        final Intent intent = getIntent();
        // A missing ACTION extra falls back to path-list mode.
        actionType = intent.getIntExtra("ACTION", typePathList);
        final String actionIdExtra = intent.getStringExtra("ACTION_ID");
        String title = "";

        // Case 1 is the path list, 2 chat attachments, 3 a contact, 4 a channel and 5 a group. Any
        // other value builds no content but still reaches the final animateControls call.
        switch (actionType) {
            case 1:
                pathList = intent.getStringArrayListExtra("PATH_LIST_EXTRA");
              final int position = intent.getIntExtra("POSITION", 0);
                setupPager(position);
                setTitle(intent.getStringExtra("TITLE") != null ? intent.getStringExtra("TITLE") : "");
                break;
            case 2:

                try {
                    actionId = actionIdExtra;
                     // Attachments of the chat with message types 2, 3 and 11. A null result
                     // finishes the activity and returns before any further setup.
                     messages = ChatManager.getInstance().getAttachmentsQuery(actionId,new Integer[]{2, 3, 11});
                    if (messages == null) {
                        finish();
                        return;
                    }

                    messages.addChangeListener((OrderedCollectionListener<RealmResults<ChatMessage>>)(changedResults, changeSet) -> onMessagesChanged(changedResults, changeSet));
                    final String messageId = intent.getStringExtra("detailId");
                    // Finds the message to open within the query. indexOf gives -1 when it is
                    // absent, or when no id matched, so the pager then starts at the first item.
                    final ChatMessage message = messages.where().equalTo("id",messageId).findFirst();
                    int index = messages.indexOf(message);
                    if (index == -1) {
                        index = 0;
                    }
                    setupPager(index);
                    saveButton.setOnClickListener(v -> {
                        shareCurrentFile(v);
                    });
                    saveButton.setVisibility(View.VISIBLE);
                    updateHeader(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // When the contact exists, this branch returns early and skips the final
                // animateControls call, so the toolbar stays hidden until a tap on zoomImageView
                // or a failed load shows it.
                if (actionIdExtra != null) {
                     user = ContactsRepository.getInstance().findContactById(actionIdExtra);
                    if (user != null) {
                        title = user.getDisplayName(true);
                        zoomImageView.setVisibility(View.VISIBLE);
                        if (user.getAvatarPath() != null) {
                            loadImage(null, user.getAvatarPath());
                            // Rebuilds the options menu after the avatar starts loading.
                            invalidateOptionsMenu();
                        } else {
                            statusText.setVisibility(View.VISIBLE);
                        }
                        setTitle(title == null ? getString(R.string.app_name) : title);
                        return;
                    }
                }
                // Reached when the id extra is missing or no contact matches it.
                Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
                finish();
                break;
            case 4:
                // Declared here because case 5 assigns these same variables; switch cases share
                // one scope.
                BitmapThumbnailRequest<Bitmap> bitmapBitmapThumbnailRequest = null;
                String avatarUrl = null;
                actionId = actionIdExtra;
                if (actionId != null) {
                    channel = ChatManager.getInstance().findChat(actionId);
                    if (channel != null) {
                        BitmapThumbnailRequest<Bitmap> bitmapRequest = null;
                        // A rounded, center-cropped request for the remote avatar, passed to
                        // loadImage as the thumbnail shown before the main image.
                        if (channel.getAvatarUrl() != null) {
                            bitmapRequest = ManagerHelper.requestManager(AppController.getInstance()).asBitmap().load(channel.getAvatarUrl()).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransform(AppController.scaleCeil(12), 1)));
                        }
                        // A channel without a title is named by type: "Broadcast" channels get
                        // R.string.channel, all others R.string.group.
                        String channelName = channel.getTitle() != null ? channel.getTitle() : getString(channel.getType().equals("Broadcast") ? R.string.channel : R.string.group);
                        // Source order: an existing local file wins. Otherwise avatarUrl is used
                        // only when it names an existing file, and a download of downloadUrl is
                        // also started if there is one.
                        if (channel.getLocalPath() != null && new File(channel.getLocalPath()).exists()){
                            avatarUrl = channel.getLocalPath();
                        } else {
                            if (channel.getAvatarUrl() != null && new File(channel.getAvatarUrl()).exists()) {
                                avatarUrl = channel.getAvatarUrl();
                            }
                            if (channel.getDownloadUrl() != null) {
                                // Download keyed by the chat id. The listener reaches
                                // onChannelDownloaded on later changes to the channel object,
                                // which hides the spinner and loads the local path.
                                FileTransferManager.getInstance().downloadFromUrl(channel.getDownloadUrl(), channel.getChatId(), null, 131, null,false, false);
                                channel.setDownloadListener((realmModel, progress) -> onChannelDownloaded(realmModel, progress));
                                progressView.setVisibility(View.VISIBLE);
                                statusText.setVisibility(View.GONE);
                                // Giving avatarUrl a non-null value sends the code below down the
                                // loading branch while the download runs.
                                if (avatarUrl == null) {
                                    avatarUrl = "";
                                }
                            }
                        }
                        zoomImageView.setVisibility(View.VISIBLE);
                        // statusText is shown only when there is neither an image source nor a
                        // running download.
                        if (avatarUrl == null && progressView.getVisibility() != View.VISIBLE) {
                            statusText.setVisibility(View.VISIBLE);
                        } else {
                            loadImage(bitmapRequest, avatarUrl);
                        }
                        zoomImageView.setVisibility(View.VISIBLE);
                        loadImage(bitmapRequest, avatarUrl);
                        if (channelName == null) {
                            channelName = title;
                        }
                        setTitle(channelName);
                    } else {
                        // An unknown channel id is only logged; the activity stays open with no
                        // image.
                        Log.e(tag, "photoView: contact: null");
                    }
                }
                break;
            case 5:
                if (actionIdExtra != null) {
                    group = ContactsRepository.getInstance().getAccountByAccountId(actionIdExtra);
                    avatarUrl = null;
                    bitmapBitmapThumbnailRequest = null;
                    if (group != null) {
                        // The group's first contact, if any, is kept as a source for a fallback
                        // avatar.
                        user = group.getContacts().size() > 0 ? group.getContacts().first() : null;
                        title = group.getDisplayNameOrDefault(false);

                        // The remote avatar URL becomes both the main source and a rounded
                        // thumbnail request. An existing local file then replaces it as the main
                        // source.
                        if (group.getAvatarUrl() != null) {
                            avatarUrl = group.getAvatarUrl();
                            bitmapBitmapThumbnailRequest = ManagerHelper.requestManager(AppController.getInstance()).asBitmap().load(group.getAvatarUrl()).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransform(AppController.scaleCeil(12), 1)));
                        }

                        if (group.getLocalFile() != null && new File(group.getLocalFile()).exists()){
                            avatarUrl = group.getLocalFile();
                        } else {
                            // A download starts only with network access and a download URL. The
                            // spinner and the listener for onGroupDownloaded are set up only if
                            // the group then reports that it is downloading.
                            if (group.getDownloadUrl() != null && ViewUtils.isNetworkAvailable(PhotoViewerActivity.this)) {
                                FileTransferManager.getInstance().downloadFromUrl(group.getDownloadUrl(),group.getFileName(), null, 121, null,false, false);
                                if (group.isDownloading()) {
                                    group.setDownloadListener((realmModel, progress) -> onGroupDownloaded(realmModel, progress));
                                    progressView.setVisibility(View.VISIBLE);
                                }
                                statusText.setVisibility(View.GONE);
                            }
                        }
                        // fall back to the contact's avatar when the group has no picture
                        if (TextUtils.isEmpty(avatarUrl)) {
                            if (user != null && user.getAvatarPath() != null && bitmapBitmapThumbnailRequest == null) {
                                avatarUrl = user.getAvatarPath();
                            }
                        }
                    }
                    zoomImageView.setVisibility(View.VISIBLE);
                    // statusText shows only with no source, no thumbnail and no running download
                    // spinner; any of these leads to loadImage instead.
                    if (avatarUrl == null && bitmapBitmapThumbnailRequest == null && progressView.getVisibility() != View.VISIBLE) {
                        statusText.setVisibility(View.VISIBLE);
                    } else {
                        statusText.setVisibility(View.GONE);
                        loadImage(bitmapBitmapThumbnailRequest, avatarUrl);
                    }
                    if (title == null) {
                        title = getString(R.string.app_name);
                    }
                    setTitle(title);
                } else {
                    Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
        // Shows the toolbar without changing the bottom bar's visibility, for every mode that did
        // not return early.
        animateControls(true, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 4, 0, R.string.forward).setShowAsAction(0);
        menu.add(0, 3, 0, R.string.save_to_gallery).setShowAsAction(0);
        menu.add(0, 2, 0, R.string.delete).setShowAsAction(0);
        menu.add(0, 1, 0, R.string.show_all_media).setVisible(false).setShowAsAction(0);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_done_black_24dp);
        drawable.setColorFilter(theme.getColor("key_actionBarText"), PorterDuff.Mode.SRC_IN);
        menu.add(0, 5, 0, R.string.send).setVisible(false).setIcon(drawable).setShowAsAction(2);

        if (actionType == 1) {
            menu.findItem(4).setVisible(false);
            menu.findItem(3).setVisible(false);
            menu.findItem(2).setVisible(false);
        } else if (actionType == 3) {
            menu.findItem(3).setVisible(false);
            menu.findItem(4).setVisible(false);
            menu.findItem(2).setVisible(false);
        } else if (actionType == 4) {
            if (channel == null || channel.getLocalPath() == null || !new File(channel.getLocalPath()).exists()) {
                menu.findItem(3).setVisible(false);
            }
            menu.findItem(4).setVisible(false);
            menu.findItem(2).setVisible(false);
        }
        else if (actionType == 5) {
            menu.findItem(3).setVisible(false);
            menu.findItem(4).setVisible(false);
            menu.findItem(2).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Video pages are FrameLayouts with a PlayerView as child 0. Their players are released
        // here unless one is the shared player, which is released just once afterwards, so no
        // player is released twice in this method.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof FrameLayout && ((FrameLayout) page).getChildAt(0) instanceof PlayerView) {
                PlayerView pagePlayerView = (PlayerView) ((FrameLayout) page).getChildAt(0);
                Player pagePlayer = pagePlayerView.getPlayer();
                if (pagePlayer != null && pagePlayer != player) {
                    pagePlayer.release();
                    pagePlayerView.setPlayer(null);
                }
            }
        }
        Player player1 = player;
        if (player1 != null) {
            player1.release();
        }
        player = null;
        // Drops every Realm change listener that the setup code could have added to the contact,
        // channel, message query or group, so download and data callbacks stop reaching this
        // activity.
        RealmObject channel1 = user;
        if (channel1 != null) {
            channel1.removeAllChangeListeners();
        }
        RealmObject channel2 = channel;
        if (channel2 != null) {
            channel2.removeAllChangeListeners();
        }
        RealmResults<ChatMessage> queryResults = messages;
        if (queryResults != null) {
            queryResults.removeAllChangeListeners();
        }
        RealmObject group1 = group;
        if (group1 != null) {
            group1.removeAllChangeListeners();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Deletes the message on the current page by id and records its position. It falls
            // through into case 1, which only breaks. The Realm change that the delete causes then
            // rebuilds the pages through onMessagesChanged.
            case 2:
                try {
                    final int position = pager.getCurrentItem();
                    ChatManager.getInstance().deletePhotoOrVideo(messages.get(position).getId());
                    deletedIndexes.add(Integer.valueOf(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            case 1:

                break;
            case 3:
                // Runs only when requestWriteStoragePermission, called with request code 909,
                // returns true. Messages mode saves the current local file, passing 1 for a video
                // and 0 for an image; channel mode saves the local avatar file if it exists.
                // Contact mode does nothing.
                if (ViewUtils.requestWriteStoragePermission(this, 909)) {
                    try {
                        if (actionType == 2) {
                            String filepath = null;
                            if (messages.get(pager.getCurrentItem()).getMedia() != null) {
                                filepath = messages.get(pager.getCurrentItem()).getMedia().getImageUrl();
                            }
                            if (filepath != null) {
                               final File file = new File(filepath);
                                if (file.exists()) {
                                    boolean shouldNotify = isVideoAt(pager.getCurrentItem());
                                    ImageUtils.saveFile(file.getAbsolutePath(), PhotoViewerActivity.this, shouldNotify?1:0, file.getName(), null);
                                } else {
                                    ViewUtils.showToastRes(PhotoViewerActivity.this, R.string.file_not_found);
                                }
                            } else {
                                showFileNotLoaded();
                            }
                        } else if (actionType == typeContact) {

                        } else if (actionType == 4) {
                            if (channel != null && channel.getLocalPath() != null && new File(channel.getLocalPath()).exists()) {
                                ImageUtils.saveFile(channel.getLocalPath(), PhotoViewerActivity.this, 0, null, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Opens the contact picker only when the current attachment's local file exists. The
            // result comes back through onActivityResult, which resends the item still on the
            // current page.
            case 4:
                try {
                    String filepath = null;
                    if (messages.get(pager.getCurrentItem()).getMedia() != null) {
                        filepath = messages.get(pager.getCurrentItem()).getMedia().getImageUrl();
                    }
                    if (filepath != null) {
                        if (new File(filepath).exists()) {
                            SelectContactActivity.launchForResult(PhotoViewerActivity.this, "ACTION_SHARE_TO", null, null, termsActivity);

                        } else {
                            ViewUtils.showToastRes(PhotoViewerActivity.this, R.string.file_not_found);
                        }
                    } else {
                        showFileNotLoaded();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        // Stops any playing video once the activity leaves the foreground.
        super.onPause();
        pausePlayer();
    }

    /**
     * Tap handler for the avatar image. Hiding passes showToolbar true, so the bottom bar is
     * disabled too; showing passes false, so the bottom bar is not made visible again.
     */
    private void toggleControls(View v) {
        if (controlsVisible) {
            animateControls(false, true);
        }
        else{
            animateControls( true, false);
        }
    }

    /**
     * Each call installs a new adapter and jumps to the initial position. An image there starts
     * its download and shows both bars; a video hides the bars, leaving the player uncovered.
     */
    public final void setupPager(int initialPosition) {

        adapter = new PhotoPagerAdapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(initialPosition);
        if (!isVideoAt(initialPosition)){
            downloadMediaAt(initialPosition);
            animateControls(true,true);
        } else {
            animateControls(false,false);
        }
        // Keeps one page on each side alive, so at most three pages exist at once, and so at most
        // three per-page ExoPlayers.
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // empty
            }

            @Override
            public void onPageSelected(int position) {
                // In messages mode the header is refreshed and an image page is downloaded unless
                // its position was deleted here. getCurrentItem matches position once the
                // selection has been reported.
                if (actionType == typeMessages) {
                    final int currentItem = pager.getCurrentItem();
                    updateHeader(currentItem);
                    if (!isVideoAt(position)){
                        if (deletedIndexes.size() == 0 || !deletedIndexes.contains(position)) {
                            downloadMediaAt(currentItem);
                        }
                   }
                }
                // Every swipe hides the bars and pauses the playing video, so audio never
                // continues from a page that is off screen.
                if (controlsVisible) {
                    animateControls(false,false);
                }
                pausePlayer();
            }
        });
    }

    /**
     * Returns early when the media's imageUrl is an existing file or when there is no subtitle.
     * Otherwise it downloads the subtitle value as a URL, keyed by the message id, with a file
     * extension derived from the media summary's MIME type. The resulting Realm change rebuilds
     * the pages, so the finished file is shown.
     */
    public final void downloadMediaAt(final int position) {
       try {
           CallSession media;
           ChatMessage chatMessage = messages.get(position);
           if (chatMessage != null && chatMessage.getMedia() != null) {
               media = chatMessage.getMedia();
               if (media.getImageUrl() != null && new File(media.getImageUrl()).exists()) {
                   return;
               }
               if (media.getSubtitle() == null ) {
                   return;
               }
               FileTransferManager.getInstance().downloadFromUrl(media.getSubtitle(),chatMessage.getId(), ViewUtils.getExtensionForMimeType(media.getSummary()), 0, null,false, false);
           }
       } catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Builds one FrameLayout per position and uses that layout itself as the page key, which is
     * why isViewFromObject compares by identity.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(tag, "destroyItem: " + position);
            if (isVideoAt(position)){
                try {
                    PlayerView playerView = (PlayerView) ((FrameLayout) object).getChildAt(0);
                    if (playerView != null && playerView.getPlayer() != null) {
                        playerView.getPlayer().release();
                        playerView.setPlayer(null);
                    }

                } catch (Exception e) {
                }
            }
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (actionType == typeMessages) {
                return messages.size();
            } else {
                return pathList.size();
            }

        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return -2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
           AppController context = AppController.getInstance();
            FrameLayout frameLayout = new FrameLayout(context);
            RadialProgressView progressView = new RadialProgressView(context);
           ImageView imageView = new ImageView(context);
            progressView.setProgressColor(-1);
            progressView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_load_button);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundResource(ViewUtils.getSelectableItemBackground(PhotoViewerActivity.this));
            // A tap on the load button starts that position's download and swaps the button for
            // the spinner.
            imageView.setOnClickListener(v -> startDownload(imageView,progressView,position,v));
            String filePath = null;
            ChatMessage message = null ;
            try {
                if (actionType == typeMessages) {
                    message = messages.get(position);
                    if (message != null && message.isRenderable() && message.getMedia() != null) {
                        CallSession media = message.getMedia();
                        if (media.getImageUrl() != null && new File(media.getImageUrl()).exists()) {
                            filePath = media.getImageUrl();
                        } else if (media.getSubtitle() != null) {
                            if (!isVideoAt(position)) {
                                if (deletedIndexes.size() > 0){
                                   if (deletedIndexes.contains(position)){
                                       imageView.setVisibility(View.VISIBLE);
                                   } else {
                                       progressView.setVisibility(View.VISIBLE);
                                   }
                                } else {
                                    progressView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                imageView.setVisibility(View.VISIBLE);
                            }
                            filePath = "";
                        }

                        try {
                            // When the socket is connected and the message came from another
                            // account with a status below 4, requestMessageOnMain is called with
                            // the chat id, the remote id and 4. Failures such as a null sender are
                            // only printed.
                            if (WebSocketClient.connected && !message.getSender().getAccountId().equals(ChatManager.getAccountId()) && message.getStatus() < 4) {
                                ChatManager.getInstance().requestMessageOnMain(actionId, message.getRemoteId(), 4, true);
                            }
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                    } else {
                        // A message that is missing, not renderable or without media closes the
                        // whole viewer.
                        finish();
                    }
                } else if (actionType == typePathList) {
                    filePath = pathList.get(position);
                }

            if (filePath != null) {
                if (isVideoAt(position)) {
                    // Only type 11 messages autoplay, and they also loop with repeat mode 1
                    // (repeat one), while other videos use 0 (off).
                    boolean autoplay = message != null && message.getType() == 11;
                   final PlayerView playerView =  new PlayerView(AppController.getInstance());
                    // Every video page owns a separate player; the shared player field only points
                    // at whichever one last started playing.
                    DefaultTrackSelector trackSelector = new DefaultTrackSelector(PhotoViewerActivity.this, new AdaptiveTrackSelection.Factory());
                    DefaultLoadControl loadControl = new DefaultLoadControl();
                    SimpleExoPlayer exoPlayer =  new SimpleExoPlayer.Builder(PhotoViewerActivity.this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

                            // Type 3 videos get the playback controller; every other video hides
                            // it.
                            if (message != null && message.getType() == 3) {
                                playerView.setControllerHideOnTouch(true);
                                playerView.setUseController(true);
                                playerView.showController();
                            } else {
                                playerView.setControllerHideOnTouch(false);
                                playerView.setUseController(false);
                                playerView.hideController();
                            }
                        playerView.requestFocus();
                        playerView.setPlayer(exoPlayer);
                        // Keeps the bars in step with the player controller: both show together
                        // and hide together.
                        playerView.setControllerVisibilityListener(visibility -> {
                            if (visibility == View.VISIBLE) {
                                animateControls(true, true);
                            } else {
                                animateControls(false, false);
                            }
                        });
                        // Sets isPlaying and player whenever play-when-ready turns on and holds
                        // the screen awake; clears both effects when it turns off.
                        exoPlayer.addListener(new Player.Listener() {
                            @Override
                            public void onPlayWhenReadyChanged(boolean newVal, int i) {

                                if (newVal) {
                                    isPlaying = true;
                                    player = exoPlayer;
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                } else {
                                    isPlaying = false;
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                            }
                        });


                         exoPlayer.addMediaItem(new MediaItem.Builder().setUri(Uri.parse(filePath)).build());
                        exoPlayer.prepare();
                        exoPlayer.setPlayWhenReady(autoplay);
                        exoPlayer.setRepeatMode(autoplay ? 1 : 0);
                    frameLayout.addView(playerView, ViewUtils.createMatchParentParams());

                }
                else {
                    final ZoomImageView zoomImageView = new ZoomImageView(context);
                    zoomImageView.setOnClickListener(v -> {onImageTap(v);});
                    BitmapThumbnailRequest thumbnail = null;
                    // In messages mode the media description is loaded as a rounded thumbnail
                    // shown before the full image.
                    if (actionType == 2 && messages.get(position).getMedia().getDescription() != null) {
                        thumbnail = ManagerHelper.requestManager(AppController.getInstance()).asDrawable().load(messages.get(position).getMedia().getDescription()).transform(new RoundedCornersTransform(AppController.scaleCeil(12), 1));
                    }
                    ((BitmapRequest) GlideManager.with(context).load(filePath).thumbnail(thumbnail).override(150).placeholder(new ColorDrawable(-16777216))).into(zoomImageView);
                    frameLayout.addView(zoomImageView, ViewUtils.createMatchParentParams());
                }
                // The load button and spinner are added last so they draw above the media content.
                frameLayout.addView(imageView, ViewUtils.createFrameParamsScaledGravity(60, 60, 17));
                frameLayout.addView(progressView, ViewUtils.createWrapContentParamsGravity(17));
                } else {
                // Fallback page for a missing file; tapping it toggles the bars without the bottom
                // bar.
                TextView statusText = new TextView(context);
                statusText.setGravity(16);
                statusText.setTextColor(-1);
                statusText.setTypeface(ViewUtils.getRobotoTypeface());
                statusText.setTextSize(2, 16.0f);
                statusText.setPadding(AppController.scaleCeil(2), 0, AppController.scaleCeil(2), 0);
                statusText.setText(PhotoViewerActivity.this.getString(R.string.file_not_found));
                statusText.setOnClickListener(v -> {onTextTap(v);});
                frameLayout.addView(statusText, ViewUtils.createMatchWidthParams());
            }
            }
             catch (Exception e) {
                // A failure part way through is only logged; whatever views were already added
                // stay on the page.
                Log.e(tag, "instantiateItem: " + e.getMessage());
            }
            // The page is always attached and returned, even when building it failed.
            container.addView(frameLayout, ViewUtils.createMatchParentParams());

            return frameLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Swaps the load button for the spinner and starts the download. The page is rebuilt with
         * the file once the data changes.
         */
        private void startDownload(final ImageView imageView1, final RadialProgressView progressView1, final int position, final View view){
            imageView1.setVisibility(View.GONE);
            progressView1.setVisibility(View.VISIBLE);
            downloadMediaAt(position);
        }

        /**
         * Tap on an image page: hides or shows both bars according to controlsVisible.
         */
        private void onImageTap(View v){
            if (controlsVisible) {
            animateControls(false, true);
            } else {
            animateControls(true, true);
            }
           }

        private void onTextTap(View v){
            if (controlsVisible) {
                animateControls(false, false);
            } else {
                animateControls(true,false);
            }
        }
    }

    /**
     * Called on changes to the channel object during its download. It hides the spinner, and once
     * localPath is set it loads that file and rebuilds the menu, since the save item depends on
     * that file existing.
     */
    private void onChannelDownloaded(RealmModel realmModel, ObjectChangeSet changeSet) {
        progressView.setVisibility(View.GONE);
        if (channel.getLocalPath() == null) {
            return;
        }
        loadImage((BitmapRequest<Bitmap>) null, channel.getLocalPath());
        invalidateOptionsMenu();
    }

    /**
     * Same flow for a group: it hides the spinner and loads the local file once there is one. The
     * rebuilt menu still hides save, as group mode always does.
     */
    private void onGroupDownloaded (RealmModel realmModel, ObjectChangeSet changeSet){
        progressView.setVisibility(View.GONE);
        if (group.getLocalFile() == null) {
            return;
        }
        loadImage((BitmapRequest<Bitmap>) null, group.getLocalFile());
        invalidateOptionsMenu();
    }
}
