package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

/**
 * Bottom sheet with an optional title and description over a list of options. Each show method
 * opens it with a listener; a pick dismisses the sheet and then tells the listener.
 */
public class AccountPickerDialog extends BottomSheetDialog {

    public final ArrayList<AccountOption> options;
    public final ActionCallbacks adapter;
    public final TextView descriptionText;

    public AccountPickerDialog(Context context, String title, ArrayList<AccountOption> options) {
        this(context, title, options, true);
    }

    public AccountPickerDialog(Context context, String title, ArrayList<AccountOption> options, boolean cancelable) {
        super(context, R.style.SheetDialog);
        this.options = options;
        setCancelable(cancelable);
        ThemeManager theme = ThemeManager.getInstance();
        int p = AppController.scaleCeil(16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackground(ViewUtils.createCornerDrawable(theme.getColor("key_blockView"), AppController.scaleCeil(15), AppController.scaleCeil(15), 0, 0));
        TextView titleText = new TextView(context);
        titleText.setPadding(p, p, p, p / 2);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(theme.getColor("key_rowTextBlack"));
        titleText.setText(title);
        titleText.setVisibility(title == null ? View.GONE : View.VISIBLE);
        layout.addView(titleText, -1, -2);
        descriptionText = new TextView(context);
        descriptionText.setPadding(p, 0, p, p / 2);
        descriptionText.setTextColor(theme.getColor("key_greyColor"));
        descriptionText.setVisibility(View.GONE);
        layout.addView(descriptionText, -1, -2);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter = new ActionCallbacks(context, options));
        layout.addView(list, -1, -2);
        setContentView(layout);
    }

    /**
     * Shows text under the title.
     */
    public void setDescription(String description) {
        descriptionText.setText(description);
        descriptionText.setVisibility(View.VISIBLE);
    }

    public void show(ActionCallbacks.Listener listener) {
        showWith((v, position) -> listener.onItemClick(position));
    }

    public void show(ActionCallbacks.ActionListener listener) {
        showWith((v, position) -> {
            listener.onItemSelected(position);
            listener.onAccountSelected(position, options.get(position).getAccountId());
            listener.onAccountChecked(position);
        });
    }

    public void show(DialogInterface.OnClickListener listener) {
        showWith((v, position) -> listener.onClick(this, position));
    }

    /**
     * Shows the sheet; a pick reports the option and its row.
     */
    public void setOnAccountSelectedListener(OnAccountSelectedListener listener) {
        showWith((v, position) -> listener.onAccountSelected(options.get(position), (TextView) v));
    }

    private void showWith(ActionCallbacks.ItemClickListener listener) {
        adapter.setItemClickListener((v, position) -> {
            dismiss();
            if (position >= 0) listener.onItemClick(v, position);
        });
        show();
    }

    public interface OnAccountSelectedListener {
        void onAccountSelected(AccountOption option, TextView textView);
    }
}
