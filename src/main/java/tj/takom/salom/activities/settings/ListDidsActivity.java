/*
 * Fetches the free DID numbers from the server and lets the user pick one to continue
 * registration. onCreate builds a header with a flag image and two labels. If the network check
 * passes, it sends an authorized ListFreeDIDs request and shows a progress dialog. The reply
 * arrives through NotificationCenter as a FREE_DIDS_LOADED event. didReceivedNotification either
 * parses it into Did objects for the RecyclerView or shows an alert. Tapping a number opens
 * OldNgnRegisterActivity with that number and its class, then closes this screen.
 */
package tj.takom.salom.activities.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.Did;

import unnamed.ApiConstants;
import unnamed.ApiRequests;
import unnamed.AdapterListener;
import unnamed.BaseActivity;
import unnamed.DidListAdapter;
import unnamed.NotificationCenter;
import unnamed.ViewUtils;

public class ListDidsActivity extends BaseActivity implements NotificationCenter.NotificationCenterDelegate {
    /**
     * RecyclerView whose adapter is replaced by showDids each time a list is parsed.
     */
    public RecyclerView didList;

    @Override
    public void didReceivedNotification(int eventId, Object... args) {
        if (eventId == NotificationCenter.FREE_DIDS_LOADED) {
            // Dismissed first, so the progress dialog closes on every outcome of this event.
            progressDialog.dismiss();
            boolean success = (boolean) args[0];
            boolean hasDidNumbers = (boolean) args[1];

            if (success) {
                if (hasDidNumbers) {
                    try {
                        JSONObject jsonObject = (JSONObject) args[2];
                        // Expected shape: an integer "count" and a "did_numbers" object whose
                        // array sits under key "1". For example, a count of 2 with two objects in
                        // that array gives two Did items. Other keys are not read.
                        if (jsonObject != null && jsonObject.getInt("count") > 0) {
                            JSONObject didNumbers = jsonObject.getJSONObject("did_numbers");
                            JSONArray jsonArray = didNumbers.getJSONArray("1");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                List<Did> dids = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject didObject = jsonArray.getJSONObject(i);
                                    Did did = new Did();
                                    // Each object must have currency, setup_cost, class,
                                    // monthly_cost, number and id. A missing or mistyped field
                                    // throws, and the whole list falls through to the
                                    // no-free-numbers alert.
                                    did.setCurrency(didObject.getString("currency"));
                                    did.setSetup_cost(didObject.getDouble("setup_cost"));
                                    did.setClassa(didObject.getInt("class"));
                                    did.setMonthly_cost(didObject.getDouble("monthly_cost"));
                                    did.setNumber(didObject.getString("number"));
                                    did.setId(didObject.getInt("id"));
                                    dids.add(did);
                                }
                                showDids(dids);
                                // Returning here skips the alert below, which is reached only when
                                // no list was shown.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // The stack trace is printed and control falls through to the
                        // no-free-numbers alert.
                        e.printStackTrace();
                    }
                }
                ViewUtils.showAlertDialog(this, "", getResources().getString(R.string.not_free_dids), false);
            } else {
                ViewUtils.showAlertDialog(this, "", getResources().getString(R.string.network_error), false);
            }
        }
    }

