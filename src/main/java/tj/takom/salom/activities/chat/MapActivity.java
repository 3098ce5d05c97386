/*
 * Shows a map either to display one given place or, in picker mode, to let the user choose a place
 * and hand it back to the caller as an activity result. In picker mode a fixed pin sits at the
 * screen centre, and each time the camera stops, setSelectedLocation starts two async jobs on the
 * chosen point: a venue search whose answer arrives later through didReceivedNotification, and a
 * reverse geocode on the background queue that posts back to the UI thread. Map setup runs as
 * onCreate, then initMapView on the background queue, then initMap on the main thread, then
 * onMapReady and showLocationMarker; the mapCreated and mapResumed flags keep the MapView
 * lifecycle calls in step with the activity across that delay. Tapping a venue row or the send
 * item calls returnAddress, which sets the result and finishes.
 */
package tj.takom.salom.activities.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.rows.RowAddressItem;

import unnamed.ApiConstants;
import unnamed.ApiRequests;
import unnamed.DividerDecoration;
import unnamed.LocationMapHelper;
import unnamed.ManagerHelper;
import unnamed.NotificationCenter;
import unnamed.BaseActivity;
import unnamed.Venue;
import unnamed.ViewUtils;

/**
 * Map Activity
 */
public class MapActivity extends BaseActivity {
	private static final String TAG = "MapActivity";

	/**
	 * Id of the send item added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	public final int menuSendId = 1;
	/**
	 * Request code passed to requestLocationPermission and checked again in
	 * onRequestPermissionsResult.
	 */
	public final int locationPermissionCode = 11;

	public MapView mapView;
	public ImageView markerView;
	public TextView addressText;

	/**
	 * Stays null until onMapReady runs, and showLocationMarker returns early while it is null.
	 */
	public GoogleMap map;
	public BottomSheetBehavior sheetBehavior;

	/**
	 * Read from the intent only in non-picker mode; in picker mode both stay 0.
	 */
	public double lat;
	public double lng;
	/**
	 * The latest camera target in picker mode. reverseGeocode compares against it by identity to
	 * drop lookups for a point that is no longer selected.
	 */
	public LatLng selectedLatLng;
	/**
	 * Point of the last venue search, used by loadVenues for its 250 m threshold.
	 */
	public Location lastLocation;
	public Geocoder geocoder;

	/**
	 * Set once initMap has requested the map; onPause, onResume and onLowMemory forward to mapView
	 * only after this.
	 */
	public boolean mapCreated;
	/**
	 * Set when the user is sent to the system location settings, so that onResume can retry
	 * locating once they come back.
	 */
	public boolean awaitingLocationSettings = false;
	public boolean pickerMode = false;
	/**
	 * True between onResume and onPause. initMap reads it because map setup can finish after
	 * onResume has already run.
	 */
	public boolean mapResumed;

	public AddressAdapter adapter;
	public TextView noResultsView;

	/**
	 * Reverse geocode results for selectedLatLng. setSelectedLocation sets it to null while a
	 * lookup is pending, and the send action uses its first entry.
	 */
	public List<Address> addresses = new ArrayList<>();
	/**
	 * Every venue from the last search response. filteredVenues is the subset the adapter shows,
	 * rebuilt by the search field and by the response handler.
	 */
	public final List<Venue> allVenues = new ArrayList<>();
	public final List<Venue> filteredVenues = new ArrayList<>();

	/**
	 * Index into the four-choice map type dialog: 0 normal, 1 satellite, 2 hybrid, 3 terrain. It
	 * preselects the current choice.
	 */
	public int mapTypeIndex = 0;


	/**
	 * The pin is raised to 48 padding while the camera moves and lowered back to 38 here, so it
	 * appears to drop when the map stops. In picker mode the new centre becomes the selected
	 * point.
	 */
	private void onCameraIdle() {
		markerView.setPadding(0, 0, 0, AppController.scaleCeil(38));

		if (pickerMode) {
			setSelectedLocation(map.getCameraPosition().target);
		}
	}

