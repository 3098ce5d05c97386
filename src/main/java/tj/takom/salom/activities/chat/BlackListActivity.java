/*
 * Lists the participants of one chat channel as a black list and lets the user take a participant
 * off it. The start method passes a channel id as the "EXTRA_CHANNEL_ID" extra. onCreate looks the
 * channel up through ChatManager, finishes if the id or channel is missing, and subscribes to
 * channel updates that redraw the list. The inner adapter reads rows straight from the channel's
 * participants on every bind. Tapping a row asks for confirmation, then sends a ChannelUpdate over
 * the WebSocket that whitelists that participant's recipient key, and reports the outcome on the
 * UI thread as a toast or an error dialog.
 */
package tj.takom.salom.activities.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.bumptech.glide.Priority;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.rows.RowParticipantsItem;

import unnamed.AccountProfile;
import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.Channel;
import unnamed.ChatManager;
import unnamed.DividerDecoration;
import io.realm.ObjectChangeSet;
import unnamed.ManagerHelper;
import io.realm.RealmModel;
import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class BlackListActivity extends BaseActivity
{
    public BlackListAdapter adapter;
    public Channel channel;
    public Activity activity = this;
    public ProgressBar progressBar;

    /**
     * The static accessors let the inner adapter reach the outer activity's channel and activity
     * reference through an explicit instance.
     */
    public static Channel getChannel(BlackListActivity context)
    {
        return context.channel;
    }

    public static Activity getActivity(BlackListActivity context)
    {
        return context.activity;
    }

    public static void start(Activity parentActivity, String channelId)
    {
        Intent intent = new Intent(parentActivity, BlackListActivity.class);
        intent.putExtra("EXTRA_CHANNEL_ID", channelId);
        parentActivity.startActivity(intent);
    }

    /**
     * Updates with a null change set are ignored. Any other update redraws the whole list.
     */
    private void onChannelUpdate(RealmModel entity, ObjectChangeSet changeSet)
    {
        if (changeSet == null)
        {
            return;
        }

        // The listener is registered in onCreate before the adapter is created, so an update that
        // arrives in that window finds adapter still null.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.black_list), true);

        Intent intent = getIntent();
        String channelId = intent.getStringExtra("EXTRA_CHANNEL_ID");
        if (channelId != null)
        {
            channel = ChatManager.getInstance().findChat(channelId);
            if (channel != null)
            {
                // The listener is removed in onDestroy through stopListening.
                channel.addUpdateListener((realm, progress) -> onChannelUpdate(realm, progress));
            }
            else
            {
                finish();
            }
        }
        else
        {
            finish();
        }

        ViewGroup main = new FrameLayout(this);
        setContentView(main, ViewUtils.createMatchParentParams());

        main.setBackgroundColor(ThemeManager.getInstance().getColor("key_mainBackground"));

        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        main.addView(progressBar, ViewUtils.createFrameParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        RecyclerView recyclerView = new RecyclerView(this);
        main.addView(recyclerView, -1, -1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new BlackListAdapter());
        recyclerView.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(),
                AppController.scaleCeil(55)));

        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy()
    {
        // A dialog left showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
        }

        // Stops the channel listener registered in onCreate so that updates no longer call into
        // this destroyed activity.
        if (channel != null && channel.isListening())
        {
            channel.stopListening();
        }

        super.onDestroy();
    }

    public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.ParticipantViewHolder>
    {
        public BlackListAdapter()
        {
            // With no stable ids, notifyDataSetChanged rebinds every visible row from the current
            // participant list.
            setHasStableIds(false);
        }

        private void onUpdateResult(WSObjects.WSObject response)
        {
            // The progress dialog shown in removeRecipient is dismissed whatever the outcome.
            progressDialog.dismiss();

            // Only a ChannelUpdate.Result counts as success; any other response object type is
            // reported as a failed removal.
            if (response instanceof ChannelMethods.Request.ChannelUpdate.Result)
            {
                Toast.makeText(getActivity(BlackListActivity.this), R.string.user_removed_blacklist,
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                ViewUtils.showAlertDialog(getActivity(BlackListActivity.this), getString(R.string.error),
                        getString(R.string.error_delete_black_list), false);
            }
        }

        private void handleUpdateResponse(final WSObjects.WSObject response)
        {
            // runOnUiThread puts the dialog and toast work on the main thread, whichever thread
            // delivers the WebSocket callback.
            runOnUiThread(() -> onUpdateResult(response));
        }

        private void removeRecipient(final AccountProfile participant, DialogInterface dialog, int which)
        {
            if (ViewUtils.checkServerConnectionOrShowDialog(getActivity(BlackListActivity.this)) && ViewUtils
                    .checkServerConnectionOrShowDialog(getActivity(BlackListActivity.this)))
            {
                // With no channel id, nothing is sent and no progress dialog is shown.
                if (getChannel(BlackListActivity.this).getChannelId() != null)
                {
                    progressDialog.show();

                    ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(getChannel(
                            BlackListActivity.this).getChannelId());
                    request.recipientsWhitelisted = new String[]{participant.getRecipientKey()};
                    // The timeout is 15 * 1000L = 15000 ms. The reply is routed through
                    // handleUpdateResponse, and the list refreshes only if a later channel update
                    // reaches onChannelUpdate.
                    WebSocketClient.getInstance()
                            .sendRequest(ProtocolMethods.requestChannelUpdate, request, 15 * 1000L,
                                    response -> handleUpdateResponse(response));
                }
            }
        }

        private void showDeleteDialog(final AccountProfile participant, View view)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(BlackListActivity.this));
            builder.setMessage(getString(R.string.delete_from_black_list));

            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

            builder.setPositiveButton(R.string.ok, (dialog, which) -> removeRecipient(participant, dialog, which));

            // The dialog is stored in alertDialog so onDestroy can dismiss it if it is still open.
            alertDialog = builder.create();
            alertDialog.show();
        }

        @Override
        public int getItemCount()
        {
            // The count is read from the channel on each call, so after notifyDataSetChanged it
            // matches the current participant list.
            return getChannel(BlackListActivity.this).getParticipants().size();
        }

        @Override
        public void onBindViewHolder(ParticipantViewHolder holder, int position)
        {
            RowParticipantsItem view = (RowParticipantsItem) holder.itemView;

            // Rows are shared with other participant screens, so the checkbox and subtitle are
            // hidden here explicitly.
            view.checkBox.setVisibility(View.GONE);
            view.subtitleView.setVisibility(View.GONE);

            final AccountProfile participant = (AccountProfile) getChannel(BlackListActivity.this).getParticipants()
                    .get(position);

            String title = participant.getDisplayNameOrDefault(false);
            view.titleView.setText(title);

            // The text avatar built from the display name shows as a placeholder until the contact
            // image loads. HIGH priority and no animation keep list scrolling responsive.
            ManagerHelper.getRequestManager(getActivity(BlackListActivity.this))
                    .asDrawable()
                    .load(ApiConstants.resolveUrl(participant.getFirstContactId()))
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .placeholder(ImageUtils.createTextAvatar(title))
                    .into(view.avatarView);

            // The listener captures the participant at bind time; it is replaced on every rebind,
            // so a recycled row never opens the dialog for a stale entry.
            view.setOnClickListener(v -> showDeleteDialog(participant, v));
        }

        @Override
        public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ParticipantViewHolder(new RowParticipantsItem(parent.getContext()));
        }

        @Override
        public void onViewRecycled(ParticipantViewHolder holder)
        {
            // Clearing the pending image request stops a recycled row from later receiving the
            // previous participant's avatar.
            ManagerHelper.getRequestManager(AppController.getInstance())
                    .clear(((RowParticipantsItem) holder.itemView).avatarView);

            super.onViewRecycled(holder);
        }

        public class ParticipantViewHolder extends RecyclerView.ViewHolder
        {
            public ParticipantViewHolder(View itemView)
            {
                super(itemView);
            }
        }
    }
}
