/*
 * Caps this scroll view's measured height at AppController.scaleCeil(150.0f) pixels, whatever
 * height the parent offers.
 */
package tj.takom.salom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import tj.takom.salom.app.AppController;

public class MaxHeightScrollView extends ScrollView {
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MaxHeightScrollView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public void onMeasure(int i, int i2) {
        // The width spec passes through unchanged, and the height spec is replaced with AT_MOST,
        // so shorter content wraps and taller content scrolls inside the cap.
        super.onMeasure(i, MeasureSpec.makeMeasureSpec(AppController.scaleCeil(150.0f), MeasureSpec.AT_MOST));
    }
}
