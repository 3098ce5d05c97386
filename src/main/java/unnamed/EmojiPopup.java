/*
 * Shows a popup row above a long-pressed emoji, holding that emoji's base form followed by its
 * variants, each as wide as the pressed image. Tapping a variant calls the listener with the
 * pressed image view and the chosen variant. show dismisses any earlier popup first, so one
 * instance keeps at most one open. dismiss clears currentImage, so taps that arrive afterwards are
 * ignored.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import tj.takom.salom.R;
import tj.takom.salom.widgets.emoji.Emoji;
import tj.takom.salom.widgets.emoji.ui.EmojiImageView;

/**
 * Helps in showing a popup with variations.
 */
public final class EmojiPopup {

	@NonNull public final View anchor;
	@Nullable public final EmojiClickListener variantListener;
	@Nullable public PopupWindow popupWindow;
	/**
	 * The image the popup was opened for; it is null while the popup is closed, which turns
	 * variant taps off.
	 */
	@Nullable public EmojiImageView currentImage;

	public EmojiPopup(@NonNull View anchor, @Nullable EmojiClickListener variantListen) {
		this.anchor = anchor;
		this.variantListener = variantListen;
	}

	public void dismiss() {
		currentImage = null;
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@NonNull
	public final View createVariantsView(@NonNull Context context, @NonNull final Emoji emoji, int width) {
		View view = View.inflate(context, R.layout.emoji_skin_popup, null);
		LinearLayout container = view.findViewById(R.id.container);
		// The base emoji goes first, so the row reads base then variants, whichever form was
		// pressed.
		List<Emoji> variants = emoji.getBase().getVariants();
		//noinspection ConstantConditions
		variants.add(0, emoji.getBase());
		LayoutInflater inflater = LayoutInflater.from(context);
		for (final Emoji variant : variants) {
			// Inflated with the container as parent but not attached, so getLayoutParams returns
			// margin params that can be edited before addView.
			ImageView emojiItem = (ImageView) inflater.inflate(R.layout.emoji_item, container, false);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) emojiItem.getLayoutParams();
			int margin2 = WindowUtils.dpToPx(context, 2);
			lp.width = width;
			lp.setMargins(margin2, margin2, margin2, margin2);
			emojiItem.setImageDrawable(variant.getDrawable(context));
			emojiItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (variantListener != null && currentImage != null) {
						variantListener.onEmojiClick(currentImage, variant);
					}
				}
			});
			container.addView(emojiItem);
		}

		return view;
	}

	public void show(@NonNull EmojiImageView imageView, @NonNull Emoji emoji) {
		dismiss();
		currentImage = imageView;
		Context context = imageView.getContext();
		// Each item takes the pressed image's width.
		View displayView = createVariantsView(context, emoji, imageView.getWidth());
		popupWindow = new PopupWindow(
				displayView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		// A background drawable is set because PopupWindow needs one on some Android versions for
		// outside touches to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(imageView.getContext().getResources(), (Bitmap) null));
		// Measured with no size limits, so its natural size is known before placement.
		displayView.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		Point point = WindowUtils.getAnchorLocation(imageView);
		// Centres the popup on the image and puts its bottom at the image's top. Example: an image
		// at x 100 with width 40 and a popup 200 wide give x = 100 - 100 + 20 = 20.
		Point position = new Point(point.x - displayView.getMeasuredWidth() / 2 + imageView.getWidth() / 2, point.y - displayView.getMeasuredHeight());

		popupWindow.showAtLocation(
				anchor,
				Gravity.NO_GRAVITY,
				position.x,
				position.y);

		// Keeps ancestors of the grid from intercepting the touch still in progress from the long
		// press.
		currentImage.getParent().requestDisallowInterceptTouchEvent(true);

		WindowUtils.updatePosition(popupWindow, position);
	}

}
