package tj.takom.salom.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;

import io.realm.RealmResults;
import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowStickerPackItem;
import unnamed.BaseActivity;
import unnamed.ChatManager;
import unnamed.UserProfile;

/**
 * The user's sticker packs, each with a button to remove it, and the trending packs, each with
 * a button to add it. The lists follow the stored packs as they change.
 */
public class AccountStickersActivity extends BaseActivity {

    private static final String TAG = "AccountStickers";

    public LinearLayout root;
    public RealmResults<UserProfile> myPacks, trendingPacks;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccountStickersActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(getString(R.string.sticker), true);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(theme.getColor("key_whiteBackground"));
        NestedScrollView scroll = new NestedScrollView(this);
        scroll.addView(root, -1, -2);
        setContentView(scroll);
        myPacks = ChatManager.getInstance().getDownloadedItems();
        trendingPacks = ChatManager.getInstance().getTrendingPackages();
        myPacks.addChangeListener((r, changes) -> refresh());
        trendingPacks.addChangeListener((r, changes) -> refresh());
        refresh();
    }

    /**
     * Rebuilds both lists from the stored packs.
     */
    public void refresh() {
        root.removeAllViews();
        for (UserProfile pack : myPacks) addRow(pack, true);
        boolean header = false;
        for (UserProfile pack : trendingPacks) {
            if (myPacks.contains(pack)) continue;
            if (!header) {
                TextView title = new TextView(this);
                int p = AppController.scaleCeil(16);
                title.setPadding(p, p, p, p / 2);
                title.setText(R.string.add);
                title.setTextColor(theme.getColor("key_tamosColor"));
                root.addView(title, -1, -2);
                header = true;
            }
            addRow(pack, false);
        }
    }

    private void addRow(UserProfile pack, boolean mine) {
        RowStickerPackItem row = new RowStickerPackItem(this);
        row.titleText.setText(pack.getDisplayName());
        row.subtitleText.setText(pack.getPhotos().size() + " " + getString(R.string.sticker).toLowerCase());
        if (pack.getAvatar() != null) Glide.with(this).load(pack.getAvatar()).into(row.iconImage);
        row.deleteIcon.setVisibility(mine ? View.VISIBLE : View.GONE);
        row.addButton.setVisibility(mine ? View.GONE : View.VISIBLE);
        row.deleteIcon.setOnClickListener(v -> ChatManager.getInstance().clearStickerPackDownload(pack.getPackageId()));
        row.addButton.setOnClickListener(v -> ChatManager.getInstance().downloadStickerPack(pack.getPackageId()));
        root.addView(row, -1, -2);
    }

    @Override
    protected void onDestroy() {
        if (myPacks != null) myPacks.removeAllChangeListeners();
        if (trendingPacks != null) trendingPacks.removeAllChangeListeners();
        super.onDestroy();
    }
}
