/*
 * Shows, for one group-chat message, how many recipients have seen it and lists each recipient
 * with a delivered or seen label. start packs the channel id, message id and an expected recipient
 * count into the intent. onCreate builds the views, shows a zero seen count and sends a
 * message-status request over the websocket with a 10-second timeout. The reply is moved to the UI
 * thread, where applyMessageStatus counts seen entries and turns each locally known account into a
 * Recipient in the shared recipients list, which RecipientAdapter reads directly. Accounts not
 * found locally are only requested from the server and are not listed on this pass.
 */
package tj.takom.salom.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.settings.EditAccountActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.rows.RowChannelRecipients;
import tj.takom.salom.widgets.rows.RowProfileItem;

import unnamed.AccountProfile;
import unnamed.BaseActivity;
import unnamed.BitmapThumbnailRequest;
import unnamed.ChatManager;
import unnamed.DividerDecoration;
import unnamed.ManagerHelper;
import unnamed.ViewUtils;

/**
 * Экран "Информация" о сообщении из группового чата.
 * */
public class MessageInfoActivity extends BaseActivity {

	public static final String TAG = MessageInfoActivity.class.getName();

	public RowProfileItem seenCountRow;
	public RecipientAdapter adapter;

	public TextView emptyView;

	public List<Recipient> recipients;

	public MessageInfoActivity() {
		super();

		recipients = new ArrayList<>();
	}

	/**
	 * Returns without starting anything when mId is null. A null chanId still opens the screen,
	 * but onCreate then stops before any request is sent. seenCount becomes the denominator of the
	 * "viewed" row.
	 */
	public static void start(Activity parent, String chanId, String mId, int seenCount) {
		if (mId == null) return;

		Intent intent = new Intent(parent, MessageInfoActivity.class);
		intent.putExtra("CHANNEL_ID", chanId);
		intent.putExtra("MSG_ID", mId);
		intent.putExtra("RECIPIENTS_COUNT", seenCount);
		parent.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupToolbar(getString(R.string.info), true);

		// A FrameLayout lets the centered empty text sit over the same area as the card holding
		// the list.
		FrameLayout contentHolder = new FrameLayout(this);
		contentHolder.setLayoutParams(ViewUtils.createMatchParentParams());
		this.setContentView(contentHolder);

		contentHolder.setBackgroundColor(theme.getColor("key_mainBackground"));

		int cardMargin = AppController.scaleCeil(10.0f);
		int bottomSpace = AppController.scaleCeil(5.0f);

		CardView cardView = new CardView(this);
		FrameLayout.LayoutParams params = ViewUtils.createMatchWidthParams();
		params.setMargins(0, cardMargin, 0, 0);
		contentHolder.addView(cardView, params);
		cardView.setCardBackgroundColor(theme.getColor("key_blockView"));
		cardView.setCardElevation(AppController.scaleCeil(1.0f));
		cardView.setRadius(0);

		LinearLayout cardLayout = new LinearLayout(this);
		cardView.addView(cardLayout, ViewUtils.createWrapHeightParams());
		cardLayout.setOrientation(LinearLayout.VERTICAL);

		seenCountRow = new RowProfileItem(this);
		cardLayout.addView(seenCountRow, ViewUtils.createWrapHeightLinear());
		seenCountRow.setName(R.string.viewed);
		// The row is display-only here, so its arrow and background are removed.
		seenCountRow.trailingArrow.setVisibility(View.GONE);
		seenCountRow.setBackground(null);
		seenCountRow.setImage(R.drawable.ic_seen_count);

		//1) divider
		View dividerView = new View(this);
		dividerView.setBackgroundColor(theme.getColor("key_deviderGrey"));
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1,
				AppController.scaleCeil(1.0f));
		params1.setMargins(0, 0, 0, bottomSpace);
		cardLayout.addView(dividerView, params1);

		// The list is added with a wrap-height linear param inside the card, so the card grows
		// with the number of recipients.
		RecyclerView listView = new RecyclerView(this);
		cardLayout.addView(listView, ViewUtils.createWrapHeightLinear());
		listView.setLayoutManager(new LinearLayoutManager(this));

