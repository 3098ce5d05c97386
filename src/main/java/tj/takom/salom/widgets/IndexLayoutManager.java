/*
 * Overlays a floating label on a RecyclerView of contact rows that shows the first letter of the
 * top visible row. It also hides or shows the rows' own initials so the letter appears only once
 * and gives way at a boundary between letters. attachRecyclerView stores the list and runs
 * updateLabel once, and getListener builds a scroll listener that runs updateLabel on every scroll
 * with its dy. The label comes from the one-argument constructor or from onFinishInflate, and
 * updateLabel keeps it hidden until a list with more than two visible children is attached.
 */
package tj.takom.salom.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowContactItem;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

/**
 * A Layout Manager to move index between TextViews
 */
public class IndexLayoutManager extends FrameLayout {
    /**
     * The list read by updateLabel; null until attachRecyclerView.
     */
    public RecyclerView recyclerView;
    public TextView indexLabel;
    /**
     * Built in onFinishInflate from getListener.
     */
    public RecyclerView.OnScrollListener scrollListener;
    public Context context;

    /**
     * Creates the label now; the attribute constructors leave that to onFinishInflate.
     */
    public IndexLayoutManager(Context context) {
        super(context);
        this.context = context;
        initLabel();
    }

    public IndexLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IndexLayoutManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @NonNull
    private RecyclerView.OnScrollListener getListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateLabel(recyclerView, dx, dy);
            }
        };
    }

    /**
     * Attach a RecyclerView with contact item rows
     *
     * @param recyclerView The recycler view itself
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        updateLabel(recyclerView, 0, 0);
    }

    /**
     * charAt fails on empty text, so callers check the length first, as updateLabel does.
     */
    public final char firstLetter(@NonNull TextView view) {
        return view.getText().charAt(0);
    }

    public void hideLabel() {
        if (indexLabel != null) {
            indexLabel.setVisibility(GONE);
        }
    }

    public final void initLabel() {
        indexLabel = new TextView(context);
        indexLabel.setGravity(Gravity.CENTER_VERTICAL);
        addView(indexLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        indexLabel.setTextColor(ThemeManager.getInstance().getColor("key_tamosColor"));
        indexLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        final int textPadding = AppController.scaleCeil(20.0F);
        indexLabel.setPadding(textPadding, textPadding, textPadding, textPadding);
        // Starts hidden until updateLabel finds a list to show.
        indexLabel.setVisibility(GONE);
        indexLabel.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
    }

    /**
     * False when either text is empty, so an empty initial never counts as a boundary; otherwise
     * true only when the first characters differ ignoring case, so Anna and alex count as the same
     * letter.
     */
    public final Boolean hasDifferentLetter(@NonNull TextView first, @NonNull TextView second) {
        if (first.getText().length() > 0 && second.getText().length() > 0) {
            if (sameLetter(first.getText().charAt(0), second.getText().charAt(0))) {
                return Boolean.FALSE;
            } else {
                return Boolean.TRUE;
            }
        } else {
            return Boolean.FALSE;
        }
    }

    public final Boolean sameLetter(char first, char second) {
        if (Character.toLowerCase(first) == Character.toLowerCase(second)) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    public void showLabel() {
        if (indexLabel != null) {
            indexLabel.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the top row's letter in the label, then picks which initials stay visible from the
     * scroll direction and from whether the top two rows share a letter.
     */
    public void updateLabel(RecyclerView recyclerView, float dx, float dy) {
        // Hides the label when it was never created, no list is attached, or the list shows two or
        // fewer children.
        if (indexLabel == null || this.recyclerView == null || this.recyclerView.getChildCount() <= 2) {
            hideLabel();
            return;
        }

        showLabel();

        // Update first child align
        alignFirstChild(recyclerView);

        View firstItem = this.recyclerView.getChildAt(0);
        View secondItem = this.recyclerView.getChildAt(1);

        // Only contact rows are handled; other views at the top leave the label visible as set
        // above.
        if (firstItem instanceof RowContactItem && secondItem instanceof RowContactItem
                && ((RowContactItem)firstItem).initial.length() > 0) {
            TextView firstText = ((RowContactItem)firstItem).initial;
            TextView secondText = ((RowContactItem)secondItem).initial;
            int childCount = this.recyclerView.getChildCount();
            int childPosition = this.recyclerView.getChildPosition(firstItem);
            int firstPosition = childPosition + 1;
            int lastPosition = childPosition + childCount;

            // Visible index
            indexLabel.setText(String.valueOf(firstLetter(firstText)).toUpperCase());
            indexLabel.setVisibility(VISIBLE);
            // Restores full opacity on the top initial before the visibility rules below.
            ViewCompat.setAlpha(firstText, 1.0F);

            // With dy > 0: at a letter boundary the label hides and both rows show their initials;
            // within a letter the label takes the place of the top initial.
            if (dy > 0) {
                if (firstPosition <= lastPosition) {
                    if (hasDifferentLetter(firstText, secondText)) {
                        indexLabel.setVisibility(INVISIBLE);
                        firstText.setVisibility(VISIBLE);
                        secondText.setVisibility(VISIBLE);
                    } else {
                        firstText.setVisibility(INVISIBLE);
                        indexLabel.setVisibility(VISIBLE);
                    }
                }
            } else if (dy < 0) {
                // With dy < 0 the top initial is hidden and, within a letter, the second one too;
                // at a boundary both show and the label hides, as above.
                if (firstPosition <= lastPosition) {
                    firstText.setVisibility(INVISIBLE);
                    if (!hasDifferentLetter(firstText, secondText)) {
                        secondText.setVisibility(INVISIBLE);
                    } else {
                        indexLabel.setVisibility(INVISIBLE);
                        firstText.setVisibility(VISIBLE);
                        secondText.setVisibility(VISIBLE);
                    }
                }
            }

            // Final rule: whenever the label shows, the top row's initial is hidden so the letter
            // is not drawn twice; with dy 0, as from attachRecyclerView, this is the only rule
            // applied.
            if (indexLabel.getVisibility() == VISIBLE) {
                firstText.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Scrolls the layout manager to the top child's adapter position, using that child's current
     * top as the offset, which re-anchors the list where it already is. The cast means the list
     * must use a LinearLayoutManager.
     */
    public final void alignFirstChild(RecyclerView recyclerView) {
        View firstChild = recyclerView.getChildAt(0);
        int pos = recyclerView.getChildPosition(firstChild);
        LinearLayoutManager manager = (LinearLayoutManager)this.recyclerView.getLayoutManager();
        manager.scrollToPositionWithOffset(pos, Math.abs(0) + firstChild.getTop());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        scrollListener = getListener();
        initLabel();
    }
}
