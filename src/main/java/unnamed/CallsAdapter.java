/*
 * Binds messages that carry a call session to RowCallsItem rows in a RecyclerView, taking the list
 * from ChatManager's recent messages for the archived or unarchived set. onBindViewHolder first
 * looks up the message's Channel. It then picks the title, avatar source, online badge and visible
 * buttons by whether the session is a conference, picks the direction icon, tint and subtitle, and
 * attaches click handlers. Each handler checks that the holder still has an adapter position
 * before forwarding to the inherited clickListener. selectedIds holds the selection state:
 * setSelectedIds replaces it and rebinds all rows, and the select box adds or removes session
 * categories in it.
 */
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestBuilder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowCallsItem;

public class CallsAdapter extends ItemListAdapter<ChatMessage, CallsAdapter.CallViewHolder> {

    /**
     * Holds no fields of its own; bind and recycle cast itemView back to RowCallsItem.
     */
    public static final class CallViewHolder extends RecyclerView.ViewHolder {
        public CallViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final Context context;
    /**
     * Null while no selection is active; onRowLongClick forwards long presses only while it is
     * null.
     */
    public ArrayList<String> selectedIds = null;

    /**
     * archived chooses which recent-message list backs the adapter; stable ids are off, so rows
     * are not matched by id across notifyDataSetChanged.
     */
    public CallsAdapter(Context context, boolean archived) {
        super(ChatManager.getInstance().getRecentMessages(archived));
        this.context = context;
        setHasStableIds(false);
    }

    // ── ViewHolder factory ────────────────────────────────────────────────────

    @NonNull
    @Override
    public CallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every item uses the same freshly built RowCallsItem.
        return new CallViewHolder(new RowCallsItem(context));
    }

    // ── Bind ──────────────────────────────────────────────────────────────────

