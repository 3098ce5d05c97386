/*
 * Shows every emoji from all EmojiManager categories in one scrolling grid inside a bottom sheet
 * with a title and a close button. A tap closes any open variant popup, and the sheet too when
 * dismissOnSelect is set, then hands the emoji to the listener. A long press opens an EmojiPopup
 * of variants above the pressed emoji. The popup uses the same tap handler, so picking a variant
 * takes the same path. The layout is built in the constructor; the listener can be set afterwards
 * because it is read only when a tap happens.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.emoji.Emoji;
import tj.takom.salom.widgets.emoji.ui.EmojiGridView;
import tj.takom.salom.widgets.emoji.ui.EmojiImageView;

public class EmojiPickerDialog extends BottomSheetDialog {

	/**
	 * Read at tap time, so changing it after construction takes effect.
	 */
	public boolean dismissOnSelect;
    public OnEmojiSelectedListener listener;
    /**
     * Created in buildLayout before the grid, so the tap and long-press handlers can use it.
     */
    public EmojiPopup popupHelper;

	public EmojiPickerDialog(@NonNull Context context, boolean dismissOnSelect) {
	    super(context, R.style.SheetDialog);
	    this.dismissOnSelect = dismissOnSelect;
	    buildLayout(context);
	}

	/**
	 * Allows chaining, for example create(ctx, true).setListener(l).show().
	 */
	public static EmojiPickerDialog create(Context context, boolean dismissOnSelect) {
	    return new EmojiPickerDialog(context, dismissOnSelect);
	}

    @SuppressLint("ClickableViewAccessibility")
	public final void buildLayout(Context context) {
	    int p = AppController.scaleCeil(10);
	    ThemeManager themeMgr = ThemeManager.getInstance();
	    LinearLayout linearLayout = new LinearLayout(context);
	    linearLayout.setBackground(ViewUtils.createCornerDrawable(themeMgr.getColor("key_blockView"), AppController.scaleCeil(15), AppController.scaleCeil(15), 0, 0));
	    linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout);
	    LinearLayout titleBar = new LinearLayout(context);
	    linearLayout.addView(titleBar, ViewUtils.createWrapHeightLinear());
	    titleBar.setGravity(Gravity.CENTER_VERTICAL);
	    titleBar.setOrientation(LinearLayout.HORIZONTAL);
	    titleBar.setPadding(p, 0, p, 0);
	    TextView titleText = new TextView(context);
	    // Width 0 with weight 1 lets the title take the remaining width, which pushes the close
	    // button to the end.
	    titleBar.addView(titleText, ViewUtils.createLinearParamsWeight(0, -2, 1.0F));
	    titleText.setText(R.string.select_emoji);
	    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	    titleText.setPadding(0, p, 0, p);
	    titleText.setTextColor(themeMgr.getColor("key_rowTextBlack"));
      titleText.setTypeface(ViewUtils.getRobotoTypeface());
	    ImageView closeBtn = new ImageView(context);
	    titleBar.addView(closeBtn, ViewUtils.createLinearParams(30, 30));
	    closeBtn.setColorFilter(themeMgr.getColor("key_tamosColor"));
	    closeBtn.setPadding(AppController.scaleCeil(3), 0, AppController.scaleCeil(3), 0);
	    closeBtn.setClickable(true);
	    closeBtn.setImageResource(R.drawable.ic_close);
	    closeBtn.setBackgroundResource(ViewUtils.getSelectableBackground(context));
	    closeBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            dismiss();
	        }
	    });
	    // Shared by grid taps and variant taps. With a null listener, a tap only closes the popup
	    // and, when dismissOnSelect is set, the sheet.
	    EmojiClickListener emojiClick = new EmojiClickListener() {
	        @Override
	        public void onEmojiClick(@NonNull EmojiImageView imageView, @NonNull Emoji emoji) {
	            popupHelper.dismiss();
	            if (dismissOnSelect) dismiss();
	            if (listener != null) listener.onEmojiSelected(emoji);
	        }
	    };
	    popupHelper = new EmojiPopup(linearLayout, emojiClick);
	    // Categories are flattened in the order EmojiManager returns them into a single array for
	    // the grid.
	    ArrayList<Emoji> allEmojis = new ArrayList<>();
	    for (EmojiCategory category : EmojiManager.getInstance().getCategories()) {
	        allEmojis.addAll(Arrays.asList(category.getEmojis()));
	    }
	    final EmojiStyle emojiStyle = new EmojiStyle(context);
	    EmojiGridView emojiGridView = new EmojiGridView(context);
	    EmojiLongClickListener longClick = new EmojiLongClickListener() {
	        @Override
	        public void onEmojiLongClick(@NonNull EmojiImageView imageView, @NonNull Emoji emoji) {
	            popupHelper.show(imageView, emoji);
	        }
	    };
	    GridView rv = emojiGridView.setupGrid(emojiClick, longClick, allEmojis.toArray(new Emoji[allEmojis.size()]), emojiStyle);
	    rv.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // Android passes a disallow-intercept request up to every ancestor, so the sheet
	            // does not take drags that should scroll the grid. Returning false leaves the
	            // event to the grid itself.
	            v.getParent().requestDisallowInterceptTouchEvent(true);
	            return false;
	        }
	    });
	    linearLayout.addView(rv, ViewUtils.createWrapHeightLinear());
    }

    /**
     * Returns this for chaining; passing null turns notifications off.
     */
    public EmojiPickerDialog setListener(OnEmojiSelectedListener listener) {
        this.listener = listener;
        return this;
    }

	public interface OnEmojiSelectedListener {
        void onEmojiSelected(Emoji emoji);
    }

}
