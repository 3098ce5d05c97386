/*
 * Renders a centered service line in a chat list, either an action description or a day label,
 * over a rounded background that follows the shape of each wrapped text line. The text is picked
 * in onMeasure: when the measured width changes, it is built from the current message's type,
 * sender and call session data, or taken from dateText when no message is set. buildLayout then
 * wraps it into a centered StaticLayout and records its height and offsets. onDraw walks the
 * layout's lines, evening out the widths of neighbouring lines, and paints rectangles and corner
 * drawables so that narrower and wider lines join smoothly, then draws the text on top. Paints and
 * corner drawables are static and shared by all instances; setMessage and setCustomDate reset
 * lastMeasuredWidth so the next measure pass rebuilds the text.
 */
package tj.takom.salom.widgets.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.CallSession;
import unnamed.ChatManager;
import unnamed.ChatMessage;
import unnamed.AccountProfile;
import unnamed.DateTimeUtils;
import unnamed.ViewUtils;

public class ChatActionView extends View {
    public Context context;

    public ChatMessage currentMessage;

    /**
     * Shared by every instance and created by the first constructor; its text size is set again on
     * each construction, so the most recently created view decides the size for all of them.
     */
    public static TextPaint textPaint;
    /**
     * Shared background paint; it being non-null is what lets loadResources run, and loadResources
     * gives it the action background color.
     */
    public static Paint bubblePaint;

    /**
     * Outer rounded corners in the order loadResources fills them: 0 top-left, 1 top-right, 2
     * bottom-right, 3 bottom-left.
     */
    public static Drawable[] outerCorners = new Drawable[4];
    /**
     * Inner corners drawn where a wider neighbour line meets this one. Index 0 holds corner_in_tr
     * and 1 holds corner_in_tl, and onDraw uses them on the left and right edges under a wider
     * previous line. Indexes 2 and 3 are used on the left and right edges above a wider next line.
     */
    public static Drawable[] innerCorners = new Drawable[4];

    /**
     * Built by buildLayout during measuring; onDraw draws nothing while this is still null.
     */
    public StaticLayout layout;
    /**
     * textHeight is the bottom of the last wrapped line and sets the measured height. maxLineWidth
     * is the widest line, clamped to the wrap width. verticalPadding and textOffsetX are where the
     * text is translated to before drawing.
     */
    public int maxLineWidth = 0, textHeight = 0, verticalPadding = 0, textOffsetX = 0;

    public ChatMessageView.MessageActionListener delegate;
    public String channelType;
    /**
     * Formatted day label, shown only when currentMessage is null.
     */
    public CharSequence dateText;
    /**
     * Width the current layout was built for; 0 forces onMeasure to rebuild the text on its next
     * pass.
     */
    public int lastMeasuredWidth = 0;
    /**
     * Timestamp last accepted by setCustomDate, compared there to skip repeated calls.
     */
    public long customDate;

    public ChatActionView(@NonNull Context context) {
        super(context);
        this.context = context;
        // The theme is applied to the passed context, so strings and resources read through it
        // later resolve against AppTheme.
        this.context.setTheme(R.style.AppTheme);

        if (textPaint == null) {
            textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            textPaint.setTypeface(ViewUtils.getRobotoTypeface());
            textPaint.setColor(Color.WHITE);
            textPaint.linkColor = Color.WHITE;
        }

        // Applied on every construction, not only the first, so a changed message text size
        // reaches views created afterwards. Because the paint is static, already existing views
        // also pick up the new size.
        textPaint.setTextSize(AppController.scaleCeil(ViewUtils.getMsgTextSize()));

        if (bubblePaint == null) {
            bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bubblePaint.setTypeface(ViewUtils.getRobotoTypeface());
            // Called only after bubblePaint is assigned, because loadResources returns at once
            // while that paint is null.
            loadResources();
        }
    }

