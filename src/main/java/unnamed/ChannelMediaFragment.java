/*
 * Shows one chat channel's attachments of a single kind, chosen by the type argument: 2 gives a
 * grid of picture and video cells, while 5, 7 and 9 give one-column lists of voice messages,
 * shared contacts and files. onCreate reads the channel id and type from the arguments.
 * onCreateView runs the matching attachment query, builds the views in code and wraps a
 * MediaAdapter in a SectionedAdapter that adds one header per day. The adapter reads the same type
 * to pick its row class and binding, and the click listener reads it to pick what a tap does: open
 * the viewer, open or download a file, or offer contact actions. After a configuration change the
 * grid's column count is worked out again from the device and its rotation.
 */
package unnamed;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.RequestBuilder;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tj.takom.salom.R;
import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.PhotoViewerActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.utils.TextDrawable;
import tj.takom.salom.widgets.rows.RowChatMedia;
import tj.takom.salom.widgets.rows.RowFileItem;
import io.realm.RealmResults;

public class ChannelMediaFragment extends SessionFragment {

    public String localChannelId;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public GridLayoutManager layoutManager;
    /**
     * Column count handed to the grid layout. List types force it to 1, and for type 2
     * updateSpanCount switches it between 3 and 5.
     */
    public int spanCount = 3;
    /**
     * Live query results, shared by the day-section builder and the adapter. They stay null when
     * the type matches none of the queries.
     */
    public RealmResults<ChatMessage> items;
    public MediaAdapter adapter;
    /**
     * Attachment kind. Types 2, 5, 7 and 9 are handled, and the value drives the query, the row
     * class, the binding and the tap action, so it must be set before onCreateView runs.
     */
    public int channelType = 0;

