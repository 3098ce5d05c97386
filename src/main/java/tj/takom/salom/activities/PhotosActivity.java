/*
 * Shows a gallery picker that first lists device albums in a grid and, after an album is tapped,
 * that album's photos and videos in a wider grid, then returns the chosen file paths to the
 * caller. Albums arrive through an albumsDidLoad notification, which is observed between onStart
 * and onStop and fills the shared album list read by the adapter. Whether selectedAlbum is null
 * decides the adapter's row count, row type and span count, so the album list and the photo grid
 * share one RecyclerView. In multi-select mode, taps on a cell's overlay build a map of
 * selections, and the toolbar action returns their paths in the order they were picked. In
 * single-select mode, a tap on a cell returns just that path.
 */
package tj.takom.salom.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.RadialProgressView;
import tj.takom.salom.widgets.rows.RowItemAlbum;
import tj.takom.salom.widgets.rows.RowItemImage;

import unnamed.BaseActivity;
import unnamed.NotificationCenter;
import unnamed.ViewUtils;
import unnamed.ManagerHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

public class PhotosActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public PhotoAdapter adapter;
    public RadialProgressView progressView;
    public GridLayoutManager layoutManager;

    /**
     * Read from the SELECT_TYPE extra in onCreate.
     */
    public int selectType = 0;
    public boolean multiSelect = true;
    /**
     * Passed to loadGalleryAlbums and compared with the first argument of albumsDidLoad, so only
     * that media type's results are accepted.
     */
    public int mediaType = 1;
    /**
     * Columns for the album list; wideSpanCount is used instead while an album is open, and
     * updateSpanCount resets both from the device and its rotation.
     */
    public int spanCount = 2;
    public int wideSpanCount = 3;
    /**
     * Stays null until albumsDidLoad delivers a list; getItemCount reports zero until then.
     */
    public ArrayList<ImageUtils.Album> albums = null;
    public boolean loading;
    /**
     * Null means the album list is shown; non-null switches the adapter to the photos of this
     * album.
     */
    public ImageUtils.Album selectedAlbum;
    /**
     * Selections keyed by item id, so a cell's checked state can be restored on rebind and a
     * second tap removes the same entry.
     */
    public HashMap<Integer, ImageUtils.MediaItem2> selectedImages = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(frameLayout, layoutParams);

        recyclerView = new RecyclerView(this);
        frameLayout.addView(recyclerView, layoutParams);
        recyclerView.setClipToPadding(false);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        // The grid starts with the phone portrait count of 2; updateSpanCount corrects it once a
        // pre-draw pass runs.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(this, spanCount));
        recyclerView.setDrawingCacheEnabled(false);
        recyclerView.setScrollbarFadingEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new PhotoAdapter(this));

        progressView = new RadialProgressView(this);
        frameLayout.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The spinner stays visible until albumsDidLoad hides it.
        progressView.setVisibility(View.VISIBLE);

        setupToolbar(getString(R.string.gallery),true);
        if (getIntent() != null) {
            selectType = getIntent().getIntExtra("SELECT_TYPE", 0);
            multiSelect = getIntent().getBooleanExtra("MULTI_SELECT", true);
        }

        loading = true;
        // Starts the asynchronous album load whose result comes back through
        // didReceivedNotification.
        ImageUtils.loadGalleryAlbums(mediaType);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        super.didReceivedNotification(id, args);
        if (id == NotificationCenter.albumsDidLoad) {
            // Results for another media type are ignored, leaving the spinner and the loading flag
            // as they were.
            if ((int) args[0] == mediaType) {
                // Single-select mode takes the list in the third argument and multi-select mode
                // the list in the second; nothing else here tells them apart.
                if (!multiSelect) {
                    albums = (ArrayList<ImageUtils.Album>) args[2];
                } else {
                    albums = (ArrayList<ImageUtils.Album>) args[1];
                }
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loading = false;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Drawable drawable1 = ContextCompat.getDrawable(this, R.drawable.ic_done_black_24dp);
        drawable1.setColorFilter(theme.getColor("key_actionBarText"), PorterDuff.Mode.SRC_IN);
        MenuItem done = menu.add(0, 101, 0, getString(R.string.send)).setIcon(drawable1).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // The Send action shows only while something is selected; toggleSelection calls
        // invalidateOptionsMenu, so this runs again after each change.
        if(selectedImages.size() > 0) {
            done.setVisible(true);
        } else {
            done.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item id 101 matches the Send item added in onCreateOptionsMenu; the size check stops an
        // empty result from being returned.
        if (item.getItemId() == 101 && selectedImages.size() > 0) {
            finishWithSelection(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Span counts depend on rotation and tablet status, so they are recomputed on each resume.
        registerPreDrawListener();
    }

    // Recalculates the grid once the list is laid out again
    public final void registerPreDrawListener() {
        if (recyclerView != null) {
            // The listener removes itself after its first call, so each registration recomputes
            // the spans once, on the next draw after layout.
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    updateSpanCount();
                    if (recyclerView != null) {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }

    public final void updateSpanCount() {
        WindowManager windowManager = (WindowManager) AppController.getInstance().getSystemService(Context.WINDOW_SERVICE);
        int currentRotation = windowManager.getDefaultDisplay().getRotation();
        // A tablet always gets 4 and 5 columns; a phone gets 4 and 5 when turned 90 or 270 degrees
        // and 2 and 3 otherwise.
        if(ViewUtils.isTabletDevice()) {
            spanCount = 4;
            wideSpanCount = 5;
        } else if(currentRotation == Surface.ROTATION_270 || currentRotation == Surface.ROTATION_90) {
            spanCount = 4;
            wideSpanCount = 5;
        } else {
            spanCount = 2;
            wideSpanCount = 3;
        }
        // The open album uses the wider count, matching what the album click listener sets.
        if (selectedAlbum != null) {
            layoutManager.setSpanCount(wideSpanCount);
        } else {
            layoutManager.setSpanCount(spanCount);
        }
        adapter.notifyDataSetChanged();
        // Scrolling back to the first visible item keeps the user near the same place after the
        // column count changes.
        int firstVisIndex = layoutManager.findFirstVisibleItemPosition();
        layoutManager.scrollToPosition(firstVisIndex);
    }

    @Override
    public void onBackPressed() {
        // Inside an album, Back returns to the album list without leaving the activity; selections
        // in selectedImages are kept.
        if (selectedAlbum == null) {
            super.onBackPressed();
        } else {
            setupToolbar(getString(R.string.gallery),true);
            selectedAlbum = null;
            // Clearing selectedAlbum before notifying makes getItemViewType and getItemCount
            // switch back to album rows.
            layoutManager.setSpanCount(spanCount);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the new layout is not measured yet, so the span count is recomputed on
        // the next pre-draw rather than here.
        registerPreDrawListener();
    }

    /**
     * The extras written here are the ones onCreate reads; the caller gets the paths back in
     * onActivityResult under requestCode.
     */
    public static void launch(Activity activity, int type, boolean multi, int requestCode) {
        Intent intent = new Intent(activity, PhotosActivity.class);
        intent.putExtra("SELECT_TYPE", type);
        intent.putExtra("MULTI_SELECT", multi);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Serves two kinds of rows from one list: album rows while selectedAlbum is null and photo
     * rows while an album is open.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public Context context;

        public PhotoAdapter(Context context) {
            setHasStableIds(false);
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Type 0 builds an album row; type 1 and any other value build a photo row.
            switch (viewType) {
                case 0: {
                    view = new RowItemAlbum(PhotosActivity.this);
                    break;
                }
                case 1:
                default: {
                    view = new RowItemImage(PhotosActivity.this);
                    break;
                }
            }
            return new PhotoViewHolder(view);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder.itemView instanceof RowItemAlbum) {
                ManagerHelper.with(AppController.getInstance()).clear(((RowItemAlbum) holder.itemView).thumbnailView);
            } else if (holder.itemView instanceof RowItemImage) {
                ManagerHelper.with(AppController.getInstance()).clear(((RowItemImage) holder.itemView).photoView);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {
                    final ImageUtils.Album album = albums.get(position);
                    RowItemAlbum albumCell = (RowItemAlbum) holder.itemView;
                    if(album.cover != null && album.cover.path != null) {
                        // The cover path is a local file, so it is loaded as a file URI; albums
                        // with no cover path show the placeholder.
                        ManagerHelper.with(AppController.getInstance()).asBitmap().load(Uri.parse("file://" + album.cover.path)).transition(BitmapTransitionOptions.withCrossFade(200)).into(albumCell.thumbnailView);
                    } else {
                        albumCell.thumbnailView.setImageResource(R.drawable.map_placeholder);
                    }
                    albumCell.titleView.setText(album.name);
                    // The subtitle is the album's item count, e.g. "42" for 42 items.
                    albumCell.subtitleView.setText(String.format("%d", album.items.size()));
                    albumCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening an album sets the wider span and selectedAlbum before
                            // notifying, so the rebind already uses photo rows and photo counts.
                            layoutManager.setSpanCount(wideSpanCount);
                            selectedAlbum = album;
                            setupToolbar(selectedAlbum.name,true);
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }
                default: {
                    final RowItemImage photoCell = (RowItemImage) holder.itemView;
                    // The checkbox appears only in multi-select mode, where toggleSelection acts.
                    if (multiSelect) {
                        photoCell.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        photoCell.checkBox.setVisibility(View.GONE);
                    }
                    if(selectedAlbum != null && selectedAlbum.items != null) {
                        // A position past the end of the album's items leaves the cell as it was
                        // and binds nothing.
                        if(selectedAlbum.items.size() <= position) {
                            return;
                        }
                        final ImageUtils.MediaItem2 entry = selectedAlbum.items.get(position);
                        if(entry != null) {
                            if(entry.video) {
                                photoCell.videoBadge.setVisibility(View.VISIBLE);
                                // Splits the duration into minutes and seconds, e.g. 125 gives 2
                                // and 5, shown as "2:05".
                                int minutes = entry.duration / 60;
                                int seconds = entry.duration - minutes * 60;
                                photoCell.durationText.setText(String.format("%d:%02d", minutes, seconds));
                            } else {
                                photoCell.videoBadge.setVisibility(View.GONE);
                            }
                            // The entry's path is loaded as the file location.
                            String path = entry.path;
                            if(path != null) {
                                ManagerHelper.with(AppController.getInstance()).asBitmap().load(Uri.parse("file://" + path)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).transition(BitmapTransitionOptions.withCrossFade(200)).into(photoCell.photoView);
                            } else {
                                photoCell.photoView.setImageResource(R.drawable.map_placeholder);
                            }
                            // The checked state comes from selectedImages, so a recycled cell
                            // shows the right state for the entry now bound to it.
                            photoCell.setChecked(selectedImages.containsKey(entry.id), false);
                            // The overlay toggles selection, while a tap on the rest of the cell
                            // either returns the path or opens the viewer.
                            photoCell.overlayFrame.setOnClickListener((v) -> {
                                toggleSelection(entry, photoCell, v);
                            });

                            photoCell.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // In single-select mode a tap returns this one path at once;
                                    // in multi-select mode it opens the viewer on every path in
                                    // the album, starting at this position.
                                    if(!multiSelect) {
                                        finishWithSelection(entry.path);
                                    } else {
                                        ArrayList<String> photos = new ArrayList<>();
                                        for (ImageUtils.MediaItem2 item : selectedAlbum.items) {
                                            photos.add(item.path);
                                        }
                                        PhotoViewerActivity.start(PhotosActivity.this, 1, photos, position, selectedAlbum.name, null, null);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
            }
        }

        private void toggleSelection(ImageUtils.MediaItem2 entry, RowItemImage holder, View view) {
            // Does nothing in single-select mode.
            if (multiSelect) {
                if (selectedImages.containsKey(entry.id)) {
                    selectedImages.remove(entry.id);
                    holder.setChecked(false, true);
                } else {
                    // 250 MB limit per file
                    if (entry.size <= 262144000L) {
                        // The stamp records when the item was picked, and finishWithSelection
                        // sorts by it; an item removed and picked again gets a new stamp and moves
                        // to the end.
                        entry.addedTime = System.currentTimeMillis();
                        selectedImages.put(entry.id, entry);
                        holder.setChecked(true, true);
                    } else {
                        Toast.makeText(view.getContext(), R.string.max_file_size, Toast.LENGTH_LONG).show();
                    }
                }
                // Subtitle and menu are refreshed after every add or remove, and also after a
                // refused add, which leaves the count unchanged.
                setActionBarSubtitle(getString(R.string.selected) + " " + selectedImages.size());
                invalidateOptionsMenu();
            }
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            public PhotoViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero when the open album has no item list or the album list has not arrived
            // yet.
            int count = 0;
            if (selectedAlbum != null) {
                if(selectedAlbum.items != null) {
                    return selectedAlbum.items.size();
                }
            } else {
                if(albums != null) {
                    return albums.size();
                }
            }
            return count;
        }

        @Override
        public long getItemId(int i) {
            // Stable ids are off, so a fixed -1 is returned for every row.
            return -1;
        }

        @Override
        public int getItemViewType(int i) {
            // Every row has the same type at a time, because the type depends only on whether an
            // album is open.
            if (selectedAlbum != null) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * The path argument is used only in single-select mode; the Send action passes null because
     * multi-select mode reads selectedImages instead.
     */
    public final void finishWithSelection(String path) {
        Intent intent = new Intent();
        ArrayList<String> selectedPhotos = new ArrayList<>();
        if (multiSelect) {
            ArrayList<ImageUtils.MediaItem2> photos = new ArrayList<>(selectedImages.values());
            // Sorting by addedTime returns items in the order they were picked, e.g. B picked at
            // time 5 and A at time 9 give [B, A]; HashMap order alone would not keep this.
            if(selectedImages.size() > 1) {
                Collections.sort(photos, new Comparator<ImageUtils.MediaItem2>() {
                    @Override
                    public int compare(ImageUtils.MediaItem2 g1, ImageUtils.MediaItem2 g2){
                        return Long.compare(g1.addedTime, g2.addedTime);
                    }
                });
            }
            for (ImageUtils.MediaItem2 photo : photos) {
                selectedPhotos.add(photo.path);
            }
        } else {
            selectedPhotos.add(path);
        }
        // The caller must read the list under this exact extra key.
        intent.putExtra("RETRUN_EXTRA_NAME", (ArrayList<String>)selectedPhotos);
        // When this activity is hosted inside a parent activity, the result is set on the parent
        // instead.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is active only while the activity is started, so a load result delivered
        // after onStop is not received.
        loading = true;
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.albumsDidLoad);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the observer here balances the addObserver in onStart, so each start/stop cycle
        // registers the activity once.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.albumsDidLoad);
    }
}
