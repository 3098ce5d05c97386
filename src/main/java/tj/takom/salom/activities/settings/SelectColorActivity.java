/*
 * Offers a fixed grid of twenty colors and returns the tapped one to the caller. onCreate places a
 * RecyclerView with a four-column GridLayoutManager inside a padded FrameLayout. Each cell is a
 * RowColorItem painted with its color, and a click finishes the activity with RESULT_OK and the
 * color under "RESULT_COLOR". After a configuration change, a one-shot pre-draw listener resets
 * the column count for phone or tablet and scrolls back to the first visible item.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowColorItem;

import unnamed.BaseActivity;
import unnamed.ViewUtils;

public class SelectColorActivity extends BaseActivity {

    public ColorAdapter colorAdapter;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectColorActivity.class), requestCode);
    }

    /**
     * Adds a listener that runs updateGridSpan once before the next draw and then removes itself,
     * so it does not run on later frames. Returning true lets that draw go ahead.
     */
    public final void registerPreDrawListener() {
        if (recyclerView != null) {
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    updateGridSpan();
                    if (recyclerView != null) {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Uses six columns on tablets and four otherwise. With twenty colors that gives four rows with
     * two cells in the last row, or five full rows. The adapter is redrawn and the first visible
     * item scrolled to, so the grid keeps its place after the change.
     */
    public final void updateGridSpan() {
        if (ViewUtils.isTabletDevice()) {
            layoutManager.setSpanCount(6);
        } else {
            layoutManager.setSpanCount(4);
        }
        if (colorAdapter != null) {
            colorAdapter.notifyDataSetChanged();
        }
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        layoutManager.scrollToPosition(firstVisiblePos);
    }

    /**
     * Puts the color under "RESULT_COLOR". When the activity is hosted in a parent, the result is
     * set on the parent instead.
     */
    public final void finishWithColor(int color) {
        Intent result = new Intent();
        result.putExtra("RESULT_COLOR", color);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, result);
        } else {
            getParent().setResult(Activity.RESULT_OK, result);
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count is recomputed just before the next draw after the change, not
        // immediately.
        registerPreDrawListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.select_color), true);
        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout, ViewUtils.createMatchParentParams());
        frameLayout.setBackgroundColor(theme.getColor("key_mainBackground"));
        int p = AppController.scaleCeil(5f);
        frameLayout.setPadding(p, p, p, p);

        recyclerView = new RecyclerView(this);
        frameLayout.addView(recyclerView, ViewUtils.createMatchParentParams());
        // The grid starts at four columns on every device; updateGridSpan runs only after a
        // configuration change.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(this, 4));
        recyclerView.setAdapter(colorAdapter = new ColorAdapter());
    }

    public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final int[] colors = new int[]{
                0xFFFF7700, 0xFFF69F19, 0xFF34AEC0,
                0xFF202531, 0xFFB7B7B7, 0xFF989898,
                0xFF007AFF, 0xFFFFFFFF, 0xFF000000,
                0xFF9592ED, 0xFFD5CEF8, 0xFF8BD2CC,
                0xFFDF516B, 0xFF22612C, 0xFF244D7B,
                0xFF3D3B86, 0xFF65717D, 0xFF18222C,
                0xFFF36A60, 0xFFE7BCEA
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(new RowColorItem(SelectColorActivity.this));
        }

        @Override
        public long getItemId(int i) {
            return -1;
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RowColorItem item = (RowColorItem) holder.itemView;
            // The cell's background is the color itself, and clicking the cell ends the screen
            // with that color.
            item.setBackgroundColor(this.colors[position]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishWithColor(colors[position]);
                }
            });
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            public ColorViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
