package tj.takom.salom.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import unnamed.BaseActivity;

/**
 * File browser of the shared storage: folders open, files are ticked; "send" returns the ticked
 * paths in EXTRA_RETURN_FILES. Back goes up a folder before it closes the screen.
 */
public class SelectFileActivity extends BaseActivity {

    private static final String TAG = "SelectFileActivity";

    public final File rootDir = Environment.getExternalStorageDirectory();
    public File currentDir = rootDir;
    public File[] entries = new File[0];
    public final ArrayList<String> selected = new ArrayList<>();
    public RecyclerView list;
    public TextView emptyView;

    public static void startForResult(Activity activity, String action, int requestCode) {
        Intent intent = new Intent(activity, SelectFileActivity.class);
        intent.setAction(action);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.widget.FrameLayout root = new android.widget.FrameLayout(this);
        root.setBackgroundColor(theme.getColor("key_whiteBackground"));
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new FileAdapter());
        root.addView(list, -1, -1);
        emptyView = new TextView(this);
        emptyView.setText(R.string.no_files);
        emptyView.setGravity(android.view.Gravity.CENTER);
        root.addView(emptyView, -1, -1);
        setContentView(root);
        openDir(rootDir);
    }

    /**
     * Lists a folder: folders first, then files, each by name; hidden entries are left out.
     */
    public void openDir(File dir) {
        currentDir = dir;
        File[] files = dir.listFiles(f -> !f.isHidden());
        entries = files != null ? files : new File[0];
        Arrays.sort(entries, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        setupToolbar(dir.equals(rootDir) ? getString(R.string.files) : dir.getName(), true);
        emptyView.setVisibility(entries.length == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.send).setIcon(R.drawable.ic_done_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            if (!selected.isEmpty()) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RETURN_FILES", selected));
                finish();
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            openDir(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One row per entry: its icon and name; ticked files are highlighted.
     */
    public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(SelectFileActivity.this);
            int p = AppController.scaleCeil(16);
            row.setPadding(p, p, p, p);
            row.setCompoundDrawablePadding(p);
            row.setTextColor(theme.getColor("key_rowTextBlack"));
            row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            File file = entries[position];
            TextView row = (TextView) holder.itemView;
            row.setText(file.getName());
            row.setCompoundDrawablesWithIntrinsicBounds(file.isDirectory() ? R.drawable.ic_attach_file_black_24dp : R.drawable.ic_file, 0, 0, 0);
            row.setBackgroundColor(selected.contains(file.getAbsolutePath()) ? theme.getColor("key_greyColor") & 0x40ffffff : 0);
            row.setOnClickListener(v -> {
                if (file.isDirectory()) {
                    openDir(file);
                } else {
                    if (!selected.remove(file.getAbsolutePath())) selected.add(file.getAbsolutePath());
                    notifyItemChanged(holder.getBindingAdapterPosition());
                    setActionBarSubtitle(selected.isEmpty() ? "" : getString(R.string.selected) + ": " + selected.size());
                }
            });
        }

        @Override
        public int getItemCount() {
            return entries.length;
        }
    }
}
