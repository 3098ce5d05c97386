package unnamed;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

import java.util.HashMap;
import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.rows.RowItemImage;

/**
 * The gallery page of EmojiPopup2: a grid of the photos and videos of one album, each tile with a
 * check box. Picks are keyed by item id and reported to the listener after every change.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener {
        /** visible is true when the album has no items, so the "no photos" text shows. */
        void onEmptyChanged(boolean visible);

        /** The picked items by id, after each pick or unpick. */
        void onItemsLoaded(HashMap<Integer, ImageUtils.MediaItem2> mediaMap);
    }

    private final Listener listener;
    private final HashMap<Integer, ImageUtils.MediaItem2> selected = new HashMap<>();
    private ImageUtils.Album album;

    public GalleryAdapter(Listener listener) {
        this.listener = listener;
    }

    /** Shows the items of album (null shows none). */
    public void setAlbum(ImageUtils.Album album) {
        this.album = album;
        notifyDataSetChanged();
        listener.onEmptyChanged(getItemCount() == 0);
    }

    /** Clears the picks, e.g. once they were sent. */
    public void cancelLoading() {
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return album == null ? 0 : album.items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RowItemImage cell = new RowItemImage(parent.getContext());
        cell.checkBox.setVisibility(View.VISIBLE);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RowItemImage cell = (RowItemImage) holder.itemView;
        ImageUtils.MediaItem2 item = album.items.get(position);
        if (item.video) {
            cell.videoBadge.setVisibility(View.VISIBLE);
            cell.durationText.setText(String.format(Locale.US, "%d:%02d", item.duration / 60, item.duration % 60));
        } else {
            cell.videoBadge.setVisibility(View.GONE);
        }
        ManagerHelper.with(AppController.getInstance()).asBitmap().load(Uri.parse("file://" + item.path))
                .transition(BitmapTransitionOptions.withCrossFade(200)).into(cell.photoView);
        cell.setChecked(selected.containsKey(item.id), false);
        cell.setOnClickListener(v -> toggle(item, cell));
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ManagerHelper.with(AppController.getInstance()).clear(((RowItemImage) holder.itemView).photoView);
    }

    /** Picks or unpicks item; files over 250 MB are refused. The pick time keeps the send order. */
    private void toggle(ImageUtils.MediaItem2 item, RowItemImage cell) {
        if (selected.remove(item.id) != null) {
            cell.setChecked(false, true);
        } else if (item.size <= 262144000L) {
            item.addedTime = System.currentTimeMillis();
            selected.put(item.id, item);
            cell.setChecked(true, true);
        } else {
            Toast.makeText(cell.getContext(), R.string.max_file_size, Toast.LENGTH_LONG).show();
            return;
        }
        listener.onItemsLoaded(new HashMap<>(selected));
    }
}
