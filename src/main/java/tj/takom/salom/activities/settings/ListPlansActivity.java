/*
 * Shows a screen holding only a toolbar titled with the plans string, and exposes
 * EditEmailActivity's simple class name as a constant.
 */
package tj.takom.salom.activities.settings;

import android.os.Bundle;

import tj.takom.salom.R;

import unnamed.BaseActivity;

public class ListPlansActivity extends BaseActivity {
    public static final String editEmailSimpleName = EditEmailActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(getResources().getString(R.string.plans), true);
    }
}