    /**
     * Reloads all eight corner drawables and tints them, together with bubblePaint, with the
     * action background color, so rectangles and corners render in one color. It does nothing
     * until a view has created bubblePaint.
     */
    public static void loadResources() {
        if (bubblePaint == null) {
            return;
        }

        outerCorners[0] = AppController.getDrawableRes(R.drawable.corner_out_tl);
        outerCorners[1] = AppController.getDrawableRes(R.drawable.corner_out_tr);
        outerCorners[2] = AppController.getDrawableRes(R.drawable.corner_out_br);
        outerCorners[3] = AppController.getDrawableRes(R.drawable.corner_out_bl);

        innerCorners[0] = AppController.getDrawableRes(R.drawable.corner_in_tr);
        innerCorners[1] = AppController.getDrawableRes(R.drawable.corner_in_tl);
        innerCorners[2] = AppController.getDrawableRes(R.drawable.corner_in_br);
        innerCorners[3] = AppController.getDrawableRes(R.drawable.corner_in_bl);

        int actionBackColor = AppController.getColorRes(R.color.color_bg_chat_action0);

        bubblePaint.setColor(actionBackColor);

        // MULTIPLY combines the color with each corner drawable's own pixels, keeping the
        // drawable's shape and alpha while taking the bubble tint.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(actionBackColor,
                PorterDuff.Mode.MULTIPLY);

