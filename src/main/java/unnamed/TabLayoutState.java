/*
 * A mutable holder for tab strip layout: the item list, colours, size, offsets, a visible index
 * range and the current selection. All of these are public fields read and written directly.
 */
package unnamed;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

public class TabLayoutState {

	public final List<TabItem> items = new ArrayList<>();

	@ColorInt
	public int[] colors = null;

	public int width;

	public int height;

	@ColorInt
	public int color;

	public int offsetTop;

	public int startIndex;

	public int endIndex;

	/**
	 * Starts at -1, which lies outside any list index.
	 */
	public int selectedIndex = -1;

	public boolean isDirty;

	public int offsetLeft;

	public TabItem selectedItem;

	public int offsetRight;

	public TabLayoutState(){
		startIndex = 0;
		endIndex = 0;
	}

	public int getHeight() {
		return height;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getWidth() {
		return width;
	}
}