    @Override
    public void onBindViewHolder(@NonNull CallViewHolder holder, int position) {
        ChatMessage message = getItem(position);
        RowCallsItem row = (RowCallsItem) holder.itemView;

        // A message without a session returns before any view is touched, so the row keeps
        // whatever content it already had.
        if (message == null || message.getCallSession() == null) return;

        CallSession  session     = message.getCallSession();
        boolean      isConfCall  = session.isConference();
        // May be null; both branches check it before reading titles, owners or messages.
        Channel      channel     = ChatManager.getInstance().getChannelById(message.getChatId());

        // These defaults remain when the channel or owner is missing: no avatar model and no
        // online badge.
        String  avatarKey   = null;
        String  displayName = null;
        Object  thumbnail   = null;
        boolean isOnline    = false;

        int missedCount = 0;

        // Conference rows show only the info button, and the join area only while the session is
        // active.
        if (isConfCall) {
            row.statusBadge.setVisibility(View.GONE);
            row.infoButton.setVisibility(View.VISIBLE);
            row.audioButton.setVisibility(View.GONE);
            row.videoButton.setVisibility(View.GONE);
            row.joinContainer.setVisibility(session.isActive() ? View.VISIBLE : View.GONE);

            if (channel != null) {
                // The avatar model falls back to the channel name when there is no thumbnail URL,
                // and it is passed to Glide as is.
                avatarKey   = channel.getThumbnailUrl() != null
                        ? channel.getThumbnailUrl() : channel.getName();
                displayName = !TextUtils.isEmpty(channel.getTitle())
                        ? channel.getTitle() : context.getString(R.string.conference_call);
                // Counts the chat's calls (type 200) not deleted (state 2). The title shows the count
                // only when it is above one.
                missedCount = channel.getMessages()
                        .where().equalTo("type", 200).notEqualTo("state", 2)
                        .findAll().size();
                thumbnail   = avatarKey;
            } else {
                displayName = null;
            }

        } else {
            // All buttons are hidden first because rows are reused; the owner checks below show
            // them again only where they apply.
            displayName = context.getString(R.string.user);
            row.infoButton.setVisibility(View.GONE);
            row.joinContainer.setVisibility(View.GONE);
            row.videoButton.setVisibility(View.GONE);
            row.audioButton.setVisibility(View.GONE);

            if (channel != null) {
                String profileName = null;

                // Channels of kind "Saved" use fixed text and a fixed icon and skip the owner
                // lookup, so they get no call buttons and profileName stays null.
                if ("Saved".equals(channel.getKind())) {
                    displayName = context.getString(R.string.saved_messages);
                    thumbnail   = R.drawable.ic_saved_messages;
                } else {
                    AccountProfile owner = channel.getOwner();
                    if (owner != null) {
                        isOnline    = owner.isActive();
                        profileName = owner.getProfileName();
                        displayName = owner.getDisplayNameOrDefault(false);

                        // Deleted owners get the deleted-account icon and no call buttons; video
                        // is offered only when the owner is active.
                        if (owner.isDeleted()) {
                            thumbnail = R.drawable.ic_deleted_account;
                        } else {
                            row.audioButton.setVisibility(View.VISIBLE);
                            if (owner.isActive())
                                row.videoButton.setVisibility(View.VISIBLE);

                            // The owner's first contact id becomes the Glide model for the avatar.
                            thumbnail = owner.getFirstContactId();
                        }
                    }
                }

                missedCount = channel.getMessages()
                        .where().equalTo("type", 200).notEqualTo("state", 2)
                        .findAll().size();

                // The status icon depends on the profile name only while the socket is connected;
                // the badge's visibility depends only on isOnline.
                boolean connected = WebSocketClient.connected;
                row.statusBadge.setImageResource(
                        connected ? AvatarHelper.getStatusIcon(profileName)
                                : R.drawable.ic_invisible);
                row.statusBadge.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            }
        }

        // For a displayName of "Team" and a count of 3, the title is "Team (3)"; for a count of 0
        // or 1 it is "Team " with a trailing space.
        row.titleView.setText(String.format("%s %s",
                displayName,
                missedCount > 1 ? "(" + missedCount + ")" : ""));

        row.detailView.setText(DateTimeUtils.formatMessageDate(message.getDate()));
        row.subtitleView.setTextColor(ThemeManager.getInstance().getColor("key_textSecondaryColor"));

        int iconRes;
        // Red is the default. The incoming branch switches to blue and the outgoing branch to
        // green, and the missed cases switch back to red.
        int iconTint = Color.RED;

        // isMuted selects the video variants. A video call counts as missed when its duration is 0
        // or less. A voice call also has to be inactive, so an ongoing voice call with zero
        // duration shows as incoming rather than missed.
        if (session.isIncoming()) {
            iconTint = context.getResources().getColor(R.color.blue);

            if (session.isMuted()) {
                iconRes = R.drawable.ic_inc_video_call;
                if (session.getDurationMillis() <= 0L) {
                    iconTint = Color.RED;
                    iconRes  = R.drawable.ic_mis_video_call;
                    row.subtitleView.setText(isConfCall
                            ? R.string.missed_video_conf
                            : R.string.missed_video_call);
                } else {
                    row.subtitleView.setText(isConfCall
                            ? R.string.in_video_conf
                            : R.string.in_video_call);
                }
            } else {
                iconRes = R.drawable.ic_inc_voice_call;
                if (session.getDurationMillis() <= 0L && !session.isActive()) {
                    iconTint = Color.RED;
                    iconRes  = R.drawable.ic_mis_voice_call;
                    row.subtitleView.setText(isConfCall
                            ? R.string.missed_audio_conf
                            : R.string.missed_call);
                } else {
                    row.subtitleView.setText(isConfCall
                            ? R.string.in_conf_call
                            : R.string.in_call);
                }
            }

        } else {
            // Outgoing calls are always tinted green and never shown as missed.
            iconRes  = R.drawable.ic_out_voice_call;
            iconTint = context.getResources().getColor(R.color.green);

            if (session.isMuted()) {
                iconRes = R.drawable.ic_out_video_call;
                row.subtitleView.setText(R.string.out_video_call);
            } else if (isConfCall) {
                row.subtitleView.setText(R.string.out_conf_call);
            } else {
                // A mode of "peer2PSDN" gives a subtitle such as "<out_call> (<call_to_gsm>)"; any
                // other mode uses the call_to_app label.
                boolean isGsm = session.getMode().equals("peer2PSDN");
                row.subtitleView.setText(String.format("%s (%s)",
                        context.getText(R.string.out_call),
                        isGsm ? context.getString(R.string.call_to_gsm)
                                : context.getString(R.string.call_to_app)));
            }
        }

        row.typeIcon.setImageResource(iconRes);
        row.typeIcon.setColorFilter(iconTint);

        // This placeholder is an image built from displayName. Glide shows it until the main load
        // finishes and does not keep it in the disk cache.
        RequestBuilder<Bitmap> thumbnailRequest = ManagerHelper.getRequestManager(AppController.getInstance())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(ImageUrlFactory.Builder.build(displayName));

        // The main model is a URL or name string, a drawable id, a contact id or null, depending
        // on the branch taken above, and it is circle-cropped into the avatar.
        ManagerHelper.getRequestManager(AppController.getInstance())
                .asBitmap()
                .thumbnail(thumbnailRequest)
                .load(thumbnail)
                .circleCrop()
                .into(row.avatarView);

        // Listeners are set again on every bind so that they capture this message; otherwise a
        // reused row would act on the message it held before. The audio button and the join area
        // share the voice handler.
        row.videoButton.setOnClickListener(v -> onVideoCallClick(holder, message, v));

        android.view.View.OnClickListener voiceListener = v -> onVoiceCallClick(holder, message, v);
        row.audioButton.setOnClickListener(voiceListener);
        row.joinContainer.setOnClickListener(voiceListener);

        row.infoButton.setOnClickListener(v -> onInfoClick(holder, message, v));

        row.selectBox.setOnClickListener(
                v -> onSelectionToggle(holder, session, row, message, v));

        row.setOnClickListener(v -> onRowClick(holder, message, v));

        row.setOnLongClickListener(v -> onRowLongClick(holder, message, v));
    }

