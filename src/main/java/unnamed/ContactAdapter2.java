package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tj.takom.salom.R;
import tj.takom.salom.widgets.rows.RowProfileItem;

/**
 * The phone numbers of a contact. The selected number is marked; numbers with an app account show
 * the app badge. A tap reports the number with its first account id (or null), a long press
 * reports the number alone.
 */
public class ContactAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Activity activity;
    public final List<ChatRoom> phones;
    public AdapterListener listener;
    public String selectedId;

    public ContactAdapter2(Activity activity, List<ChatRoom> phones) {
        this.activity = activity;
        this.phones = phones;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the number with this id and redraws the list.
     */
    public void setSelectedId(String id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RowProfileItem row = new RowProfileItem(activity);
        row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatRoom phone = phones.get(position);
        RowProfileItem row = (RowProfileItem) holder.itemView;
        String accountId = phone.getAccounts() != null && phone.getAccounts().size() > 0 ? phone.getAccounts().get(0).getValue() : null;
        row.nameText.setText(PhoneFormatter.formatInternational(phone.getNumber()));
        row.valueText.setText(phone.getLabel() != null ? phone.getLabel() : activity.getString(R.string.mobile));
        row.leadingImage.setImageResource(accountId != null ? R.drawable.ic_calls : R.drawable.ic_call_black_24dp);
        row.trailingArrow.setVisibility(phone.getId() != null && phone.getId().equals(selectedId) ? View.VISIBLE : View.INVISIBLE);
        row.trailingArrow.setImageResource(R.drawable.ic_done_black_24dp);
        row.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(phone, holder.getBindingAdapterPosition(), accountId);
        });
        row.setOnLongClickListener(v -> {
            if (listener != null) listener.onItemLongClick(phone, holder.getBindingAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return phones.size();
    }
}