	/**
	 * Hides the address bubble while dragging, because it still describes the previous point.
	 */
	private void onCameraMove() {
		addressText.setVisibility(View.GONE);

		markerView.setPadding(0, 0, 0, AppController.scaleCeil(48));
	}

	/**
	 * A null or empty list hides the bubble and also clears its text. The send fallback reads that
	 * text, so a cleared bubble yields an empty address line. Results are shown only in picker
	 * mode, using the first line of the first address.
	 */
	private void updateAddressText() {
		if (addresses == null || addresses.size() <= 0) {
			addressText.setVisibility(View.GONE);
			addressText.setText("");

			return;
		}

		if (pickerMode) {
			addressText.setVisibility(View.VISIBLE);
			addressText.setText(addresses.get(0).getAddressLine(0));
		}
	}

	/**
	 * Asks for up to 5 matches, though only the first is shown or returned. A failure leaves the
	 * list empty, and a result for a point that is no longer selected is dropped.
	 */
	private void reverseGeocode(final LatLng latLng) {
		List<Address> result = null;
		try {
			result = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final List<Address> found = result;
		// The lookup runs off the main thread, so the list and the view are updated on the UI
		// thread.
		addressText.post(new Runnable() {
			public void run() {
				// This is an identity check, so even a later selection at the same coordinates
				// drops this older result.
				if (latLng == selectedLatLng) {
					addresses = found;
					updateAddressText();
				}
			}
		});
	}

	/**
	 * Lists filteredVenues as RowAddressItem rows; tapping a row returns that venue as the picked
	 * place.
	 */
	public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {
		private void onItemClick(Venue venue, View v) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, venue.getName());
			address.setLatitude(venue.getLatitude());
			address.setLongitude(venue.getLongitude());

			returnAddress(address);
		}

