/*
 * Static helpers for the app's image and media work: decoding photos upright from EXIF, scaling
 * them into JPEG files in the transfer manager's media directories, copying files into shared
 * storage, scanning the device gallery into albums, and building avatar, wallpaper and tinted
 * drawables. Gallery loading runs on its own low-priority thread, groups MediaStore rows into
 * Album objects and hands the lists to the main thread through postAlbums, which keeps only the
 * latest pending notification in pendingRunnable. generateImageSizes and generateGifSizes decode
 * or copy a file, then go through scaleAndSaveImage and writeJpegFile, and fill a CallSession with
 * the resulting paths and sizes. Screen size and display metrics live in shared static fields that
 * the static initializer fills on class load and updateDisplayMetrics refreshes, while the chat
 * wallpaper is loaded and read under wallpaperLock.
 */
package tj.takom.salom.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.content.res.AppCompatResources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Future;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.app.AppMediaController;

import unnamed.ImageSaveOptions;
import unnamed.LayeredDrawable;
import unnamed.CallSession;
import unnamed.ManagerHelper;
import unnamed.FileTransferManager;
import unnamed.ThemeManager;
import unnamed.ViewUtils;
import unnamed.BitmapUtils;
import unnamed.NotificationCenter;

public class ImageUtils {
	
	private static final String TAG = "ImageUtils";
	
	/**
	 * Guards chatWallpaper while loadChatWallpaper replaces it on the background queue and
	 * getChatWallpaper reads it; setChatWallpaper itself takes no lock.
	 */
	public static final Object wallpaperLock = new Object();
	
	public static Drawable chatWallpaper;
	/**
	 * Screen size in pixels, filled by updateDisplayMetrics from the default display and then
	 * corrected from the configuration's dp size.
	 */
	public static Point screenSize = new Point();
	public static DisplayMetrics displayMetrics = new DisplayMetrics();
	
	/**
	 * Set by updateDisplayMetrics: true only when the device has a hardware keyboard and that
	 * keyboard is currently exposed.
	 */
	public static boolean hardKeyboardHidden;
	public static boolean loaded;
	/**
	 * Created lazily as TextDrawable.ColorGenerator.DEFAULT by the text-avatar methods, which pick
	 * a color per name string.
	 */
	public static TextDrawable.ColorGenerator colorGenerator = null;
	public static int counter = 0;
	/**
	 * The album notification most recently posted to the main thread by postAlbums; a newer post
	 * removes it first so only the latest result is delivered.
	 */
	public static Runnable pendingRunnable;
	/**
	 * Cached result of getDefaultSize, null until the first call.
	 */
	public static Integer defaultSize = null;
	
	/**
	 * Columns read by the image pass of loadGalleryAlbums; the loop finds each one with
	 * getColumnIndex, so their order here does not matter.
	 */
	public static final String[] imageProjection = new String[] {
		MediaStore.Images.ImageColumns._ID,
		MediaStore.Images.ImageColumns.BUCKET_ID,
		MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
		MediaStore.Images.ImageColumns.DATA,
		MediaStore.Images.ImageColumns.DATE_TAKEN,
		MediaStore.Images.ImageColumns.ORIENTATION,
		MediaStore.Images.ImageColumns.SIZE};
	
	/**
	 * Video counterpart of imageProjection; DURATION takes the place of ORIENTATION and is read in
	 * milliseconds.
	 */
	public static final String[] videoProjection = new String[] {
		MediaStore.Video.VideoColumns._ID,
		MediaStore.Video.VideoColumns.BUCKET_ID,
		MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
		MediaStore.Video.VideoColumns.DATA,
		MediaStore.Video.VideoColumns.DATE_TAKEN,
		MediaStore.Video.VideoColumns.DURATION,
		MediaStore.Video.VideoColumns.SIZE};
	
	/**
	 * Recognises URI strings by a prefix built as the scheme name plus "://".
	 */
	public enum Scheme {
		HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

		private String scheme;
		private String uriPrefix;

		Scheme(String scheme) {
			this.scheme = scheme;
			uriPrefix = scheme + "://";
		}

		/**
		 * Tests each constant in declaration order and returns the first whose prefix matches; a
		 * null or unmatched string gives UNKNOWN.
		 */
		public static Scheme ofUri(String uri) {
			if (uri != null) {
				for (Scheme s : values()) {
					if (s.belongsTo(uri)) {
						return s;
					}
				}
			}
			return UNKNOWN;
		}

		private boolean belongsTo(String uri) {
			return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
		}

		public String crop(String uri) {
			if (!belongsTo(uri)) {
				throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
			}
			return uri.substring(uriPrefix.length());
		}

		/**
		 * Prepends the prefix without checking the path, so crop applied to the result gives the
		 * path back.
		 */
		public String wrap(String path) {
			return uriPrefix + path;
		}
	}
	
	static {
		// Fills density, screenSize and displayMetrics once when the class loads, so the fields
		// hold values before any caller reads them; AppController.getInstance() must already be
		// available at that point.
		updateDisplayMetrics(AppController.getInstance(), null);
	}
	
