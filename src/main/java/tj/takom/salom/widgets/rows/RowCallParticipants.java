/*
 * Builds, entirely in code, a selectable horizontal row. The row holds an avatar with a red mute
 * badge in its corner, a two-line text column, an invite label and a small progress spinner that
 * starts hidden. Every constructor calls buildLayout once, which creates each child and stores it
 * in a public field. The owner then fills in text, images and visibility through those fields. The
 * fields stay null until buildLayout has run, so they can only be used after construction
 * finishes.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowCallParticipants extends LinearLayout {

    public TextView titleView;
    public TextView subtitleView;
    public ImageView avatarView;
    public ImageView mutedBadge;
    public TextView inviteView;
    public ProgressBar progressView;

    public RowCallParticipants(Context context) {
        super(context);
        buildLayout(context);
    }

    public RowCallParticipants(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowCallParticipants(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    /**
     * Children are appended in a fixed order, and that order is also their left-to-right position:
     * avatar frame, text column, invite label, progress bar. Calling this again would append a
     * second full set of children and point the fields at the new ones, leaving the first set on
     * screen.
     */
    public void buildLayout(Context context) {
        // p7, p3 and p1 hold scaleCeil(10F), scaleCeil(5F) and scaleCeil(2F). They are reused
        // below as paddings and margins, so changing one value moves every place that uses it.
        int p7 = AppController.scaleCeil(10F);
        int p3 = AppController.scaleCeil(5F);
        int p1 = AppController.scaleCeil(2F);

        //region Row call participants
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        // These params act as the default when a parent adds the row with addView(view) and gives
        // no params of its own. A parent that passes its own params replaces them.
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(p7, AppController.scaleCeil(3F), p7, AppController.scaleCeil(3F));
        //endregion

        //region Avatar container
        final FrameLayout avatarParent = new FrameLayout(context);
        // The frame wraps its content, so its size comes from the avatar plus the avatar's p1
        // margins. The badge is laid over that same box.
        addView(avatarParent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //endregion

        //region Avatar view
        avatarView = new ImageView(context);
        {
            FrameLayout.LayoutParams lp = ViewUtils.createFrameParamsScaled(38, 38);
            lp.setMargins(p1, p1, p1, p1);
            avatarParent.addView(avatarView, lp);
            // Left non-clickable, so a touch on the avatar is not consumed by it. The touch
            // reaches the row, which then shows its selectable background and runs its click
            // handling.
            avatarView.setClickable(false);
            avatarView.setImageResource(R.drawable.ic_avatar);
        }
        //endregion

        //region Muted badge
        mutedBadge = new ImageView(context);
        {
            // Added after the avatar, so the FrameLayout draws it on top. END|BOTTOM pins it to
            // the lower trailing corner of the frame, where it overlaps the picture.
            FrameLayout.LayoutParams lp = ViewUtils.createFrameParamsScaledGravity(17, 17,
                    Gravity.END | Gravity.BOTTOM);
            avatarParent.addView(mutedBadge, lp);
            mutedBadge.setClickable(false);
            mutedBadge.setPadding(p1, 0, p1, 0);
            // The white color filter tints the mic icon white so it stands out on the red oval set
            // on the next lines.
            mutedBadge.setColorFilter(Color.WHITE);
            mutedBadge.setBackground(ViewUtils.createOvalDrawable(getResources().getColor(R.color.red)));
            mutedBadge.setImageResource(R.drawable.ic_no_mic);
        }
        //endregion

        //region Text container
        final LinearLayout Container = new LinearLayout(context);
        {
            Container.setOrientation(LinearLayout.VERTICAL);
            Container.setPadding(p3, 0, p7, 0);
            // Width 0 with weight 1 gives the text column all the width left after the avatar
            // frame, the invite label, the progress bar and the row padding. For example, if those
            // take 150 px of a 400 px row, the column gets the other 250 px. Long titles and
            // subtitles then ellipsize at the end instead of pushing the invite label out of the
            // row.
            addView(Container, ViewUtils.createLinearParamsWeight(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        //endregion

        //region Title view
        titleView = new ChatTextView(context);
        {
            // The field is typed as TextView but holds a ChatTextView, so callers going through
            // the field see only the TextView API.
            LayoutParams lp = ViewUtils.createWrapHeightLinear();
            Container.addView(titleView, lp);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
            titleView.setTextColor(Color.WHITE);
            // Sizes are given in SP, so both text lines follow the user's font scale setting.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        //endregion

        //region Subtitle view
        subtitleView = new ChatTextView(context);
        {
            LayoutParams lp = ViewUtils.createWrapHeightLinear();
            Container.addView(subtitleView, lp);
            subtitleView.setSingleLine(true);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setTypeface(ViewUtils.getRobotoTypeface());
            // The theme color is read once, here. A theme change after construction does not
            // recolor the subtitle unless the color is set again.
            subtitleView.setTextColor(ThemeManager.getInstance().getColor("key_greyColor"));
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        //endregion

        //region Invite view
        inviteView = new TextView(context);
        {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(inviteView, lp);
            inviteView.setSingleLine(true);
            inviteView.setText(R.string.call_invite);
            inviteView.setPadding(p7, p1, p7, AppController.scaleCeil(3));
            inviteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            inviteView.setTextColor(Color.WHITE);
            inviteView.setTypeface(ViewUtils.getRobotoTypeface());
            inviteView.setBackground(ViewUtils.createStrokedRoundedDrawable(0, p3, Color.WHITE));
        }
        //endregion

        //region Progress view
        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(progressView, lp);
            // Starts GONE, so it takes no space and the invite label alone occupies the end of the
            // row until its visibility changes.
            progressView.setVisibility(GONE);
        }
        //endregion

    }
}
