/*
 * Shows a grid of downloadable chat wallpapers and lets the user preview one and pick it. Setup
 * waits until both storage permissions are granted, either at creation or in the permission
 * callback. Each tile loads its thumbnail from a view URL keyed by driveId. A tap either opens the
 * preview on a local copy in a hidden backgrounds folder or first downloads that copy on a
 * background queue. After the preview reports a change, the chat background setting is read again
 * and the tile whose local path matches it gets a check mark.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import tj.takom.salom.R;
import tj.takom.salom.app.AppApiInterface;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.rows.RowBackgroundItem;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ManagerHelper;
import unnamed.FileTransferManager;
import retrofit2.Response;
import unnamed.AvatarManager;
import unnamed.BaseActivity;
import retrofit2.Call;
import unnamed.ViewUtils;

public class SelectWallpaperActivity extends BaseActivity {
	// The library's address is the "pref_wallpaper_url" setting, by default the one it has always used.
	final String downloadUrlPrefix = AppController.getInstance().getStringPref("pref_wallpaper_url", "https://docs.google.com/") + "uc?export=download&id=";
	/**
	 * Built from the same setting as downloadUrlPrefix but for viewing; thumbnails and previews
	 * append driveId, while downloads append fileName.
	 */
	final String viewUrlPrefix = AppController.getInstance().getStringPref("pref_wallpaper_url", "https://docs.google.com/") + "uc?export=view&id=";
	/**
	 * Cached copy of the pref_chat_bg setting, read in onCreate and again whenever the preview
	 * reports a change; every bind compares it with the tiles' local paths.
	 */
	String chatBackground = null;
	GridLayoutManager layoutManager;
	RecyclerView recyclerView;
	WallpaperAdapter adapter;
	/**
	 * Used for both permission requests; onRequestPermissionsResult ignores it and checks both
	 * permissions again.
	 */
	private final int permissionRequestCode = 992;
	/**
	 * List order is grid order; the list is filled only by init.
	 */
	private List<Wallpaper> items = new ArrayList<>();
	/**
	 * Ends with a slash, so appending fileName plus ".jpg" gives a wallpaper's local file path.
	 */
	String backgroundDirPath;

	// Opens the wallpaper picker
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, SelectWallpaperActivity.class));
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setupToolbar(getString(R.string.wallpaper_lib), true);
		chatBackground = AppController.getInstance().getStringPref("pref_chat_bg", null);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setBackgroundColor(theme.getColor("key_mainBackground"));
		setContentView(frameLayout, ViewUtils.createMatchParentParams());

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		frameLayout.addView(layout,-1,-2);
		recyclerView = new RecyclerView(this);
		frameLayout.addView(recyclerView,ViewUtils.createMatchParentParams());
		// Same rule as updateGridSpan: 5 columns on tablets, 3 otherwise.
		layoutManager = new GridLayoutManager(this, ViewUtils.isTabletDevice() ? 5 : 3);
		recyclerView.setLayoutManager(layoutManager);
		// && short-circuits, so the write request is made only when the read request returns true;
		// if either is still pending, init runs later from onRequestPermissionsResult.
		if (ViewUtils.requestStoragePermission(this, permissionRequestCode) && ViewUtils.requestWriteStoragePermission(this, permissionRequestCode)) {
			init();
		}
	}

	private void init() {
		// Arguments are driveId first, then fileName, matching the Wallpaper constructor.
		items.add(new Wallpaper("1pF8uTbMsYprCqxbrzn-YdRz5Z3Lng6c0", "1BZZm6-U8W7paxyqUfbcwEXv6RW05EMt_"));
		items.add(new Wallpaper("1lVHPhlc-wKIkCCieAc95UfajRR6M-J8c", "1jJwmAK26q4h8NsqJu8AVbZhKG7rVEsVi"));
		items.add(new Wallpaper("1Rsqj5Rk5pFadE8KUeSSJDpQN5NYFnYLj", "1kYAhuJ534UtLJONc-PU2Pf8m-KvrDmmE"));

		items.add(new Wallpaper("1TurcI-PZgEOeygDGLedcY8XSuFg92Cul", "1-jX3HVyyNdJDTRTzm09EX0bzFFIFXoef"));
		items.add(new Wallpaper("1WejHF6siFvMtPwtyGPNNFfVs_bsUyfhL", "1OrPJBzKX2d-03aEWepyh5sB-PRIfRPcr"));
		items.add(new Wallpaper("1zZjgvZnuAQmpKXMmoHc0BpYY_HxQ8fwh", "1bzJDivMAWOHlhWyrN23-3sv9kSICpol3"));

		items.add(new Wallpaper("1pFO-R7o027UGvoQxvU7WCuLLXS79685L", "12_L1PO5WWjPpMZJ5JbyI8kTkZesIDK3E"));
		items.add(new Wallpaper("1PQFOkGcEjypDBxoO_7pVo4V47alTGlts", "1DlN2OFffvML-lmVl1Syh_5RV_qDVQy9s"));

		items.add(new Wallpaper("1QYj94HASkVOUeEp3qBRwT0_7baOEgWmR", "1HZ2us-D_zC00G4VM37N1BPA1rjE9l-C-"));
		items.add(new Wallpaper("1dW3aUJ45MP8xLVtJM4X0OWd0laxlQxzf", "1ux4kCfZplMt5kgzS2pzw2ncxN4P6F4oM"));
		items.add(new Wallpaper("1OluSlDHEiRl6L7rel6USPjsKhqnaHhx8", "1petD5la_RhYt_9VQ9rc8G1w4Qkf8t2X5"));
		items.add(new Wallpaper("1rjSpeDSynCSiqIeJATFdKkgTSd63TG56", "1Quw1iaULe7wIV3J0wlusldae8MIWMWpC"));

		File parentDir = new File(Environment.getExternalStorageDirectory(),"Salom");
		File backgroundDir = new File(parentDir,".backgrounds");
		//noinspection ResultOfMethodCallIgnored
		backgroundDir.mkdirs();
		// The mkdirs result is ignored, so the directory is checked before the marker is made; a
		// failure to create it is only logged.
		if(backgroundDir.isDirectory() && !new File(backgroundDir,".nomedia").exists()) {
			try {
				//noinspection ResultOfMethodCallIgnored
				new File(backgroundDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Must be set before the adapter is attached, since binding and clicks build paths from
		// it.
		backgroundDirPath = backgroundDir.getAbsolutePath()+"/";

		adapter = new WallpaperAdapter();

		recyclerView.setAdapter(adapter);

	}


	private void showImageDialog(String filePath, String url) {
		// Passes the local file and its view URL on; when the preview reports a change,
		// onChatBackgroundChanged refreshes the check marks.
		AvatarManager.getInstance(this).setListener(this::onChatBackgroundChanged).load(filePath, url);
	}

	private void onChatBackgroundChanged(View v) {
		chatBackground = AppController.getInstance().getStringPref("pref_chat_bg", null);
		// Rebinds every tile, so the check mark moves to the newly chosen wallpaper.
		adapter.notifyDataSetChanged();
	}


	private void dismissDialog() {
		// The dialog comes from BaseActivity; the guard makes repeated calls do nothing, which
		// matters because a 404 dismisses in both onNotFound and onFinished.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void downloadWallpaper(final Wallpaper wallpaper) {
		// Not cancelable, so the user cannot dismiss it while the download is running.
		dialog.setCancelable(false);
		dialog.show();
		AppController.stageQueue.execute(new Runnable() {
			@Override
			public void run() {
				Log.d("ChatBackground", "downloadBg: Start loading");
				// Local name and download id are both fileName, so the exists check in the click
				// handler finds this file later.
				String filePath = backgroundDirPath + wallpaper.fileName + ".jpg";
				File outputFile = new File(filePath);
				String url = downloadUrlPrefix + wallpaper.fileName;

				AppApiInterface apiService = FileTransferManager.getApiClient().create(AppApiInterface.class);
				Call<ResponseBody> call = apiService.downloadBground(url);

				InputStream inputStream = null;
				RandomAccessFile randomAccessFile = null;

				try {
					// A blocking call, acceptable here because it runs on stageQueue and not on
					// the main thread.
					Response<ResponseBody> response = call.execute();

					if (response.code() == 404) {
						runOnUiThread(() -> onNotFound());
						// Returning inside try still runs finally, which posts onFinished.
						return;
					}

					inputStream = response.body().byteStream();

					// Mode "rws" writes content and metadata to storage on each write.
					randomAccessFile = new RandomAccessFile(outputFile, "rws");
					byte[] buff = new byte[4096];
					int len;

					// Copies in 4096-byte chunks until read returns -1 at end of stream.
					while ((len = inputStream.read(buff)) != -1) {
						randomAccessFile.write(buff, 0, len);
					}

					// Posted to the UI thread because the preview and toasts must run there; it is
					// queued before onFinished, so the preview opens before the dialog closes.
					runOnUiThread(() -> onDownloaded(filePath, wallpaper));
				} catch (Exception e) {
					//noinspection ResultOfMethodCallIgnored
					outputFile.delete();
					// Any exception during the request or copy lands here; the partial file is
					// deleted so a later tap downloads again instead of previewing a broken image.
					runOnUiThread(() -> onNetworkError());
				} finally {
					try {
						if (randomAccessFile != null) randomAccessFile.close();
					} catch (Throwable ignored) {
						ignored.printStackTrace();
					}
					try {
						if (inputStream != null) inputStream.close();
					} catch (IOException ignored) {
						ignored.printStackTrace();
					}
					runOnUiThread(() -> onFinished());
				}
			}

			private void onDownloaded(String filePath, Wallpaper wallpaper) {
				showImageDialog(filePath, viewUrlPrefix + wallpaper.driveId);
				dismissDialog();
			}

			private void onNotFound() {
				dismissDialog();
				Toast.makeText(SelectWallpaperActivity.this, R.string.file_not_found, Toast.LENGTH_LONG).show();
			}

			private void onNetworkError() {
				// Does not dismiss the dialog itself; onFinished, posted from finally, does that.
				Toast.makeText(SelectWallpaperActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
			}

			private void onFinished() {
				dismissDialog();
			}
		});
	}

	private void scheduleGridUpdate() {
		if (recyclerView != null) {
			// Waits for the next pre-draw so the new configuration is laid out; the listener
			// removes itself, so it runs once per change.
			recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					updateGridSpan();
					if (recyclerView != null) {
						recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
					}
					// Returning true lets that frame draw.
					return true;
				}
			});
		}
	}

	private void updateGridSpan() {
		if (ViewUtils.isTabletDevice()) {
			layoutManager.setSpanCount(5);
		} else {
			layoutManager.setSpanCount(3);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Scrolling back to the first visible item keeps the user's place after the column count
		// changes.
		int index = layoutManager.findFirstVisibleItemPosition();
		layoutManager.scrollToPosition(index);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

			// The grid update is deferred, not done right away.
			scheduleGridUpdate();

	}

	@Override
	public void onDestroy() {
		// Dismissed before super so no dialog stays attached to a destroyed activity's window.
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs init only once both permissions are held; otherwise the grid stays empty.
		if (ViewUtils.hasReadStoragePermission(this) && ViewUtils.hasWriteStoragePermission(this)) {
			init();
		}
	}

	@Override
	public void onStop() {
		// Runs on every stop, including when another screen covers this one.
		ImageUtils.loadChatWallpaper(true);
		super.onStop();
	}


	class Wallpaper {
		String fileName, driveId;

		/**
		 * driveId comes first, the reverse of the field declaration order.
		 */
		public Wallpaper(String driveId, String fileName) {
			this.driveId = driveId;
			this.fileName = fileName;
		}
	}


	private class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {
		@NonNull
		@Override
		public WallpaperAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new ViewHolder(new RowBackgroundItem(SelectWallpaperActivity.this));
		}

		@Override
		public void onBindViewHolder(@NonNull WallpaperAdapter.ViewHolder holder, int position) {
			// Every row is a RowBackgroundItem created in onCreateViewHolder, so the cast holds.
			RowBackgroundItem item = (RowBackgroundItem) holder.itemView;
			final Wallpaper wallpaper = items.get(position);

			// Thumbnail request from the view URL, disk-cached automatically and sized to 200 dp.
			ManagerHelper.with(item.getContext()).asDrawable()
					.load(viewUrlPrefix + wallpaper.driveId)
					.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
					.override(AppController.dp(200))
					.into(item.imageView);
			/*
			 * If not selected..
			 */
			if (chatBackground == null || !chatBackground.equals(backgroundDirPath + wallpaper.fileName + ".jpg")) {
				// Marked only when the stored setting equals this tile's exact local path,
				// backgroundDirPath plus fileName plus ".jpg".
				item.checkView.setVisibility(View.GONE);
			} else {
				item.checkView.setVisibility(View.VISIBLE);
			}

			// Set again on each bind, so a recycled row always acts on the wallpaper it now shows.
			item.setOnClickListener((v) -> {
				// Builds the same path as downloadWallpaper, so files already downloaded skip the
				// download.
				String filePath = String.format("%s%s%s", backgroundDirPath, wallpaper.fileName, ".jpg");
				File file = new File(filePath);
				if (file.exists()) { //If image is downloaded show dialog
					showImageDialog(filePath, viewUrlPrefix + wallpaper.driveId);
				} else if (ViewUtils.checkNetworkOrShowDialog(SelectWallpaperActivity.this)) { //Download image only when there is internet connection
					downloadWallpaper(wallpaper);
				}
			});

		}


		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onViewRecycled(@NonNull ViewHolder holder) {
			super.onViewRecycled(holder);
			// Cancels and clears the thumbnail request so a late image does not land in a reused
			// row.
			ManagerHelper.with(SelectWallpaperActivity.this).clear(((RowBackgroundItem) holder.itemView).imageView);
		}


		/**
		 * Holds no view references; callers cast itemView to RowBackgroundItem instead.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {

			public ViewHolder(View itemView) {
				super(itemView);

			}
		}
	}
}
