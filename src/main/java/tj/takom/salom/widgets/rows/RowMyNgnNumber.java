/*
 * Builds a number card row in code. A content card shifted to the end holds a vertical stack of
 * texts (a hidden error, then number, label, value, link and detail) plus a small info icon at its
 * bottom end, and a square logo card overlaps the card's start edge. initViews, run by every
 * constructor, creates all views once and exposes them as public fields; callers set the texts,
 * the visibility and the logo image. setOnClickListener routes one listener to the row, to the
 * content card and, through a forwarding wrapper, to the content layout, so taps on the text stack
 * reach it.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowMyNgnNumber extends FrameLayout{

    public TextView labelView;
    public TextView valueView;
    public TextView detailView;
    public TextView errorView;
    public TextView linkView;


    public ImageView logoView;
    public ImageView infoIcon;
    public TextView numberView;
    public CardView contentCard;
    public LinearLayout contentLayout;


    public RowMyNgnNumber(@NonNull Context context) {
        super(context); initViews(context);
    }

    public RowMyNgnNumber(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); initViews(context);
    }

    public RowMyNgnNumber(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); initViews(context);
    }

    public void initViews(Context context) {
        Typeface robotoMediumTypeface = ViewUtils.getRobotoTypeface();
        ThemeManager themeManager = ThemeManager.getInstance();

        int dp5 = AppController.scaleCeil(5);

        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(-1,-2);
        rowParams.setMargins(dp5, dp5, dp5, dp5);
        setLayoutParams(rowParams);
        // Being clickable, the row itself consumes taps outside the cards, even before any
        // listener is set.
        setClickable(true);


        /**card include content*/
        {

            contentCard = new CardView(context);
            FrameLayout.LayoutParams contentCardParams = new LayoutParams(-1, -2, 8388613/*GRAVITY.END*/);
                // The 45-unit start margin leaves room for the logo card, which starts 10 units in
                // and is 70 units wide. The logo therefore covers the card's first 35 units (80 −
                // 45).
                contentCardParams.setMargins(AppController.scaleCeil(45), dp5, dp5, dp5);
                addView(contentCard, contentCardParams);
                contentCard.setCardBackgroundColor(themeManager.getColor("key_blockView"));
                contentCard.setCardElevation(AppController.scaleCeil(1));
                contentCard.setRadius(AppController.scaleCeil(2));
                if (Build.VERSION.SDK_INT >= 21)
                    contentCard.setZ(AppController.scaleCeil(1));


                contentLayout = new LinearLayout(context);
                LayoutParams contentLayoutParams = new LayoutParams(-1, -2);
                contentCard.addView(contentLayout, contentLayoutParams);
                // The 45-unit start padding pushes the text to 90 units from the row's start, past
                // the logo's end at 80, so the overlapping logo never hides text.
                contentLayout.setPadding(AppController.scaleCeil(45), dp5, AppController.scaleCeil(10), dp5);
                contentLayout.setOrientation(LinearLayout.VERTICAL);
                // contentLayout covers the card's text area and consumes taps there, which is why
                // setOnClickListener forwards its clicks to contentCard.
                contentLayout.setClickable(true);
                contentLayout.setFocusable(true);
                contentLayout.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));


                /** TextView - error */
                errorView = new TextView(context);
                LinearLayout.LayoutParams errorView_param = new LinearLayout.LayoutParams(-2, -2);
                contentLayout.addView(errorView, errorView_param);
                errorView.setTextColor(context.getResources().getColor(R.color.red_color));
                errorView.setTextSize(2, 16);
                errorView.setTypeface(robotoMediumTypeface);
                errorView.setText(R.string.upload_pass_data);
                // Starts GONE with a preset message, so it takes no space until a caller shows it;
                // the texts below start visible but empty.
                errorView.setVisibility(View.GONE);



                numberView = new TextView(context);
                contentLayout.addView(numberView, -2, -2);
                numberView.setTextColor(themeManager.getColor("key_rowTextBlack"));
                numberView.setTextSize(2, 16);
                numberView.setTypeface(robotoMediumTypeface);


                labelView = new TextView(context);
                contentLayout.addView(labelView, -2, -2);
                labelView.setTextColor(themeManager.getColor("key_greyColor"));
                labelView.setTextSize(2, 14);
                labelView.setTypeface(robotoMediumTypeface);


                valueView = new TextView(context);
                contentLayout.addView(valueView, -2, -2);
                valueView.setTextColor(themeManager.getColor("key_rowTextBlack"));
                valueView.setTextSize(2, 16);
                valueView.setTypeface(robotoMediumTypeface);

                linkView = new TextView(context);
                contentLayout.addView(linkView, -2, -2);
                linkView.setTextColor(context.getResources().getColor(R.color.blue));
                linkView.setTextSize(2, 14);
                linkView.setTypeface(robotoMediumTypeface);



                detailView = new TextView(context);
                contentLayout.addView(detailView, -2, -2);
                detailView.setTextColor(AppController.getColorRes(R.color.color_for_content_text
                ));
                detailView.setTextSize(2, 14);
                detailView.setTypeface(robotoMediumTypeface);



                infoIcon = new ImageView(context);
                LayoutParams infoIconParams = new FrameLayout.LayoutParams(
                        AppController.scaleCeil(25),
                        AppController.scaleCeil(25));
                infoIconParams.gravity = 8388693/*GRAVITY.END | GRAVITY.BOTTOM*/;
                infoIconParams.setMargins(dp5, dp5, dp5, dp5);
                // It is added to the card rather than to contentLayout, so it sits on top of the
                // text stack at the card's bottom end and does not shift the other lines.
                contentCard.addView(infoIcon, infoIconParams);
                infoIcon.setColorFilter(themeManager.getColor("key_tamosColor"),
                        PorterDuff.Mode.SRC_IN);
                infoIcon.setImageResource(R.drawable.ic_info_black_24dp);

                // API 21 and later use the other selectable background from ViewUtils; older
                // versions fall back to the item background used elsewhere in the row.
                if (Build.VERSION.SDK_INT >= 21)
                    infoIcon.setBackgroundResource(ViewUtils.getSelectableBackground(context));
                else infoIcon.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
                // Being clickable, the icon takes taps on its area away from contentLayout;
                // setOnClickListener does not wire it, so it needs its own listener.
                infoIcon.setClickable(true);
                infoIcon.setFocusable(true);

        }




        /** RowCard Logo */
        CardView logoCard = new CardView(context);//обвертка лого
        {


                FrameLayout.LayoutParams logoCardLayout_params = new LayoutParams(
                        AppController.scaleCeil(70),
                        AppController.scaleCeil(70), 16/*GRAVITY.CENTER_VERTICAL*/
                );
                logoCardLayout_params.setMargins(AppController.scaleCeil(10), dp5, dp5, dp5);


                // It is added after contentCard, so on older API levels it draws on top by child
                // order; on API 21 and later, its Z of 2 against the content card's 1 keeps it
                // above.
                addView(logoCard, logoCardLayout_params);
                logoCard.setCardBackgroundColor(themeManager.getColor("key_blockView"));
                logoCard.setCardElevation(AppController.scaleCeil(1));
                logoCard.setRadius(AppController.scaleCeil(3));
                if (Build.VERSION.SDK_INT >= 21)
                    logoCard.setZ(AppController.scaleCeil(2));

                /*делаем ImageView с картинкой (логотипом ngn)*/
                logoView = new ImageView(context);
                logoCard.addView(logoView, -1, -1);
                logoView.setImageResource(R.drawable.ic_ttk);

        }



    }

    @Override
    public void setOnClickListener(@Nullable final View.OnClickListener l) {
        super.setOnClickListener(l);
        // The same listener also goes to contentCard, and taps on contentLayout are passed on to
        // contentCard. The View passed to onClick tells which one was tapped.
        contentCard.setOnClickListener(l);
        // With null, no forwarder is created, so a single call clears the row, the card and the
        // layout together.
        contentLayout.setOnClickListener(l == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentCard.performClick();
            }
        });
    }


}