    /**
     * Puts the text on the system clipboard, using the same text as the clip label. Any failure,
     * such as the fragment having no activity, is logged instead of thrown.
     */
    public final void copyToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(text, text);
            if (clip != null) {
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception e) {
            AppController.logError("copyText", e.getMessage());
        }
    }

    /**
     * The channel id and type travel as arguments, so a fragment the framework recreates gets them
     * back. onCreate reads these same two keys.
     */
    public static ChannelMediaFragment newInstance(String localChannelId, int type) {
        ChannelMediaFragment fragment = new ChannelMediaFragment();
        Bundle args = new Bundle();
        args.putString("localChannelId", localChannelId);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes how many columns are needed, but the new layout is not measured yet, so
        // the update waits for the next draw.
        setupPreDrawListener();
    }

    /**
     * Registers a one-shot pre-draw hook. updateSpanCount runs once just before the next frame,
     * and then the hook removes itself so it does not run on every later frame.
     */
    public final void setupPreDrawListener() {
        if (recyclerView != null) {
            recyclerView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            updateSpanCount();
                            if (recyclerView != null) {
                                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            // Returning true lets the pending frame go on and draw.
                            return true;
                        }
                    }
            );
        }
    }

    /**
     * Chooses 5 columns on tablets or at a 90 or 270 degree rotation and 3 otherwise. For example,
     * a phone turned to 90 degrees goes from 3 columns to 5.
     */
    public final void updateSpanCount() {
        // only the media grid adapts its column count
        if (channelType != 2) {
            return;
        }
        WindowManager wm = (WindowManager) AppController.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();

        if (ViewUtils.isTabletDevice()) {
            spanCount = 5;
        } else {

            if (rotation == Surface.ROTATION_270
                    || rotation == Surface.ROTATION_90) {
                spanCount = 5;
            } else {
                spanCount = 3;
            }
        }


        // layoutManager and adapter are assigned together in onCreateView, so both are null when
        // the view was built empty, and this whole step is skipped.
        if (layoutManager != null) {
            layoutManager.setSpanCount(spanCount);
            // Rebinding every row lets the cells take their new width. Scrolling back to the first
            // visible item keeps the list near where it was.
            adapter.notifyDataSetChanged();
            int index = layoutManager.findFirstVisibleItemPosition();
            layoutManager.scrollToPosition(index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localChannelId = getArguments().getString("localChannelId");
        // A missing type falls back to 2, the media grid.
        channelType = getArguments().getInt("type", 2);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole screen is built in code: a full-size frame holding a centered empty-state text
        // under a full-size list.
        FrameLayout layout = new FrameLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        layout.setLayoutParams(lp);
        // Background and text colors come from theme keys in the session store.
        layout.setBackgroundColor(sessionStore.getColor("key_mainBackground"));

        emptyView = new TextView(getContext());
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        layout.addView(emptyView, llp);
        emptyView.setTypeface(ViewUtils.getRobotoTypeface());
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.setPadding(AppController.scaleCeil(10), 0, AppController.scaleCeil(10), AppController.scaleCeil(50));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        emptyView.setTextColor(sessionStore.getColor("key_greyColor"));
        // Stays hidden unless the query comes back empty or the adapter later reports that it has
        // no items.
        emptyView.setVisibility(View.GONE);

        recyclerView = new RecyclerView(getContext());

        layout.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // These defaults remain when the type is not 2, 5, 7 or 9. In that case no query runs, and
        // items keeps its earlier value, which is null on the first build.
        int resId = R.string.app_name;
        int emptyResId = 0;
        switch (channelType) {
            case 2: {
                // The grid fetches message types 2 and 3. The binding below shows the badge only
                // on items whose type is not 2.
                items = ChatManager.getInstance().getAttachmentsQuery(localChannelId, new Integer[]{2, 3});
                resId = R.string.no_media;
                emptyResId = R.drawable.ic_not_media;

            }
            break;
            case 5: {
                // List types use one column, and updateSpanCount leaves them at 1 because it
                // returns early for any type other than 2.
                spanCount = 1;
                items = ChatManager.getInstance().getAttachmentsQuery(localChannelId, new Integer[]{5});
                resId = R.string.no_audio;
                emptyResId = R.drawable.ic_not_files;

            }
            break;
            case 7: {
                spanCount = 1;
                items = ChatManager.getInstance().getAttachmentsQuery(localChannelId, new Integer[]{7});
                resId = R.string.no_contacts;
                emptyResId = R.drawable.ic_not_contacts;
                // Only the contact list gets row dividers.
                recyclerView.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(), AppController.scaleCeil(73)));

            }
            break;
            case 9: {
                spanCount = 1;
                items = ChatManager.getInstance().getAttachmentsQuery(localChannelId, new Integer[]{9});
                resId = R.string.no_files;
                emptyResId = R.drawable.ic_not_files;

            }
            break;
        }

        emptyView.setText(resId);


        // Sets the type's picture as the top compound drawable and keeps the drawables on the
        // other three sides. If the lookup fails, the error is printed and the text still shows.
        try {
            AppCompatDrawableManager drawableManager = AppCompatDrawableManager.get();
            emptyView.setCompoundDrawablesWithIntrinsicBounds(
                    emptyView.getCompoundDrawables()[0],
                    drawableManager.getDrawable(getContext(), emptyResId),
                    emptyView.getCompoundDrawables()[2],
                    emptyView.getCompoundDrawables()[3]
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // An empty or absent result returns only the empty state. layoutManager and adapter then
        // stay null, which updateSpanCount and onResume both check.
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);

            return layout;
        }
        // At this point spanCount is 3 for the grid and 1 for the lists.
        layoutManager = new GridLayoutManager(getContext(), spanCount);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new MediaAdapter(items);

        // Every tap action needs the message's call session, so a tap on a message without one
        // does nothing.
        AdapterListener listener = new AdapterListener() {
            @Override
            public void onItemClick(Object item, int position, String id) {
                ChatMessage message = (ChatMessage) item;
                CallSession callSession = message.getCallSession();
                if (callSession == null) {
                    return;
                }
                switch (getChannelType(ChannelMediaFragment.this)) {
                    case 2: {

                        // Opens the viewer at this message when the session has either a file path
                        // or a download link, the two values that cases 5 and 9 use.
                        if (callSession.getImageUrl() != null || callSession.getSubtitle() != null) {
                            try {
                                // A launch failure is printed, and the tap is dropped.
                                PhotoViewerActivity.start(getActivity(), 2, null, 0, null, getLocalChannelId(ChannelMediaFragment.this), message.getMessageId());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }
                    break;
                    case 5: {
                        // A local path opens through an intent. Otherwise the subtitle value is
                        // downloaded under the message id, with an extension taken from the MIME
                        // type in the summary, and only while a network is connected.
                        if (callSession.getImageUrl() != null) {
                            try {
                                ViewUtils.openFileWithIntent(new File(callSession.getImageUrl()), getActivity());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (callSession.getSubtitle() != null) {
                            // download
                            if (ViewUtils.isNetworkConnected(getActivity())) {
                                FileTransferManager.getInstance().downloadFromUrl(
                                        callSession.getSubtitle(),
                                        message.getMessageId(),
                                        ViewUtils.getExtensionForMimeType(callSession.getSummary()),
                                        message.getType(),
                                        null,
                                        true
                                        , false
                                );
                            }

                        }


                    }
                    break;
                    case 7: {
                        // The contact's number is kept in the stream URL field. A match in the
                        // contacts repository adds the info option.
                        String number = callSession.getStreamUrl();
                        ChatRoom user = ContactsRepository.getInstance().findPhoneByNumber(number);
                        boolean isValidUser = user != null;

                        ArrayList<AccountOption> accountOptions = new ArrayList<>();
                        if (isValidUser) {
                            accountOptions.add(new AccountOption(getString(R.string.info), R.drawable.ic_info_black_24dp));
                        }
                        accountOptions.add(new AccountOption(getString(R.string.copy_number), R.drawable.ic_content_copy_black_24dp));

                        accountOptions.add(new AccountOption(getString(R.string.call_to_gsm), R.drawable.ic_call_black_24dp));

                        // The dialog title is the stored name, or the raw number when the name is
                        // empty.
                        AccountPickerDialog d = new AccountPickerDialog(
                                getActivity(),
                                TextUtils.isEmpty(callSession.getDisplayName()) ? number : callSession.getDisplayName(),
                                accountOptions);
                        // the index refers to the option list built above, which has the info entry only for known users
                        d.show(index -> {
                            // For a known user, index 0 is info, 1 is copy and 2 is call. For an
                            // unknown user, index 0 is copy and 1 is call.
                            if (index == 0) {
                                if (isValidUser) {
                                    // With linked accounts, the details screen opens by the first
                                    // account id. Otherwise it opens by the contact's own id.
                                    if (user.getLinkedAccounts().size() > 0) {
                                        ContactDetailsActivity.start2(
                                                getActivity(),
                                                ((RealmStringValue) user.getLinkedAccounts().first()).getAccountId(),
                                                null,
                                                null,
                                                false
                                        );
                                    } else {
                                        ContactDetailsActivity.start2(
                                                getActivity(),
                                                null,
                                                user.getIdValue(),
                                                null,
                                                false
                                        );
                                    }
                                } else {
                                    copyText(ChannelMediaFragment.this, number);
                                }
                            } else if (index == 1) {
                                if (isValidUser) {
                                    copyText(ChannelMediaFragment.this, number);
                                } else {
                                    // The call uses the number read again from the message's
                                    // session.
                                    ViewUtils.startPeerCall(getActivity(), message.getCallSession().getStreamUrl(), true);
                                }
                            } else {
                                ViewUtils.startPeerCall(getActivity(), message.getCallSession().getStreamUrl(), true);
                            }
                        });
                    }
                    break;
                    case 9: {
                        // open

                        if (callSession.getImageUrl() != null) {
                            try{
                                ViewUtils.openFileWithIntent(new File(callSession.getImageUrl()), getActivity());
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }

                        } else if (callSession.getSubtitle() != null) {
                            // download
                            if (ViewUtils.isNetworkConnected(getActivity())) {
                                FileTransferManager.getInstance().downloadFromUrl(
                                        callSession.getSubtitle(),
                                        message.getMessageId(),
                                        ViewUtils.getExtensionForMimeType(callSession.getSummary()),
                                        message.getType(),
                                        null,
                                        true
                                        , false
                                );
                            }

                        }

                    }
                    break;
                }


            }

            @Override
            public void onItemSelected(Object item, int position) {


            }

            @Override
            public void onSelectionChanged(ArrayList items, Object item, boolean shouldPerformSelection) {

            }

            @Override
            public void onItemLongClick(Object item, int position) {

            }
        };

        // Switches between the empty text and the list when the adapter reports that its contents
        // became empty or non-empty.
        EmptyStateListener emptyStateListener = new EmptyStateListener() {
            @Override
            public void onEmpty() {
                getEmptyView(ChannelMediaFragment.this).setVisibility(View.VISIBLE);
                getRecyclerView(ChannelMediaFragment.this).setVisibility(View.GONE);
            }

            @Override
            public void onNotEmpty() {
                getEmptyView(ChannelMediaFragment.this).setVisibility(View.GONE);
                getRecyclerView(ChannelMediaFragment.this).setVisibility(View.VISIBLE);
            }
        };

        adapter.setAdapterListener(listener);
        adapter.setEmptyStateListener(emptyStateListener);
        List<SectionedAdapter.Section> sections =
                new ArrayList<SectionedAdapter.Section>();
        String headerTitle = "";
        // A section starts at each index whose day label differs from the label before it. For
        // example, labels Mon, Mon, Tue, Tue, Mon give sections at 0, 2 and 4. Items are not
        // regrouped, so a day that comes back later gets a second header.
        for (int i = 0; i < items.size(); i++) {
            if (!DateTimeUtils.formatDayLabel(items.get(i).getTimestamp()).equals(headerTitle)) {
                headerTitle = DateTimeUtils.formatDayLabel(items.get(i).getTimestamp());
                sections.add(new SectionedAdapter.Section(i, headerTitle));
            }
        }

        // The array is sized to the list, so toArray fills it in place.
        SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];


        // The list is given the sectioned wrapper, and the media adapter supplies the rows inside
        // it.
        SectionedAdapter sectionedAdapter = new SectionedAdapter(getContext(), recyclerView, adapter);
        sectionedAdapter.setSections(sections.toArray(dummy));
        recyclerView.setAdapter(sectionedAdapter);

        return layout;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on return, so changes to the messages made while the screen was away
        // show up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRetainInstance(boolean retain) {
        super.setRetainInstance(retain);
    }


    /**
     * Static accessors that the anonymous listeners and the inner adapter use to reach the
     * fragment's fields.
     */
    public static int getChannelType(ChannelMediaFragment fragment) {
        return fragment.channelType;
    }

    public static String getLocalChannelId(ChannelMediaFragment fragment) {
        return fragment.localChannelId;
    }

    public static void copyText(ChannelMediaFragment fragment, String text) {
        fragment.copyToClipboard(text);
    }

    public static TextView getEmptyView(ChannelMediaFragment fragment) {
        return fragment.emptyView;
    }

    public static RecyclerView getRecyclerView(ChannelMediaFragment fragment) {
        return fragment.recyclerView;
    }

    public static void refreshSpanCount(ChannelMediaFragment fragment) {
        fragment.updateSpanCount();
    }

    /**
     * Adapter over the live query results. Its row class, binding and recycling all branch on the
     * fragment's channel type.
     */
    public class MediaAdapter extends ItemListAdapter<ChatMessage, RecyclerView.ViewHolder> {

        /**
         * Reads the static DEFAULT color generator through a null-typed expression. Java resolves
         * static members by type, so nothing is dereferenced.
         */
        public TextDrawable.ColorGenerator avatarStyle = ((TextDrawable.ColorGenerator) null).DEFAULT;

        public MediaAdapter(RealmResults<ChatMessage> results) {
            super(results);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // List types get a file-style row and the grid gets a media cell. onBindViewHolder and
            // onViewRecycled cast itemView to these same classes.
            if (getChannelType(ChannelMediaFragment.this) == 9 || getChannelType(ChannelMediaFragment.this) == 7 || getChannelType(ChannelMediaFragment.this) == 5) {
                RowFileItem view = new RowFileItem(getContext());
                return new MediaViewHolder(view);
            } else {
                RowChatMedia view = new RowChatMedia(getContext());
                return new MediaViewHolder(view);
            }

        }


        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // Clears the pending image load on the reused view, so a late result cannot land in a
            // row that now shows another message.
            if (getChannelType(ChannelMediaFragment.this) == 2) {
                RowChatMedia row = (RowChatMedia) holder.itemView;
                ManagerHelper.with(AppController.getInstance()).clear(row.thumbnail);
            } else if (getChannelType(ChannelMediaFragment.this) == 9 || getChannelType(ChannelMediaFragment.this) == 7) {
                RowFileItem row = (RowFileItem) holder.itemView;
                ManagerHelper.with(AppController.getInstance()).clear(row.fileIcon);
            }
        }

        private void onItemClicked(@NonNull final MediaViewHolder holder, ChatMessage message, View view) {
            if (clickListener != null) {
                // -1 means the holder is no longer bound to a position, so the tap is dropped.
                if (holder.getBindingAdapterPosition() == -1) return;
                clickListener.onItemClick(message, holder.getBindingAdapterPosition(), null);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ChatMessage item = getItem(position);
            CallSession callSession = item.getCallSession();
            final MediaViewHolder h = (MediaViewHolder) holder;

            if (getChannelType(ChannelMediaFragment.this) == 2) {
                RowChatMedia row = (RowChatMedia) h.itemView;
                if (callSession != null) {
                    // Type 2 items hide the badge and load the image URL, with the description
                    // URL, when present, as a center-cropped, rounded preview until the full image
                    // arrives. Other types show the badge and load only the description.
                    if (item.getType() == 2) {
                        row.videoBadge.setVisibility(View.GONE);
                        RequestBuilder requestBuilder = null;
                        // When this stays null, thumbnail(null) requests no preview.
                        if (callSession.getDescription() != null) {
                            requestBuilder = ManagerHelper.with(AppController.getInstance())
                                    .asBitmap()
                                    .load(callSession.getDescription())
                                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransform(AppController.scaleCeil(12), 1)));
                        }

                        ManagerHelper.with(AppController.getInstance())
                                .asBitmap()
                                .load(callSession.getImageUrl())
                                .thumbnail(requestBuilder)
                                .centerCrop()
                                .placeholder(new ColorDrawable(Color.GRAY))
                                .transition(BitmapTransitionOptions.withCrossFade(200))
                                .into(row.thumbnail);


                    } else {
                        row.videoBadge.setVisibility(View.VISIBLE);
                        ManagerHelper.with(AppController.getInstance())
                                .asBitmap()
                                .load(callSession.getDescription()).transition(BitmapTransitionOptions.withCrossFade(200)).placeholder(new ColorDrawable(Color.GRAY))
                                .into(row.thumbnail);

                    }

                }


            } else if (getChannelType(ChannelMediaFragment.this) == 9) {
                RowFileItem row = (RowFileItem) h.itemView;
                if (callSession != null) {
                    // The extension is the text after the last dot of the display name.
                    // report.final.pdf gives pdf, while notes and archive. both give an empty
                    // extension.
                    String ext = "";
                    boolean hasName = callSession.getDisplayName() != null && callSession.getDisplayName().length() > 0;
                    if (hasName) {
                        int i = callSession.getDisplayName().lastIndexOf('.');
                        if (i == -1) {
                            ext = "";
                        } else {
                            ext = callSession.getDisplayName().substring(i + 1);
                        }

                    }
                    if (ext.length() > 0) {
                        boolean isNormalImage = false;
                        // The match is case-sensitive, so JPG or PNG goes to the tinted-icon
                        // branch.
                        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("webp")) {
                            isNormalImage = true;
                        }
                        // Only these image extensions with a capacity of at most 2 * 1024 * 1024 =
                        // 2,097,152 load a real preview, from the description if set, otherwise
                        // from the local path.
                        if (isNormalImage && callSession.getCapacity().intValue() <= 2 * 1024 * 1024) {

                            ManagerHelper.with(AppController.getInstance()).asBitmap().placeholder(R.drawable.ic_file).load(callSession.getDescription() != null ? callSession.getDescription() : callSession.getImageUrl()).into(row.fileIcon);
                            // Rows are reused, so a tint left over from the other branch has to be
                            // cleared.
                            row.fileIcon.setColorFilter(null);
                            row.extension.setVisibility(View.GONE);
                        } else {

                            // Other files show the generic icon, multiplied by a color chosen from
                            // the extension, with the extension text shown on the row.
                            int color = avatarStyle.getColor(ext);

                            row.fileIcon.setImageResource(R.drawable.ic_file);
                            row.fileIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                            row.extension.setText(ext);
                            row.extension.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // set default icon
                        int color = avatarStyle.getDefaultColor();

                        row.fileIcon.setImageResource(R.drawable.ic_file);
                        row.fileIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                        // A named file with no extension still shows the extension view, here with
                        // empty text.
                        if (hasName) {
                            row.extension.setText(ext);
                            row.extension.setVisibility(View.VISIBLE);
                        }
                    }
                    row.nameView.setText(callSession.getDisplayName());
                    // The capacity is shown as a formatted file size.
                    row.sizeView.setText(ViewUtils.formatFileSize(callSession.getCapacity().intValue()));
                }

            } else if (getChannelType(ChannelMediaFragment.this) == 5) {
                RowFileItem row = (RowFileItem) h.itemView;
                if (callSession != null) {
                    // Voice rows show a play icon on a grey circle and the message time in place
                    // of a size. The name is the sender's, or a generic voice label when there is
                    // no sender.
                    row.fileIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);

                    row.fileIcon.setBackground(ViewUtils.createOvalDrawable(ChannelMediaFragment.this.sessionStore.getColor("key_greyColor")));
                    row.extension.setVisibility(View.GONE);
                    row.sizeView.setText(DateTimeUtils.formatTime(item.getTimestamp()));


                    AccountProfile from = item.getSender();
                    if (from != null) {
                        row.nameView.setText(from.getDisplayNameOrDefault(false));
                    } else {
                        row.nameView.setText(R.string.voice);
                    }
                }

            } else if (getChannelType(ChannelMediaFragment.this) == 7) {
                RowFileItem row = (RowFileItem) h.itemView;
                if (callSession != null) {
                    row.fileIcon.setImageResource(R.drawable.ic_profile);
                    // Contact rows show a tinted, centered profile icon and the formatted number
                    // as the second line. The name line shows the stored name, or the number again
                    // when the name is empty.
                    row.fileIcon.setColorFilter(ChannelMediaFragment.this.sessionStore.getColor("key_tamosColor"));
                    row.fileIcon.setScaleType(ImageView.ScaleType.CENTER);
                    row.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                    row.sizeView.setText(PhoneFormatter.formatInternational(callSession.getStreamUrl()));
                    if (TextUtils.isEmpty(callSession.getDisplayName())) {
                        row.nameView.setText(PhoneFormatter.formatInternational(callSession.getStreamUrl()));
                    } else {
                        row.nameView.setText(callSession.getDisplayName());
                    }
                }
            }


            // The listener is set again on each bind so that it captures this row's message. The
            // holder's live position is checked when the tap happens.
            h.itemView.setOnClickListener(view -> onItemClicked(h, item, view));

        }


        /**
         * A plain holder. All per-type access goes through casts of itemView.
         */
        public class MediaViewHolder extends RecyclerView.ViewHolder {
            public MediaViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

}
