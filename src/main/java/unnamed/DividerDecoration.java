/*
 * Draws the divider drawable under each visible RecyclerView child, spanning from a fixed left
 * inset to the parent's right padding edge.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Simple divider implementation
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

	public Drawable divider;

	public float leftPadding;

	public DividerDecoration(Drawable divider, int leftPadding){
		this.divider = divider;
		this.leftPadding = leftPadding;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			// The divider starts just below the child's bottom margin and is as tall as the
			// drawable's intrinsic height. A child ending at 200 with a margin of 4 and a 2-pixel
			// divider draws from 204 to 206.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();

			// leftPadding is truncated to int here.
			divider.setBounds((int)leftPadding, top, right, bottom);
			divider.draw(c);
		}
	}

}