	/**
	 * Decodes a file at a reduced size and turns it upright from its EXIF orientation. A
	 * bounds-only decode reads the dimensions first; scale true takes the larger ratio so the
	 * result fits inside maxWidth x maxHeight, false takes the smaller so it covers the box.
	 * Returns null for a null path or when decoding yields nothing.
	 */
	public static Bitmap decodeSampledBitmap(final String filePath, float maxWidth, float maxHeight, final boolean scale) {
		if (filePath == null) {
			return null;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		float photoW = options.outWidth;
		float photoH = options.outHeight;
		float scaleFactor;
		if (scale) {
			// For a 4000x3000 photo in a 1280x1280 box, max(3.125, 2.34) gives 3.125; with scale
			// false, min gives 2.34.
			scaleFactor = Math.max(photoW / maxWidth, photoH / maxHeight);
		} else {
			scaleFactor = Math.min(photoW / maxWidth, photoH / maxHeight);
		}
		// Images already smaller than the box are decoded at full size rather than enlarged.
		if (scaleFactor < 1) {
			scaleFactor = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = (int) scaleFactor;
		// An odd sample size is replaced by the largest power of two below it: 3 becomes 2, 5
		// becomes 4 and 1 stays 1, while even values such as 6 are kept as they are.
		if (options.inSampleSize % 2 != 0) {
			int sample = 1;
			while (sample * 2 < options.inSampleSize) {
				sample *= 2;
			}
			options.inSampleSize = sample;
		}
		// Purgeable decoding is requested only below API 21; the same flag later decides whether
		// the decoded bitmap is pinned.
		options.inPurgeable = Build.VERSION.SDK_INT < 21;

		Matrix matrix = null;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			// EXIF orientation codes 3, 6 and 8 mean rotations of 180, 90 and 270 degrees; any
			// other code, including the default 1, leaves the matrix as identity. If reading EXIF
			// throws, matrix stays null and the bitmap is copied unrotated.
			int orieantation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			matrix = new Matrix();
			switch (orieantation) {
				case 3:
					matrix.postRotate(180);
					break;
				case 6:
					matrix.postRotate(90);
					break;
				case 8:
					matrix.postRotate(270);
					break;
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}

		Bitmap b = null;
		try {
			b = BitmapFactory.decodeFile(filePath, options);
			if (b != null) {
				if (options.inPurgeable) {
					AppMediaController.pinBitmap(b);
				}
				// createBitmap can return the same object when nothing changes, so the original is
				// recycled only when a new rotated copy came back.
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
				if (b2 != b) {
					b.recycle();
					b = b2;
				}
			}
		} catch(Throwable e) {
			e.printStackTrace();
			// After a failure, such as running out of memory while rotating, decoding is retried
			// only if no bitmap exists yet, then rotation is tried once more; a second failure
			// returns whatever b holds, which may be an unrotated bitmap or null.
			try {
				if (b == null) {
					b = BitmapFactory.decodeFile(filePath, options);
					if (b != null && options.inPurgeable) {
						AppMediaController.pinBitmap(b);
					}
				}
				if (b != null) {
					Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
					if (b2 != b) {
						b.recycle();
						b = b2;
					}
				}
			} catch(Throwable e2) {
				e2.printStackTrace();
			}
		}
		return b;
	}
	
	/**
	 * Scans the MediaStore on a new minimum-priority thread and reports the albums through
	 * notifyAlbums with no delay. Photo albums hold images only; media albums hold images and
	 * videos, and each list gets an "all" album. requestIndex is passed through unchanged as the
	 * notification type.
	 */
	public static void loadGalleryAlbums(final int requestIndex) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Album> mediaAlbumsSorted = new ArrayList<>();
				ArrayList<Album> photoAlbumsSorted = new ArrayList<>();
				HashMap<Integer, Album> photoAlbums = new HashMap<>();
				HashMap<Integer, Album> mediaAlbums = new HashMap<>();
				Album allPhotosAlbum = null;
				Album allMediaAlbum = null;
				Integer cameraAlbumId = null;
				Integer photoCameraAlbumId = null;
				
				// Items whose path starts with DCIM/Camera/ mark the camera bucket; if the
				// directory lookup throws, cameraFolder stays null and no bucket is moved to the
				// front.
				String cameraFolder = null;
				try {
					File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					cameraFolder = dir.getAbsolutePath() + "/Camera/";
				} catch (Exception e) {
					Log.e(TAG, "loadGalleryPhotosAlbums", e);
				}
				
				Cursor cursor = null;
				try {
					// Below API 23 the permission is granted at install, so only newer versions
					// check READ_EXTERNAL_STORAGE; without it both passes are skipped and empty
					// lists with null albums are still reported.
					if (Build.VERSION.SDK_INT < 23 || Build.VERSION.SDK_INT >= 23 && AppController.getInstance().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						// Rows come newest first, so the first accepted row becomes the cover of
						// the "all" albums and each bucket's first row becomes its cover.
						cursor = MediaStore.Images.Media.query(AppController.getInstance().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getImageProjection(), null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
						if (cursor != null) {
							int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
							int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
							int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
							int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
							int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
							
							while (cursor.moveToNext()) {
								int imageId = cursor.getInt(imageIdColumn);
								int bucketId = cursor.getInt(bucketIdColumn);
								String bucketName = cursor.getString(bucketNameColumn);
								String path = cursor.getString(dataColumn);
								long dateTaken = cursor.getLong(dateColumn);
								int orientation = cursor.getInt(orientationColumn);
								long size = cursor.getLong(sizeColumn);
								
								// Rows without a file path are skipped and create no album.
								if (path == null || path.length() == 0) {
									continue;
								}
								
								MediaItem2 mediaItem = new MediaItem2(bucketId, imageId, dateTaken, path, orientation, size, false);
								
								if (allPhotosAlbum == null) {
									allPhotosAlbum = new Album(0, AppController.getStringRes(R.string.all_albums), mediaItem);
									// The "all" album is inserted at index 0 when the first item
									// appears; a camera album found afterwards is also inserted at
									// 0, so it ends up ahead of the "all" album.
									photoAlbumsSorted.add(0, allPhotosAlbum);
								}
								if (allMediaAlbum == null) {
									allMediaAlbum = new Album(0, AppController.getStringRes(R.string.all_media), mediaItem);
									mediaAlbumsSorted.add(0, allMediaAlbum);
								}
								allPhotosAlbum.addItem(mediaItem);
								allMediaAlbum.addItem(mediaItem);
								
								Album photoAlbum = photoAlbums.get(bucketId);
								if (photoAlbum == null) {
									photoAlbum = new Album(bucketId, bucketName, mediaItem);
									photoAlbums.put(bucketId, photoAlbum);
									// Only the first camera bucket met goes to the front, because
									// its id is recorded here; the media list tracks its own
									// camera id in cameraAlbumId.
									if (photoCameraAlbumId == null && cameraFolder != null && path.startsWith(cameraFolder)) {
										photoAlbumsSorted.add(0, photoAlbum);
										photoCameraAlbumId = bucketId;
									} else {
										photoAlbumsSorted.add(photoAlbum);
									}
								}
								photoAlbum.addItem(mediaItem);
								
								Album mediaAlbum = mediaAlbums.get(bucketId);
								if (mediaAlbum == null) {
									mediaAlbum = new Album(bucketId, bucketName, mediaItem);
									mediaAlbums.put(bucketId, mediaAlbum);
									if (cameraAlbumId == null && cameraFolder != null && path.startsWith(cameraFolder)) {
										mediaAlbumsSorted.add(0, mediaAlbum);
										cameraAlbumId = bucketId;
									} else {
										mediaAlbumsSorted.add(mediaAlbum);
									}
								}
								mediaAlbum.addItem(mediaItem);
							}
						}
					}
				} catch (Throwable e) {
					Log.e(TAG, "loadGalleryPhotosAlbums", e);
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e) {
							Log.e(TAG, "loadGalleryPhotosAlbums", e);
						}
					}
				}

				// The video pass reuses cursor after the first finally closed it and adds only to
				// the media albums, extending any album the image pass created for the same
				// bucket.
				try {
					if (Build.VERSION.SDK_INT < 23 || Build.VERSION.SDK_INT >= 23 && AppController.getInstance().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						cursor = MediaStore.Images.Media.query(AppController.getInstance().getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getVideoProjection(), null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
						if (cursor != null) {

							int imageIdColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
							int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
							int bucketNameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
							int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
							int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
							int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
							int sizeColumn = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);

							while (cursor.moveToNext()) {
								int imageId = cursor.getInt(imageIdColumn);
								int bucketId = cursor.getInt(bucketIdColumn);
								String bucketName = cursor.getString(bucketNameColumn);
								String path = cursor.getString(dataColumn);
								long dateTaken = cursor.getLong(dateColumn);
								long duration = cursor.getLong(durationColumn);
								long size = cursor.getLong(sizeColumn);

								if (path == null) {
									continue;
								}

								if (path.length() == 0) {
									continue;
								}

								// Duration is read in milliseconds and kept in seconds, so 95500
								// becomes 95; MediaItem2 stores it in duration because video is
								// true.
								duration /= 1000;

								MediaItem2 mediaItem = new MediaItem2(bucketId, imageId, dateTaken, path, (int) duration, size, true);

								if (allMediaAlbum == null) {
									allMediaAlbum = new Album(0, AppController.getStringRes(R.string.all_media), mediaItem);
									mediaAlbumsSorted.add(0, allMediaAlbum);
								}
								allMediaAlbum.addItem(mediaItem);

								Album mediaAlbum = mediaAlbums.get(bucketId);
								if (mediaAlbum == null) {
									mediaAlbum = new Album(bucketId, bucketName, mediaItem);
									mediaAlbums.put(bucketId, mediaAlbum);
									if (cameraAlbumId == null && cameraFolder != null && path.startsWith(cameraFolder)) {
										mediaAlbumsSorted.add(0, mediaAlbum);
										cameraAlbumId = bucketId;
									} else {
										mediaAlbumsSorted.add(mediaAlbum);
									}
								}
								mediaAlbum.addItem(mediaItem);
							}
						}
					}
				} catch (Throwable e) {
					Log.e(TAG, "loadGalleryPhotosAlbums", e);
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e) {
							Log.e(TAG, "loadGalleryPhotosAlbums", e);
						}
					}
				}

				// Videos were appended after all images, so every media album, the "all" album
				// included, is re-sorted newest first; photo albums keep the cursor's DATE_TAKEN
				// DESC order. The comparator returns 1 when o1 is older, which puts larger dates
				// first.
				for (int i = 0; i < mediaAlbumsSorted.size(); i++) {
					Collections.sort(mediaAlbumsSorted.get(i).items, new Comparator<MediaItem2>() {
						@Override
						public int compare(MediaItem2 o1, MediaItem2 o2) {
							if (o1.dateTaken < o2.dateTaken) {
								return 1;
							} else if (o1.dateTaken > o2.dateTaken) {
								return -1;
							}
							return 0;
						}
					});
				}
				ImageUtils.notifyAlbums(requestIndex, mediaAlbumsSorted, photoAlbumsSorted, cameraAlbumId, allMediaAlbum, allPhotosAlbum, 0);
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
	
	/**
	 * Loads the wallpaper on AppController.backgroundQueue when none is cached or force is set.
	 * Without a pref_chat_bg preference the cached drawable is cleared; otherwise wallpaper.jpg
	 * from the files directory replaces it, and a missing file leaves the previous value in place.
	 * The work holds wallpaperLock, so getChatWallpaper waits for it to finish.
	 */
	public static void loadChatWallpaper(boolean force) {
		if (chatWallpaper == null || force) {
			AppController.backgroundQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					synchronized (wallpaperLock) {
						if (AppController.getInstance().getStringPref("pref_chat_bg", null) == null) {
							setChatWallpaper(null);
							return;
						}

						File file = new File(AppController.getFilesDirFixed(), "wallpaper.jpg");
						if (file.exists()) {
							setChatWallpaper(Drawable.createFromPath(file.getAbsolutePath()));
						}
					}
				}
			});
		}
	}
	
	/**
	 * Returns a rotated copy made with filtering; the source is not recycled, so the caller still
	 * owns it.
	 */
	public static Bitmap rotateBitmap(Bitmap source, float angle){
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	/**
	 * Copies an existing file into shared storage on a new thread. Type 0 and 1 write to a file
	 * from ViewUtils.createImageFile or createVideoFile, type 2 to Downloads and any other value
	 * to Music under name. Returns at once without write permission, or when the path is null or
	 * the file is absent.
	 */
	public static void saveFile(final String fullPath, final Context context, final int type, final String name, final String mime) {
		if (!ViewUtils.hasWriteStoragePermission(context)) {
			return;
		}
		if (fullPath == null) {
			return;
		}
		final File file = fullPath != null && fullPath.length() > 0 ? new File(fullPath) : null;
		if(file == null || !file.exists()) {
			return;
		}
		// A one-element array, so the cancel listener and the copy thread can share a mutable flag
		// from inner classes.
		final boolean[] cancelled = new boolean[] {false};
		if(file.exists()) {
			ProgressDialog dialog = null;
			// A cancellable progress dialog is shown only for types other than 0 and only with a
			// context; cancelling sets cancelled[0], which the copy loop checks between chunks.
			if(context != null && type != 0) {
				try {
					dialog = new ProgressDialog(context);
					dialog.setMessage(AppController.getStringRes(R.string.loading));
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancelled[0] = true;
						}
					});
					dialog.show();
				} catch(Exception e) {
					AppController.logException(e, TAG, "saveFile1");
				}
			}
			final ProgressDialog progressDialog = dialog;
			new Thread(new Runnable() {
				@Override
				public void run() {
					File destFile = null;
					try {
						if (type == 0) {
							destFile = ViewUtils.createImageFile();
						} else if(type == 1) {
							destFile = ViewUtils.createVideoFile();
						} else {
							File destinationDirectory;
							if(type == 2) {
								destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
							} else {
								destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
							}
							destinationDirectory.mkdir();
							destFile = new File(destinationDirectory, name);
							// On a name clash, numbered names are tried before the extension:
							// "song.mp3" becomes "song(1).mp3", then "song(2).mp3", for up to ten
							// attempts, and a name without a dot gets the number at its end.
							if(destFile.exists()) {
								int idx = name.lastIndexOf('.');
								for(int a = 0; a < 10; a++) {
									String newName;
									if (idx != -1) {
										newName = name.substring(0, idx) + "(" + (a + 1) + ")" + name.substring(idx);
									} else {
										newName = name + "(" + (a + 1) + ")";
									}
									destFile = new File(destinationDirectory, newName);
									if(!destFile.exists()) {
										break;
									}
								}
							}
						}
						if (!destFile.exists()) {
							destFile.createNewFile();
						}
						// Starting 500 ms in the past lets the first chunk report progress at
						// once; later updates are posted at most every 500 ms.
						long lastProgress = System.currentTimeMillis() - 500;
						FileChannel source = null;
						FileChannel destination = null;
						boolean result;
						try {
							source = new FileInputStream(file).getChannel();
							destination = new FileOutputStream(destFile).getChannel();
							long size = source.size();
							// Copies in 4096-byte chunks so cancellation is noticed between them;
							// transferFrom writes each chunk at destination offset a while reading
							// on from the source channel's current position.
							for (long a = 0; a < size; a += 4096) {
								if(cancelled[0]) {
									break;
								}
								destination.transferFrom(source, a, Math.min(4096, size - a));
								if(progressDialog != null) {
									if(lastProgress <= System.currentTimeMillis() - 500) {
										lastProgress = System.currentTimeMillis();
										// Progress is the share copied before this chunk: at a =
										// 8192 of 16384 bytes it is 50.
										final int progress = (int) ((float) a / (float) size * 100);
										AppController.postToMain(new Runnable() {
											@Override
											public void run() {
												try {
													progressDialog.setProgress(progress);
												} catch(Exception e) {
													AppController.logException(e, TAG, "saveFile2");
												}
											}
										});
									}
								}
							}
							result = true;
						} catch(Exception e) {
							AppController.logException(e, TAG, "saveFile3");
							result = false;
						} finally {
							// close failures are ignored
							if (source != null) {
								try {
									source.close();
								} catch (Exception ignored) {
								}
							}
							if (destination != null) {
								try {
									destination.close();
								} catch (Exception ignored) {
								}
							}
						}
						// A cancelled copy counts as failed and its partial destination file is
						// deleted.
						if(cancelled[0]) {
							result = false;
							destFile.delete();
						}
						// A finished Downloads copy is registered with DownloadManager as a
						// completed download with a notification; other types are announced to the
						// media scanner instead.
						if (result) {
							if(type == 2) {
								DownloadManager dm = (DownloadManager) AppController.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
								dm.addCompletedDownload(destFile.getName(), destFile.getName(), false, mime, destFile.getAbsolutePath(), destFile.length(), true);
							} else {
								Uri uri = Uri.fromFile(destFile);
								scanMediaFile(uri);
							}
						}
					} catch(Exception e) {
						AppController.logException(e, TAG, "saveFile4");
					}
					// The dialog is dismissed on the main thread whether the copy succeeded,
					// failed or was cancelled.
					if(progressDialog != null) {
						AppController.postToMain(new Runnable() {
							@Override
							public void run() {
								try {
									progressDialog.dismiss();
								} catch(Exception e) {
									AppController.logException(e, TAG, "saveFile5");
								}
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * Copies the file whole into media directory 0 under a gif_ name stamped with the current time
	 * in milliseconds; an I/O error reaches the caller after both open channels are closed.
	 */
	public static File copyGifToCache(String fullPath) throws Exception {
		File file = new File(FileTransferManager.getInstance().getMediaDir(0), "gif_" + System.currentTimeMillis() + ".gif");
		FileChannel source = null;
		FileChannel destination = null;
		try {
			source = new FileInputStream(fullPath).getChannel();
			destination = new FileOutputStream(file).getChannel();
			destination.transferFrom(source, 0, source.size());
		} finally {
			if (source != null)
				source.close();
			if (destination != null)
				destination.close();
		}
		return file;
	}
	
	/**
	 * Scales into the box with no minimum size, since zero minWidth and minHeight turn that branch
	 * off.
	 */
	public static ImageInfo saveDefaultScaled(Bitmap bitmap, float maxWidth, float maxHeight, int quality, int type) {
		return scaleAndSaveImage(bitmap, maxWidth, maxHeight, quality, type, 0, 0);
	}
	
	/**
	 * Works out the target size and hands it to writeJpegFile, retrying once after System.gc if
	 * the first write throws, for example on out of memory. Returns null for a null or zero-sized
	 * bitmap, when a side rounds to 0 pixels, or when both writes fail. The bitmap passed in is
	 * never recycled here.
	 */
	public static ImageInfo scaleAndSaveImage(Bitmap bitmap, float maxWidth, float maxHeight, int quality, int type, int minWidth, int minHeight) {
		if(bitmap == null) {
			return null;
		}
		float photoW = bitmap.getWidth();
		float photoH = bitmap.getHeight();
		if (photoW == 0 || photoH == 0) {
			return null;
		}
		// The larger ratio makes the result fit the box: 4000x3000 into 1280x1280 gives 3.125 and
		// 1280x960. A factor below 1 only enlarges the stored size, because writeJpegFile scales
		// just when the factor exceeds 1 or the minimum branch applies.
		float scaleFactor = Math.max(photoW / maxWidth, photoH / maxHeight);
		boolean scaleAnyway = false;
		// When both minimums are set and a side is below them, the factor is recomputed to reach
		// the minimum and the max box no longer applies. A 50x400 image with minimum 101x101 takes
		// the width branch, 50/101, giving roughly 101x808; a 50x60 image takes the last branch,
		// max(0.495, 0.594), giving roughly 84x101.
		if (minWidth != 0 && minHeight != 0 && (photoW < minWidth || photoH < minHeight)) {
			if (photoW < minWidth && photoH > minHeight) {
				scaleFactor = photoW / minWidth;
			} else if (photoW > minWidth && photoH < minHeight) {
				scaleFactor = photoH / minHeight;
			} else {
				scaleFactor = Math.max(photoW / minWidth, photoH / minHeight);
			}
			scaleAnyway = true;
		}
		int w = (int) (photoW / scaleFactor);
		int h = (int) (photoH / scaleFactor);
		// A very thin image can round a side to 0: 5000x1 into 1280x1280 gives factor 3.9 and h 0,
		// so nothing is written.
		if (h == 0 || w == 0) {
			return null;
		}
		try {
			return writeJpegFile(bitmap, w, h, scaleFactor, quality, type, scaleAnyway);
		} catch(Throwable e) {
			e.printStackTrace();
			System.gc();
			try {
				return writeJpegFile(bitmap, w, h, scaleFactor, quality, type, scaleAnyway);
			} catch(Throwable e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Writes the bitmap, scaled if needed, as a JPEG into a media directory chosen by type: 2
	 * gives an avatar file in directory 5, 1 a thumb_ file in directory 4, and any other value an
	 * image_ file in directory 0, each named with the current time in milliseconds. Returns the
	 * written width, height, byte size and absolute path; exceptions reach scaleAndSaveImage.
	 */
	public static ImageInfo writeJpegFile(Bitmap bitmap, int w, int h, float scaleFactor, int quality, int type, boolean scaleAnyway) throws Exception {
		Bitmap scaled = bitmap;
		// A larger bitmap is scaled down to w x h. A minimum size forces an upscale only below
		// API 26; from API 26 a smaller bitmap is written at its own size.
		if (scaleFactor > 1 || (Build.VERSION.SDK_INT < 26 && scaleAnyway)) {
			scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		ImageInfo info = new ImageInfo();
		info.height = scaled.getHeight();
		info.width = scaled.getWidth();

		String fileName;
		File cacheFile;
		if(type == 2) {
			fileName = "avatar" + System.currentTimeMillis() + ".jpg";
			cacheFile = new File(FileTransferManager.getInstance().getMediaDir(5), fileName);
		} else if(type == 1) {
			fileName = "thumb_" + System.currentTimeMillis() + ".jpg";
			cacheFile = new File(FileTransferManager.getInstance().getMediaDir(4), fileName);
		} else {
			fileName = "image_" + System.currentTimeMillis() + ".jpg";
			cacheFile = new File(FileTransferManager.getInstance().getMediaDir(0), fileName);
		}
		FileOutputStream stream = new FileOutputStream(cacheFile);
		try {
		scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		// For thumbnails the size is measured by compressing a second time into memory; other
		// types read the written file's length from the stream's channel.
		if(type == 1) {
			ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream2);
			info.size = stream2.toByteArray().length;
			stream2.close();
		} else {
			info.size = stream.getChannel().size();
		}
		info.path = cacheFile.getAbsolutePath();
		} finally {
			stream.close();
		}

		// Only the scaled copy made here is recycled; the caller's bitmap stays usable, which
		// generateImageSizes relies on when it saves a thumbnail from the same bitmap.
		if (scaled != bitmap) {
			scaled.recycle();
		}
		return info;
	}
	
	public static String[] getImageProjection() {
		return imageProjection;
	}
	
	public static String[] getVideoProjection() {
		return videoProjection;
	}
	
	/**
	 * Forwards to postAlbums unchanged; loadGalleryAlbums calls it from its worker thread with
	 * delay 0.
	 */
	public static void notifyAlbums(final int type, final ArrayList<Album> mediaAlbumsSorted, final ArrayList<Album> photoAlbumsSorted, final Integer cameraAlbumIdFinal, final Album allMediaAlbumFinal, final Album allPhotosAlbumFinal, final int delay) {
		postAlbums(type, mediaAlbumsSorted, photoAlbumsSorted, cameraAlbumIdFinal, allMediaAlbumFinal, allPhotosAlbumFinal, delay);
	}
	
	/**
	 * Removes any album notification still waiting on the main thread before scheduling the new
	 * one, so a rapid series of loads delivers only the last. When run, type 343 clears
	 * pendingRunnable and posts albumsDidLoad with both "all" albums; any other type posts only
	 * the sorted lists and camera album id, and pendingRunnable stays set.
	 */
	public static void postAlbums(final int type, final ArrayList<Album> mediaAlbumsSorted, final ArrayList<Album> photoAlbumsSorted, final Integer cameraAlbumIdFinal, final Album allMediaAlbumFinal, final Album allPhotosAlbumFinal, final int delay) {
		if(pendingRunnable != null) {
			AppController.removeFromMain(pendingRunnable);
		}
		AppController.postToMainDelayed(pendingRunnable = new Runnable() {
			@Override
			public void run() {
				if(type == 343) {
					pendingRunnable = null;
					NotificationCenter.getInstance().postNotification(NotificationCenter.albumsDidLoad, type, mediaAlbumsSorted, photoAlbumsSorted, cameraAlbumIdFinal, allMediaAlbumFinal, allPhotosAlbumFinal);
				} else {
					NotificationCenter.getInstance().postNotification(NotificationCenter.albumsDidLoad, type, mediaAlbumsSorted, photoAlbumsSorted, cameraAlbumIdFinal);
				}
			}
		}, delay);
	}
	
	/**
	 * Asks the system media scanner, through a MEDIA_SCANNER_SCAN_FILE broadcast, to index the
	 * file at the URI; null is ignored and a failure to send is only printed.
	 */
	public static void scanMediaFile(Uri uri) {
		if (uri == null) {
			return;
		}
		try {
			Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			intent.setData(uri);
			AppController.getInstance().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a file path into a file URI for scanMediaFile; null is ignored.
	 */
	public static void scanMediaPath(String path) {
		if (path == null) {
			return;
		}
		scanMediaFile(Uri.fromFile(new File(path)));
	}
	
	/**
	 * Overwrites the image at fullPath with an upright copy when its EXIF orientation is 3, 6 or
	 * 8, re-encoding at quality 100 as PNG or WEBP when the name ends that way and as JPEG
	 * otherwise. Nothing is written without write permission or for other orientations. The path
	 * comes back unchanged whether or not the file was rewritten; IOExceptions are printed and
	 * swallowed.
	 */
	public static String rotateImageFile(String fullPath) {
		try {
			if (fullPath != null && ViewUtils.hasWriteStoragePermission(AppController.getInstance())) {
				ExifInterface exif = new ExifInterface(fullPath);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				Bitmap b = null;
				Bitmap source = BitmapFactory.decodeFile(fullPath);

				switch (orientation) {
					case 3:
						b = rotateBitmap(source, 180);
						break;
					case 6:
						b = rotateBitmap(source, 90);
						break;
					case 8:
						b = rotateBitmap(source, 270);
						break;
				}
				if(b != null) {
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
					if (fullPath.toLowerCase().endsWith(".png")) {
						format = Bitmap.CompressFormat.PNG;
					} else if (fullPath.toLowerCase().endsWith(".webp")) {
						format = Bitmap.CompressFormat.WEBP;
					}
					FileOutputStream out = new FileOutputStream(fullPath);
					try {
						b.compress(format, 100, out);
					} finally {
						out.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fullPath;
	}
	
	/**
	 * Replaces the cached wallpaper and returns it; it takes no lock itself, and loadChatWallpaper
	 * calls it while already holding wallpaperLock.
	 */
	public static Drawable setChatWallpaper(Drawable decodeResource) {
		return chatWallpaper = decodeResource;
	}
	
	public static Object getWallpaperLock() {
		return wallpaperLock;
	}
	
	/**
	 * Stores and returns the runnable that postAlbums cancels before posting a newer notification.
	 */
	public static Runnable setPendingRunnable(Runnable runnable) {
		return pendingRunnable = runnable;
	}
	
	/**
	 * Update displayMetrics object.
	 *
	 * @param context application context
	 * @param newConfig new configuration if currently changing
	 */
	public static void updateDisplayMetrics(Context context, Configuration newConfig) {
		try {
			AppController.density = context.getResources().getDisplayMetrics().density;
			Configuration configuration = newConfig != null ? newConfig : context.getResources().getConfiguration();
			// True when a keyboard is present and exposed; KEYBOARD_NOKEYS rules it out even if
			// the hidden flag reads NO.
			hardKeyboardHidden = configuration.keyboard != Configuration.KEYBOARD_NOKEYS && configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (manager != null) {
				Display display = manager.getDefaultDisplay();
				if (display != null) {
					display.getMetrics(displayMetrics);
					display.getSize(screenSize);
				}
			}
			// The configuration's dp size times density overrides the display size only when they
			// differ by more than 3 px: screenWidthDp 411 at density 2.625 gives ceil(1078.875) =
			// 1079, so a reported 1080 is kept.
			if (configuration.screenWidthDp != Configuration.SCREEN_WIDTH_DP_UNDEFINED) {
				int newSize = (int)Math.ceil(configuration.screenWidthDp * AppController.density);
				if (Math.abs(screenSize.x - newSize) > 3) {
					screenSize.x = newSize;
				}
			}
			if (configuration.screenHeightDp != Configuration.SCREEN_HEIGHT_DP_UNDEFINED) {
				int newSize = (int) Math.ceil(configuration.screenHeightDp * AppController.density);
				if (Math.abs(screenSize.y - newSize) > 3) {
					screenSize.y = newSize;
				}
			}
			Log.d(TAG, "display size = " + screenSize.x + " " + screenSize.y + " " + displayMetrics.xdpi + "x" + displayMetrics.ydpi);
		} catch (Exception e) {
			// Any failure is printed and leaves the earlier values in the shared fields.
			e.printStackTrace();
		}
	}
	
	/**
	 * Create a colored {@link Drawable} that masks another {@link Drawable}.
	 *
	 * @param size the size of the mask
	 * @param maskDrawableRes the {@link Drawable} resource ID to use as the mask
	 * @return a masked {@link Drawable} for using as an avatar
	 */
	@SuppressWarnings("ConstantConditions")
	public static Drawable createAvatarDrawable(int size, int maskDrawableRes) {
		OvalShape ovalShape = new OvalShape();
		ovalShape.resize(size, size);
		ShapeDrawable colorDrawable = new ShapeDrawable(ovalShape);
		colorDrawable.getPaint().setColor(AppController.getInstance().getResources().getColor(R.color.black_transparent));
		// mutate gives this drawable its own state, so changes made through the layered result do
		// not reach other drawables loaded from the same resource.
		Drawable maskDrawable = AppController.getInstance().getResources().getDrawable(maskDrawableRes).mutate();
		LayeredDrawable layeredDrawable = new LayeredDrawable(colorDrawable, maskDrawable);
		layeredDrawable.setSize(size, size);
		return layeredDrawable;
	}
	
	/**
	 * Convert a {@link Drawable} to a {@link Bitmap}.
	 * @param drawable the {@link Drawable}
	 * @return the {@link Bitmap}
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) {
		// A BitmapDrawable's own bitmap is returned as is, not copied, so recycling the result
		// also affects the drawable.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if(bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}
		Bitmap bitmap;
		// Drawables without an intrinsic size, such as a ColorDrawable which reports -1, are
		// rendered into a 1x1 bitmap.
		if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		// setBounds changes the caller's drawable, which keeps these bounds afterwards.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Copies a GIF into the cache and describes it in a new CallSession. The copy's path and
	 * length are set whenever the copy exists; width, height, the image/gif type and a 90x90
	 * thumbnail path are added only if BitmapFactory can decode its first frame. A failed copy
	 * returns the session with nothing set.
	 */
	public static CallSession generateGifSizes(String path) {
		CallSession result = new CallSession();
		File file = null;
		try {
			file = copyGifToCache(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap bitmap = null;
		if (file != null && file.exists()) {
			Log.e(TAG, "generateGifSizes: " + file.getAbsolutePath());

			try {
				FileInputStream in = new FileInputStream(file);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			result.updateImageUrl(file.getAbsolutePath());
			result.updateCapacity((int) file.length());
			if (bitmap != null) {
				result.updateVolume(bitmap.getWidth());
				result.updateScore(bitmap.getHeight());
				result.updateSummary("image/gif");
				// The decoded frame is recycled only after the thumbnail has been written from it.
				ImageInfo scaled = saveDefaultScaled(bitmap, 90, 90, 55, 1);
				bitmap.recycle();
				if (scaled != null) {
					result.updateDescription(scaled.path);
				}
			}
		}
		return result;
	}
	
	/**
	 * Decodes an image, saves a full JPEG capped at the default size plus a thumbnail, and records
	 * both in a CallSession. From API 26 decoding goes through ImageSaveOptions with quality 90
	 * and max size 1080; below it decodeSampledBitmap tries a 1280 box and then an 800 box. If no
	 * bitmap results, both saves return null and the session comes back with nothing set.
	 */
	public static CallSession generateImageSizes(String path, final boolean isAvatar) {
		CallSession result = new CallSession();
		Bitmap bitmap;
		if (Build.VERSION.SDK_INT >= 26) {
			final ImageSaveOptions options = new ImageSaveOptions(AppController.getInstance());
			bitmap = options.setFile(new File(path)).setQuality(90).setMaxSize(1080).build();
		} else {
			bitmap = decodeSampledBitmap(path, getDefaultSize(), getDefaultSize(), true);
			if (bitmap == null) {
				bitmap = decodeSampledBitmap(path, 800, 800, true);
			}
		}

		// Saved as type 0 at quality 80 in a 1280x1280 box with a 101x101 minimum, so below API 26
		// a 50x60 source is written at roughly 84x101.
		ImageInfo photo = scaleAndSaveImage(bitmap, getDefaultSize(), getDefaultSize(), 80, 0, 101, 101);
		if (photo != null) {
			result.updateImageUrl(photo.path);
			result.updateVolume(photo.width);
			result.updateScore(photo.height);
			result.updateCapacity((int) photo.size);
			result.updateSummary("image/jpg");
		}

		ImageInfo thumb;

		// Avatars get a 160x160 type 2 file at quality 90; other images a 90x90 type 1 thumbnail
		// at quality 55.
		if (isAvatar) {
			thumb = saveDefaultScaled(bitmap, 160, 160, 90, 2);
		} else {
			thumb = saveDefaultScaled(bitmap, 90, 90, 55, 1);
		}
		if (thumb != null) {
			result.updateDescription(thumb.path);
		}
		// The bitmap is recycled only after both saves, since each one reads from it.
		if (bitmap != null) {
			bitmap.recycle();
		}
		return result;
	}
	
	/**
	 * Reads under wallpaperLock so it waits for a running loadChatWallpaper; returns null when no
	 * wallpaper is set.
	 */
	public static Drawable getChatWallpaper() {
		synchronized (wallpaperLock) {
			return chatWallpaper;
		}
	}
	
	/**
	 * Builds a DCIM/Camera path named with the current time in milliseconds and makes the
	 * directory, without creating the file. Returns null if the lookup throws.
	 */
	public static File createCameraImageFile() {
		try {
			File publicDcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File customDcim = new File(publicDcim.getAbsolutePath(), "Camera");
			customDcim.mkdirs();
			return new File(String.format(Locale.getDefault(),"%s/%d.jpg", customDcim.getAbsolutePath(), System.currentTimeMillis()));
		} catch (Exception e) {
			Log.e(TAG, "getImagePath: " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Tints a resource with the theme's key_actionBarText color.
	 */
	public static Drawable getActionBarTintedDrawable(int resId) {
		return tintDrawable(resId, ThemeManager.getInstance().getColor("key_actionBarText"));
	}
	
	/**
	 * SRC_IN keeps the drawable's alpha shape and replaces its colors with color; a resource that
	 * cannot be loaded gives null.
	 */
	public static Drawable tintDrawable(int resId, int color) {
		Drawable drawable = AppCompatResources.getDrawable(AppController.getInstance(), resId);
		if (drawable != null) {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		return drawable;
	}
	
	/**
	 * Returns a fresh thumb_ path in media directory 4, the pattern writeJpegFile uses for type 1,
	 * without creating the file.
	 */
	public static final String createThumbFile() {
		File cacheFile = new File(FileTransferManager.getInstance().getMediaDir(4), "thumb_" + System.currentTimeMillis() + ".jpg");
		return cacheFile.getAbsolutePath();
	}
	
	/**
	 * Lazily fixed at 1280 pixels; generateImageSizes uses it as the box for decoding and saving.
	 */
	public static int getDefaultSize() {
		if(defaultSize == null) {
			defaultSize = 1280;
		}
		return defaultSize;
	}
	
	/**
	 * Draws the centered part of bmp into a new width x height bitmap clipped to an oval,
	 * transparent outside. The oval is drawn first and the SRC_IN paint then keeps source pixels
	 * only where it is opaque. A null config falls back to ARGB_8888, and a null bmp gives null.
	 */
	public static Bitmap cropCircle(Bitmap bmp, int width, int height) {
		if(bmp == null) {
			return null;
		}
		Bitmap.Config conf = bmp.getConfig();
		Bitmap output;
		if (conf == null) {
			conf = Bitmap.Config.ARGB_8888;
		}
		// do not create image bigger then that we want
		output = Bitmap.createBitmap(width, height, conf);
		Canvas canvas = new Canvas(output);
		
		final Paint paint = new Paint();
		
		// Clears the canvas to fully transparent before the oval is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setAntiAlias(true);
		RectF bound = new RectF(0, 0, width, height);
		canvas.drawOval(bound, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		// The smaller ratio picks the largest source rectangle with the target's aspect ratio. For
		// a 400x300 source into 100x100, scale is 3, the rectangle is 300x300 centered at
		// (200,150), so srcRect is (50,0)-(350,300).
		float scale = Math.min(bmp.getWidth() / (float)width, bmp.getHeight() / (float) height);
		
		int scaledWidth = (int) (width * scale);
		int scaledHeight = (int) (height * scale);
		
		int middleWidth = bmp.getWidth() / 2;
		int middleHeight = bmp.getHeight() / 2;
		
		int xleft = middleWidth - (scaledWidth / 2);
		int xright = middleWidth + (scaledWidth / 2);
		int ytop = middleHeight - (scaledHeight / 2);
		int ybottom = middleHeight + (scaledHeight / 2);
		
		final Rect srcRect = new Rect(xleft, ytop, xright, ybottom);
		
		//and now draw the bitmap to the canvas, using the set paint
		canvas.drawBitmap(bmp, srcRect, bound, paint);
		
		return output;
	}
	
	/**
	 * Crops to a circle at the system notification large-icon size, read in pixels; null gives
	 * null.
	 */
	public static Bitmap createCircleAvatar(Context context, Bitmap avatarBitmap) {
		if(avatarBitmap == null) {
			return null;
		}
		int height = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
		int width = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
		return ImageUtils.cropCircle(avatarBitmap, width, height);
	}
	
	/**
	 * A group of media items, either one MediaStore bucket or an "all" album with id 0, whose
	 * cover is the item passed at creation.
	 */
	public static class Album {
		public String name;
		public int bucketId;
		public MediaItem2 cover;
		public ArrayList<MediaItem2> items = new ArrayList<>();
		/**
		 * Keyed by MediaItem2.id alone, so adding an item whose id is already present replaces the
		 * map entry while items keeps both.
		 */
		public HashMap<Integer, MediaItem2> itemsById = new HashMap<>();
		
		public Album(int id, String name, MediaItem2 object) {
			bucketId = id;
			this.name = name;
			cover = object;
		}
		
		/**
		 * Appends in call order; loadGalleryAlbums re-sorts the media albums afterwards.
		 */
		public void addItem(MediaItem2 mediaItem2) {
			items.add(mediaItem2);
			itemsById.put(mediaItem2.id, mediaItem2);
		}
	}
	
	/**
	 * Result of writeJpegFile: absolute path, size in bytes and dimensions of the written JPEG.
	 */
	public static class ImageInfo {
		public String path;
		public long size;
		public int width;
		public int height;
	}
	
	/**
	 * One gallery row from loadGalleryAlbums; for videos duration holds seconds and orientation
	 * stays 0, for images the reverse.
	 */
	public static class MediaItem2 {
		public String path;
		public int bucketId;
		public int id;
		public long dateTaken;
		public long addedTime = 0;
		public long size = 0;
		public int duration;
		public int orientation;
		public boolean video;
		public String title;
		
		/**
		 * The orientation argument doubles as the duration when video is true; loadGalleryAlbums
		 * passes the duration in seconds there.
		 */
		public MediaItem2(int bucketId, int id, long date, String path, int orientation, long size, boolean video) {
			this.bucketId = bucketId;
			this.id = id;
			dateTaken = date;
			this.path = path;
			this.size = size;
			if (video) {
				duration = orientation;
			} else {
				this.orientation = orientation;
			}
			this.video = video;
		}
	}
	
	/**
	 * Builds a colored initials drawable, with the color taken from the whole name string. Two
	 * words give their first letters, so "ab cd" gives "ac"; otherwise the name's first character
	 * is used, and a null or empty name becomes "#". The local chatWallpaper hides the static
	 * field of that name, which this method leaves unchanged.
	 */
	public static Drawable createTextAvatar(String displayName) {
		
		Drawable chatWallpaper;
		
		if(colorGenerator == null) {
			colorGenerator = TextDrawable.ColorGenerator.DEFAULT;
		}
		
		String name;
		
		if(displayName != null && !TextUtils.isEmpty(displayName)) {
			name = displayName;
		} else {
			name = "#";
		}
		
		int color = colorGenerator.getColor(name);
		
		String[] semiName = name.split(" ");
		
		// A leading space makes the first word empty, so " x" falls to the single-character branch
		// and yields a space.
		if (semiName.length >= 2 && semiName[0].length() > 0 && semiName[1].length() > 0) {
			chatWallpaper = TextDrawable.create(String.valueOf(semiName[0].charAt(0))
					+ String.valueOf(semiName[1].charAt(0)), color);
		} else {
			chatWallpaper = TextDrawable.create(String.valueOf(name.charAt(0)), color);
		}
		
		return chatWallpaper;
	}
	
	/**
	 * Returns a contact picture, blocking the calling thread until the 80x80 center-cropped load
	 * of profile_pic finishes; any failure in that load falls back to a generated image. The
	 * fallback is an initials bitmap for a non-blank name, or the ic_avatar resource cropped to a
	 * notification-sized circle.
	 */
	public static Bitmap getContactAvatar(String profile_pic, String display_name) {
		Bitmap bitmap = null;
		if(profile_pic != null) {
			Future future = ManagerHelper.with(AppController.getInstance()).asBitmap()
					.load(profile_pic)
					.centerCrop()
					.submit(80, 80);
			try {
				bitmap = (Bitmap) future.get();
			} catch (Exception e) {
				bitmap = null;
			}
		}
		
		if(bitmap == null) {
			if(colorGenerator == null) {
				colorGenerator = TextDrawable.ColorGenerator.DEFAULT;
			}
			if(display_name != null && !display_name.trim().isEmpty()) {
				
				int color = colorGenerator.getColor(display_name);
				
				String[] semiName = display_name.split(" ");
				
				// A single word gives one initial and two non-empty leading words give two; other
				// splits, such as "a  b" whose second piece is empty, give "#".
				if (semiName.length == 1 && semiName[0].length() > 0) {
					bitmap = TextDrawable.create(String.valueOf(semiName[0].charAt(0)), color).toBitmap();
				} else if (semiName.length >= 2 && semiName[0].length() > 0 && semiName[1].length() > 0) {
					bitmap = TextDrawable.create(String.valueOf(semiName[0].charAt(0))
							+ String.valueOf(semiName[1].charAt(0)), color).toBitmap();
				} else {
					bitmap = TextDrawable.create("#", color).toBitmap();
				}
			} else {
				bitmap = BitmapFactory.decodeResource(AppController.getInstance().getResources(), R.drawable.ic_avatar);
				bitmap = createCircleAvatar(AppController.getInstance(), bitmap);
			}
		}
		
		Log.d(TAG, "getContactAvatar: " + profile_pic);
		return bitmap;
	}

	/**
	 * Hands the file to the media scanner so galleries list it.
	 */
	public static void scanFile(String path) {
		// Unlike scanMediaFile this goes through MediaScannerConnection, with no MIME type and no
		// completion callback.
		android.media.MediaScannerConnection.scanFile(AppController.getInstance(), new String[]{path}, null, null);
	}

	/** The status bar's height in pixels, 0 where the system names none. */
	public static final int statusBarHeight = android.content.res.Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android") == 0 ? 0
			: android.content.res.Resources.getSystem().getDimensionPixelSize(android.content.res.Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
}
