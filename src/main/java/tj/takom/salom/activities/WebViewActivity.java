/*
 * Shows a web page inside the app under a scrolling toolbar, optionally sending the user's token
 * and watching for payment result URLs. start() packs url, header and ident into the intent and
 * launches for a result. The WebViewClient sends every navigation through loadUrl and attaches the
 * token header only when the target host equals the starting URL's host. In header mode, each
 * finished page URL is checked against the chat entry's success and cancel URLs, and the resulting
 * dialog ends the screen with RESULT_OK. The menu items and the back key move through the
 * WebView's history.
 */
package tj.takom.salom.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.HashMap;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;

import unnamed.AccountStore;
import unnamed.BaseActivity;
import unnamed.ChatEntry;
import unnamed.ViewUtils;

public class WebViewActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Chat identifier from the intent, read only in header mode to find the payment URLs.
     */
    public String ident = null;
    /**
     * X position of the last ACTION_DOWN, reused by the touch listener for later events of the
     * same gesture.
     */
    public float touchDownX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already false when the base class's onCreate
        // runs.
        useDefaultLayout = false;
        super.onCreate(savedInstanceState);

        CoordinatorLayout root = new CoordinatorLayout(this);
        setContentView(root, ViewUtils.createMatchParentParams());
        root.setBackgroundColor(theme.getColor("key_mainBackground"));

        LinearLayout appLayout = new AppBarLayout(new ContextThemeWrapper(this, R.style.AppTheme_AppBarOverlay));
        root.addView(appLayout, -1, -2);
        appLayout.setBackgroundColor(theme.getColor("key_tamosColor"));

        Toolbar toolbar = new Toolbar(appLayout.getContext());

        AppBarLayout.LayoutParams toolParams = new AppBarLayout.LayoutParams(-1, AppController.scaleCeil(56));
        // With SCROLL_FLAG_SCROLL and ScrollingViewBehavior on the WebView, the toolbar scrolls
        // off as the page scrolls.
        toolParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);

        appLayout.addView(toolbar, toolParams);
        toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay);
        toolbar.setBackgroundColor(theme.getColor("key_actionBar"));
        toolbar.setTitleTextColor(theme.getColor("key_actionBarText"));
        setSupportActionBar(toolbar);

        // Exceptions here are swallowed, so a missing action bar does not stop the screen from
        // being built.
        try {
            getSupportActionBar().setElevation(10);
        }catch (Exception ignore){}
        setupToolbar(getString(R.string.app_name), true);

        webView = new WebView(this);

        CoordinatorLayout.LayoutParams webParams = ViewUtils.createCoordinatorMatchParams();
        webParams.setBehavior(new AppBarLayout.ScrollingViewBehavior(this, null));

        root.addView(webView, webParams);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);

        CoordinatorLayout.LayoutParams progressParams = new CoordinatorLayout.LayoutParams(-1, -2);
        // The -7 scaled top margin pulls the horizontal bar up against the toolbar.
        progressParams.setMargins(0, AppController.scaleCeil(-7), 0, 0);
        progressParams.setBehavior(new AppBarLayout.ScrollingViewBehavior(this, null));

        root.addView(progressBar, progressParams);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(ProgressBar.GONE);

        String url = getIntent().getStringExtra("url");
        // finish() does not end onCreate, so the code below must handle a null url; startHost then
        // becomes null, and isSameHost returns false for every target.
        if(url == null || TextUtils.isEmpty(url))
            finish();

        // Header mode is on unless the caller passes false.
        boolean showHeader = getIntent().getBooleanExtra("header", true);

        final Map<String,String> headers = new HashMap<>();
        if(showHeader) {
            // In header mode the map carries X-Auth-Token; otherwise it stays empty, and even
            // same-host loads send no token.
            headers.put("X-Auth-Token", AppController.getInstance().getJwt());
            ident = getIntent().getStringExtra("ident");
        }
        // Fixed from the first URL, so redirects and links to any other host are loaded without
        // the token.
        final String startHost = url != null ? Uri.parse(url).getHost() : null;

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                progressBar.setVisibility(ProgressBar.VISIBLE);
                // Invalidating the menu makes onPrepareOptionsMenu refresh the back and forward
                // enabled states.
                invalidateOptionsMenu();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load. A report is sent only while
                // WebSocketClient.connected is set.
                handler.cancel();
                if(WebSocketClient.connected)
                    AppController.getInstance().sendSystemReport(error.toString(), "URL: " + view.getUrl(), "SslError");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView's own navigation, so this loadUrl is the only
                // load. It is how the headers reach links clicked inside the page.
                webView.loadUrl(url, isSameHost(url, startHost) ? headers : new HashMap<>());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(ProgressBar.GONE);

                if(showHeader){
                    if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(ident)){
                        ChatEntry entry = AccountStore.getInstance().findChat(ident);
                        if(entry != null){
                            // The check uses substring matching, and success is tested first, so a
                            // URL that contains both configured URLs counts as a success.
                            if(url.contains(entry.getSuccessUrl()))
                                showPaymentDialog(true);
                            else if(url.contains(entry.getCancelUrl()))
                                showPaymentDialog(false);
                        }
                    }
                }else{
                    // Outside header mode, the toolbar shows the page's own title.
                    getSupportActionBar().setTitle(view.getTitle());
                }

                invalidateOptionsMenu();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(ProgressBar.GONE);
                invalidateOptionsMenu();

                // The offline message is shown only in header-off mode, and only when the device
                // reports no network.
                if(!showHeader && !ViewUtils.isNetworkConnected(WebViewActivity.this))
                    view.loadData("<br><center><h2>" + getString(R.string.network_offline) + "<h2></center>", "text/html", "utf-8");
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String target = request.getUrl().toString();
                view.loadUrl(target, isSameHost(target, startHost) ? headers : new HashMap<>());
                return true;
            }
        });

        // Clears the cache and history before the first load, so no earlier pages or back history
        // remain.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        // Pins the horizontal touch position to where it went down, so the page can't be scrolled sideways
        webView.setOnTouchListener((v, event) -> {
            // Consuming multi-pointer events stops pinch gestures from reaching the page.
            if (event.getPointerCount() > 1) {
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_MOVE
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Returning false after rewriting X still lets the WebView handle the event, so
                // vertical scrolling works while sideways movement is cancelled.
                event.setLocation(touchDownX, event.getY());
            }
            return false;
        });

        webView.loadUrl(url, headers);
    }

    /**
     * Returns false when either value is null. Otherwise it compares hosts case-insensitively, so
     * targets with hosts "Pay.Host" and "pay.host" match.
     */
    private static boolean isSameHost(String target, String host) {
        if (target == null || host == null)
            return false;
        return host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    public final void finishWithResult() {
        Intent data = new Intent();
        // When this activity is embedded in a parent, the empty RESULT_OK intent goes to the
        // parent instead.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, data);
        }
        else {
            getParent().setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    /**
     * onPrepareOptionsMenu reaches these items by index 0 and 1, which holds only while they are
     * added in this order.
     */
    public final int menuBackId = 1;
    public final int menuForwardId = 2;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, menuBackId, Menu.NONE, R.string.action_back).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, menuForwardId, Menu.NONE, R.string.action_forward).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(webView != null){
            if(!webView.canGoBack())
                menu.getItem(0).setEnabled(false);
            else
                menu.getItem(0).setEnabled(true);

            if(!webView.canGoForward())
                menu.getItem(1).setEnabled(false);
            else
                menu.getItem(1).setEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen without a result. super is still called for every item.
        if(item.getItemId() == android.R.id.home){
            finish();
        } else if(item.getItemId() == menuBackId){
            if(webView.canGoBack())
                webView.goBack();
        } else if(item.getItemId() == menuForwardId){
            if(webView.canGoForward())
                webView.goForward();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if(dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }

    public final void showPaymentDialog(boolean success){
        // Prevents a second dialog when a success or cancel page finishes loading again while one
        // is showing.
        if(dialog != null && dialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.payment_status);

        if(success)
            builder.setMessage(R.string.payment_success_web);
        else
            builder.setMessage(R.string.payment_canceled_web);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i){
                dialogInterface.dismiss();
                finishWithResult();
            }
        });

        dialog = builder.create();

        // Any dismissal, whether by the button, Back or a tap outside, ends the screen through
        // finishWithResult.
        dialog.setOnDismissListener(dialogInterface -> finishWithResult());

        dialog.show();

    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent){
        // Back first steps through the page history and only falls through to the default handling
        // when there is nothing to go back to.
        if(i == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack();
            return true;
        }

        return super.onKeyDown(i, keyEvent);
    }

    /**
     * The caller receives reqCode in onActivityResult, with RESULT_OK after a payment dialog is
     * dismissed.
     */
    public static void start(Activity act, String url, boolean showHeader, String ident, int reqCode) {
        Intent intent = new Intent(act, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("header", showHeader);
        intent.putExtra("ident", ident);
        act.startActivityForResult(intent, reqCode);
    }
}
