/*
 * Shows a list of account ids as recipient rows in a RecyclerView. Each bind looks the id up in
 * the contacts repository and sets the row's title and status badge. It also loads a
 * circle-cropped avatar through Glide with a text placeholder, and installs a click handler that
 * reports the id, position and title to the optional listener. When a row is recycled, its avatar
 * load is cleared.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.rows.RowChannelRecipients;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.RecipientViewHolder> {

    /**
     * Read directly: getItemCount and every bind use this list's current size and contents.
     */
    public ArrayList<String> recipients;
    public Activity activity;
    public AdapterListener listener;

    public ContactAdapter(Activity activity, ArrayList<String> recipients) {
        this.activity = activity;
        this.recipients = recipients;
        // Ids are not stable, so RecyclerView does not match items across data changes by id.
        setHasStableIds(false);
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecipientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is built in code, so viewType is ignored and all rows are of one kind.
        return new RecipientViewHolder(new RowChannelRecipients(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecipientViewHolder holder, int position) {
        RowChannelRecipients recipientRow = (RowChannelRecipients) holder.itemView;
        // The lookup may return null for an id with no stored account; the branch below handles
        // that case.
        AccountProfile contactItem = ContactsRepository.getInstance().getAccountByAccountId(recipients.get(position));

        // With no profile, both the title and the Glide load model fall back to the localized
        // R.string.user text, and the badge is cleared.
        String title = activity.getString(R.string.user);
        String parts = title;
        if(contactItem != null) {
            // getFirstContactId becomes the Glide load model, so the avatar is fetched with that
            // id.
            title = contactItem.getDisplayNameOrDefault(false);
            parts = contactItem.getFirstContactId();
            // The badge is set on every bind, or cleared in the else branch, because the row may
            // be reused from another contact.
            recipientRow.badgeView.setImageResource(AvatarHelper.getStatusIcon(contactItem.getProfileName()));
        } else {
            recipientRow.badgeView.setImageDrawable(null);
        }

        // The text avatar built from title shows while the load is in progress.
        ManagerHelper.with(AppController.getInstance()).asBitmap()
                .load(parts)
                .circleCrop()
                .placeholder(ImageUtils.createTextAvatar(title))
                .into(recipientRow.avatarView);

        recipientRow.titleView.setText(title);
        // A copy is needed because the anonymous listener can capture only effectively final
        // locals, and title is reassigned above.
        String clickedTitle = title;
        recipientRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks do nothing.
                if (listener != null) {
                    listener.onItemClick(recipients.get(position), position, clickedTitle);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return recipients.size();
    }

    public class RecipientViewHolder extends RecyclerView.ViewHolder {

        public RecipientViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ContactAdapter.RecipientViewHolder holder) {
        RowChannelRecipients recipientRow = (RowChannelRecipients) holder.itemView;
        // Clearing cancels this view's load and releases its image before the row is reused for
        // another id.
        ManagerHelper.with(AppController.getInstance()).clear(recipientRow.avatarView);
        super.onViewRecycled(holder);
    }
}
