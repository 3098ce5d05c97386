/*
 * An ImageView that attaches a new AvatarTouchListener in each of its three constructors, so views
 * built in code and views inflated from layout XML get the same touch handling.
 */
package tj.takom.salom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.AvatarTouchListener;

public class AvatarImageView extends ImageView {
    public AvatarImageView(Context context) {
        super(context);
        setOnTouchListener(new AvatarTouchListener());
    }

    public AvatarImageView(Context context, AttributeSet set) {
        super(context, set);
        setOnTouchListener(new AvatarTouchListener());
    }

    public AvatarImageView(Context context, AttributeSet set, int i) {
        super(context, set, i);
        setOnTouchListener(new AvatarTouchListener());
    }
}
