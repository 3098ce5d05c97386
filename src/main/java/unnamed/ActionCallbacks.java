package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * List adapter of the option dialogs: one row per option with its icon and name. Also holds the
 * listener shapes the dialogs report picks to.
 */
public class ActionCallbacks extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final ArrayList<AccountOption> options;
    public ItemClickListener itemClickListener;

    public ActionCallbacks(Context context, ArrayList<AccountOption> options) {
        this.context = context;
        this.options = options;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        int p = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(p, p * 3 / 4, p, p * 3 / 4);
        row.setCompoundDrawablePadding(p * 2);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setBackgroundResource(ViewUtils.getSelectableBackground(context));
        row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AccountOption option = options.get(position);
        TextView row = (TextView) holder.itemView;
        ThemeManager theme = ThemeManager.getInstance();
        row.setText(option.name);
        row.setTextColor(theme.getColor(option.selected ? "key_tamosColor" : "key_rowTextBlack"));
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(option.iconResId != null ? option.iconResId : 0, 0, 0, 0);
        if (row.getCompoundDrawablesRelative()[0] != null) {
            row.getCompoundDrawablesRelative()[0].setTint(theme.getColor("key_greyColor"));
        }
        row.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Told the tapped row (a TextView) and its position.
     */
    public interface ItemClickListener {
        void onItemClick(View item, int position);
    }

    /**
     * Told the picked position.
     */
    public interface Listener {
        void onItemClick(int position);

        default void onItemTextAction(int position, String text) {
        }

        default void onResult(String text, boolean success) {
        }
    }

    /**
     * Told a pick in every shape the dialogs report: position, the option's account id, a check,
     * and the reaction, text and toggle events. Each does nothing unless overridden.
     */
    public interface ActionListener {
        default void onItemSelected(int position) {
        }

        default void onAccountSelected(int position, String accountId) {
        }

        default void onAccountChecked(int position) {
        }

        default void onReactionSelected(String reaction, boolean more) {
        }

        default void onOptionToggled(String option, boolean enabled) {
        }

        default void onItemClicked(int position, String value) {
        }

        default void onTextSubmitted(String text, boolean checked) {
        }

        default void onItemAction(int tag, String text) {
        }

        default void onItemChecked(String tag, boolean checked) {
        }

        default void onError(int code, String message) {
        }

        default void onResult(String value, boolean success) {
        }
    }
}
