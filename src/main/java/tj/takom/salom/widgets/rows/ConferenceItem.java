/*
 * A fixed-height conference participant tile that stacks a video view, a ringing column (ripple,
 * two unnamed text lines and a hint) and an info column (avatar with mute badge, title, subtitle,
 * footer) in one FrameLayout. Later children draw on top, so the info column covers the video
 * wherever the two overlap. The constructors build everything through initViews, then callers
 * switch states with setMute, setVideoEnable and setSubtitlesHidden on the public views. setMute
 * expects a non-null string.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.utils.protocols.CallMethods;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.voip.RTCVideoView;
import tj.takom.salom.widgets.RippleBackground;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

/**
 * Every child view is built by initViews, called from both constructors; the public fields stay
 * null until it has run.
 */
public class ConferenceItem extends FrameLayout {

	public LinearLayout infoLayout;
	public RTCVideoView videoView;
	public ImageView avatarView;
	public ImageView muteIcon;

	public RippleBackground rippleView;

	public TextView titleView;
	public TextView subtitleView;
	public TextView footerView;

	public TextView hintView;

	/**
	 * Read by initViews when it creates videoView, so anything the video view needs from it has to
	 * be in place before initViews runs.
	 */
	public CallMethods.VideoLayout videoLayout;


	public ConferenceItem(@NonNull Context context, int height) {
		super(context);
		initViews(context, height);
	}

	public ConferenceItem(@NonNull Context context, @Nullable AttributeSet attrs, int height) {
		super(context, attrs);
		initViews(context, height);
	}

	/**
	 * Hides or shows the subtitle in the info column together with the hint in the ringing column,
	 * so both lines always share one visibility.
	 */
	public void setSubtitlesHidden(boolean hidden) {
		if (hidden) {
			subtitleView.setVisibility(GONE);
			hintView.setVisibility(GONE);
		} else {
			subtitleView.setVisibility(VISIBLE);
			hintView.setVisibility(VISIBLE);
		}
	}



	/**
	 * A height of 0 falls back to scaleCeil(100), and the avatar size is height / 3.3 truncated,
	 * e.g. 330 px gives 100. Children are added in z-order: video at the bottom, then mainView,
	 * the ringing column, and the info column on top.
	 */
	public void initViews(Context context, int height) {
		if (height == 0) {
			height = AppController.scaleCeil(100);
		}

		setBackgroundColor(0xFF1F2430);
		int spaceBold = AppController.scaleCeil(1);
		int space = AppController.scaleCeil(5);
		int avatarSize = (int) (height / 3.3);

		// The width of -1 is MATCH_PARENT; the 1-unit margin on every side leaves a thin gap
		// between neighbouring tiles.
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(-1, height);
		mainLayoutParams.setMargins(spaceBold, spaceBold, spaceBold, spaceBold);
		setLayoutParams(mainLayoutParams);

		videoView = new RTCVideoView(context, videoLayout);
		addView(videoView, ViewUtils.createMatchParentParams());

		FrameLayout mainView = new FrameLayout(context);
		mainView.setBackgroundColor(0);
		addView(mainView, -1, -1);

		LinearLayout ringingLayout = new LinearLayout(context);
		ringingLayout.setOrientation(LinearLayout.VERTICAL);
		ringingLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(ringingLayout, new FrameLayout.LayoutParams(-1, -1));

		// The ripple is given half the avatar size, e.g. 50 for a 100 px avatar, and it starts
		// hidden.
		rippleView = new RippleBackground(context, avatarSize / 2);
        rippleView.setVisibility(GONE);
        FrameLayout.LayoutParams rippleLayoutParams = ViewUtils.createFrameParams(-1, -2, Gravity.CENTER);
        rippleLayoutParams.setMargins(0, 0, 0, AppController.scaleCeil(50));

        ringingLayout.addView(rippleView, ViewUtils.createWrapHeightLinear());

		TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LinearLayout.LayoutParams param = ViewUtils.createWrapHeightLinear();
        param.setMargins(0, space, 0, 0);
		ringingLayout.addView(textView, param);


		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		ringingLayout.addView(textView, ViewUtils.createWrapHeightLinear());

		hintView = new TextView(context);
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		ringingLayout.addView(hintView, ViewUtils.createWrapHeightLinear());


		infoLayout = new LinearLayout(context);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setGravity(Gravity.CENTER);
		addView(infoLayout, new FrameLayout.LayoutParams(-1, -1));

		FrameLayout avatarFrame = new FrameLayout(context);
		// The avatar frame is a fixed square of avatarSize; the avatar inside is inset by space on
		// every side, and the mute badge is anchored to the frame's bottom-end corner.
		infoLayout.addView(avatarFrame, ViewUtils.createLinearParamsWeight(avatarSize, avatarSize, 0.0F));

       avatarView = new ImageView(context);
       FrameLayout.LayoutParams paramsAvatar = ViewUtils.createMatchParentParams();
        paramsAvatar.setMargins(space, space, space, space);
		avatarFrame.addView(avatarView, paramsAvatar);


		// avatarSize / 6 only wins on large tiles: a 100 px avatar gives 16, so scaleCeil(25) is
		// used, while a 300 px avatar gives 50, used when that exceeds scaleCeil(25). Padding is
		// an eighth and the corner margins half of that size.
		int muteIconSize = Math.max(AppController.scaleCeil(25), avatarSize / 6);
		muteIcon = new ImageView(context);
		muteIcon.setImageResource(R.drawable.ic_mic_off);
		muteIcon.setBackground(ViewUtils.createOvalDrawable(Color.RED));
		muteIcon.setPadding(muteIconSize / 8, 0, muteIconSize / 8, 0);

		FrameLayout.LayoutParams muteIconParams =
				ViewUtils.createFrameParams(muteIconSize, muteIconSize, Gravity.END | Gravity.BOTTOM);
		muteIconParams.setMargins(0, 0, muteIconSize / 2, muteIconSize / 2);
		avatarFrame.addView(muteIcon, muteIconParams);


		titleView = new TextView(context);
		titleView.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
		// A MARQUEE ellipsis only scrolls while the TextView is selected, so setSelected(true) is
		// what makes long titles scroll; the subtitle and footer follow the same pattern.
		titleView.setSelected(true);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.WHITE);
		titleView.setSingleLine(true);
		titleView.setPadding(space, 0, space, 0);
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleView.setGravity(Gravity.CENTER);

