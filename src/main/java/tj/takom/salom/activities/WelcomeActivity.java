/*
 * Shows a first-run welcome screen with a full-screen background image and, pinned to the bottom,
 * the app name, a welcome text, a continue button and a terms label with tappable links, all built
 * in code with no layout file. If the user is already logged in, onCreate starts TamosActivity and
 * finishes this one. The continue button opens LoginActivity. The terms label comes from an HTML
 * string resource: setHtmlText parses it and hands each link to makeLinkClickable, which rewires
 * it to open through ShareHelper.
 */
package tj.takom.salom.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.BaseActivity;
import unnamed.ShareHelper;
import unnamed.ViewUtils;

public class WelcomeActivity extends BaseActivity
{
    // Replaces a plain URL span with a clickable span that opens the link through ShareHelper
    public void makeLinkClickable(SpannableStringBuilder spannableStringBuilder, final URLSpan span)
    {
        // Start, end and flags are read before the old span is removed, because once a span is
        // removed its position can no longer be read. For "<a href=…>terms</a>" parsed into "Read
        // terms", the span covers 5 to 10, and the new span takes that same range.
        int start = spannableStringBuilder.getSpanStart(span);
        int end = spannableStringBuilder.getSpanEnd(span);
        int flags = spannableStringBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan()
        {
            public void onClick(View view)
            {
                ShareHelper.openUrl(WelcomeActivity.this, span.getURL());
            }
        };

        // The new span is attached before the URLSpan is removed. It reuses the old flags, so the
        // link text behaves the same when edited, but a tap now calls ShareHelper instead of the
        // default URL handling.
        spannableStringBuilder.setSpan(clickable, start, end, flags);
        spannableStringBuilder.removeSpan(span);
    }

    public void setHtmlText(TextView textView, String text)
    {
        // Html.fromHtml returns an immutable Spanned. Copying it into a SpannableStringBuilder is
        // what allows spans to be swapped below.
        CharSequence sequence = Html.fromHtml(text);

        SpannableStringBuilder spanTx = new SpannableStringBuilder(sequence);
        // getSpans returns an array snapshot, so removing and adding spans inside the loop does
        // not disturb the iteration. Text with no links gives an empty array and is set unchanged.
        URLSpan[] urlSpans = spanTx.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans)
        {
            makeLinkClickable(spanTx, urlSpan);
        }

        textView.setText(spanTx);
        // Without LinkMovementMethod, touches on the text never reach ClickableSpan.onClick and
        // the links would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The flag is assigned before super.onCreate, so any use of it inside the base class's
        // onCreate sees false.
        this.useDefaultLayout = false;

        super.onCreate(savedInstanceState);

        if (AppController.getInstance().isLoggedIn())
        {
            Intent intent = new Intent(WelcomeActivity.this, TamosActivity.class);
            startActivity(intent);
            finish();
        }

        Typeface face = ViewUtils.getRobotoTypeface();

        FrameLayout frameLayout = new FrameLayout(this);
        // addContentView places the frame over whatever content the base activity has already set,
        // rather than replacing it.
        addContentView(frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        AppCompatImageView imageView = new AppCompatImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        imageView.setImageResource(R.drawable.background_new_hd);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(AppController.scaleCeil(20), 0, AppController.scaleCeil(20),
                AppController.scaleCeil(5));
        // WRAP_CONTENT height with Gravity.BOTTOM keeps the column of texts and button hugging the
        // bottom edge over the image.
        frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        AppCompatTextView titleTextView = new AppCompatTextView(this);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(AppController.getColorRes(R.color.white_color));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50.f);
        titleTextView.setTypeface(face, Typeface.BOLD);
        titleTextView.setAllCaps(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, 0, 0, AppController.scaleCeil(10));
        linearLayout.addView(titleTextView, params);
        titleTextView.setText(R.string.app_name);

        AppCompatTextView textView = new AppCompatTextView(this);
        textView.setPadding(AppController.scaleCeil(10), 0, AppController.scaleCeil(10), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(AppController.getColorRes(R.color.white_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.f);
        textView.setTypeface(face);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, 0, 0, AppController.scaleCeil(10));
        linearLayout.addView(textView, params);
        textView.setText(R.string.welcome_text);

        AppCompatButton button = new AppCompatButton(this);
        button.setPadding(AppController.scaleCeil(20), 0, AppController.scaleCeil(20), 0);
        button.setTypeface(face, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.f);
        button.setTextColor(AppController.getColorRes(R.color.white_color));
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, AppController.scaleCeil(10));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(button, params);
        button.setText(R.string.continuee);
        // The border drawable replaces the default button background; padding and text colour set
        // above stay on the button itself.
        button.setBackground(AppController.getDrawableRes(R.drawable.bg_button_border));
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish() drops the welcome screen from the back stack, so pressing back from
                // login does not return here.
                finish();
            }
        });

        AppCompatTextView agreeLabel = new AppCompatTextView(this);
        agreeLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        agreeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.f);
        agreeLabel.setTypeface(face);
        agreeLabel.setTextColor(AppController.getColorRes(R.color.white_color));
        // Link colour is set separately from text colour so the terms links stand out against the
        // white label text.
        agreeLabel.setLinkTextColor(AppController.getColorRes(R.color.btn_color));
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(agreeLabel, params);

        String agreeText = getResources().getString(R.string.login_terms);
        setHtmlText(agreeLabel, agreeText);
    }
}
