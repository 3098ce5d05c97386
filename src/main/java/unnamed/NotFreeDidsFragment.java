/*
 * Shows a list of Did entries fetched from the server, with a spinner while loading and a text
 * when nothing is listed, and passes a tapped entry to a listener. loadDids sends the ListFreeDIDs
 * request. The reply arrives as a listFreeDids notification in didReceivedNotification, which
 * refills the dids list that the adapter reads. The observer is added in onStart and removed in
 * onDestroy.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tj.takom.salom.R;
import tj.takom.salom.data.Did;
import tj.takom.salom.widgets.RadialProgressView;

public class NotFreeDidsFragment extends SessionFragment implements NotificationCenter.NotificationCenterDelegate {
    public RadialProgressView progressView;

    public DidListAdapter adapter;
    public RecyclerView recyclerView;
    public TextView emptyView;
    /**
     * Shared by reference with the adapter, so every change here needs notifyDataSetChanged.
     */
    public ArrayList<Did> dids = new ArrayList<>();
    public DidSelectListener listener;

    public interface DidSelectListener {
        void onDidSelected(Did did);
    }
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.listFreeDids) {
            progressView.setVisibility(View.GONE);

            // args holds [0] a success flag, [1] whether to replace the list and [2] the JSON
            // reply. The casts throw if a sender passes other types.
            boolean status = (boolean) args[0];
            boolean reset = (boolean) args[1];
            if (status) {
                if (reset) {
                    dids.clear();
                    try {
                        JSONObject jsonObject = (JSONObject) args[2];
                        // Only entries under did_numbers."1" are read. A null reply or a count of
                        // zero falls through to the empty text.
                        if (jsonObject != null && jsonObject.getInt("count") > 0) {
                            JSONObject did_numbers = jsonObject.getJSONObject("did_numbers");
                            JSONArray ones = did_numbers.getJSONArray("1");

                            if (ones != null && ones.length() > 0) {
                                for (int i = 0; i < ones.length(); i++) {
                                    JSONObject el = ones.getJSONObject(i);
                                    Did d = new Did();
                                    d.setCurrency(el.getString("currency"));
                                    d.setSetup_cost(el.getDouble("setup_cost"));
                                    d.setClassa(el.getInt("class"));
                                    d.setMonthly_cost(el.getDouble("monthly_cost"));
                                    d.setNumber(el.getString("number"));
                                    d.setId(el.getInt("id"));

                                    // A missing or mistyped field aborts the loop; the catch
                                    // below drops entries added before it.
                                    dids.add(d);
                                }
                                // Returning here keeps the empty text hidden once the array held
                                // any entries.
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dids.clear();
                        adapter.notifyDataSetChanged();
                    }
                }

                // Reached for a zero count, an empty array or a parse failure, and also when reset
                // is false.
                emptyView.setVisibility(View.VISIBLE);
            } else {
                // A failed request only shows an error dialog and leaves the list as it was.
                ViewUtils.showAlertDialog(getActivity(), "", getResources().getString(R.string.network_error), false);
            }
        }
    }

    public final void loadDids() {
        if ((ViewUtils.checkNetworkOrShowDialog(getActivity()))) {
            // Skips the request when entries are already loaded, so recreating the view sends
            // nothing.
            if (dids.size() == 0) {
                emptyView.setVisibility(View.GONE);
                String url = ApiConstants.getBaseUrl() + "ListFreeDIDs";
                // The result comes back asynchronously as the listFreeDids notification, not from
                // this call.
                ApiRequests.sendAuthorizedRequest(NotificationCenter.listFreeDids, url, true, null);

                progressView.setVisibility(View.VISIBLE);

            }
        }
    }

    public void setListener(DidSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("NgnListFragment", "onCreateView");
        FrameLayout root = new FrameLayout(getContext());
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(sessionStore.getColor("key_mainBackground"));
        emptyView = new TextView(getContext());
        emptyView.setText(R.string.not_free_dids);
        emptyView.setTypeface(ViewUtils.getRobotoTypeface());
        emptyView.setVisibility(View.GONE);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        emptyView.setTextColor(sessionStore.getColor("key_textContenColor"));
        root.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        recyclerView = new RecyclerView(getContext());
        root.addView(recyclerView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setting adapter
        adapter = new DidListAdapter(dids);
        recyclerView.setAdapter(adapter);
        adapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onSelectionChanged(ArrayList items, Object item, boolean has) {
            }

            @Override
            public void onItemSelected(Object item, int position) {
            }

            // Only clicks are handled: the item is cast to Did and passed on when a listener is
            // set.
            @Override
            public void onItemClick(Object item, int position, String data) {
                Did did = (Did) item;
                if (listener != null) listener.onDidSelected(did);
            }

            @Override
            public void onItemLongClick(Object item, int position) {
            }
        });
        // -2 is WRAP_CONTENT and 17 is Gravity.CENTER, which centres the spinner.
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(-2, -2, 17);
        progressView = new RadialProgressView(getContext());
        progressView.setVisibility(View.GONE);
        root.addView(progressView, layoutParams1);
        progressView.setSize((int) ViewUtils.dpToPx(40, getActivity()));
        // Called last because the request path uses emptyView and progressView, and the reply uses
        // the adapter.
        loadDids();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recyclerView.setAdapter(null);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.listFreeDids);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is added here but removed only in onDestroy, so notifications still arrive
        // while the fragment is stopped.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.listFreeDids);
    }
}
