package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.rows.RowChannelRecipients;

/**
 * The blocked users' direct chats, one row each with the user's avatar and name; a tap reports
 * the chat to the listener.
 */
public class BlockedUsersAdapter extends RecyclerView.Adapter<BlockedUsersAdapter.Holder> {

    public final List<Channel> channels;
    public AdapterListener listener;

    public BlockedUsersAdapter(List<Channel> channels) {
        this.channels = channels;
    }

    public void setOnItemClickListener(AdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(new RowChannelRecipients(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RowChannelRecipients row = (RowChannelRecipients) holder.itemView;
        Channel channel = channels.get(position);
        AccountProfile user = channel.getAccountProfile();
        String title = user != null ? user.getDisplayNameOrDefault(false) : row.getContext().getString(R.string.user);
        ManagerHelper.with(AppController.getInstance()).asBitmap()
                .load(user != null ? user.getFirstContactId() : title)
                .circleCrop()
                .placeholder(ImageUtils.createTextAvatar(title))
                .into(row.avatarView);
        row.titleView.setText(title);
        row.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(channel, holder.getAdapterPosition(), title);
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
