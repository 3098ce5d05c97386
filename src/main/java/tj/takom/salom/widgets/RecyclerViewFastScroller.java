package tj.takom.salom.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Side scroller for a RecyclerView: dragging the handle scrolls the list, and the bubble shows
 * the section title of the position the handle points at.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    public RecyclerView recyclerView;
    public TextView bubble;
    public View handle;

    public RecyclerViewFastScroller(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    /**
     * Inflates the layout into this view and takes its bubble and handle.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setViewsToUse(@LayoutRes int layout, @IdRes int bubbleId, @IdRes int handleId) {
        LayoutInflater.from(getContext()).inflate(layout, this, true);
        bubble = findViewById(bubbleId);
        handle = findViewById(handleId);
        if (bubble != null) bubble.setVisibility(INVISIBLE);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (handle == null || handle.isSelected()) return;
                int offset = rv.computeVerticalScrollOffset();
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                setHandlePosition(range <= 0 ? 0 : getHeight() * (float) offset / range);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handle == null || recyclerView == null) return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < handle.getX() - handle.getPaddingLeft()) return false;
                handle.setSelected(true);
            case MotionEvent.ACTION_MOVE:
                setHandlePosition(event.getY());
                scrollToHandle(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                if (bubble != null) bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToHandle(float y) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        float fraction = handle.getY() == 0 ? 0 : handle.getY() + handle.getHeight() >= getHeight() ? 1 : y / getHeight();
        int position = Math.max(0, Math.min(adapter.getItemCount() - 1, (int) (fraction * adapter.getItemCount())));
        recyclerView.scrollToPosition(position);
        if (bubble != null && adapter instanceof SectionTitleProvider) {
            bubble.setText(((SectionTitleProvider) adapter).getSectionName(position));
            bubble.setVisibility(VISIBLE);
        }
    }

    private void setHandlePosition(float y) {
        int h = handle.getHeight();
        float top = Math.max(0, Math.min(getHeight() - h, y - h / 2F));
        handle.setY(top);
        if (bubble != null) bubble.setY(Math.max(0, Math.min(getHeight() - bubble.getHeight(), top + h - bubble.getHeight())));
    }

    /**
     * Adapters give the title shown in the bubble for a position.
     */
    public interface SectionTitleProvider {
        String getSectionName(int position);
    }
}
