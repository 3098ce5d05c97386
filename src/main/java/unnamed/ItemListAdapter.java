package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * A list adapter over live Realm results: it redraws when the results change and tells its
 * empty-state listener whether any rows are left. Row events go to clickListener.
 */
public abstract class ItemListAdapter<T extends RealmModel, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public final RealmResults<T> items;
    public AdapterListener clickListener;
    public EmptyStateListener emptyStateListener;

    public ItemListAdapter(RealmResults<T> items) {
        this.items = items;
        if (items != null) {
            items.addChangeListener((results, changes) -> {
                notifyDataSetChanged();
                reportEmptyState();
            });
        }
    }

    public T getItem(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items != null && items.isValid() ? items.size() : 0;
    }

    public void setAdapterListener(AdapterListener listener) {
        clickListener = listener;
    }

    /**
     * Sets the listener and tells it the current state at once.
     */
    public void setEmptyStateListener(EmptyStateListener listener) {
        emptyStateListener = listener;
        reportEmptyState();
    }

    private void reportEmptyState() {
        if (emptyStateListener == null) return;
        if (getItemCount() > 0) {
            emptyStateListener.onNotEmpty();
        } else {
            emptyStateListener.onEmpty();
        }
    }
}
