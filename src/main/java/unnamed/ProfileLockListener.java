/*
 * Action listener bound to one profile row; each selected code is passed together with that row to
 * SettingsLockActivity.applyLockTypeSelection.
 */
package unnamed;

import tj.takom.salom.activities.lock.SettingsLockActivity;
import tj.takom.salom.widgets.rows.RowProfileItem;

  public final class ProfileLockListener implements ActionCallbacks.ActionListener {

            public final RowProfileItem rowItem;

            public ProfileLockListener(RowProfileItem rowItem) {
                this.rowItem = rowItem;
            }

            @Override
            public final void onItemSelected(int code) {
                SettingsLockActivity.applyLockTypeSelection(rowItem, code);
            }

        }
