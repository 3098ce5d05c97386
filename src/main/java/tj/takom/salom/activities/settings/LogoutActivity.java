/*
 * Shows a logout screen with an image, an HTML-formatted explanation and an underlined red logout
 * link, and ends the session once the user confirms. Tapping the link opens a confirmation dialog.
 * Confirming checks the server connection, shows the shared progress dialog and sends a log-out
 * request through the WebSocket client. The reply is moved to the UI thread, and only a
 * LogOut.Result leads to AppController's logout; any other reply shows a retry error. An
 * API_LOG_OUT notification, observed from onCreate until onDestroy, also dismisses the progress
 * dialog and logs out.
 */
package tj.takom.salom.activities.settings;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SessionsMethods;
import app.utils.protocols.WSObjects;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;

import unnamed.BaseActivity;
import unnamed.NotificationCenter;
import unnamed.ViewUtils;

public class LogoutActivity extends BaseActivity {

	/**
	 * Reached only through onLogOutResponse, so it always runs on the UI thread. The progress
	 * dialog is dismissed first on both branches, so it never stays up after a reply. Any reply
	 * type other than LogOut.Result counts as failure: the alert is shown and the user stays on
	 * this screen.
	 */
	private void handleLogOutResult(WSObjects.WSObject object) {
		progressDialog.dismiss();

		if (object instanceof SessionsMethods.Request.LogOut.Result) {
			AppController.getInstance().logout("LogOut");
		} else {
			ViewUtils.showAlertDialog(this, null, getString(R.string.request_error_repeat), false);
		}
	}

	/**
	 * Callback handed to sendRequest. It posts the work to the UI thread because dialogs and views
	 * may only be touched there.
	 */
	private void onLogOutResponse(WSObjects.WSObject object) {
		runOnUiThread(() -> handleLogOutResult(object));
	}

	/**
	 * Positive-button handler of the confirmation dialog. If the server connection check fails,
	 * the helper shows its own dialog and nothing is sent. The value 15*1000 = 15000 is passed as
	 * the request timeout.
	 */
	private void onLogOutConfirmed(DialogInterface dialog, int option) {
		if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
			progressDialog.show();
			WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestLogOut,
					new SessionsMethods.Request.LogOut(), 15*1000, this::onLogOutResponse);
		}
	}

	/**
	 * Only builds and shows the confirmation dialog. The request is sent only after OK calls
	 * onLogOutConfirmed, and dismissing the dialog sends nothing.
	 */
	private void onLogOutClicked(View view) {
		ViewUtils.createAlertDialogBuilder(this,
				getString(R.string.logout), getString(R.string.logout_alert))
				.setPositiveButton(R.string.ok, this::onLogOutConfirmed).create().show();
	}

	/**
	 * The superclass handles every notification first. API_LOG_OUT, the only id this class
	 * registers for, clears the progress dialog that a pending request may have left open, then
	 * logs out.
	 */
	@Override
	public void didReceivedNotification(int id, Object... args) {
		super.didReceivedNotification(id, args);
		if (id == NotificationCenter.API_LOG_OUT) {
			progressDialog.dismiss();
			AppController.getInstance().logout("ApiLogOut");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// activity view
		ScrollView root = new ScrollView(this);
		root.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.setVerticalScrollBarEnabled(false);
		// fillViewport stretches content to the full scroll height, so its CENTER_VERTICAL gravity
		// can center the column when the content is shorter than the screen.
		root.setFillViewport(true);
		root.setBackgroundColor(theme.getColor("key_mainBackground"));
		setContentView(root);

		setupToolbar(getString(R.string.logout), true);

		LinearLayout content = new LinearLayout(this);
		root.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(0, AppController.scaleCeil(10f), 0, AppController.scaleCeil(10f));

		ImageView logoutImage = new ImageView(this);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				AppController.scaleCeil(100f), AppController.scaleCeil(100f));
		imageParams.setMargins(0, 0, 0, AppController.scaleCeil(15f));
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;
		content.addView(logoutImage, imageParams);
		logoutImage.setImageResource(R.drawable.logout_photo);

		Typeface mainTypeface = ViewUtils.getRobotoTypeface();
		TextView contentText = new TextView(this);
		content.addView(contentText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // One scaled value of 30 is used as the text padding on all four sides and again as the
        // top margin of the logout link.
        int px = AppController.scaleCeil(30f);
		contentText.setPadding(px, px, px, px);
		contentText.setTextColor(AppController.getColorRes(R.color.color_for_content_text));
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		contentText.setTypeface(mainTypeface);
		// Html.fromHtml(String, int) exists only from API 24 (N). Older devices use the
		// single-argument form, which is deprecated on newer ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			contentText.setText(Html.fromHtml(getString(R.string.logout_text), Html.FROM_HTML_MODE_COMPACT));
		} else {
			contentText.setText(Html.fromHtml(getString(R.string.logout_text)));
		}

		TextView logout = new TextView(this);
		LinearLayout.LayoutParams logoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		logoutParams.setMargins(0, px, 0, 0);
		content.addView(logout, logoutParams);
		logout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		logout.setTextColor(AppController.getColorRes(R.color.red_color));
		logout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		logout.setAllCaps(true);
		logout.setText(R.string.logout);
		logout.setClickable(true);
		// The selectable-item background gives the plain TextView touch feedback like a button.
		logout.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
		logout.setTypeface(mainTypeface, Typeface.BOLD);
		logout.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		logout.setOnClickListener(this::onLogOutClicked);

		// notifications
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.API_LOG_OUT);
	}

	@Override
	public void onDestroy() {
		// Removes the observer added at the end of onCreate before the superclass tears down, so
		// the shared NotificationCenter keeps no reference to a destroyed activity.
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.API_LOG_OUT);
		super.onDestroy();
	}
}
