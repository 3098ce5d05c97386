/*
 * Lets the user pick members of one group chat and returns the picked account ids to the caller.
 * start passes the channel id and the ids to show as already present. onCreate resolves the
 * channel, finishing if it is missing, then builds the list and calls loadUsers, which fills users
 * with channel members other than the own account. Tapping a row toggles its id in selectedIds and
 * rebuilds the menu, so the OK item exists only while something is selected. Choosing OK returns
 * selectedIds under EXTRA_ACCOUNT_IDS with RESULT_OK. Ids in existingIds are drawn checked, grey
 * and disabled.
 */
package tj.takom.salom.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.rows.RowParticipantsItem;

import unnamed.BaseActivity;
import unnamed.BitmapThumbnailRequest;
import unnamed.Channel;
import unnamed.ChatManager;
import unnamed.DividerDecoration;
import unnamed.AccountProfile;
import unnamed.ManagerHelper;
import unnamed.ViewUtils;

/**
 * Экран "Выберите участников группового чата".
 * */
public class SelectUserFromChannelActivity extends BaseActivity {

	//Key for exists IDs
	public static final String EXTRA_EXISTS_IDS = "EXTRA_EXISTS_IDS";
	//This key for result
	public static final String EXTRA_ACCOUNT_IDS = "EXTRA_ACCOUNT_IDS";

	/**
	 * users is the adapter's data, existingIds comes from the caller, and selectedIds holds the
	 * result being built.
	 */
	public ArrayList<AccountProfile> users;
	public ArrayList<String> existingIds;
	public ArrayList<String> selectedIds;


	public ParticipantAdapter adapter;

	public Channel channel;

	public SelectUserFromChannelActivity() {
		super();

		users = new ArrayList<>();
		existingIds = new ArrayList<>();
		selectedIds = new ArrayList<>();
	}

	/**
	 * requestCode comes back to the parent with the result. existsIds may be null, and onCreate
	 * tolerates that.
	 */
	public static void start(Activity parent, String channelId, ArrayList<String> existsIds,
	                         int requestCode) {

		Intent intent = new Intent(parent, SelectUserFromChannelActivity.class);
		intent.putExtra("EXTRA_CHANNEL_ID", channelId);
		intent.putExtra(EXTRA_EXISTS_IDS, existsIds);
		parent.startActivityForResult(intent, requestCode);
	}