		adapter = new RecipientAdapter();
		listView.setAdapter(adapter);
		listView.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(),
				AppController.getDimensionPixelSizeRes(R.dimen.row_divider_margin_right)));

		emptyView = new TextView(this);
		contentHolder.addView(emptyView, new FrameLayout.LayoutParams(-1, -2,
				Gravity.CENTER));
		emptyView.setText(R.string.not_seen_users);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextColor(theme.getColor("key_rowTextBlack"));
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);

		// The empty text stays hidden until a reply arrives in which no account resolves locally.
		emptyView.setVisibility(View.GONE);

		// When the connection check fails, the method returns before the extras are read, so the
		// count text is never set and no request is sent.
		if (!ViewUtils.checkServerConnectionOrShowDialog(this)) {
			return;
		}

		final String chanId         = getIntent().getStringExtra("CHANNEL_ID");
		final String mId            = getIntent().getStringExtra("MSG_ID");
		final int recipientsCount   = getIntent().getIntExtra("RECIPIENTS_COUNT", 0);
		//get seen count
		seenCountRow.setText(String.format(Locale.getDefault(), getString(R.string.d_of_d),
				0, recipientsCount));

		// Zero seen is shown as a placeholder until the reply arrives. Missing ids stop here,
		// leaving that placeholder in place.
		if (chanId == null || mId == null) {
			return;
		}

		// The progress dialog is dismissed in applyMessageStatus on every reply, including error
		// results.
		progressDialog.show();
		MessageMethods.Request.GetMessageStatus getStatus = new MessageMethods.Request.GetMessageStatus(chanId, mId);
		// The callback goes through onMessageStatusReceived, which posts to the UI thread before
		// any view is touched.
		WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetMessageStatus,
				getStatus, 10000L, result -> {
					onMessageStatusReceived(recipientsCount, result);
				});

	}

	private void onMessageStatusReceived(int recipientsCount, WSObjects.WSObject result) {
		runOnUiThread(() -> applyMessageStatus(result, recipientsCount));
	}

	/**
	 * The seen total comes from the status map, but the denominator is the count passed in the
	 * intent, not the map size. For example, a map {a:3, b:2, c:4} with actualRecipientsCount 5
	 * gives totalSeen 2, so the row reads 2 of 5.
	 */
	private void applyMessageStatus(WSObjects.WSObject result, int actualRecipientsCount) {
		progressDialog.dismiss();

		if (result instanceof MessageMethods.Request.GetMessageStatus.Result) {
			MessageMethods.Request.GetMessageStatus.Result msgStatus =
					(MessageMethods.Request.GetMessageStatus.Result) result;

			int totalSeen = 0;

			// Every account in the map is counted toward totalSeen, even when its profile is
			// unknown locally and it gets no row.
			for (String aId : msgStatus.accountIds.keySet()) {
				Integer status = msgStatus.accountIds.get(aId);
				// status 3 and above means the message was seen
				if (status >= 3) ++totalSeen;

				AccountProfile aProfile = ContactsRepository.getInstance().findAccount(aId);
				if (aProfile != null) {
					String displayName;
					// The own account is labelled with the "you" string followed by its display
					// name in parentheses.
					if (ChatManager.getAccountId().equals(aId)) {
						displayName = String.format("%s (%s)", getString(R.string.you),
								aProfile.getDisplayNameOrDefault(false));
					} else {
						displayName = aProfile.getDisplayNameOrDefault(false);
					}

					// The timestamp is always 0 here. The first contact id goes into avatarUrl,
					// which the adapter loads as the avatar source.
					Recipient recipient = new Recipient(aId, 0L, displayName,
							aProfile.getFirstContactId(), status);
					recipients.add(recipient);
				} else {
					// For an unknown account, a profile request is sent only while connected. No
					// handler is attached to it, so the account does not appear in this list.
					if (WebSocketClient.connected) {
						AccountMethods.Request.GetProfile getProfile =
								new AccountMethods.Request.GetProfile(new String[]{aId});
						WebSocketClient.getInstance().sendRequest(
								ProtocolMethods.requestGetProfile, getProfile);
					}
				}
			}

			//get seen count
			seenCountRow.setText(
					String.format(Locale.getDefault(), getString(R.string.d_of_d), totalSeen, actualRecipientsCount));

			//fill data
			if (recipients.size() > 0) {
				// recipients is appended to and never cleared, so the whole list is refreshed at
				// once.
				adapter.notifyDataSetChanged();
			} else {
				// The empty text can appear even when the map is non-empty and the seen count is
				// above zero, as long as no account resolved locally.
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			// Any reply that is not a GetMessageStatus result, such as an error object, ends in an
			// alert instead of a list.
			ViewUtils.showAlertDialog(this,
					getString(R.string.error),
					getString(R.string.error_show_info_msg),
					true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	//ADAPTER
	public class RecipientHolder extends RecyclerView.ViewHolder {
		public RecipientHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * status uses the same numeric scale as the server map, and the adapter maps it to a subtitle.
	 */
	public class Recipient {

		public String accountId;
		public long timestamp;
		public String displayName;
		public String avatarUrl;
		public int status;

		public Recipient(String accountId, long timestampd, String displayName,
		                 String avatarUrl, int status) {
			this.accountId = accountId;
			this.timestamp = timestampd;
			this.displayName = displayName;
			this.avatarUrl = avatarUrl;
			this.status = status;
		}
	}

	/**
	 * The adapter keeps no copy of the data; callers must notify it after changing recipients.
	 */
	public class RecipientAdapter extends RecyclerView.Adapter<RecipientHolder> {

		@NonNull
		@Override
		public RecipientHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new RecipientHolder(new RowChannelRecipients(MessageInfoActivity.this));
		}

		@Override
		public void onBindViewHolder(@NonNull RecipientHolder holder,
		                             int position) {
			Recipient instance = recipients.get(position);
			RowChannelRecipients rc = (RowChannelRecipients) holder.itemView;

			rc.titleView.setText(instance.displayName);
			// Visibility is reset on every bind because holders are reused. Otherwise a subtitle
			// hidden for a status below 2 would stay hidden on a reused row.
			rc.subtitleView.setVisibility(View.VISIBLE);

			// status 2 means delivered but not seen
			if (instance.status < 2) {
				rc.subtitleView.setVisibility(View.GONE);
			} else if (instance.status == 2) {
				rc.subtitleView.setText(R.string.delivered);
			} else {
				rc.subtitleView.setText(R.string.seen);
			}

			// The avatar loads from avatarUrl with a circular crop. The placeholder is a text
			// avatar built from the display name, or the default icon when the name is null.
			BitmapThumbnailRequest<Bitmap> request =  ManagerHelper
					.getRequestManager(AppController.getInstance())
					.asBitmap()
					.load(instance.avatarUrl)
					.circleCrop();

			Drawable placeholderDrawable = instance.displayName != null ? ImageUtils
					.createTextAvatar(instance.displayName) : AppController
					.getDrawableRes(R.drawable.ic_avatar);
			request.placeholder(placeholderDrawable).into(rc.avatarView);

			// The listener is replaced on each bind, so it always captures the recipient currently
			// shown in the row.
			rc.setOnClickListener(v -> {
				onRecipientClick(instance, v);
			});
		}

		/**
		 * A tap on the own account opens the account editor, and any other account opens contact
		 * details. Exceptions are printed and swallowed, which leaves the user on this screen.
		 */
		private void onRecipientClick(Recipient instance, View v) {
			try {
				if (instance.accountId.equals(ChatManager.getAccountId())) {
					//show edit account
					Intent intent = new Intent(MessageInfoActivity.this, EditAccountActivity.class);
					MessageInfoActivity.this.startActivity(intent);
				} else {
					ContactDetailsActivity.start2(MessageInfoActivity.this, instance.accountId,
							null, null, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onViewRecycled(@NonNull RecipientHolder holder) {
			// Clearing the pending avatar load on recycle keeps a late image from landing on a row
			// rebound to another recipient.
			ManagerHelper.getRequestManager(AppController.getInstance())
					.clear(((RowChannelRecipients) holder.itemView).avatarView);

			super.onViewRecycled(holder);
		}

		@Override
		public int getItemCount() {
			return recipients.size();
		}
	}

}
