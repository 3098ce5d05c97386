/*
 * Builds in code a horizontal row with these parts, in order: a 52-size avatar with a status badge
 * that starts hidden, a text column, a checkbox that starts hidden, and a trailing strip of action
 * controls. The text column has three lines: a title, a type icon beside a subtitle, and a detail
 * line. Each constructor runs buildLayout, which creates all the children and exposes them as
 * public fields. The owner then sets text, images, visibility and click listeners through those
 * fields. In the action strip only the audio button is visible at first; the video button, the
 * join label and the info button all start GONE.
 */
package tj.takom.salom.widgets.rows;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.CheckBox;
import tj.takom.salom.widgets.chat.ChatImageView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowCallsItem extends LinearLayout {

    public ChatImageView avatarView;
    public ImageView statusBadge;
    public TextView titleView;
    public TextView detailView;
    public TextView subtitleView;
    public ImageView typeIcon;
    public LinearLayout actionsContainer;
    public ImageView videoButton;
    public ImageView audioButton;
    public LinearLayout joinContainer;
    public ImageView infoButton;
    public CheckBox selectBox;


    public RowCallsItem(Context context) {
        super(context);
        buildLayout(context);
    }

    public RowCallsItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowCallsItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    /**
     * Children are appended to the row in this order, which is also their left-to-right order:
     * avatar frame, text column, checkbox, actions strip. The typeface and theme are fetched once
     * and reused for every child. Theme colors are read only here, so the row keeps the colors
     * that were current when it was built.
     */
    public void buildLayout(Context context) {
        Typeface typeface = ViewUtils.getRobotoTypeface();
        ThemeManager theme = ThemeManager.getInstance();

            //region Root layout
            setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Animates children of the row itself appearing and disappearing, for example when
        // selectBox is shown. Visibility changes deeper in the tree, such as videoButton inside
        // actionsContainer, are not covered by this transition.
        setLayoutTransition(new LayoutTransition());
        setOrientation(LinearLayout.HORIZONTAL);
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        // Keeps the row at least scaleCeil(72f) tall even when the text lines are short. The
        // avatar arguments below add up the same way: 52 plus top and bottom margins of 10 makes
        // 72.
        setMinimumHeight(AppController.scaleCeil(72f));

        //endregion

        //region Avatar view
            FrameLayout avatar_container = new FrameLayout(context);
            LayoutParams avatar_container_lp = ViewUtils.createLinearParams(52, 52);
            int padding_10 = AppController.scaleCeil(10f);
            avatar_container_lp.setMargins(padding_10, padding_10, padding_10, padding_10);
            addView(avatar_container, avatar_container_lp);

            avatarView = new ChatImageView(context);
            // The avatar fills its frame, and the badge added after it draws on top in the lower
            // end corner.
            avatar_container.addView(avatarView, ViewUtils.createMatchParentParams());

            //endregion

            //region Status badge
            int spacePadding = AppController.scaleCeil(2f);
            statusBadge = new ImageView(context);
            avatar_container.addView(statusBadge, ViewUtils.createFrameParamsScaledGravity(18, 18,
                    Gravity.END | Gravity.BOTTOM));
            statusBadge.setBackground(ViewUtils.createOvalDrawable(theme.getColor("key_statusBg")));
            statusBadge.setPadding(spacePadding, spacePadding, spacePadding, spacePadding);
            // Hidden by default and shown only when the owner changes its visibility. Its oval
            // background and padding are already set, so showing it needs no further setup.
            statusBadge.setVisibility(View.GONE);
            statusBadge.setImageResource(R.drawable.ic_invisible);
            //endregion

            //region Main content section
            LinearLayout main_content = new LinearLayout(context);
            // Width 0 with weight 1 gives the text column whatever width the avatar, checkbox and
            // actions strip leave over. The actions strip wraps its content and keeps its full
            // size, so on a narrow row the text column shrinks and the title ellipsizes instead.
            LayoutParams main_content_lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            addView(main_content, main_content_lp);
            main_content.setOrientation(LinearLayout.VERTICAL);

            // Title (row text)
            titleView = new TextView(context);
            main_content.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextColor(theme.getColor("key_rowTextBlack"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTypeface(typeface);

            // Type icon and text row
            LinearLayout type_and_time = new LinearLayout(context);
            main_content.addView(type_and_time,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            type_and_time.setOrientation(LinearLayout.HORIZONTAL);

            // Type icon
            typeIcon = new ImageView(context);
            LayoutParams type_icon_lp = ViewUtils.createLinearParams(20, 20);
            // CENTER gravity inside the horizontal line centers the 20-size icon vertically
            // against the subtitle text next to it.
            type_icon_lp.gravity = Gravity.CENTER;
            type_and_time.addView(typeIcon, type_icon_lp);

            // Text beside the type icon
            subtitleView = new TextView(context);
            // The subtitle fills the rest of its line after the type icon and a 3-unit left
            // margin, because its width is 0 with weight 1.
            LayoutParams last_call_time_lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            last_call_time_lp.setMargins(AppController.scaleCeil(3f) ,0 , 0, 0);
            type_and_time.addView(subtitleView, last_call_time_lp);
            subtitleView.setGravity(Gravity.CENTER_VERTICAL);
            subtitleView.setSingleLine(true);
            subtitleView.setTextColor(theme.getColor("key_textSecondaryColor"));
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            subtitleView.setTypeface(typeface);

            // Third text line
            detailView = new TextView(context);
            main_content.addView(detailView,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            detailView.setSingleLine(true);
            detailView.setMaxLines(1);
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            detailView.setTextColor(theme.getColor("key_textSecondaryColor"));
            detailView.setTypeface(typeface);
            //endregion

            //region Select box
            selectBox = new tj.takom.salom.widgets.CheckBox(context);
            // The checkbox is 30 by 30 scaled, with left and right margins taken from the
            // row_item_margin_left_right dimension.
            LayoutParams select_box_lp = new LayoutParams(AppController.scaleCeil(30), AppController.scaleCeil(30));
            select_box_lp.gravity = Gravity.CENTER;
            select_box_lp.setMargins(AppController.getDimensionPixelSizeRes(
                            R.dimen.row_item_margin_left_right), 0,
                    AppController.getDimensionPixelSizeRes(
                            R.dimen.row_item_margin_left_right),
                    0);
            addView(selectBox, select_box_lp);
            selectBox.setSize(30);
            selectBox.setCheckOffset(AppController.scaleCeil(1));
            selectBox.setDrawBackground(true);
            selectBox.setChecked(false, false);
            selectBox.setColor(theme.getColor(
                    "key_tamosColor"), Color.WHITE);
            // Hidden by default. When it is made visible it sits between the text column and the
            // actions strip, and the row's LayoutTransition animates its arrival.
            selectBox.setVisibility(GONE);
            //endregion

            //region Actions container
            actionsContainer = new LinearLayout(context);
            actionsContainer.setGravity(Gravity.CENTER_VERTICAL);
            // MATCH_PARENT height makes the strip as tall as the row, so each button inside it
            // gets the full row height as its touch area.
            LayoutParams actions_container_lp =
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            actions_container_lp.setMargins(padding_10, 0, padding_10, 0);
            addView(actionsContainer, actions_container_lp);
            //endregion

            //region Video call button
            videoButton = new ImageView(context);
            // Each call button is 45 scaled units wide and fills the strip's height. This one
            // starts GONE, so only the audio button shows until the owner reveals it.
            actionsContainer.addView(videoButton, AppController.scaleCeil(45), ViewGroup.LayoutParams.MATCH_PARENT);
            videoButton.setVisibility(View.GONE);
            videoButton.setClickable(true);
            videoButton.setFocusable(true);
            // Padding of 10 on all sides shrinks the video icon inside its box. The audio button
            // uses 12 left and right and no vertical padding, so the two icons render at different
            // sizes within the same 45 width.
            videoButton.setPadding(padding_10, padding_10, padding_10, padding_10);
            videoButton.setImageResource(R.drawable.ic_video_camera);
            // SRC_IN keeps only the icon's alpha and fills it with the theme color, so the
            // drawable's own colors never show.
            videoButton.setColorFilter(theme.getColor(
                    "key_tamosColor"),PorterDuff.Mode.SRC_IN);
            // Each button is clickable and has its own selectable background. A tap on a button is
            // consumed by that button and does not reach the row's click handling.
            videoButton.setBackgroundResource(ViewUtils.getSelectableBackground(context));
            //endregion

            //region Audio call button
            audioButton = new ImageView(context);
            actionsContainer.addView(audioButton,
                    AppController.scaleCeil(45f),ViewGroup.LayoutParams.MATCH_PARENT);
            audioButton.setClickable(true);
            audioButton.setFocusable(true);
            audioButton.setPadding(AppController.scaleCeil(12f),0,
                    AppController.scaleCeil(12f), 0);
            audioButton.setImageResource(R.drawable.ic_did_black_24dp);
            audioButton.setColorFilter(theme.getColor(
                    "key_tamosColor"), PorterDuff.Mode.SRC_IN);
            audioButton.setBackgroundResource(ViewUtils.getSelectableBackground(context));
            //endregion

            //region Container of join text
            joinContainer = new LinearLayout(context);
            // The container is the clickable target and carries the press feedback. The inner
            // label only draws the outlined background and the text. The label is held in a local
            // variable, not a field, so outside code reaches it only through joinContainer's
            // children.
            actionsContainer.addView(joinContainer,
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            joinContainer.setPadding(0,0, AppController.scaleCeil(5f), 0);
            joinContainer.setClickable(true);
            joinContainer.setGravity(Gravity.CENTER_VERTICAL);
            joinContainer.setFocusable(true);
            joinContainer.setVisibility(View.GONE);
            joinContainer.setBackgroundResource(ViewUtils.getSelectableBackground(context));
            {
                // Join text
                TextView join_text = new TextView(context);
                joinContainer.addView(join_text, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                join_text.setSingleLine(true);
                join_text.setText(R.string.join);
                // Padding of 10 on the sides and 3 and 4 on top and bottom sets the space between
                // the text and the outline drawn by the label's background.
                join_text.setPadding(padding_10,
                        AppController.scaleCeil(3f), padding_10, AppController.scaleCeil(4f));
                join_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                join_text.setTextColor(theme.getColor("key_tamosColor"));
                join_text.setTypeface(typeface);
                join_text.setBackground(ViewUtils.createStrokedRoundedDrawable(0,
                        padding_10, theme.getColor("key_tamosColor")));
            }
            //endregion

            //region Info button
            infoButton = new ImageView(context);
            // The info button is narrower than the call buttons, at 30 units wide, with only a
            // 5-unit left padding. It starts GONE like the join label.
            actionsContainer.addView(infoButton,
                    AppController.scaleCeil(30),ViewGroup.LayoutParams.MATCH_PARENT);
            infoButton.setClickable(true);
            infoButton.setFocusable(true);
            infoButton.setVisibility(View.GONE);
            infoButton.setPadding(AppController.scaleCeil(5), 0, 0,0);
            infoButton.setImageResource(R.drawable.ic_info_black_24dp);
            infoButton.setColorFilter(theme.getColor(
                    "key_tamosColor"), PorterDuff.Mode.SRC_IN);
            infoButton.setBackgroundResource(ViewUtils.getSelectableBackground(context));
        //endregion

        }
}