		param = ViewUtils.createWrapHeightLinear();
		param.setMargins(0, space, 0, 0);
		infoLayout.addView(titleView, param);


		subtitleView = new TextView(context);
		subtitleView.setTypeface(ViewUtils.getRobotoTypeface());
		subtitleView.setSelected(true);
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		subtitleView.setTypeface(ViewUtils.getRobotoTypeface());
		subtitleView.setTextColor(Color.WHITE);
		subtitleView.setMaxLines(1);
		subtitleView.setPadding(space, 0, space, 0);
		subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		subtitleView.setGravity(Gravity.CENTER);
		infoLayout.addView(subtitleView, ViewUtils.createWrapHeightLinear());

		footerView = new TextView(context);
		footerView.setTypeface(ViewUtils.getRobotoTypeface());
		footerView.setSelected(true);
		footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		footerView.setTypeface(ViewUtils.getRobotoTypeface());
		footerView.setTextColor(ThemeManager.getInstance().getColor("key_greyColor"));
		footerView.setPadding(space, 0, space, 0);
		footerView.setGravity(Gravity.CENTER);
		infoLayout.addView(footerView, ViewUtils.createWrapHeightLinear());

	}

	/**
	 * Only the exact, case-sensitive string "muted" shows the badge; any other value hides it, and
	 * a null state throws NullPointerException. Muting also stops a running ripple, but unmuting
	 * never restarts it.
	 */
	public void setMute(String state) {
		if (state.equals("muted")) {
			muteIcon.setVisibility(VISIBLE);
			if (rippleView.isAnimationRunning()) {
				rippleView.stopAnimation();
			}
		} else {
			muteIcon.setVisibility(GONE);
		}
	}

	/**
	 * With video on, the info column shows only when muteParticipant is false. With video off the
	 * video view is removed from layout (GONE) and the info column always shows.
	 */
	public void setVideoEnable(boolean state, boolean muteParticipant) {
		if (state) {
			videoView.setVisibility(VISIBLE);
			infoLayout.setVisibility(muteParticipant ? GONE : VISIBLE);
		} else {
			videoView.setVisibility(GONE);
			infoLayout.setVisibility(VISIBLE);
		}
	}

}