	/**
	 * Appends to users without clearing it and keeps the members other than the own account.
	 * channel and adapter must already be set, so onCreate calls it last.
	 */
	public final void loadUsers(@Nullable String userQuery) {
		String myId = ChatManager.getAccountId();

		users.addAll(channel.getRealm()
				.where()
				.notEqualTo("accountId", myId)
				.findAll());

		// The whole list is refreshed, since users may already have held entries before this call.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupToolbar(getString(R.string.select_participants), true);

		String channelId = getIntent().getStringExtra("EXTRA_CHANNEL_ID");
		ArrayList<String> existsIds = getIntent().getStringArrayListExtra(EXTRA_EXISTS_IDS);

		// A missing channel finishes the screen before any view exists, so loadUsers never runs
		// with a null channel.
		channel = ChatManager.getInstance().getChannelById(channelId);
		if (channel == null) {
			finish();
			return;
		}

		if (existsIds != null) {
			this.existingIds.addAll(existsIds);
		}

		FrameLayout contentHolder = new FrameLayout(this);
		contentHolder.setBackgroundColor(theme.getColor("key_mainBackground"));
		this.setContentView(contentHolder, ViewUtils.createMatchParentParams());

		RecyclerView usersListView = new RecyclerView(this);
		// Both -1 values mean match-parent, so the list fills the screen.
		contentHolder.addView(usersListView, -1, -1);
		usersListView.setLayoutManager(new LinearLayoutManager(this));
		usersListView.setAdapter(adapter = new ParticipantAdapter());

		usersListView.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(),
				AppController.scaleCeil(90.0f)));

		loadUsers(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 5 is added only when at least one id is selected. The click handler's
		// invalidateOptionsMenu re-runs this method to add or remove it.
		if (selectedIds.size() > 0) {
			menu.add(0, 5, 0, R.string.ok)
					.setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only ids the user toggled on are returned. Pre-existing ids are sent back only if they
		// were also selected.
		if (item.getItemId() == 5) {
			//ok
			Intent result = new Intent();
			result.putExtra(EXTRA_ACCOUNT_IDS, selectedIds);
			setResult(RESULT_OK, result);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}


	public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ParticipantHolder> {

		public ParticipantAdapter() {
			super();
			this.setHasStableIds(false);
		}

		public class ParticipantHolder extends RecyclerView.ViewHolder {

			public ParticipantHolder(@NonNull View itemView) {
				super(itemView);
			}
		}

		@Override
		public void onBindViewHolder(@NonNull ParticipantHolder holder,
		                             int position) {
			final RowParticipantsItem item = (RowParticipantsItem) holder.itemView;
			AccountProfile instance = users.get(position);

			if (instance != null) {

				String userId = instance.getUserId();
				// Pre-existing members are shown checked and disabled whether or not they are in
				// selectedIds.
				if (existingIds.contains(userId)) {
					item.setEnabled(false);
					item.titleView.setTextColor(theme.getColor("key_greyColor"));
					item.checkBox.setChecked(true, false);
				} else {
					item.setEnabled(true);
					item.titleView.setTextColor(theme.getColor("key_rowTextBlack"));
					item.checkBox.setChecked(selectedIds.contains(userId), false);
					// The highlight is set on every bind, so a reused row does not keep another
					// user's selected background.
					item.setBackgroundColor(selectedIds.contains(userId) ? theme.getColor("key_deviderGrey"): Color.TRANSPARENT);
				}

				String displayName = instance.getDisplayNameOrDefault(false);

				BitmapThumbnailRequest<Bitmap> request = ManagerHelper.getRequestManager(AppController.getInstance())
						.asBitmap()
						.load(instance.getFirstContactId())
						.circleCrop();

				request.placeholder(ImageUtils.createTextAvatar(displayName))
						.into(item.avatarView);

				// A null display name falls back to the generic user string for the title only;
				// the placeholder still receives the raw value.
				item.titleView.setText(displayName != null ? displayName : getString(R.string.user));

				// The last-seen subtitle appears only for a positive activity time. Otherwise it
				// is hidden, so reused rows do not show stale text.
				if (instance.getLastActivityTime() > 0) {
					item.subtitleView.setVisibility(View.VISIBLE);
					item.subtitleView.setText(ViewUtils.getPostedTimeText(SelectUserFromChannelActivity.this,
							instance.getLastActivityTime()));
				} else {
					item.subtitleView.setVisibility(View.GONE);
				}

				// The handler toggles membership and updates the checkbox and background in place,
				// without rebinding. An id is added only when it is absent, so selectedIds never
				// holds duplicates.
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedIds.contains(userId)) {
							item.checkBox.setChecked(false, true);
							selectedIds.remove(userId);
							item.setBackgroundColor(Color.TRANSPARENT);
						} else {
							item.checkBox.setChecked(true, true);
							selectedIds.add(userId);
							item.setBackgroundColor(theme.getColor("key_deviderGrey"));
						}
						invalidateOptionsMenu();
					}
				});
			}
		}

		@NonNull
		@Override
		public ParticipantHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new ParticipantHolder(new RowParticipantsItem(parent.getContext()));
		}

		@Override
		public void onViewRecycled(@NonNull ParticipantHolder holder) {
			// Cancels the avatar load on recycle so a late image cannot appear on a row rebound to
			// another user.
			ManagerHelper.getRequestManager(AppController.getInstance())
					.clear(((RowParticipantsItem) holder.itemView).avatarView);

			super.onViewRecycled(holder);
		}

		@Override
		public int getItemCount() {
			return users.size();
		}

	}

}
