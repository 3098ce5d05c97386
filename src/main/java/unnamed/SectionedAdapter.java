package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list adapter and puts a title row before each section; in a grid the titles span the
 * whole width. Sections are given by the position of their first row in the wrapped adapter.
 */
public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SECTION = -1;

    /** A section: its first row in the wrapped adapter and its title. */
    public static class Section {
        public final int firstPosition;
        public final String title;
        public int sectionedPosition;

        public Section(int firstPosition, String title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public final Context context;
    public final RecyclerView.Adapter<RecyclerView.ViewHolder> base;
    public Section[] sections = new Section[0];

    @SuppressWarnings("unchecked")
    public SectionedAdapter(Context context, RecyclerView recyclerView, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> base) {
        this.context = context;
        this.base = (RecyclerView.Adapter<RecyclerView.ViewHolder>) base;
        base.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isSection(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    public void setSections(Section[] sections) {
        this.sections = sections;
        for (int i = 0; i < sections.length; i++) sections[i].sectionedPosition = sections[i].firstPosition + i;
        notifyDataSetChanged();
    }

    public boolean isSection(int position) {
        for (Section s : sections) if (s.sectionedPosition == position) return true;
        return false;
    }

    /**
     * The wrapped adapter's position of a row, or -1 for a title row.
     */
    public int toBasePosition(int position) {
        int before = 0;
        for (Section s : sections) {
            if (s.sectionedPosition == position) return -1;
            if (s.sectionedPosition < position) before++;
        }
        return position - before;
    }

    @Override
    public int getItemViewType(int position) {
        int p = toBasePosition(position);
        return p < 0 ? TYPE_SECTION : base.getItemViewType(p);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_SECTION) return base.onCreateViewHolder(parent, viewType);
        TextView title = new TextView(context);
        int p = tj.takom.salom.app.AppController.scaleCeil(12);
        title.setPadding(p, p, p, p / 2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTextColor(ThemeManager.getInstance().getColor("key_tamosColor"));
        title.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new RecyclerView.ViewHolder(title) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int p = toBasePosition(position);
        if (p >= 0) {
            base.onBindViewHolder(holder, p);
            return;
        }
        for (Section s : sections) if (s.sectionedPosition == position) ((TextView) holder.itemView).setText(s.title);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder.itemView instanceof TextView && holder.getItemViewType() == TYPE_SECTION)) base.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return base.getItemCount() + sections.length;
    }
}