		@Override
		public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new AddressHolder(new RowAddressItem(MapActivity.this));
		}

		@Override
		public void onBindViewHolder(AddressHolder holder, int position) {
			RowAddressItem rowAddressItem = (RowAddressItem) holder.itemView;
			// Positions index filteredVenues, so every change to that list must be followed by
			// notifyDataSetChanged, as the search field, loadVenues and the response handler all
			// do.
			final Venue venue = filteredVenues.get(position);

			rowAddressItem.titleView.setText(venue.getName());
			rowAddressItem.subtitleView.setText(venue.getAddress());
			ManagerHelper.with(MapActivity.this).load(venue.getIconUrl())
					.into(rowAddressItem.iconView);

			// The listener is set on every bind because holders are reused. Each listener captures
			// the venue bound at that moment.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(venue, v);
				}
			});
		}

		@Override
		public int getItemCount() {
			return filteredVenues.size();
		}

		@Override
		public void onViewRecycled(@NonNull AddressHolder holder) {
			super.onViewRecycled(holder);
			ManagerHelper.with(MapActivity.this).clear(((RowAddressItem) holder.itemView).iconView);
		}

		public class AddressHolder extends RecyclerView.ViewHolder {
			public AddressHolder(View itemView) {
				super(itemView);
			}
		}
	}

	/**
	 * Outside picker mode, or with a null address, it only finishes, leaving the default cancelled
	 * result. When this activity sits inside a parent activity, the result is set on the parent
	 * instead.
	 */
	public final void returnAddress(Address addr) {
		if (addr != null && pickerMode) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("lat", addr.getLatitude());
			resultIntent.putExtra("lng", addr.getLongitude());
			resultIntent.putExtra("address", addr.getAddressLine(0));

			if (getParent() == null) {
				setResult(RESULT_OK, resultIntent);
			} else {
				getParent().setResult(RESULT_OK, resultIntent);
			}
		}

		finish();
	}

	/**
	 * Picker launches use startActivityForResult with request code 5 and ignore lat, lng and
	 * title. View launches pass them as extras and expect no result. For example, launch(a, false,
	 * 1.5, 2.0, "X") shows a marker titled X at 1.5,2.0.
	 */
	public static void launch(Activity context, boolean picker,
							  double lat, double lng, String title) {
		Intent intent = new Intent(context, MapActivity.class);
		intent.putExtra("picker", picker);

		if (!picker) {
			intent.putExtra("address", title);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			context.startActivity(intent);
		} else {
			context.startActivityForResult(intent, 5);
		}

	}

	@SuppressLint("MissingPermission")
	public boolean isGpsEnabled(Context context, boolean dialog) {
		boolean providerEnabled = false;

		try {
			LocationManager locationManager = (LocationManager)
					context.getSystemService(Context.LOCATION_SERVICE);

			providerEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!providerEnabled && dialog) {
				ViewUtils.showConfirmDialog(this, null, getString(R.string.gps_dialog),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onLocationSettingsClick(dialog, which);
							}
						});
			}
		} catch (Exception ignore) {
		}

		return providerEnabled;
	}

	/**
	 * A null location is ignored. The zoom is the map's maximum minus 4, so a maximum of 21 gives
	 * 17. The point is selected right away rather than waiting for the camera idle callback.
	 */
	private void moveToLocation(Location location) {
		if (location != null) {
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng,
					map.getMaxZoomLevel() - 4.f);
			map.moveCamera(cameraUpdate);
			setSelectedLocation(latLng);
		}
	}

	/**
	 * Skips the search when the new point is under 250 m from the last one: a 100 m pan keeps the
	 * current lists, while a 300 m pan clears them and requests again. The location must not be
	 * null, because distanceTo is called on it.
	 */
	public final void loadVenues(Location location) {
		if (lastLocation != null && location.distanceTo(lastLocation) < 250f) {
			return;
		}

		lastLocation = location;
		allVenues.clear();
		filteredVenues.clear();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Coordinates are formatted with Locale.US so the decimal separator is always a dot, for
		// example "1.500000,2.250000". The response comes back as a venuesLoaded notification.
		String url = String.format(Locale.US, ApiConstants.gifSearchUrlFormat,
				ApiConstants.foursquareVersion,
				ApiConstants.foursquareClientId,
				ApiConstants.foursquareClientSecret,
				String.format(Locale.US, "%f,%f",
						location.getLatitude(), location.getLongitude())
		);

		ApiRequests.sendExternalRequest(NotificationCenter.venuesLoaded, ApiConstants.apiBaseUrl, url, null);
	}

	/**
	 * Returns when permission is not yet granted; onRequestPermissionsResult calls this again
	 * after the user answers. With GPS on, it turns on the map's location dot and moves the camera
	 * to a single location fix.
	 */
	public final void findMyLocation() {
		try {
			if (!ViewUtils.requestLocationPermission(this, locationPermissionCode)) {
				return;
			}

			if (isGpsEnabled(this, true)) {
				map.setMyLocationEnabled(true);
				LocationMapHelper.getInstance(this).getCurrentLocation(location -> moveToLocation(location));
			}
		} catch (Exception e) {
			Log.e(TAG, "findMyLocation: ", e);
		}
	}

	/**
	 * selectedLatLng is stored before the geocode is posted so the stale check in reverseGeocode
	 * sees the newest point. Setting addresses to null hides the bubble until results arrive. The
	 * Location object only carries the coordinates for loadVenues' distance check. The lookup goes
	 * to the background queue because Geocoder.getFromLocation blocks.
	 */
	public final void setSelectedLocation(final LatLng latLng) {
		selectedLatLng = latLng;
		addresses = null;
		updateAddressText();
		final Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latLng.latitude);
		location.setLongitude(latLng.longitude);
		loadVenues(location);
		AppController.stageQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				reverseGeocode(latLng);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
			sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			return;
		}

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Typeface rt = ViewUtils.getRobotoTypeface();
		int topRightCornerRadius = AppController.scaleCeil(10f);

		CoordinatorLayout coordinatorLayout = new CoordinatorLayout(this);
		coordinatorLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(coordinatorLayout);
		setupToolbar(getString(R.string.location), true);

		mapView = new MapView(this);
		CoordinatorLayout.LayoutParams coordinatorParams = ViewUtils.createCoordinatorMatchParams();
		// Only picker mode keeps the bottom sheet visible, so only then does the map get a bottom
		// margin.
		if (getIntent().getBooleanExtra("picker", false)) {
			coordinatorParams.setMargins(0, 0, 0, AppController.scaleCeil(60f));
		}
		coordinatorLayout.addView(mapView, coordinatorParams);

		ImageView bottomShadow = new ImageView(this);
		bottomShadow.setAdjustViewBounds(true);

		coordinatorLayout.addView(bottomShadow, ViewUtils.createCoordinatorWidthParams());

		addressText = new TextView(this);
		CoordinatorLayout.LayoutParams textLayoutParams = new CoordinatorLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		textLayoutParams.gravity = Gravity.CENTER;
		int textMargin = AppController.scaleCeil(5f);
		// Both the bubble and the pin are centred, so the large bottom margin lifts the bubble
		// above the pin.
		textLayoutParams.setMargins(textMargin, textMargin, textMargin,
				AppController.scaleCeil(110f));

		coordinatorLayout.addView(addressText, textLayoutParams);

		addressText.setTypeface(ViewUtils.getRobotoTypeface());
		addressText.setBackgroundResource(R.drawable.bg_rounded_corner);
		addressText.setPadding(AppController.scaleCeil(4), AppController.scaleCeil(2),
				AppController.scaleCeil(4), AppController.scaleCeil(2));
		addressText.setGravity(Gravity.CENTER);
		addressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);

		addressText.setVisibility(View.GONE);

		markerView = new ImageView(this);
		CoordinatorLayout.LayoutParams layoutParams = ViewUtils.createCoordinatorWrapParams();
		layoutParams.gravity = Gravity.CENTER;
		coordinatorLayout.addView(markerView, layoutParams);

		// Matches the resting padding that onCameraIdle restores.
		markerView.setPadding(0, 0, 0, AppController.scaleCeil(38));

		markerView.setImageResource(R.drawable.ic_marker);

		LinearLayout tools = new LinearLayout(this);
		tools.setOrientation(LinearLayout.VERTICAL);
		layoutParams = ViewUtils.createCoordinatorWrapParams();
		layoutParams.gravity = Gravity.END;
		// topRightCornerRadius also serves as the general spacing for margins and paddings
		// throughout this layout.
		layoutParams.setMargins(0, topRightCornerRadius, topRightCornerRadius, 0);
		coordinatorLayout.addView(tools, layoutParams);

		ImageView mapTypeBtn = new ImageView(this);
		tools.addView(mapTypeBtn, ViewUtils.createLinearParams(40, 40));
		mapTypeBtn.setImageResource(R.drawable.ic_info_black_24dp);
		mapTypeBtn.setColorFilter(theme.getColor("key_tamosColor"));
		mapTypeBtn.setPadding(topRightCornerRadius, 0, topRightCornerRadius, 0);
		mapTypeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMapTypeDialog(v);
			}
		});


		ImageView myLocationButton = new ImageView(this);
		tools.addView(myLocationButton, ViewUtils.createLinearParams(40, 40));
		myLocationButton.setImageResource(R.drawable.ic_my_location_black_24dp);
		myLocationButton.setColorFilter(theme.getColor("key_tamosColor"));
		myLocationButton.setPadding(topRightCornerRadius, 0, topRightCornerRadius, 0);
		myLocationButton.setBackground(ViewUtils.createCornerDrawable( theme.getColor("key_actionBar"),
				0, 0, topRightCornerRadius, topRightCornerRadius));

		myLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMyLocationClick(v);
			}
		});

		LinearLayout bottomScroller = new LinearLayout(MapActivity.this);
		bottomScroller.setId(R.id.map_sheet_id);
		// Despite its name, this value is used as the height of the bottom sheet.
		int desktopWidth = AppController.scaleCeil(320f);

		CoordinatorLayout.LayoutParams layoutParams1 = new CoordinatorLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, desktopWidth);

		// Height the sheet shows when collapsed; onBackPressed returns it to this state.
		int peekHeight = AppController.scaleCeil(140f);
		sheetBehavior = new BottomSheetBehavior();
		sheetBehavior.setPeekHeight(peekHeight);
		layoutParams1.setBehavior(sheetBehavior);

		bottomScroller.setOrientation(LinearLayout.VERTICAL);
		bottomScroller.setBackgroundColor(theme.getColor("key_blockView"));

		coordinatorLayout.addView(bottomScroller, layoutParams1);

		// Anchors the map's layout params to the sheet by the id set on bottomScroller above.
		coordinatorParams.setAnchorId(R.id.map_sheet_id);
		coordinatorParams.anchorGravity = Gravity.TOP;

		ImageView dude = new ImageView(this);
		LinearLayout.LayoutParams layoutParams2 = ViewUtils.createLinearParams(20, 22);
		layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
		bottomScroller.addView(dude, layoutParams2);
		dude.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
		dude.setColorFilter(theme.getColor("key_greyColor"));

		final EditText textField = new EditText(this);
		textField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		textField.setHint(R.string.search_location_desc);
		textField.setHintTextColor(theme.getColor("key_greyColor"));
		textField.setTextColor(theme.getColor("key_rowTextBlack"));
		textField.setBackground(ViewUtils.createRoundedRectDrawable(0x8096989A,
				topRightCornerRadius));
		textField.setSingleLine(true);
		textField.setSelected(false);

		textField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,
				R.drawable.ic_search), null, null, null);

		LinearLayout.LayoutParams layoutParams3 = ViewUtils.createLinearParamsWeight(
				ViewGroup.LayoutParams.MATCH_PARENT,
				AppController.scaleCeil(40f),
				0f
		);

		layoutParams3.setMargins(
				topRightCornerRadius,
				0,
				topRightCornerRadius,
				topRightCornerRadius
		);

		bottomScroller.addView(textField, layoutParams3);

		// Filters case-insensitively by substring on a venue's name or address. For example, "caf"
		// keeps a venue named "Cafe Rio", and an empty or blank query restores every venue.
		textField.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filteredVenues.clear();
				String query = s.toString().trim().toLowerCase();
				if (query.length() > 0) {
					for (final Venue venue : allVenues) {
						if (venue.getName().toLowerCase().contains(query)
								|| venue.getAddress().toLowerCase().contains(query)) {

							filteredVenues.add(venue);
						}
					}
				} else {
					filteredVenues.addAll(allVenues);
				}

				adapter.notifyDataSetChanged();
				// Shows the no-results text when the filter leaves nothing to list.
				noResultsView.setVisibility(filteredVenues.size() > 0 ? View.GONE : View.VISIBLE);
			}

			public void afterTextChanged(Editable s) {
			}
		});


		FrameLayout stack = new FrameLayout(this);
		bottomScroller.addView(stack, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		RecyclerView recyclerView = new RecyclerView(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		stack.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		noResultsView = new TextView(this);
		noResultsView.setText(R.string.no_results);
		noResultsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		noResultsView.setTypeface(rt);
		noResultsView.setTextColor(theme.getColor("key_greyColor"));

		FrameLayout.LayoutParams frameLayoutParams = ViewUtils.createWrapContentParams();
		frameLayoutParams.setMargins(0, AppController.scaleCeil(20f), 0, 0);
		frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		stack.addView(noResultsView, frameLayoutParams);

		adapter = new AddressAdapter();

		int dividerStart = AppController.scaleCeil(50f);

		Drawable drawable = ViewUtils.createDividerDrawable();

		DividerDecoration dividerItemDecoration = new DividerDecoration(drawable, dividerStart);
		recyclerView.addItemDecoration(dividerItemDecoration);

		recyclerView.setAdapter(adapter);

		// Uses the device locale, so address lines come back in the user's language.
		geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

		// pickerMode changes only when the intent has extras; launch always adds "picker", so it
		// always does.
		final Intent intent = getIntent();
		if (intent.getExtras() != null) {
			pickerMode = intent.getBooleanExtra("picker", false);
			if (!pickerMode) {
				lat = intent.getDoubleExtra("lat", 0.);
				lng = intent.getDoubleExtra("lng", 0.);
			} else {
				setupToolbar(getString(R.string.send_location), true);
			}
		}

		// The two buttons stack with complementary corners: in picker mode the map type button
		// gets radii (r, r, 0, 0) and the location button (0, 0, r, r). Outside picker mode the
		// location button is hidden, so the map type button gets all four.
		if (pickerMode) {
			mapTypeBtn.setBackground(ViewUtils.createCornerDrawable(theme.getColor("key_actionBar"),
					topRightCornerRadius, topRightCornerRadius, 0, 0));
		} else {
			mapTypeBtn.setBackground(ViewUtils.createCornerDrawable( theme.getColor("key_actionBar"),
					topRightCornerRadius, topRightCornerRadius,
					topRightCornerRadius, topRightCornerRadius));
			bottomScroller.setVisibility(View.GONE);
			myLocationButton.setVisibility(View.GONE);
		}

		// Map setup starts on the background queue, then continues on the main thread
		AppController.stageQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				initMapView(intent);
			}
		});

		textField.clearFocus();
	}

	/**
	 * mapView.onCreate is called here and again in initMap. Exceptions here are swallowed so that
	 * initMap still runs on the main thread.
	 */
	private void initMapView(final Intent intent) {
		try {
			mapView.onCreate(null);
		} catch (Exception ignore) {
		}

		AppController.postToMain(new Runnable() {
			@Override
			public void run() {
				initMap(intent);
			}
		});
	}

	/**
	 * getMapAsync calls back later with the map. If onResume has already run, it skipped mapView
	 * because mapCreated was still false, so the resume is forwarded here instead.
	 */
	private void initMap(final Intent intent) {
		try {
			if (mapView != null) {
				mapView.onCreate(null);

				MapsInitializer.initialize(this);
				mapView.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						MapActivity.this.onMapReady(intent, googleMap);
					}
				});

				mapCreated = true;
				if (mapResumed) {
					mapView.onResume();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onCreate: ", e);
		}
	}

	/**
	 * The order of the items matches the switch cases and mapTypeIndex. A choice is applied at
	 * once and the dialog closes.
	 */
	private void showMapTypeDialog(View view) {
		CharSequence[] items = new CharSequence[]{getString(
				R.string.menu_map), getString(R.string.menu_satellite),
				getString(R.string.menu_hybrid), getString(R.string.terrain)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.map_type);
		builder.setSingleChoiceItems(items, mapTypeIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mapTypeIndex = which;
						switch (which) {
							case 0:
								map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
								break;
							case 1:
								map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
								break;
							case 2:
								map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
								break;
							case 3:
								map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
								break;
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void onMyLocationClick(View btn) {
		findMyLocation();
	}

	/**
	 * The "address" extra is only set for non-picker launches, where it becomes the marker title.
	 */
	private void onMapReady(Intent intent, GoogleMap googMep) {
		map = googMep;
		showLocationMarker(intent.getStringExtra("address"));
	}

	/**
	 * The map's built-in location, zoom and compass controls are turned off because the screen has
	 * its own buttons. In picker mode it starts locating the user. Otherwise it hides the centre
	 * pin, adds a real marker at lat/lng with its info window open, and zooms there at maximum
	 * minus 4.
	 */
	public final void showLocationMarker(String address) {
		if (map == null) {
			return;
		}

		map.setOnCameraIdleListener(() -> onCameraIdle());
		map.setOnCameraMoveListener(() -> onCameraMove());

		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setCompassEnabled(false);

		if (pickerMode) {
			findMyLocation();
		} else {
			markerView.setVisibility(View.GONE);
			try {
				map.addMarker(new MarkerOptions()
						.position(new LatLng(lat, lng))
						.title(address)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)))
						.showInfoWindow();
			} catch (Exception e) {
				e.printStackTrace();
			}

			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
					new LatLng(lat, lng), map.getMaxZoomLevel() - 4.f);
			map.moveCamera(cameraUpdate);
		}
	}

	/**
	 * The flag lets onResume re-check GPS and retry locating after the user returns from settings.
	 */
	private void onLocationSettingsClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		awaitingLocationSettings = true;
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	@Override
	public void didReceivedNotification(int event, Object... objects) {
		super.didReceivedNotification(event, objects);

		if (event == NotificationCenter.venuesLoaded) {
			if ((Boolean) objects[0]) {
				if (objects.length > 2) {
					try {
						JSONObject jsonObject = (JSONObject) objects[2];
						if (jsonObject.has("response")) {
							JSONObject response = jsonObject.getJSONObject("response");
							if (response.has("venues")) {
								JSONArray results = response.getJSONArray("venues");
								for (int i = 0; i < results.length(); i++) {
									final Venue venue = new Venue();
									JSONObject jsonObj = results.getJSONObject(i);

									if (jsonObj.has("location")) {
										JSONObject location = jsonObj.getJSONObject("location");

										if (jsonObj.has("name")) {
											venue.setName(jsonObj.getString("name"));
										}

										if (location.has("address")) {
											venue.setAddress(location.getString("address"));
										} else if (location.has("city")) {
											venue.setAddress(location.getString("city"));
										} else if (location.has("state")) {
											venue.setAddress(location.getString("state"));
										} else if (location.has("country")) {
											venue.setAddress(location.getString("country"));
										} else {
											venue.setAddress(String.format(Locale.US, "%f,%f",
													location.getDouble("lat"), location.getDouble("lng")));
										}

										venue.setLatitude(location.getDouble("lat"));
										venue.setLongitude(location.getDouble("lng"));
									}

									if (jsonObj.has("categories")) {
										JSONArray categories = jsonObj.getJSONArray("categories");
										if (categories.length() > 0) {
											JSONObject icon = categories.getJSONObject(0);
											if (icon.has("icon")) {
												JSONObject iconObj = icon.getJSONObject("icon");
												venue.setIconUrl(String.format(Locale.getDefault(), "%s64%s",
														iconObj.getString("prefix"), iconObj.getString("suffix")));
											}
										}
									}

									allVenues.add(venue);
								}

								// Copies every loaded venue, whatever text is currently in the
								// search field.
								filteredVenues.addAll(allVenues);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Runs for every event, not only venuesLoaded. After a failed search the lists stay empty
		// from loadVenues, so the no-results text appears.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if (allVenues.size() > 0) {
			noResultsView.setVisibility(View.GONE);
		} else {
			noResultsView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (pickerMode) {
			MenuItem item = menu.add(0, menuSendId, 0, R.string.send);
			item.setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == menuSendId) {
			if (addresses != null && addresses.size() > 0) {
				returnAddress(addresses.get(0));
			} else if (selectedLatLng != null
					&& (selectedLatLng.longitude != 0.d || selectedLatLng.latitude != 0.d)) {
				Address address = new Address(Locale.getDefault());
				address.setAddressLine(0, addressText.getText().toString());
				address.setLatitude(selectedLatLng.latitude);
				address.setLongitude(selectedLatLng.longitude);
				returnAddress(address);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (mapView != null) {
				mapView.onDestroy();
			}
		} catch (Exception e) {
			Log.e(TAG, "onDestroy: ", e);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.venuesLoaded);
	}

	@Override
	public void onStop() {
		super.onStop();
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.venuesLoaded);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mapView != null && mapCreated) {
			try {
				mapView.onPause();
			} catch (Exception ignore) {
				Log.e(TAG, "onPause: ", ignore);
			}
		}

		mapResumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null && mapCreated) {
			try {
				mapView.onResume();
			} catch (Throwable e) {
				Log.e(TAG, "onResume: ", e);
			}
		}

		mapResumed = true;

		if (awaitingLocationSettings && isGpsEnabled(this, false)) {
			findMyLocation();
			awaitingLocationSettings = false;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null && mapCreated) {
			mapView.onLowMemory();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == locationPermissionCode
				&& ViewUtils.hasFineLocationPermission(this)
				&& ViewUtils.hasLocationPermission(this)) {

			findMyLocation();
		}
	}

}
