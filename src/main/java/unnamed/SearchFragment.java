package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tj.takom.salom.app.AppController;
import tj.takom.salom.data.ContactItem;
import tj.takom.salom.data.contact.ContactsRepository;

/**
 * Contacts whose numbers hold the digits typed on the dialpad. A tap calls the contact's number;
 * scrolling the list asks the host to put the dialpad away.
 */
public class SearchFragment extends Fragment {

    public static final String TAG = "SearchFragment";

    /** What the list asks of its host screen. */
    public interface Callback {
        boolean isSearchVisible();

        boolean isDialpadVisible();
    }

    /** Told when the user scrolls the list. */
    public interface ScrollCallback {
        void onDismissRequested(int scrollDirection);
    }

    public String query = "";
    public ArrayList<ContactItem> items = new ArrayList<>();
    public RecyclerView list;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ThemeManager theme = ThemeManager.getInstance();
        list = new RecyclerView(inflater.getContext());
        list.setBackgroundColor(theme.getColor("key_whiteBackground"));
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                int p = AppController.scaleCeil(16);
                row.setPadding(p, p / 2, p, p / 2);
                row.setTextColor(theme.getColor("key_rowTextBlack"));
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ContactItem item = items.get(position);
                ((TextView) holder.itemView).setText(item.getFullName() + "\n" + PhoneFormatter.formatInternational(item.getNumber()));
                holder.itemView.setOnClickListener(v -> ViewUtils.startCallWithName(getActivity(), item.getNumber(), false, item.getFullName()));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy != 0 && getActivity() instanceof ScrollCallback) {
                    ((ScrollCallback) getActivity()).onDismissRequested(dy);
                }
            }
        });
        refresh(false);
        return list;
    }

    /**
     * Searches for these digits.
     */
    public void setQuery(String query) {
        this.query = query == null ? "" : query;
        refresh(true);
    }

    /**
     * Runs the search again; with notify, the list shows the new result at once.
     */
    public void refresh(boolean notify) {
        String digits = query.replaceAll("\\D", "");
        items = digits.isEmpty() ? new ArrayList<>()
                : ContactsRepository.getInstance().searchContacts(digits, ContactsRepository.ContactListType.ONE_NUMBER, true);
        if (notify && list != null) list.getAdapter().notifyDataSetChanged();
    }
}
