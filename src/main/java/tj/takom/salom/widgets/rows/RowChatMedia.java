/*
 * A clickable square tile that shows a cropped image with a translucent strip along its bottom
 * holding a white video-camera icon. Every constructor runs buildLayout, which exposes thumbnail
 * and videoBadge so callers can swap the image and show or hide the strip. onMeasure feeds the
 * width spec into both dimensions, so the tile's height follows its width rather than the fixed
 * height in its own layout params.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import tj.takom.salom.R;

import unnamed.ThemeManager;

import static tj.takom.salom.app.AppController.scaleCeil;
import static unnamed.ViewUtils.getSelectableItemBackground;

public class RowChatMedia extends FrameLayout {
    public ImageView thumbnail;
    public FrameLayout videoBadge;

    public RowChatMedia(@NonNull Context context) {
        super(context);
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        int padding = scaleCeil(2);
        setPadding(padding, padding, padding, padding);
        // getSelectableItemBackground returns a resource id that gives the tile touch feedback;
        // setClickable lets the tile enter the pressed state that shows it.
        setBackgroundResource(getSelectableItemBackground(context));
        setClickable(true);
        setFocusable(true);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaleCeil(120)));
        thumbnail = new ImageView(context);
        addView(thumbnail, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ic_avatar is only the starting image until a caller loads a thumbnail.
        thumbnail.setImageResource(R.drawable.ic_avatar);

        videoBadge = new FrameLayout(context);
        addView(videoBadge, new LayoutParams(LayoutParams.MATCH_PARENT, scaleCeil(16), Gravity.BOTTOM));
        // The strip's color is the "key_tamosColor" theme entry passed through
        // ThemeManager.argbColor with 80, so it changes with the theme.
        videoBadge.setBackgroundColor(ThemeManager.argbColor(ThemeManager.getInstance().getColor("key_tamosColor"), 80));
        videoBadge.setPadding(scaleCeil(3), 0, scaleCeil(3), 0);

        ImageView videoIcon = new ImageView(context);
        videoBadge.addView(videoIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        videoIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
        // The white filter with SRC_IN keeps only the icon's shape and paints it white over the
        // tinted strip.
        videoIcon.setImageResource(R.drawable.ic_video_camera);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec twice makes the FrameLayout measure against the width for both
        // axes: an exact 300px width spec yields a 300px height, replacing the scaleCeil(120)
        // height set in buildLayout.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public RowChatMedia(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowChatMedia(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

}