    /**
     * Each call creates a new adapter that replaces the previous list. Only item clicks act; the
     * other three callbacks are empty.
     */
    public final void showDids(List<Did> list) {
        DidListAdapter didListAdapter = new DidListAdapter(list);
        didList.setAdapter(didListAdapter);
        didListAdapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onItemClick(Object item, int position, String arg) {
                Did did = (Did) item;
                // Passes the chosen number, its class and a false re-upload flag. finish() then
                // removes this screen, so going back from registration skips the list.
                Intent bindingIntent = new Intent(ListDidsActivity.this, OldNgnRegisterActivity.class);
                bindingIntent.putExtra("KEY_NGN_NUMBER", did.getNumber());
                bindingIntent.putExtra("KEY_CLASS_NUMBER", did.getClassa());
                bindingIntent.putExtra("KEY_REUPLOAD_DOC", false);
                startActivity(bindingIntent);
                finish();
            }

            @Override
            public void onSelectionChanged(ArrayList list, Object dialog, boolean isCloseChat) {
            }

            @Override
            public void onItemLongClick(Object item, int position) {
            }

            @Override
            public void onItemSelected(Object item, int position) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        scrollView.setPadding(AppController.scaleCeil(5f), 0, AppController.scaleCeil(5f), 0);
        setContentView(scrollView);

        setupToolbar(getString(R.string.list_ngn), true);

        Typeface typeface = ViewUtils.getRobotoTypeface();

        LinearLayout contentLayout = new LinearLayout(this);
        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(0, AppController.getDimensionPixelSizeRes(R.dimen.activity_vertical_margin), 0, 0);

        LinearLayout headerLayout = new LinearLayout(this);
        contentLayout.addView(headerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView flagImage = new ImageView(this);
        // The flag and the info column both have zero width and weight 1, so they split the header
        // width equally.
        headerLayout.addView(flagImage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        flagImage.setImageResource(R.drawable.tajikan);

        LinearLayout infoLayout = new LinearLayout(this);
        headerLayout.addView(infoLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        infoLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tajikistanLabel = new TextView(this);
        infoLayout.addView(tajikistanLabel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int linePadding = AppController.getDimensionPixelSizeRes(R.dimen.text_padding);
        tajikistanLabel.setPadding(linePadding, linePadding, linePadding, linePadding);
        tajikistanLabel.setTypeface(typeface);
        tajikistanLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        tajikistanLabel.setTextColor(theme.getColor("key_textContenColor"));
        tajikistanLabel.setText(R.string.tajikistan);

        View divider1 = new View(this);
        // Dividers are one pixel high and inset by the horizontal activity margin on both sides.
        LinearLayout.LayoutParams divParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divParams1.setMargins(AppController.getDimensionPixelSizeRes(R.dimen.activity_horizontal_margin), 0,
                AppController.getDimensionPixelSizeRes(R.dimen.activity_horizontal_margin), 0);
        infoLayout.addView(divider1, divParams1);
        divider1.setBackgroundColor(theme.getColor("key_deviderGrey"));

        TextView regionLabel = new TextView(this);
        infoLayout.addView(regionLabel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        regionLabel.setPadding(linePadding, linePadding, linePadding, linePadding);
        regionLabel.setTypeface(typeface);
        regionLabel.setTextColor(theme.getColor("key_textContenColor"));
        regionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        regionLabel.setText(R.string.sugd_region);

        View divider2 = new View(this);
        LinearLayout.LayoutParams divParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divParams2.setMargins(AppController.getDimensionPixelSizeRes(R.dimen.activity_horizontal_margin), 0,
                AppController.getDimensionPixelSizeRes(R.dimen.activity_horizontal_margin), 0);
        infoLayout.addView(divider2, divParams2);
        divider2.setBackgroundColor(theme.getColor("key_deviderGrey"));

        didList = new RecyclerView(this);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listParams.setMargins(0, AppController.getDimensionPixelSizeRes(R.dimen.activity_vertical_margin), 0, 0);
        contentLayout.addView(didList, listParams);
        didList.setLayoutManager(new LinearLayoutManager(this));

        // When the network check fails, nothing is sent and the progress dialog is not shown.
        if (ViewUtils.checkNetworkOrShowDialog(this)) {
            // The request is sent here in onCreate, before onStart registers the observer for this
            // event id.
            ApiRequests.sendAuthorizedRequest(NotificationCenter.FREE_DIDS_LOADED,
                    ApiConstants.getBaseUrl() + "ListFreeDIDs", true, null);
            progressDialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onDestroy, so a FREE_DIDS_LOADED result posted
        // while the screen is stopped still dismisses the progress dialog.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.FREE_DIDS_LOADED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart, removing the observer for the same event id.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.FREE_DIDS_LOADED);
    }
}
