package tj.takom.salom.widgets.sticker;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import unnamed.Sticker;

/**
 * Grid cell showing one sticker image; a tap reports the sticker's id.
 */
public class StickerView extends FrameLayout {

    public final ImageView imageView;

    public StickerView(Context context) {
        super(context);
        int p = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(p, p, p, p);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(-1, -1));
    }

    /**
     * Loads the sticker (its thumbnail when useThumbnail and one exists), keeps the cell square
     * when square, and reports taps when clickable.
     */
    public void bind(Sticker sticker, boolean useThumbnail, boolean square, boolean clickable, OnStickerClickListener listener) {
        String url = useThumbnail && sticker.getThumbnailUrl() != null ? sticker.getThumbnailUrl() : sticker.getImageUrl();
        Glide.with(getContext()).load(url).into(imageView);
        setMinimumHeight(square ? getResources().getDisplayMetrics().widthPixels / 5 : 0);
        setOnClickListener(clickable && listener != null ? v -> listener.onStickerClick(sticker.getStickerId()) : null);
        setClickable(clickable);
    }

    public interface OnStickerClickListener {
        void onStickerClick(String stickerId);
    }
}
