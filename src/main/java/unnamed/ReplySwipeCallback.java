/*
 * Lets a list row be swiped only to the right to reveal a reply icon. The icon fades and grows
 * inside a circle as the row moves. getMovementFlags caches the row and its drawables, and
 * onChildDraw moves the row and then calls drawReplyIcon. During a swipe, onChildDraw also
 * installs a touch listener on the RecyclerView. On release, that listener fires
 * SwipeActionListener if the row is far enough out, and sets touchEnded.
 * convertToAbsoluteDirection reads touchEnded, so the swipe never completes and the row springs
 * back.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

public class ReplySwipeCallback extends ItemTouchHelper.Callback {

    /**
     * The row from the latest getMovementFlags call; its translationX drives every threshold
     * below.
     */
    public View itemView;
    /**
     * Set in onChildDraw; drawReplyIcon draws nothing while this is still null.
     */
    public RecyclerView.ViewHolder currentViewHolder = null;
    public Drawable replyIcon;
    public Drawable circleBackground;
    public SwipeActionListener listener;
    /**
     * Last dX handed to super.onChildDraw, used to let the row move back once it has reached the
     * cap.
     */
    public float previousDx = 0;
    /**
     * Icon appearance progress from 0 to 1, advanced or reduced by the elapsed frame time.
     */
    public Float swipeProgress = 0f;
    public Long lastDrawTime = 0L;
    /**
     * Set on ACTION_UP or ACTION_CANCEL by the touch listener and consumed once by
     * convertToAbsoluteDirection.
     */
    public boolean touchEnded = false;
    public boolean actionTriggerable = false;
    /**
     * Keeps the haptic tap to once per swipe; it is cleared only when the row is back at or left
     * of 0.
     */
    public boolean hapticFired = false;

    public ReplySwipeCallback(SwipeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Returning 0 after release reports no swipe direction, so ItemTouchHelper does not
        // complete the swipe and the row returns to place.
        if (touchEnded) {
            touchEnded = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    public final void drawReplyIcon(Canvas c) {

        if (currentViewHolder == null) {
            return;
        }

        float dX = itemView.getTranslationX();
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastDrawTime;
        // Caps each step at 17 ms so the first frame (lastDrawTime 0) or a long pause cannot jump
        // progress; one step adds at most 17/180 ≈ 0.094.
        deltaTime = Math.min(17, deltaTime);
        lastDrawTime = currentTime;

        boolean shouldAnimateTransition = dX >= AppController.scaleCeil(30);

        final long animationDuration = 180;

        if (shouldAnimateTransition) {
            if (swipeProgress < 1f) {
                swipeProgress += deltaTime / (float) animationDuration;

                if (swipeProgress > 1f) {
                    swipeProgress = 1f;
                } else {
                    // Requests another frame only while progress is still rising; once clamped to
                    // 1 the animation stops redrawing.
                    itemView.invalidate();
                }
            }
        } else {
            if (dX <= 0f) {
                swipeProgress = 0f;
                actionTriggerable = false;
                hapticFired = false;
            } else {
                if (swipeProgress > 0f) {
                    swipeProgress -= deltaTime / (float) animationDuration;

                    // Small remainders snap to 0, e.g. 0.15 − 0.094 = 0.056 becomes 0.
                    if (swipeProgress < 0.1f) {
                        swipeProgress = 0f;
                    } else {
                        itemView.invalidate();
                    }
                }
            }
        }

        // While the icon appears its scale overshoots to 1.2 and settles back to 1.0
        float iconScale;
        float translationAlpha;
        if (shouldAnimateTransition) {
            if (swipeProgress <= 0.8f) {
                // Progress 0.4 gives scale 0.6, 0.8 gives 1.2, 0.9 gives 1.1 and 1.0 gives 1.0.
                iconScale = (swipeProgress / 0.8f) * 1.2f;
            } else {
                iconScale = 1.2f - ((swipeProgress - 0.8f) / 0.2f) * 0.2f;
            }
            // Alpha reaches full 255 at progress 0.8; progress 0.4 gives 127.
            translationAlpha = Math.min(255, (swipeProgress / 0.8f) * 255.0f);
        } else {
            iconScale = swipeProgress;
            translationAlpha = Math.min(255, swipeProgress * 255.0f);
        }

        circleBackground.setAlpha((int) translationAlpha);
        replyIcon.setAlpha((int) translationAlpha);

        // Uses the same 100-unit distance at which releasing the touch fires the listener, so the
        // tap marks that point.
        if (actionTriggerable && !hapticFired && itemView.getTranslationX() >= AppController.scaleCeil(100)) {
            itemView.performHapticFeedback(
                    HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            );
            hapticFired = true;
        }

        // Centres the icon halfway into the revealed gap, capped at 65 scaled units; e.g. a
        // translation of 80 puts it at 40.
        int xPos = itemView.getTranslationX() > AppController.scaleCeil(130)
                ? AppController.scaleCeil(130) / 2
                : (int) (itemView.getTranslationX() / 2);
        float yPos = itemView.getTop() + itemView.getMeasuredHeight() / 2;

        circleBackground.setColorFilter(
                ThemeManager.getInstance().getColor("key_tamosColor"),
                PorterDuff.Mode.MULTIPLY);
        // Circle is 36 scaled units across at scale 1 and shrinks or grows with iconScale.
        circleBackground.setBounds(
                (int) (xPos - AppController.scaleCeil(18) * iconScale),
                (int) (yPos - AppController.scaleCeil(18) * iconScale),
                (int) (xPos + AppController.scaleCeil(18) * iconScale),
                (int) (yPos + AppController.scaleCeil(18) * iconScale)
        );
        circleBackground.draw(c);

        replyIcon.setBounds(
                (int) (xPos - AppController.scaleCeil(12) * iconScale),
                (int) (yPos - AppController.scaleCeil(11) * iconScale),
                (int) (xPos + AppController.scaleCeil(12) * iconScale),
                (int) (yPos + AppController.scaleCeil(10) * iconScale)
        );
        replyIcon.draw(c);

        // Restores full opacity so the faded alpha applies only to this frame's draw.
        circleBackground.setAlpha(255);
        replyIcon.setAlpha(255);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void attachTouchListener(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Replaces the RecyclerView's touch listener on every swipe frame. Returning false leaves
        // each event for ItemTouchHelper.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchEnded = event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP;

                // Fires only when the finger lifts or the gesture is cancelled with the row at
                // least 100 scaled units out.
                if (touchEnded
                        && Math.abs(itemView.getTranslationX()) >= AppController.scaleCeil(100)) {
                    listener.onActionTriggered(viewHolder.getAdapterPosition());
                }

                return false;
            }
        });
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Runs for each row ItemTouchHelper queries, overwriting the shared row and drawable
        // fields.
        itemView = viewHolder.itemView;
        this.replyIcon = AppController
                .getInstance()
                .getResources()
                .getDrawable(R.drawable.ic_reply_black_24dp);
        this.circleBackground = ViewUtils.createOvalDrawable(Color.WHITE);
        // No drag directions and only a rightward swipe.
        return makeMovementFlags(0, ItemTouchHelper.RIGHT);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            attachTouchListener(recyclerView, viewHolder);
        }

        // Lets the row move only while it is under 130 scaled units out or dX is shrinking. Past
        // the cap, further rightward drag leaves it where it was.
        if (itemView.getTranslationX() < AppController.scaleCeil(130)
                || dX < previousDx) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            previousDx = dX;
            actionTriggerable = true;
        }

        this.currentViewHolder = viewHolder;

        drawReplyIcon(c);
    }

    /**
     * Receives the adapter position of the row released past the trigger distance.
     */
    public interface SwipeActionListener {
        void onActionTriggered(int position);
    }
}
