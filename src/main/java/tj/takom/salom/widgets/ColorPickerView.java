/*
 * Lets the user pick an ARGB colour with a hue and saturation wheel, a brightness bar and an alpha
 * bar drawn on the canvas, plus four numeric fields for red, green, blue and alpha. The current
 * colour lives in the hsv array and the alpha float; getColor packs them into an int and setColor
 * unpacks an int into them. Touches and text edits both end in those fields, then refresh the
 * other input and call invalidate so onDraw repaints. The updatingText flag stops the fields and
 * their watchers from feeding each other in a loop. onSizeChanged must run before the first draw,
 * because it builds the radius and wheel bitmap that onDraw uses.
 */
package tj.takom.salom.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

/**
 * Custom color picker view
 */
public class ColorPickerView extends FrameLayout {
    public interface OnColorChangedListener {
        public void onColorChanged(int color);
    }

    /**
     * Pre-rendered wheel, twice radius on each side; rebuilt in onSizeChanged.
     */
    public Bitmap colorWheel;
    public int radius;
    /**
     * Spacing unit for the whole layout: the wheel centre sits two gaps left of the view centre,
     * each bar starts a set number of gaps past the wheel rim, and the radius is derived from it.
     */
    public final int gap = AppController.scaleCeil(20.0F);
    /**
     * Drag latches: the region grabbed on ACTION_DOWN keeps receiving ACTION_MOVE even after the
     * finger leaves it, and blocks the other regions until ACTION_UP or ACTION_CANCEL clears all
     * three.
     */
    public boolean wheelTouched, valueTouched, alphaTouched;
    /**
     * Re-entrancy guard: true while this view writes the channel fields, so the watchers ignore
     * those writes and setColor skips rewriting the fields when called from inside a watcher.
     */
    public boolean updatingText;

    /**
     * Index 0 to 3 hold red, green, blue and alpha; the index is also the channel that field's
     * watcher edits.
     */
    public EditText[] channelFields = new EditText[4];
    public LinearLayout channelRow;

    // HSVA
    public float[] hsv = {0, 0, 1};
    /**
     * Opacity from 0 to 1, kept apart from hsv because HSV has no alpha; with hsv at 0, 0, 1 the
     * picker starts on opaque white.
     */
    public float alpha = 1f;

    public Paint wheelPaint, knobPaint, barPaint;
    public Drawable knobShadow;
    /**
     * Cached bar shaders; set to null whenever hue or saturation may change so that onDraw builds
     * them again with the new colour and position.
     */
    public LinearGradient valueGradient;
    public LinearGradient alphaGradient;
    public float[] hsvScratch = new float[3]; // scratch for HSV/color conversions

    public ColorPickerView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this the wheel and bars would never be
        // painted.
        setWillNotDraw(false);
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobShadow = context.getResources().getDrawable(R.drawable.knob_shadow).mutate();
        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setDither(true);

