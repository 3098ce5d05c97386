package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.utils.protocols.ApiMethods;
import tj.takom.salom.app.AppController;

/**
 * Grid of GIF search results: each cell shows the first media's small GIF. A tap reports that
 * media; showing the last cell asks for the next page.
 */
public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told of the picked GIF and when the list needs its next page. */
    public interface Listener {
        void onMediaSelected(ApiMethods.TenorMedia media);

        default void onLoadMore() {
        }
    }

    public final Context context;
    public final ArrayList<ApiMethods.TenorObject> items;
    public Listener listener;

    public GifAdapter(Context context, ArrayList<ApiMethods.TenorObject> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new RecyclerView.LayoutParams(-1, AppController.scaleCeil(100)));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ApiMethods.TenorObject item = items.get(position);
        ApiMethods.TenorMedia media = item.media != null && item.media.length > 0 ? item.media[0] : null;
        ImageView view = (ImageView) holder.itemView;
        if (media != null && media.tinygif != null) {
            Glide.with(context).load(media.tinygif.url).into(view);
        } else {
            Glide.with(context).clear(view);
        }
        view.setOnClickListener(v -> {
            if (listener != null && media != null) listener.onMediaSelected(media);
        });
        if (position == items.size() - 1 && listener != null) listener.onLoadMore();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
