/*
 * Shows rippleAmount filled or stroked circles that grow and fade from the centre of a square
 * layout. init reads styled attributes or defaults, builds the shared paint, adds one invisible
 * RippleView per ripple, and puts scale and alpha animators for all of them into one AnimatorSet.
 * startAnimation shows the ripples and starts that set, and stopAnimation ends it. The
 * animationRunning flag tracks state between them, and a listener added once resets the flag.
 */
package tj.takom.salom.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tj.takom.salom.app.AppController;

import tj.takom.salom.R;
import unnamed.ThemeManager;

/**
 * Draws a number of expanding, fading circles centered in the layout.
 */
public class RippleBackground extends RelativeLayout {

    /**
     * Shared by every ripple view so all circles have the same size and stay centred.
     */
    public RelativeLayout.LayoutParams rippleParams;

    public int rippleColor;
    public float rippleStrokeWidth;
    public float rippleRadius;
    public int rippleDurationTime;
    public int rippleAmount;
    public int rippleDelay;
    public float rippleScale;
    public int rippleType;    // 0 for fill, otherwise stroke
    public Paint paint;
    public boolean animationRunning = false;

    public AnimatorSet animatorSet;
    /**
     * Each ripple view is added as a child and also kept here, so startAnimation can make it
     * visible.
     */
    public ArrayList<RippleView> ripples = new ArrayList<RippleView>(); // 存储动画效果的Circle
    public ArrayList<Animator> animators;    //动画集合
    private boolean runningListenerAdded = false;

    /**
     * The radius is stored before init runs without attributes, whose default branch does not
     * touch rippleRadius, so this value is kept.
     */
    public RippleBackground(Context context, int rippleRadius) {
        super(context);
        this.rippleRadius = rippleRadius;
        init(context, null);
    }