        channelRow = new LinearLayout(context);
        channelRow.setOrientation(LinearLayout.HORIZONTAL);
        channelRow.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(channelRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        for (int i = 0; i < 4; i++) {
            channelFields[i] = new EditText(context);
            channelFields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            channelFields[i].setTextColor(0xff212121);
            channelFields[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            channelFields[i].setMaxLines(1);
            channelFields[i].setTag(i);
            channelFields[i].setGravity(Gravity.CENTER);
            if (i == 0)
                channelFields[i].setHint("red");
            else if (i == 1)
                channelFields[i].setHint("green");
            else if (i == 2)
                channelFields[i].setHint("blue");
            else if (i == 3)
                channelFields[i].setHint("alpha");
            // Only the alpha field ends the keyboard chain with Done; the others move focus to the
            // next field.
            channelFields[i].setImeOptions((i == 3 ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT) | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            InputFilter[] filters = new InputFilter[1];
            // At most three characters, enough for 255; larger typed numbers such as 999 are still
            // caught by the clamp in the watcher.
            filters[0] = new InputFilter.LengthFilter(3);
            channelFields[i].setFilters(filters);
            channelRow.addView(channelFields[i], new LinearLayout.LayoutParams(AppController.scaleCeil(60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
            final int channel = i;
            channelFields[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                // Runs after each edit of one field: parses it, clamps it to 0..255 and writes the
                // clamped value back, then replaces that channel's byte in the current colour and
                // applies it through setColor.
                @Override
                public void afterTextChanged(Editable editable) {
                    // Returns at once for writes done by this view, including the setText calls
                    // just below, which would otherwise re-enter this method.
                    if (updatingText) {
                        return;
                    }
                    updatingText = true;
                    // parseChannel gives 0 for text without a number, so clearing a field sets its
                    // channel to 0 while the field stays empty.
                    int num = parseChannel(editable.toString());
                    // Typing 300 is rewritten to 255; the caret is moved to the end so it stays
                    // after the digits.
                    if (num < 0) {
                        channelFields[channel].setText("" + 0);
                        channelFields[channel].setSelection(channelFields[channel].length());
                        num = 0;
                    }
                    else if (num > 255) {
                        channelFields[channel].setText("" + 255);
                        channelFields[channel].setSelection(channelFields[channel].length());
                        num = 255;
                    }

                    // Each mask clears one byte of the packed ARGB int and the shift puts the new
                    // value there: blue bits 0-7, green 8-15, red 16-23, alpha 24-31. Example:
                    // 0xFF102030 with green set to 255 becomes 0xFF10FF30.
                    int color = getColor();
                    if (channel == 2) {
                        color &= 0xffffff00;
                        color |= (num & 0xff);
                    } else if (channel == 1) {
                        color &= 0xffff00ff;
                        color |= ((num & 0xff) << 8);
                    } else if (channel == 0) {
                        color &= 0xff00ffff;
                        color |= ((num & 0xff) << 16);
                    } else if (channel == 3) {
                        color &= 0x00ffffff;
                        color |= (num & 0xff) << 24;
                    }
                    // updatingText is still true here, so setColor only updates hsv and alpha and
                    // repaints without touching the fields.
                    setColor(color);
                    updatingText = false;
                }
            });
        }
    }

    /**
     * Reads the first run of digits and minus signs: 12a gives 12, text with no digits gives 0,
     * and a run Integer.parseInt rejects, such as a lone minus, is caught and also gives 0.
     */
    public Integer parseChannel(String text) {
        Integer value = 0;
        if (text == null) {
            return value;
        }
        try {
            Pattern p = Pattern.compile("[\\-0-9]+");
            Matcher m = p.matcher(text);
            if (m.find()) {
                value = Integer.parseInt(m.group(0));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * HSVToColor returns an opaque colour, so its alpha byte is masked off and replaced by alpha
     * scaled to 0..255 with truncation; alpha 0.5 on pure red gives 127, that is 0x7FFF0000.
     */
    public int getColor() {
        return (Color.HSVToColor(hsv) & 0x00ffffff) | ((int)(alpha * 255) << 24);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Same centre formula as onTouchEvent; both must change together or touches stop matching
        // the drawn wheel and bars.
        int x = getWidth() / 2 - (gap * 2);
        int y = getHeight() / 2 - AppController.scaleCeil(8.0F);

        // Draw the wheel
        canvas.drawBitmap(colorWheel, x - radius, y - radius, null);
        
        // The negated cosine and sine undo the +180 added in onTouchEvent, so the knob lands where
        // the finger was: hue 180 with saturation 1 puts it radius pixels right of centre.
        float rad = (float) Math.toRadians(hsv[0]);
        Point knob = new Point(
                x + (int)(-Math.cos(rad) * hsv[1] * radius),
                y + (int)(-Math.sin(rad) * hsv[1] * radius)
        );
        // Same hue and saturation at full value: the colour shown on the wheel, used for the wheel
        // knob and for the bright end of both bar gradients.
        hsvScratch[0] = hsv[0]; hsvScratch[1] = hsv[1]; hsvScratch[2] = 1;
        drawKnob(canvas, knob.x, knob.y, Color.HSVToColor(hsvScratch));

        // Draw the value bar
        x += radius + gap;
        // Bars start at the top edge of the wheel and are as tall as its diameter.
        y -= radius;
        int barW = AppController.scaleCeil(9.0F);
        int barH = radius * 2;
        // Black at the top for value 0 and the full-brightness colour at the bottom for value 1,
        // matching the knob placed at hsv[2] times the bar height.
        if (valueGradient == null) {
            valueGradient = new LinearGradient(x, y, x + barW, y + barH, new int[]{0xff000000, Color.HSVToColor(hsvScratch)}, null, Shader.TileMode.CLAMP);
        }
        barPaint.setShader(valueGradient);
        canvas.drawRect(x, y, x + barW, y + barH, barPaint);
        int knobLen = barW / 2;
        drawKnob(canvas, x + knobLen, (int)(y + hsv[2] * barH), Color.HSVToColor(hsv));

        // Draw the alpha bar
        x += gap * 2;
        // Opaque at the top and fully transparent at the bottom; the knob sits at (1 - alpha) of
        // the height, so alpha 1 is at the top.
        if (alphaGradient == null) {
            int color = Color.HSVToColor(hsvScratch);
            alphaGradient = new LinearGradient(x, y, x + barW, y + barH, new int[]{color, color & 0x00ffffff}, null, Shader.TileMode.CLAMP);
        }
        barPaint.setShader(alphaGradient);
        canvas.drawRect(x, y, x + barW, y + barH, barPaint);
        drawKnob(canvas, x + knobLen, (int)(y + (1 - alpha) * barH), (Color.HSVToColor(hsv) & 0x00ffffff) | ((int)(alpha * 255) << 24));
    }

    /**
     * Draws a knob as a shadow drawable spanning 13 scaled units each way from the centre, a white
     * circle of radius 11 and a fill of radius 9 in the given colour.
     */
    public final void drawKnob(Canvas canvas, int x, int y, int color) {
        int r = AppController.scaleCeil(13.0F);
        knobShadow.setBounds(x - r, y - r, x + r, y + r);
        knobShadow.draw(canvas);
        knobPaint.setColor(0xffffffff);
        canvas.drawCircle(x, y, AppController.scaleCeil(11.0F), knobPaint);
        knobPaint.setColor(color);
        canvas.drawCircle(x, y, AppController.scaleCeil(9.0F), knobPaint);
    }

    /**
     * Renders the wheel: a sweep gradient gives hue by angle, and a radial white-to-transparent
     * gradient drawn over it fades to white at the centre, so saturation rises from 0 at the
     * centre to 1 at the rim. It reads the radius field, so onSizeChanged sets radius before
     * calling this.
     */
    public final Bitmap createWheelBitmap(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int [] colors = new int[360 / 30 + 1];
        float[] hsv = new float[]{0, 1, 1};
        for (int i = 0; i < colors.length; i++) {
            // Thirteen stops 30 degrees apart, starting with hue 180 at the sweep's start angle
            // pointing right, which matches the +180 offset in onTouchEvent; i = 0 and i = 12 both
            // give hue 180.
            hsv[0] = (i * 30 + 180) % 360;
            colors[i] = Color.HSVToColor(hsv);
        }
        colors[colors.length - 1] = colors[0];  // last value should be equal to first
        SweepGradient gradient = new SweepGradient(width / 2, height / 2, colors, null);
        RadialGradient radial = new RadialGradient(width / 2, height / 2, radius, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        ComposeShader composer = new ComposeShader(gradient, radial, PorterDuff.Mode.SRC_OVER);
        wheelPaint.setShader(composer);
        new Canvas(b).drawCircle(width / 2, height / 2, radius, wheelPaint);
        return b;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes and reports a square of the smaller one; a 1080 by 1500 spec gives
        // 1080 by 1080.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        int minSize = Math.min(w, h);
        // Measures the field row so it has a size when FrameLayout lays it out at the top.
        measureChild(channelRow, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(minSize, minSize);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The subtraction is three gaps in all, since gap uses the same scaleCeil(20) value; with
        // a width of 600 and 40 for each, radius is 300 - 120 = 180. The wheel's left edge then
        // sits one gap from the view edge, and the alpha bar ends at width minus two gaps plus the
        // bar width. Math.max keeps radius at least 1 so createBitmap gets a positive size.
        radius = Math.max(1, w / 2 - gap * 2 - AppController.scaleCeil(20.0F));

        // Rebuilt on every size change because its size and gradients depend on radius.
        colorWheel = createWheelBitmap(radius * 2, radius * 2);

        valueGradient = null;  // indicates that value gradient should be recreated
        alphaGradient = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Down and move run the same hit test from the wheel centre; the latch flags decide
            // which region a move keeps editing.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int)event.getX();
                int y = (int)event.getY();
                int wheelX = getWidth() / 2 - (gap * 2);
                int wheelY = getHeight() / 2 - AppController.scaleCeil(8.0F);
                int touch_x = x - wheelX;
                int touch_y = y - wheelY;
                double touch_length = Math.sqrt(touch_x * touch_x + touch_y * touch_y);

                // A new gesture grabs the wheel only when it starts inside the circle; once
                // latched, moves outside are clamped to the rim, so dragging past it keeps
                // saturation at 1.
                if (wheelTouched || (!alphaTouched && !valueTouched && touch_length <= radius)) {
                    // Wheel selection

                    if (touch_length > radius) {
                        touch_length = radius;
                    }
                    wheelTouched = true;
                    // atan2 gives -180..180 degrees and +180 shifts it to 0..360; a touch straight
                    // right of centre gives 0 + 180 = 180, and one at the exact centre gives hue
                    // 180 with saturation 0.
                    hsv[0] = (float)(Math.toDegrees(Math.atan2(touch_y, touch_x)) + 180);
                    hsv[1] = Math.max(0f, Math.min(1f, (float)(touch_length / radius)));

                    // Both bar gradients depend on hue and saturation, so they are rebuilt on the
                    // next draw; value and alpha changes below do not need this.
                    valueGradient = null;
                    alphaGradient = null;
                }

                // Hit box is the value bar column, one gap wide and starting one gap right of the
                // wheel rim, over the wheel's height.
                if (valueTouched || (!wheelTouched && !alphaTouched && x >= wheelX + radius + gap && x <= wheelX + radius + gap * 2 && y >= wheelY - radius && y <= wheelY + radius)) {
                    // Value bar selection

                    float value = (float)(y - (wheelY - radius)) / (radius * 2);
                    // y is measured from the bar top over the bar height: a touch at the top gives
                    // 0 (black) and at the bottom 1; the clamp keeps latched drags above or below
                    // the bar in range.
                    if (value < 0) {
                        value = 0;
                    } else if (value > 1) {
                        value = 1;
                    }
                    hsv[2] = value;
                    valueTouched = true;
                }

                // Alpha column starts three gaps right of the rim, matching the extra two gaps
                // onDraw adds after the value bar.
                if (alphaTouched || (!wheelTouched && !valueTouched && x >= wheelX + radius + (gap * 3) && x <= wheelX + radius + (gap * 4) && y >= wheelY - radius && y <= wheelY + radius)) {
                    // Alpha bar selection

                    alpha = 1 - (float)(y - (wheelY - radius)) / (radius * 2);
                    // Inverted so the top is opaque: a touch halfway down gives alpha 0.5.
                    if (alpha < 0) {
                        alpha = 0;
                    } else if (alpha > 1) {
                        alpha = 1;
                    }
                    alphaTouched = true;
                }

                // Any latched region means the colour may have changed: the four fields are
                // refreshed from getColor under the guard so their watchers return early.
                if (alphaTouched || valueTouched || wheelTouched) {
                    int color = getColor();
                    int red = Color.red(color);
                    int blue = Color.blue(color);
                    int green = Color.green(color);
                    int alp = Color.alpha(color);

                    if (!updatingText) {
                        updatingText = true;
                        channelFields[0].setText("" + red);
                        channelFields[1].setText("" + green);
                        channelFields[2].setText("" + blue);
                        channelFields[3].setText("" + alp);
                        for (int i = 0; i < 4; i++) {
                            channelFields[i].setSelection(channelFields[i].length());
                        }
                        updatingText = false;
                    }

                    invalidate();
                }

                // Consuming the down event makes this view receive the following move and up
                // events.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears all latches so the next down hit-tests afresh.
                wheelTouched = alphaTouched = valueTouched = false;
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Applies an ARGB int from a caller or a field watcher: writes the four fields unless a field
     * update is already running, then stores alpha and the hue, saturation and value, and
     * repaints. Example: 0x80FF0000 fills the fields with 255, 0, 0, 128 and sets hsv to 0, 1, 1.
     */
    public void setColor(int color) {
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        int alp = Color.alpha(color);

        if (!updatingText) {
            updatingText = true;
            channelFields[0].setText("" + red);
            channelFields[1].setText("" + green);
            channelFields[2].setText("" + blue);
            channelFields[3].setText("" + alp);

            for (int i = 0; i < 4; i++) {
                channelFields[i].setSelection(channelFields[i].length());
            }
            updatingText = false;
        }

        // Gradients cleared because hue and saturation may have changed.
        alphaGradient = null;
        valueGradient = null;
        alpha = alp / 255.0f;
        // HSV carries no alpha, so the alpha byte is kept separately on the line above.
        Color.colorToHSV(color, hsv);
        invalidate();
    }
}
