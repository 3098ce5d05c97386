/*
 * Builds in code a clickable horizontal row. It holds a 40-size avatar with a badge at its lower
 * end corner, a 40-tall text column with a bold title and a subtitle that starts hidden, and a
 * status label at the end that also starts hidden. Each constructor runs buildLayout, which
 * creates the children and publishes them through public fields for the owner to fill. statusView
 * and statusText end up referring to the same TextView object.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.AvatarImageView;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowChannelRecipients extends LinearLayout {

    public AvatarImageView avatarView;
    public ImageView badgeView;
    public ChatTextView titleView;
    public TextView statusView;
    /** statusView under the name the channel creation screen uses. */
    public TextView statusText;
    public TextView subtitleView;
    public LinearLayout textContainer;

    public RowChannelRecipients(Context context) {
        super(context);
        buildLayout(context);
    }

    public RowChannelRecipients(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowChannelRecipients(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    /**
     * Children are appended in left-to-right order: avatar frame, text column, status label. Row
     * padding of 10 on the sides and 5 on top and bottom surrounds them.
     */
    public void buildLayout(Context context) {
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        setOrientation(HORIZONTAL);
        setClickable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(AppController.scaleCeil(10F), AppController.scaleCeil(5),
                AppController.scaleCeil(10F), AppController.scaleCeil(5));

        Typeface typeface = ViewUtils.getRobotoTypeface();
        ThemeManager theme = ThemeManager.getInstance();
        //region Avatar container
        FrameLayout avatarContainer = new FrameLayout(context);
        {
            LayoutParams lp = ViewUtils.createLinearParams(40, 40);
            lp.gravity = Gravity.CENTER_VERTICAL;
            // The 15-unit end margin is the only gap between the avatar and the text column.
            lp.setMargins(0, 0, AppController.scaleCeil(15F), 0);
            addView(avatarContainer ,lp);
        }
        //endregion

        //region Avatar view
        avatarView = new AvatarImageView(context);
        {
            FrameLayout.LayoutParams lp = ViewUtils.createMatchParentParams();
            avatarContainer.addView(avatarView, lp);
            // Because the avatar is clickable, it consumes touches on itself. A tap on the picture
            // therefore does not trigger the row's click listener; it goes only to a listener set
            // on avatarView.
            avatarView.setClickable(true);
            avatarView.setImageResource(R.drawable.ic_avatar);
        }
        //endregion

        //region Status badge
        int spacePadding = AppController.scaleCeil(2F);
        badgeView = new ImageView(context);
        {
            FrameLayout.LayoutParams lp = ViewUtils.createFrameParamsScaledGravity(15, 15,
                    Gravity.END | Gravity.BOTTOM );
            avatarContainer.addView(badgeView, lp);
            badgeView.setBackground(ViewUtils.createOvalDrawable(theme.getColor("key_blockView")));
            badgeView.setPadding(spacePadding, spacePadding,spacePadding, spacePadding);
            // Unlike the subtitle and status label, the badge is not hidden here, so it shows from
            // the start.
            badgeView.setImageResource(R.drawable.ic_invisible);
        }
        //endregion

        //region Text container
        textContainer = new LinearLayout(context);
        {
            // The column has the same fixed height as the avatar and centers its content. With the
            // subtitle GONE, the title alone sits in the vertical middle. Making the subtitle
            // visible stacks the two lines, still centered, within the same fixed height.
            LayoutParams lp = new LayoutParams(0,
                    AppController.scaleCeil(40), 1);
            addView(textContainer ,lp);
            textContainer.setGravity(Gravity.CENTER_VERTICAL);
            textContainer.setOrientation(LinearLayout.VERTICAL);
        }
        //endregion

        //region Title text
        titleView = new ChatTextView(context);
        {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            textContainer.addView(titleView, lp);
            titleView.setMaxLines(1);
            titleView.setSingleLine(true);
            titleView.setTextColor(theme.getColor("key_rowTextBlack"));
            titleView.setTypeface(typeface, Typeface.BOLD);
        }
        //endregion

        //region Subtitle text
        subtitleView = new TextView(context);
        {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            textContainer.addView(subtitleView, lp);
            // Starts GONE, so by default the column shows only the title.
            subtitleView.setVisibility(GONE);
            subtitleView.setTextColor(theme.getColor("key_textContenColor"));
            subtitleView.setTypeface(typeface);
        }
        //endregion

        //region Status view
        statusView = new TextView(context);
        {
            // MATCH_PARENT height with CENTER gravity centers the status text vertically across
            // the whole row. While the label is GONE it takes no width; showing it narrows the
            // text column by its width.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(statusView, lp);
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            statusView.setGravity(Gravity.CENTER);
            statusView.setTextColor(theme.getColor("key_rowTextBlack"));
            statusView.setTypeface(typeface);
            statusView.setVisibility(GONE);
        }
        // This assignment must run after statusView is created; done earlier it would copy null.
        // Assigning a new view to either field later would leave the two fields pointing at
        // different views.
        statusText = statusView;
        //endregion
    }
}
