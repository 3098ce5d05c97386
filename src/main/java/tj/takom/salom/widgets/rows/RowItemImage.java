/*
 * Builds a square, selectable photo or video tile: a center-cropped photo, an empty corner frame,
 * a tinted bottom badge with a camera icon and duration text, and a theme-colored check box that
 * starts invisible. initViews creates every child once from all constructors and exposes them as
 * public fields. setChecked keeps the check box, the tile background and the photo's scale in
 * step. It does this either at once or through a 200 ms animation held in checkAnimator, which
 * each new call cancels before starting its own.
 */
package tj.takom.salom.widgets.rows;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.CheckBox;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowItemImage extends FrameLayout {

    public CheckBox checkBox;
    public FrameLayout overlayFrame;
    public TextView durationText;
    public ImageView photoView;

    /**
     * Holds only the animation currently running from setChecked; its listener clears it on end or
     * cancel, so null means no check animation is in progress.
     */
    public AnimatorSet checkAnimator;
    public FrameLayout videoBadge;


    public RowItemImage(@NonNull Context context) {
        super(context);  initViews(context);
    }

    public RowItemImage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); initViews(context);
    }

    public RowItemImage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); initViews(context);
    }


    public void initViews(Context context) {
        int dp2 = AppController.scaleCeil(2);
        setPadding(dp2, dp2, dp2, dp2);
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        setClickable(true);
        setFocusable(true);
        setLayoutParams(new LayoutParams(-1, AppController.scaleCeil(160)));

        addView(photoView = new ImageView(context), -1, -1);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(overlayFrame = new FrameLayout(context),
                ViewUtils.createFrameParamsScaledGravity(42, 42, 8388661));




            addView(videoBadge = new FrameLayout(context), ViewUtils.createFrameParams(-1, AppController.scaleCeil(16), 8388693));
            videoBadge.setBackgroundColor(ThemeManager.argbColor(
                    ThemeManager.getInstance().getColor("key_tamosColor"), 80));
            videoBadge.setPadding(AppController.scaleCeil(3), 0, AppController.scaleCeil(3), 0);


                ImageView imageView = new ImageView(context);
                videoBadge.addView(imageView,
                        ViewUtils.createFrameParams(-2, -2, 19));
                imageView.setColorFilter(-1);
                imageView.setImageResource(R.drawable.ic_video_camera);


                durationText = new TextView(context);
                    LayoutParams durationTextParam = ViewUtils.createWrapContentParamsGravity(19);
                    // The 24-unit start margin keeps the duration text clear of the camera icon at
                    // the badge's start; the -1 top margin lifts the text by one pixel.
                    durationTextParam.setMargins(AppController.scaleCeil(24), -1, 0, 0);
                    videoBadge.addView(durationText, durationTextParam);
                    durationText.setTextSize(2, 12.0f);
                    durationText.setTextColor(AppController.getColorRes(R.color.white));
                    durationText.setTypeface(ViewUtils.getRobotoTypeface());


        checkBox = new CheckBox(context);
        LayoutParams checkBoxParams = ViewUtils.createFrameParamsScaledGravity(30, 30, 53);
        addView(checkBox, checkBoxParams);
        // These margins change the params object already handed to addView, so they take effect in
        // the view's first layout.
        checkBoxParams.setMargins(0, AppController.scaleCeil(4), AppController.scaleCeil(4), 0);
        checkBox.setSize(30);
        checkBox.setCheckOffset(AppController.scaleCeil(1));
        checkBox.setDrawBackground(true);
        checkBox.setColor(ThemeManager.getInstance().getColor("key_tamosColor"), -1);
        // Hidden at first; setChecked changes only its checked state, so callers must make it
        // visible themselves.
        checkBox.setVisibility(INVISIBLE);

    }



    // The width spec is used for both dimensions, so the item is square.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setChecked(final boolean card, boolean animationEnabled) {
        checkBox.setChecked(card, animationEnabled);
        // The previous animator is cancelled while it is still stored, so its own callbacks may
        // run and reset the field; nulling it afterwards leaves a clean slot for the new animator.
        if (checkAnimator != null) {
            checkAnimator.cancel();
            checkAnimator = null;
        }

        if (animationEnabled) {
            // When checking, the background appears at once so it shows around the shrinking
            // photo; when unchecking, it is cleared only in onAnimationEnd, after the photo has
            // grown back.
            if (card)
                setBackgroundColor(ThemeManager.getInstance().getColor("key_mainBackground"));


            checkAnimator = new AnimatorSet();
            // Each ObjectAnimator gets one target value, so it runs from the photo's current
            // scale. Checking shrinks the photo to 0.85, leaving a 15% border of background;
            // unchecking returns it to 1.0.
            checkAnimator.playTogether(
                    ObjectAnimator.ofFloat(photoView, "scaleX", new float[]{card ? 0.85f : 1.0f}),
                    ObjectAnimator.ofFloat(photoView, "scaleY", new float[]{card ? 0.85f : 1.0f}));
            checkAnimator.setDuration(200);
            checkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (checkAnimator != null && checkAnimator.equals(animation))
                        checkAnimator = null;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The equals test ignores callbacks from an animator that a later call has
                    // already replaced, so a stale end cannot clear the newer animator or wipe the
                    // background it set.
                    if (checkAnimator != null && checkAnimator.equals(animation)) {
                        checkAnimator = null;
                        if (!card)
                            RowItemImage.this.setBackgroundColor(0x00000000);

                    }
                }
            });
            checkAnimator.start();

            return;
        }


        setBackgroundColor(card ? ThemeManager.getInstance().getColor("key_mainBackground") : 0x00000000);
        photoView.setScaleX(card ? 0.85f : 1.0f);
        photoView.setScaleY(card ? 0.85f : 1.0f);
    }
}