    public RippleBackground(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RippleBackground(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    /**
     * 初始化属性
     *
     * @param context      上下文
     * @param attributeSet 属性值
     */
    public final void init(Context context, AttributeSet attributeSet) {
        // In the layout editor the view stays empty: no paint, no ripples, no animators.
        if (isInEditMode())
            return;
        if (null != attributeSet) {
            // The indices 0 to 6 are positions in the R.styleable.RippleBackground array, and each
            // second argument is the default for that attribute.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                    R.styleable.RippleBackground);
            rippleColor = typedArray.getColor(
                    0, ThemeManager.getInstance().getColor("key_tamosColor"));
            rippleStrokeWidth = typedArray.getDimension(
                    5, AppController.scaleCeil(1));
            rippleRadius = typedArray.getDimension(
                    2, AppController.scaleCeil(20));
            rippleDurationTime = typedArray.getInt(
                    1, 1000);
            rippleAmount = typedArray.getInt(
                    3, 3);
            rippleScale = typedArray.getFloat(
                    4, 1.5f);
            rippleType = typedArray.getInt(
                    6, 0);
            typedArray.recycle();
        } else {
            rippleColor = ThemeManager.getInstance().getColor("key_deviderGrey");
            rippleStrokeWidth = AppController.scaleCeil(1);
            rippleDurationTime = 1000;
            rippleAmount = 3;
            rippleScale = 1.5f;
            rippleType = 0;
        }
        // The start delay between consecutive ripples: 1000 ms over 3 ripples gives 333 ms, so
        // they start at 0, 333 and 666 ms.
        rippleDelay = rippleDurationTime / rippleAmount;

        // 颜色
        paint = new Paint();
        paint.setAntiAlias(true);
        if (rippleType == 0) {
            // A filled circle has no stroke, so the width is set to 0; this keeps the drawn radius
            // at the full half-size and adds nothing to the view size.
            rippleStrokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(rippleColor);

        // 居中的圆形布局参数
        rippleParams = new LayoutParams(
                (int) (2 * (rippleRadius + rippleStrokeWidth)),
                (int) (2 * (rippleRadius + rippleStrokeWidth)));
        // With radius 20 and stroke 1 in stroke mode, each ripple view is 42 by 42 pixels.
        rippleParams.addRule(CENTER_IN_PARENT, TRUE);

        // Animation
        animatorSet = new AnimatorSet();
        // An interpolator set on an AnimatorSet is passed to each child animator, so all scale and
        // fade steps ease in and out.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animators = new ArrayList<>();
        for (int i = 0; i < rippleAmount; i++) {
            // Ripple
            RippleView rippleView = new RippleView(getContext());
            addView(rippleView, rippleParams);
            ripples.add(rippleView);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, rippleScale);
            // A repeat count of 3 means each animator runs four times and then stops, so the whole
            // set ends by itself.
            scaleXAnimator.setRepeatCount(3);
            scaleXAnimator.setStartDelay(i * rippleDelay);
            scaleXAnimator.setDuration(rippleDurationTime);
            animators.add(scaleXAnimator);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, rippleScale);
            scaleYAnimator.setRepeatCount(3);
            scaleYAnimator.setStartDelay(i * rippleDelay);
            scaleYAnimator.setDuration(rippleDurationTime);
            animators.add(scaleYAnimator);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(3);
            alphaAnimator.setStartDelay(i * rippleDelay);
            alphaAnimator.setDuration(rippleDurationTime);
            animators.add(alphaAnimator);
        }

        // 组合动画
        animatorSet.playTogether(animators);
    }

    /**
     * 判断是否在运行动画
     *
     * @return 是否在运行动画
     */
    public boolean isAnimationRunning() {
        return this.animationRunning;
    }

    /**
     * 开始运行动画
     */
    public void startAnimation() {
        // 未在运行时才开始
        if (!isAnimationRunning()) {
            for (RippleView rippleView : ripples) {
                rippleView.setVisibility(View.VISIBLE);
            }
            animatorSet.start();
            // The listener is added only on the first start, so restarting does not stack
            // listeners that all reset the flag.
            if (!runningListenerAdded) {
            runningListenerAdded = true;
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animationRunning = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animationRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            }
            // The flag is set after start(); onAnimationEnd or onAnimationCancel sets it back to
            // false once the finite set finishes.
            animationRunning = true;
        }
    }

    /**
     * 停止动画效果
     */
    public void stopAnimation() {
        if (isAnimationRunning()) {
            // end() moves every animator to its final value, so the ripples stay at full scale
            // with alpha 0 rather than vanishing mid-step.
            animatorSet.end();
            animationRunning = false;
        }
    }

    /**
     * Passing the width spec as the height makes the layout square, which lets the centred circles
     * fit without clipping.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置尺寸为正方形
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * These setters only store values. RippleView.onDraw reads paint and rippleStrokeWidth on
     * every draw, and the other fields are read only inside init.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setRippleAmount(int rippleAmount) {
        this.rippleAmount = rippleAmount;
    }

    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }

    public void setRippleDelay(int rippleDelay) {
        this.rippleDelay = rippleDelay;
    }

    public void setRippleDurationTime(int rippleDurationTime) {
        this.rippleDurationTime = rippleDurationTime;
    }

    public void setRippleRadius(float rippleRadius) {
        this.rippleRadius = rippleRadius;
    }

    public void setRippleScale(float rippleScale) {
        this.rippleScale = rippleScale;
    }

    public void setRippleStrokeWidth(float rippleStrokeWidth) {
        this.rippleStrokeWidth = rippleStrokeWidth;
    }

    public void setRippleType(int rippleType) {
        this.rippleType = rippleType;
    }

    public class RippleView extends View {

        public RippleView(Context context) {
            super(context);
            setVisibility(View.INVISIBLE);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The circle's radius is half the smaller side, and it is drawn around the point
            // (radius, radius).
            int radius = Math.min(getWidth(), getHeight());
            radius /= 2;
            // The radius is reduced by the stroke width so a stroked circle stays inside the
            // view's bounds.
            canvas.drawCircle(radius, radius, radius - rippleStrokeWidth, paint);
        }
    }
}
