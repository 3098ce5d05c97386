/*
 * Lets the user browse and search GIFs from the Tenor API in a bottom sheet grid and hands the
 * chosen media to a listener. Requests go out through ApiRequests and return as gifSearchDone
 * notifications, which this object observes from construction until the sheet is dismissed. Each
 * response appends a page to results, the list the adapter shows, and stores the paging cursor
 * that onLoadMore uses. Only one request runs at a time; a query typed meanwhile is kept and sent
 * when the current response arrives. showSheet must run before any search, because search shows
 * the progress bar.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.protocols.ApiMethods;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;

public class GifPicker implements NotificationCenter.NotificationCenterDelegate  {
	public final BaseActivity context;
	/**
	 * Shared with the adapter: the grid changes when this list is cleared or appended to and the
	 * adapter is notified.
	 */
	public ArrayList<ApiMethods.TenorObject> results = new ArrayList<>();
	public GifAdapter adapter;
	/**
	 * True from sending a request until its notification arrives; search does nothing while it is
	 * set.
	 */
	public boolean loading = false;
	public ProgressBar progressBar;
	/**
	 * Query of the last sent request, reused by onLoadMore; the first load and short text both
	 * send null.
	 */
	public String searchQuery = null;
	/**
	 * Paging cursor from the last response; null requests the first page.
	 */
	public String nextPosition = null;
	/**
	 * Only the latest query typed during a request is kept, so typing "ca" then "cat" sends only
	 * "cat".
	 */
	private boolean pendingSearch = false;
	private String pendingQuery = null;
	public GifPicker(BaseActivity context) {
		this.context = context;
		// Registered here and removed only in the sheet's dismiss listener.
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.gifSearchDone);
	}

	public static GifPicker create(BaseActivity context) {
		return new GifPicker(context);
	}

	@Override
	public void didReceivedNotification(int id, Object... args) {
		if (id == NotificationCenter.gifSearchDone){
			loading = false;
			// Cleared for every response, success or failure, so another request can start.
			progressBar.setVisibility(View.GONE);
			// A query typed while this request was loading supersedes it: drop this response.
			if (pendingSearch) {
				pendingSearch = false;
				search(pendingQuery, null);
				return;
			}
			// A response is parsed only when args[0] is true and there are at least three
			// arguments, the third being the JSON body. A parsing error is only logged.
			if ((boolean) args[0] && args.length > 2) {
				try {
					JSONObject resp = (JSONObject) args[2];
					ApiMethods.TenorResult tenorResult = (new Gson()).fromJson(resp.toString(), ApiMethods.TenorResult.class);
					nextPosition = tenorResult.next;
					// Appends rather than replaces, so load-more pages accumulate; a new search
					// relies on the text watcher having cleared the list.
					Collections.addAll(results, tenorResult.results);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {Log.e("GifUtils","receivedNotification: " + e.getMessage());}
			}
		}
	}

	public final void search(String query, String pos) {
		// Dropped without notice while a request is running or when there is no network.
		if (!loading && ViewUtils.isNetworkConnected(context)) {
			progressBar.setVisibility(View.VISIBLE);
			loading = true;
			searchQuery = query;
			ApiRequests.sendExternalRequest(NotificationCenter.gifSearchDone,"https://api.tenor.com/v1/",ApiConstants.buildGifSearchUrl(query, pos),null);
		}
	}

	private void searchOrQueue(String query) {
		if (loading) {
			pendingQuery = query;
			pendingSearch = true;
		} else {
			search(query, null);
		}
	}

	/**
	 * The Activity argument builds the views, but search still checks the network with the
	 * BaseActivity passed to the constructor.
	 */
	public void showSheet(Activity context, GifAdapter.Listener listener, boolean dismissOnSelect) {
	    int p = AppController.scaleCeil(10);
	    ThemeManager themeMgr = ThemeManager.getInstance();
	    final BottomSheetDialog sheet = new BottomSheetDialog(context, R.style.SheetDialog);
	    LinearLayout linearLayout = new LinearLayout(context);
	    linearLayout.setBackground(ViewUtils.createCornerDrawable(themeMgr.getColor("key_PermissionsBlock"), AppController.scaleCeil(15), AppController.scaleCeil(15), 0, 0));
	    linearLayout.setOrientation(LinearLayout.VERTICAL);
	    FrameLayout titleBar = new FrameLayout(context);
	    linearLayout.addView(titleBar, ViewUtils.createWrapHeightLinear());
	    TextView titleText = new TextView(context);
	    titleBar.addView(titleText, ViewUtils.createMatchWidthParams());
	    titleText.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
	    titleText.setGravity(Gravity.CENTER);
	    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	    titleText.setTextColor(themeMgr.getColor("key_tamosColor"));
	    titleText.setPadding(p, AppController.scaleCeil(5), p, p);
	    titleText.setText(R.string.search);
	    ImageView closeBtn = new ImageView(context);
	    FrameLayout.LayoutParams closeParams = ViewUtils.createFrameParamsScaledGravity(35, 35, Gravity.END | Gravity.CENTER_VERTICAL);
	    closeParams.setMargins(0, 0, 0, p);
	    titleBar.addView(closeBtn, closeParams);
	    closeBtn.setColorFilter(themeMgr.getColor("key_tamosColor"));
	    closeBtn.setPadding(AppController.scaleCeil(6), AppController.scaleCeil(5), AppController.scaleCeil(6), 0);
	    closeBtn.setClickable(true);
	    closeBtn.setImageResource(R.drawable.ic_close);
	    closeBtn.setBackgroundResource(ViewUtils.getSelectableBackground(context));
	    closeBtn.setOnClickListener(v -> sheet.dismiss());
	    EditText searchEdit = new EditText(context);
	    searchEdit.setHint(R.string.search);
	    searchEdit.setPadding(p, 0, p, 0);
	    searchEdit.setSingleLine(true);
	    searchEdit.setHintTextColor(themeMgr.getColor("key_greyColor"));
	    searchEdit.setTextColor(themeMgr.getColor("key_rowTextBlack"));
	    // Queries are capped at 20 characters.
	    searchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
	    searchEdit.setBackground(ViewUtils.createRoundedRectDrawable(themeMgr.getColor("key_deviderGrey"), AppController.scaleCeil(15)));
	    LinearLayout.LayoutParams searchParams = ViewUtils.createLinearParamsWeight(-1, AppController.scaleCeil(38), 0F);
	    searchParams.setMargins(p, 0, p, p);
	    linearLayout.addView(searchEdit, searchParams);
	    searchEdit.addTextChangedListener(new TextWatcher() {
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            // Text of two or more characters is searched. Shorter text falls back to
	            // search(null, null), the same request as the initial load. Both branches clear
	            // the grid first, so if search is dropped while offline, the grid stays empty.
	            // While loading, the query is sent once the current response arrives.
	            if (s.length() > 1) {
	                results.clear();
	                adapter.notifyDataSetChanged();
	                searchOrQueue(s.toString());
	            } else {
	                results.clear();
	                adapter.notifyDataSetChanged();
	                searchOrQueue(null);
	            }
	        }
	        public void afterTextChanged(Editable s) {
	        }
	    });
	    FrameLayout frameLayout = new FrameLayout(context);
	    linearLayout.addView(frameLayout, ViewUtils.createMatchParamsLinear());
	    RecyclerView recyclerView = new RecyclerView(context);
	    recyclerView.setMinimumHeight(AppController.scaleCeil(250));
	    frameLayout.addView(recyclerView, ViewUtils.createMatchParentParams());
	    GridLayoutManager lm = new GridLayoutManager(context, 3);
	    recyclerView.setLayoutManager(lm);
	    RecyclerView.ItemDecoration itemDecoration = new DividerDecoration(ViewUtils.createDividerDrawable(), AppController.scaleCeil(50));
	    recyclerView.addItemDecoration(itemDecoration);
	    adapter = new GifAdapter(context, results);
	    recyclerView.setAdapter(adapter);
	    adapter.setListener(new GifAdapter.Listener() {
	        @Override
	        public void onMediaSelected(ApiMethods.TenorMedia gif) {
	            // The listener is notified before the sheet closes.
	            if (listener != null) listener.onMediaSelected(gif);
	            if (dismissOnSelect) sheet.dismiss();
	        }
	        @Override
	        public void onLoadMore() {
	            // Continues the current query from nextPosition; search ignores this while a
	            // request runs.
	            search(searchQuery, nextPosition);
	        }
	    });
	    progressBar = new ProgressBar(context);
	    frameLayout.addView(progressBar, ViewUtils.createFrameParamsScaledGravity(-2, -2, Gravity.CENTER));
	    progressBar.setVisibility(View.GONE);
	    // The first page loads only after progressBar exists, since search and the response
	    // handler both use it.
	    search(null, null);
	    // The content is as tall as the screen, and the sheet opens fully expanded.
	    sheet.setContentView(linearLayout, ViewUtils.createFrameParams(-1, ImageUtils.screenSize.y, 0));
	    sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
	    sheet.show();
	    sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialogInterface) {
	            // Ends observation, so this instance no longer handles responses that arrive after
	            // dismissal.
	            NotificationCenter.getInstance().removeObserver(GifPicker.this, NotificationCenter.gifSearchDone);
	        }
	    });
	}

}