        // Only index 0 is checked; the loop relies on the other seven drawables having loaded the
        // same way.
        if (outerCorners[0] != null) {
            for (int i = 0; i < 4; i++) {
                outerCorners[i].setColorFilter(colorFilter);
                innerCorners[i].setColorFilter(colorFilter);
            }
        }
    }

    /**
     * Forwards the message and its adapter position to the delegate; nothing happens when no
     * delegate is set.
     */
    private void onMessageClick(ChatMessage message, int position, View view) {

        if (delegate != null)
            delegate.onMessageClicked(message, position);
    }

    /**
     * Only a pin action whose call session carries a non-empty title reaches the delegate, with
     * true and the position passed twice. Returning false leaves the long press unconsumed, so the
     * view's click can still fire when the touch is released.
     */
    private boolean onMessageLongClick(ChatMessage message, int position, View view) {
        // 107: pinned message action
        if (message.getType() == 107 && delegate != null &&
                message.getCallSession() != null && !TextUtils.isEmpty(message.getCallSession().getTitle())) {
            delegate.onMessageLongClicked(message, true, position, position);
        }
        return false;
    }

    /**
     * Wraps requestLayout so setCustomDate can post it to the main thread as a method reference.
     */
    private void relayout() {
        requestLayout();
    }

    public void setMessage(ChatMessage message, int position) {
        // The check is by identity; rebinding the same object changes nothing, listeners included.
        if (currentMessage == message)
            return;

        currentMessage = message;

        this.channelType = channelType;
        // Resetting to 0 makes the next onMeasure build the text for this message even if the
        // width is unchanged.
        lastMeasuredWidth = 0;
        requestLayout();

        int msgType = message.getType();
        // Reports the message as shown when its status is below 3 and its type is 1003, or any
        // type up to 200 other than 1000. For example, type 107 with status 1 is reported, while
        // type 1000 and type 500 never are.
        if (message.getStatus() < 3
                && (msgType == 1003 ||
                (msgType != 1000 &&
                        message.getType() <= 200))) {

            if (delegate != null)
                delegate.onMessageShown(message);
        }

        // Each bind installs new listeners that capture this message and position.
        setOnClickListener(view -> onMessageClick(message, position, view));

        setOnLongClickListener(view -> onMessageLongClick(message, position, view));
    }

    /**
     * Wraps the text centered to the view width minus 30 scaled pixels, then records the text
     * height and widest line that onMeasure and onDraw use.
     */
    public final void buildLayout (CharSequence chatMessage, int width) {

        // Example: a width of 720 with scaleCeil(30f) at 60 gives a 660 px wrap width, and
        // textOffsetX later becomes (720 - 660) / 2 = 30, an equal margin on each side. onMeasure
        // keeps width at least scaleCeil(30f), so this value is never negative.
        int layoutWidth = width - AppController.scaleCeil(30f);

        layout = new StaticLayout(chatMessage, textPaint, layoutWidth, Layout.Alignment.ALIGN_CENTER,
                1.0f, 0.0f, false);

        // Reset before the loop so values from a previous, longer text do not survive.
        textHeight = 0;
        maxLineWidth = 0;

        try {
            int lineCount = layout.getLineCount();

            for (int i = 0; i < lineCount; i++) {
                float lineWidth;
                try {
                    lineWidth = layout.getLineWidth(i);
                    if (lineWidth > layoutWidth) {
                        lineWidth = layoutWidth;
                    }

                    // Line bottoms only grow down the layout, so the maximum ends up as the bottom
                    // of the last line, which is the full text height.
                    textHeight = (int)Math.max(textHeight, Math.ceil(layout.getLineBottom(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                    // When a single line fails, the method returns at once and verticalPadding and
                    // textOffsetX keep the values from the previous build.
                    return;
                }

                maxLineWidth = (int)Math.max(maxLineWidth, Math.ceil(lineWidth));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Half of the 14 scaled pixels onMeasure adds to textHeight, so the text sits with equal
        // space above and below.
        verticalPadding = AppController.scaleCeil( 7f);

        textOffsetX = (width - layout.getWidth()) / 2;
    }

    public final int getBubbleLineWidth (int i) {
        int lineWidth = (int) Math.ceil(layout.getLineWidth(i));
        int linesCount = layout.getLineCount();

        for (int a = i + 1; a < linesCount; a++) {
            int nextWidth = (int) Math.ceil(layout.getLineWidth(a));

            if (Math.abs(nextWidth - lineWidth) < AppController.scaleCeil(10f)) {
                lineWidth = Math.max(nextWidth, lineWidth);
            } else {
                break;
            }
        }

        for (int a = i - 1; a >= 0; a--) {
            int prevWidth = (int) Math.ceil(layout.getLineWidth(a));

            if (Math.abs(prevWidth - lineWidth) < AppController.scaleCeil(10f)) {
                lineWidth = Math.max(prevWidth, lineWidth);
            } else {
                break;
            }
        }

        return lineWidth;
    }

    /**
     * Used when the next line is narrower. The check passes when nextLine is the last line, or
     * when the line after it is more than three radSteps narrower than prevLineWidth, which
     * callers pass as the next line's width. The first test short-circuits, so getBubbleLineWidth
     * never gets an index past the end.
     */
    public final boolean isJoinedToNext(int prevLineWidth, int currLineWidth, int nextLine,
                                   int linesCount, int radStep) {

        return nextLine == linesCount - 1 ||
                nextLine >= 0 && nextLine <= linesCount - 1 &&
                        getBubbleLineWidth(nextLine + 1) + radStep * 3 < prevLineWidth;
    }

    /**
     * Mirror of isJoinedToNext for a narrower previous line. The prevLine == 0 test
     * short-circuits, so getBubbleLineWidth is never called with -1.
     */
    public final boolean isJoinedToPrevious(int prevLineWidth, int currLineWidth, int prevLine,
                                     int linesCount, int radStep) {

        return prevLine == 0 ||
                prevLine >= 0 && prevLine < linesCount &&
                        getBubbleLineWidth(prevLine - 1) + radStep * 3 < prevLineWidth;
    }

    public ChatMessage getCurrentMessage() {
        return currentMessage;
    }

    public long getCustomDate() {
        return customDate;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Paints one background piece per layout line, moving top down as it goes, and draws the
        // text last so it sits above the background.
        if (layout != null) {
            int linesCount = layout.getLineCount();

            int arcSize = AppController.scaleCeil(11);
            int arcRadius = AppController.scaleCeil( 6);
            // Horizontal step added to each line and used as the width tolerance between lines; at
            // a scale giving 22 and 12, radStep is 10.
            int radStep = arcSize - arcRadius;
            int cornerSize = AppController.scaleCeil( 8);
            int top = AppController.scaleCeil( 7);
            // Layout bottom of the previous line, so that lineHeight is the height of the current
            // line alone.
            int previousBottom = 0;

            for (int line = 0; line < linesCount; line++) {
                int currLineWidth = getBubbleLineWidth(line);
                // Centers the line widened by radStep. Example: measured width 720, bubble width
                // 300, radStep 10 gives left = (720 - 300 - 10) / 2 = 205 and a span from 205 to
                // 515.
                int left = (getMeasuredWidth() - currLineWidth - radStep) / 2;
                currLineWidth += radStep;

                int currLineBottom = layout.getLineBottom(line);
                int lineHeight = currLineBottom - previousBottom;

                boolean drawBottomRadius = line == linesCount - 1;
                boolean drawTopRadius = line == 0;

                // The first line's background starts 3 scaled pixels higher and the last line's
                // ends 3 lower, giving room for the outer corners.
                if (drawTopRadius) {
                    top -= AppController.scaleCeil(3);
                    lineHeight += AppController.scaleCeil(3);
                }

                if (drawBottomRadius) {
                    lineHeight += AppController.scaleCeil(3);
                }

                // neighbour line state: 0 - none, 1 - narrower, 2 - wider, 3 - about the same width
                int nextLineState = 0;
                int nextLineWidth = 0;
                // A neighbour counts as narrower or wider only when it differs by more than two
                // radSteps. Example with radStep 10 and a current width of 310: a next width of
                // 260 is narrower, 340 is about the same, and 340 or more above 330 is wider. A
                // narrower next line also gives this line rounded bottom corners.
                if (!drawBottomRadius && line + 1 < linesCount) {
                    nextLineWidth = getBubbleLineWidth(line + 1) + radStep;

                    if (nextLineWidth + radStep * 2 < currLineWidth) {
                        nextLineState = 1;
                        drawBottomRadius = true;
                    } else if (currLineWidth + radStep * 2 < nextLineWidth) {
                        nextLineState = 2;
                    } else {
                        nextLineState = 3;
                    }
                }

                int prevLineState = 0;
                int prevLineWidth = 0;
                // Same classification against the previous line; a narrower previous line gives
                // this line rounded top corners.
                if (!drawTopRadius && line > 0) {
                    prevLineWidth = getBubbleLineWidth(line - 1) + radStep;

                    if (prevLineWidth + radStep * 2 < currLineWidth) {
                        prevLineState = 1;
                        drawTopRadius = true;
                    } else if (currLineWidth + radStep * 2 < prevLineWidth) {
                        prevLineState = 2;
                    } else {
                        prevLineState = 3;
                    }
                }

                // Extra height added below this line's background so it meets the next one: 3
                // scaled pixels for a narrower or wider neighbour, 6 for one of about the same
                // width.
                int additionalHeight = 0;
                // Fills a 3 px strip below this line on both sides of the narrower next line,
                // leaving room for this line's own outer corners. When the next line counts as
                // joined, the strips stop a radStep short of it, leaving space for that line's
                // corners.
                if (nextLineState == 1) {
                    int nextLeft = (getMeasuredWidth() - nextLineWidth) / 2;
                    additionalHeight = AppController.scaleCeil(3);
                    int y = top + lineHeight;

                    if (isJoinedToNext(nextLineWidth, currLineWidth, line + 1, linesCount, radStep)) {
                        canvas.drawRect(left + arcRadius, y, nextLeft - radStep, y + AppController.scaleCeil(3), bubblePaint);
                        canvas.drawRect(nextLeft + nextLineWidth + radStep, y, left + currLineWidth - arcRadius, y + AppController.scaleCeil(3), bubblePaint);
                    } else {
                        canvas.drawRect(left + arcRadius, y, nextLeft, y + AppController.scaleCeil(3), bubblePaint);
                        canvas.drawRect(nextLeft + nextLineWidth, y, left + currLineWidth - arcRadius, y + AppController.scaleCeil(3), bubblePaint);
                    }
                } else if (nextLineState == 2) {
                    additionalHeight = AppController.scaleCeil(3);
                    int y = top + lineHeight - AppController.scaleCeil(11);
                    int x = left - cornerSize;
                    if (prevLineState != 2 && prevLineState != 3) {
                        x -= radStep;
                    }
                    if (drawTopRadius || drawBottomRadius) {
                        canvas.drawRect(x + cornerSize, y + AppController.scaleCeil(3), x + cornerSize + arcSize, y + arcSize, bubblePaint);
                    }
                    innerCorners[2].setBounds(x, y, x + cornerSize, y + cornerSize);
                    innerCorners[2].draw(canvas);

                    x = left + currLineWidth;
                    if (prevLineState != 2 && prevLineState != 3) {
                        x += radStep;
                    }
                    if (drawTopRadius || drawBottomRadius) {
                        canvas.drawRect(x - arcSize, y + AppController.scaleCeil(3), x, y + arcSize, bubblePaint);
                    }
                    innerCorners[3].setBounds(x, y, x + cornerSize, y + cornerSize);
                    innerCorners[3].draw(canvas);
                } else if (nextLineState == 3) {
                    additionalHeight = AppController.scaleCeil(6);
                }

                // drawTop and drawHeight extend this line's region upward to overlap the previous
                // one: by 3 scaled pixels for a narrower or wider previous line and by 6 for a
                // similar one. Corners and side columns are positioned from them.
                int drawTop = top;
                int drawHeight = lineHeight;
                // Mirrors the narrower-next case above: strips on both sides of the narrower
                // previous line, along the top edge of this one.
                if (prevLineState == 1) {
                    int prevLeft = (getMeasuredWidth() - prevLineWidth) / 2;
                    drawTop = top - AppController.scaleCeil(3);
                    drawHeight = lineHeight + AppController.scaleCeil(3);

                    if (isJoinedToPrevious(prevLineWidth, currLineWidth, line - 1, linesCount, radStep)) {
                        canvas.drawRect(left + arcRadius, drawTop, prevLeft - radStep, drawTop + AppController.scaleCeil(3), bubblePaint);
                        canvas.drawRect(prevLeft + prevLineWidth + radStep, drawTop, left + currLineWidth - arcRadius, drawTop + AppController.scaleCeil(3), bubblePaint);
                    } else {
                        canvas.drawRect(left + arcRadius, drawTop, prevLeft, drawTop + AppController.scaleCeil(3), bubblePaint);
                        canvas.drawRect(prevLeft + prevLineWidth, drawTop, left + currLineWidth - arcRadius, drawTop + AppController.scaleCeil(3), bubblePaint);
                    }
                } else if (prevLineState == 2) {
                    drawTop = top - AppController.scaleCeil(3);
                    drawHeight = lineHeight + AppController.scaleCeil(3);
                    // Places the top inner corners slightly below drawTop, so they sit where the
                    // wider previous line's background ends.
                    int y = drawTop + AppController.scaleCeil(6.2f);
                    int x = left - cornerSize;
                    if (nextLineState != 2 && nextLineState != 3) {
                        x -= radStep;
                    }
                    if (drawTopRadius || drawBottomRadius) {
                        canvas.drawRect(x + cornerSize, drawTop + AppController.scaleCeil(3), x + cornerSize + arcSize, drawTop + AppController.scaleCeil(11), bubblePaint);
                    }
                    innerCorners[0].setBounds(x, y, x + cornerSize, y + cornerSize);
                    innerCorners[0].draw(canvas);

                    x = left + currLineWidth;
                    if (nextLineState != 2 && nextLineState != 3) {
                        x += radStep;
                    }
                    if (drawTopRadius || drawBottomRadius) {
                        canvas.drawRect(x - arcSize, drawTop + AppController.scaleCeil(3), x, drawTop + AppController.scaleCeil(11), bubblePaint);
                    }
                    innerCorners[1].setBounds(x, y, x + cornerSize, y + cornerSize);
                    innerCorners[1].draw(canvas);
                } else if (prevLineState == 3) {
                    drawTop = top - AppController.scaleCeil(6);
                    drawHeight = lineHeight + AppController.scaleCeil(6);
                }

                // With rounded corners the body is inset by arcRadius on each side, and the side
                // columns and corner drawables below fill the ends; otherwise one full-width
                // rectangle covers the line.
                if (!drawTopRadius && !drawBottomRadius) {
                    canvas.drawRect(left, top, left + currLineWidth, top + lineHeight, bubblePaint);
                } else {
                    canvas.drawRect(left + arcRadius, top, left + currLineWidth - arcRadius, top + lineHeight, bubblePaint);
                }

                // left1 and right are the x positions of the left and right corner columns, each
                // arcSize wide.
                int left1 = left - radStep;
                int right = left + currLineWidth - arcRadius;

                // Fills the side columns between the corners. The ranges differ by which end is
                // rounded: top only, bottom only, or both.
                if (drawTopRadius && !drawBottomRadius && nextLineState != 2)  {
                    int rectBottom = drawTop + drawHeight + additionalHeight - AppController.scaleCeil(6);
                    int rectTop = drawTop + arcSize;

                    canvas.drawRect(left1, rectTop, left1 + arcSize, rectBottom, bubblePaint);
                    canvas.drawRect(right, rectTop, right + arcSize, rectBottom, bubblePaint);
                } else if (drawBottomRadius && !drawTopRadius && prevLineState != 2) {
                    int rectTop = drawTop + arcSize - AppController.scaleCeil(5);
                    int rectBottom = drawTop + drawHeight + additionalHeight - arcSize;

                    canvas.drawRect(left1, rectTop, left1 + arcSize, rectBottom, bubblePaint);
                    canvas.drawRect(right, rectTop, right + arcSize, rectBottom, bubblePaint);
                } else if (drawBottomRadius || drawTopRadius) {
                    int startDraw = drawTop + arcSize;
                    int endDraw = drawTop + drawHeight + additionalHeight - arcSize;
                    canvas.drawRect(left1, startDraw, left1 + arcSize, endDraw, bubblePaint);
                    canvas.drawRect(right, startDraw, right + arcSize, endDraw, bubblePaint);
                }

                if (drawTopRadius) {
                    outerCorners[0].setBounds(left1, drawTop, left1 + arcSize, drawTop + arcSize);
                    outerCorners[0].draw(canvas);

                    outerCorners[1].setBounds(right, drawTop, right + arcSize, drawTop + arcSize);
                    outerCorners[1].draw(canvas);
                }

                if (drawBottomRadius) {
                    // Bottom corners are aligned with the end of the region including
                    // additionalHeight, so they close off the extension toward the next line.
                    int y = drawTop + drawHeight + additionalHeight - arcSize;

                    outerCorners[2].setBounds(right, y, right + arcSize, y + arcSize);
                    outerCorners[2].draw(canvas);

                    outerCorners[3].setBounds(left1, y, left1 + arcSize, y + arcSize);
                    outerCorners[3].draw(canvas);
                }

                // The next line starts where this drawn region ended, not at the layout's bottom,
                // so the overlaps above carry through.
                top = drawTop + drawHeight;
                previousBottom = currLineBottom;
            }

            // The text is translated by the same offsets used in buildLayout, so it lines up
            // centered over the background.
            canvas.save();
            canvas.translate(textOffsetX, verticalPadding);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With neither a message nor a date, the height comes from the last textHeight and the
        // text is not rebuilt.
        if (currentMessage == null && dateText == null) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    textHeight + AppController.scaleCeil( 14));
            return;
        }

        int width = Math.max(AppController.scaleCeil( 30f),
                MeasureSpec.getSize(widthMeasureSpec));

        // Formatting runs only when the width differs from the one the layout was built for;
        // setMessage and setCustomDate set lastMeasuredWidth to 0 to force it.
        if (width != lastMeasuredWidth) {
            // Default text, kept for types the branches below do not handle.
            CharSequence message = context.getResources().getString(R.string.update_app);

            if (currentMessage != null) {
                if (currentMessage.isSystem()) {
                    if (currentMessage.getType() == 1) {
                        message = currentMessage.getSystemText(context);
                    } else if (currentMessage.getType() == 104) {
                        // Joins the profiles' display names with ", " after every name except the
                        // last, so A, B and C give "A, B, C".
                        CallSession call = currentMessage.getCallSession();
                        StringBuilder names = new StringBuilder();

                        if (call != null) {
                            int i = 0;
                            for (AccountProfile p : call.getMessages()) {
                                i ++;
                                names.append(p.getDisplayNameOrDefault(false));

                                if (i < call.getMessages().size()) {
                                    names.append(", ");
                                }
                            }
                        }

                        // trim drops the trailing space left when no names were collected.
                        message = String.format("%s %s %s",
                                context.getString(R.string.system),
                                context.getString(R.string.action_user_removed),
                                names.toString()).trim();
                    }
                } else {
                    // Only the exact string "Group" picks the group wording; any other channel
                    // type gets the channel wording. channelType has to be set before a non-system
                    // message is measured.
                    boolean isGroup = channelType.equals("Group");
                    String firstName = currentMessage.getSender().getDisplayNameOrDefault(false);

                    // State 2 replaces the text for any type with the deleted-message string.
                    if (currentMessage.getState() == 2) {
                        message = context.getResources().getString(R.string.action_msg_deleted);
                    } else {
                        CallSession call = currentMessage.getCallSession();
                        // Empty fallback used in place of a display name when there is no call
                        // session.
                        String str = "";

                        switch (currentMessage.getType()) {
                            case 1000: {
                                // Type 1000 shows a day label built from the message's own date.
                                message = DateTimeUtils.formatDayLabel(currentMessage.getDate());
                                break;
                            }
                            case 100: {

                                message = String.format("%s %s %s",
                                        firstName,
                                        context.getResources().getString(R.string.action_create_role),
                                        call != null ? call.getDisplayName() : str);
                                break;
                            }
                            case 101: {
                                message = String.format("%s %s %s",
                                        firstName,
                                        context.getResources().getString(R.string.action_remove_role),
                                        call != null ? call.getDisplayName() : str);
                                break;
                            }
                            case 102: {

                                message = String.format("%s %s %s",
                                        firstName,
                                        context.getResources().getString(R.string.action_change_role),
                                        call != null ? call.getDisplayName() : str);
                                break;
                            }
                            // Types 105 and 111 wrap the session's display name in quotes.
                            case 105: {
                                message = String.format("%s %s \"%s\"",
                                        firstName,
                                        context.getResources()
                                                .getString(isGroup ? R.string.action_group_title :
                                                        R.string.action_channel_title),
                                        call != null ? call.getDisplayName() : str);
                                break;
                            }
                            case 111: {
                                message = String.format("%s %s \"%s\"",
                                        firstName,
                                        context.getResources().getString(R.string.action_description),
                                        call != null ? call.getDisplayName() : str);
                                break;
                            }
                            case 106: {
                                // An empty or missing subtitle gives the removed-image text;
                                // otherwise the group or channel image text.
                                if (call == null || TextUtils.isEmpty(call.getSubtitle())) {
                                    message = String.format("%s %s", firstName,
                                            context.getResources().getString(R.string.action_remove_group_image));
                                } else {
                                    message = String.format("%s %s", firstName,
                                            context.getResources()
                                                    .getString(isGroup ? R.string.action_group_image :
                                                            R.string.action_channel_image));
                                }
                                break;
                            }
                            case 107: {
                                String postfix = context.getResources().getString(R.string.message);
                                String act = context.getResources().getString(R.string.action_pinned);
                                ChatMessage msgToPin = null;

                                // A non-empty title means pinned, and the title is used as the key
                                // to look up the pinned message; otherwise the text says unpinned.
                                if (call != null && !TextUtils.isEmpty(call.getTitle())) {
                                    msgToPin = ChatManager.getInstance().getMessage(call.getTitle());
                                } else {
                                    act = context.getResources().getString(R.string.action_unpinned);
                                }

                                // When the pinned message is found, its preview replaces the
                                // generic postfix. Text longer than 15 characters keeps its first
                                // 14 plus "...", so a 20-character preview becomes 17 characters,
                                // and the result is quoted.
                                if (msgToPin != null) {
                                    postfix = ViewUtils.getMessageActionText(context, msgToPin,
                                            channelType);
                                    if (postfix.length() > 15) {
                                        postfix = postfix.substring(0, 14) + "...";
                                    }
                                    postfix = "\"" + postfix + "\"";
                                }

                                message = String.format("%s %s %s", firstName, act, postfix);
                                break;
                            }
                            // Types 109, 108 and 110 list every profile in the session after the
                            // action text.
                            case 109: {
                                StringBuilder usernames = new StringBuilder();
                                int i = 0;
                                if (call != null) {
                                    for (AccountProfile p : call.getMessages()) {
                                        i ++;
                                        usernames.append(p.getDisplayNameOrDefault(false));

                                        if (i < call.getMessages().size()) {
                                            usernames.append(", ");
                                        }
                                    }
                                }

                                message = String.format("%s %s %s", firstName,
                                        getContext().getString(R.string.action_whitelist),
                                        usernames.toString());

                                break;
                            }
                            case 108: {
                                StringBuilder usernames = new StringBuilder();
                                int i = 0;
                                if (call != null) {
                                    for (AccountProfile p : call.getMessages()) {
                                        i ++;
                                        usernames.append(p.getDisplayNameOrDefault(false));

                                        if (i < call.getMessages().size()) {
                                            usernames.append(", ");
                                        }
                                    }
                                }

                                message = String.format("%s %s %s", firstName,
                                        getContext().getString(R.string.action_blacklist),
                                        usernames.toString());
                                break;
                            }

                            case 110: {
                                StringBuilder usernames = new StringBuilder();
                                int i = 0;
                                if (call != null) {
                                    for (AccountProfile p : call.getMessages()) {
                                        i ++;
                                        usernames.append(p.getDisplayNameOrDefault(false));

                                        if (i < call.getMessages().size()) {
                                            usernames.append(", ");
                                        }
                                    }
                                }

                                message = String.format("%s %s %s", firstName,
                                        String.format(context.getString(R.string.action_user_role),
                                                call != null ? call.getDisplayName() : str),
                                        usernames.toString());
                                break;
                            }
                            case 103: {
                                StringBuilder usernames = new StringBuilder();
                                int i = 0;
                                int actionRes = R.string.action_user_added;

                                if (call != null) {
                                    // When the only profile listed is the sender, the text reads
                                    // as the sender joining, and no names are appended.
                                    if (call.getMessages().size() == 1
                                            && ((AccountProfile) call.getMessages().first())
                                            .getId().equals(currentMessage.getSender().getId())) {
                                        actionRes = isGroup ? R.string.action_join_group :
                                                R.string.action_join_channel;
                                    } else {
                                        for (AccountProfile p : call.getMessages()) {
                                            i++;
                                            usernames.append(p.getDisplayNameOrDefault(false));
                                            if (i < call.getMessages().size()) {
                                                usernames.append(", ");
                                            }
                                        }
                                    }
                                }

                                message = String.format("%s %s %s", firstName,
                                        context.getResources().getString(actionRes),
                                        usernames.toString());
                                break;
                            }
                            case 104: {
                                StringBuilder usernames = new StringBuilder();
                                int i = 0;
                                int actionRes = R.string.action_user_removed;

                                if (call != null) {
                                    // As with 103: when the sole profile is the sender, the text
                                    // reads as leaving, not as a removal of others.
                                    if (call.getMessages().size() == 1
                                            && ((AccountProfile) call.getMessages().first())
                                            .getId().equals(currentMessage.getSender().getId())) {
                                        actionRes = isGroup ? R.string.action_left_group :
                                                R.string.action_left_channel;
                                    } else {
                                        for (AccountProfile u : call.getMessages()) {
                                            i ++;
                                            usernames.append(u.getDisplayNameOrDefault(false));
                                            if (i < call.getMessages().size()) {
                                                usernames.append(", ");
                                            }
                                        }
                                    }
                                }

                                message = String.format("%s %s %s", firstName,
                                        context.getResources().getString(actionRes),
                                        usernames.toString()).trim();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            } else {
                // Without a message, the day label from setCustomDate is shown.
                message = dateText;
            }

            // Recorded before building, so a failure inside buildLayout does not cause a rebuild
            // on every measure pass at this width.
            lastMeasuredWidth = width;

            buildLayout(message, width);
        }

        // 7 scaled pixels above the text (verticalPadding) and 7 below.
        setMeasuredDimension(width,
                textHeight + AppController.scaleCeil( 14));
    }

    /**
     * Non-system messages read this in onMeasure, so it needs to be set before such a message is
     * measured.
     */
    public void setChannelType(@NonNull String channelType) {
        this.channelType = channelType;
    }

    /**
     * Skips when the timestamp is unchanged or formats to the same label as dateText. Two times on
     * the same day therefore change nothing, and customDate also keeps its old value in that case.
     */
    public void setCustomDate(long customDt) {
        if (customDate == customDt)
            return;

        String newDate = DateTimeUtils.formatDayLabel(customDt);

        if (dateText != null && TextUtils.equals(newDate, dateText))
            return;

        lastMeasuredWidth = 0;
        customDate = customDt;
        dateText = newDate;

        // Once the view has been measured, the text is rebuilt at once at the current width and
        // redrawn, without waiting for a layout pass.
        if (getMeasuredWidth() != 0) {
            buildLayout(dateText, getMeasuredWidth());
            invalidate();
        }

        // Posted to the main thread, so the height can be updated for the new text even when this
        // is called from another thread.
        AppController.postToMain(this::relayout);
    }

    public void setDelegate(ChatMessageView.MessageActionListener delegate) {
        this.delegate = delegate;
    }
}
