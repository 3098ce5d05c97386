package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tj.takom.salom.data.Did;
import tj.takom.salom.widgets.rows.RowDids;

/**
 * Free virtual numbers, one card row per number; a tap reports the Did to the listener.
 */
public class DidListAdapter extends RecyclerView.Adapter<DidListAdapter.Holder> {

    public final List<Did> dids;
    public AdapterListener listener;

    public DidListAdapter(List<Did> dids) {
        this.dids = dids;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(new RowDids(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RowDids row = (RowDids) holder.itemView;
        Did did = dids.get(position);
        row.label.setText(did.getNumber());
        row.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(did, holder.getAdapterPosition(), did.getNumber());
        });
    }

    @Override
    public int getItemCount() {
        return dids.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