    // ── Recycler overrides ────────────────────────────────────────────────────

    @Override
    public boolean onFailedToRecycleView(@NonNull CallViewHolder holder) {
        // Returning true tells RecyclerView to recycle the view even though it has transient
        // state.
        return true;
    }

    @Override
    public void onViewRecycled(@NonNull CallViewHolder holder) {
        // Only images and texts are cleared here; visibility and listeners are set again in
        // onBindViewHolder.
        RowCallsItem row = (RowCallsItem) holder.itemView;
        row.typeIcon.setImageDrawable(null);
        row.avatarView.setImageDrawable(null);
        row.titleView.setText("");
        row.subtitleView.setText("");
        row.detailView.setText("");
        super.onViewRecycled(holder);
    }

    // ── Click handlers ────────────────────────────────────────────────────────

    private boolean onRowLongClick(CallViewHolder holder, ChatMessage message, View v) {
        // Always returns true, so the long press is consumed even when it is not forwarded because
        // a selection is active.
        if (selectedIds == null && clickListener != null
                && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            clickListener.onItemLongClick(message, holder.getAdapterPosition());
        }
        return true;
    }

    /**
     * Row clicks and info clicks report the same onItemClick call, with a null third argument.
     */
    private void onRowClick(CallViewHolder holder, ChatMessage message, View v) {
        if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            clickListener.onItemClick(message, holder.getAdapterPosition(), null);
        }
    }

    /**
     * Selection is keyed by session.getCategory(). The contains check toggles membership, so the
     * same category is never added twice through this path, and the whole list is then reported to
     * the listener.
     */
    private void onSelectionToggle(CallViewHolder holder, CallSession session,
                                   RowCallsItem row, ChatMessage message, View v) {
        if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            if (selectedIds.contains(session.getCategory())) {
                selectedIds.remove(session.getCategory());
                row.selectBox.setChecked(false, true);
            } else {
                selectedIds.add(session.getCategory());
                row.selectBox.setChecked(true, true);
            }
            clickListener.onSelectionChanged(selectedIds, message, true);
        }
    }

    private void onInfoClick(CallViewHolder holder, ChatMessage message, View v) {
        if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            clickListener.onItemClick(message, holder.getAdapterPosition(), null);
        }
    }

    private void onVoiceCallClick(CallViewHolder holder, ChatMessage message, View v) {
        if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // The voice button and the join area pass action 1; the video button passes 0.
            clickListener.onItemAction(message, 1);
        }
    }

    private void onVideoCallClick(CallViewHolder holder, ChatMessage message, View v) {
        if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            clickListener.onItemAction(message, 0);
        }
    }

    // ── Selection ─────────────────────────────────────────────────────────────

    public void setSelectedIds(ArrayList<String> selectedIds) {
        // The list is stored by reference, not copied, and notifyDataSetChanged rebinds every row
        // against it.
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }
}
