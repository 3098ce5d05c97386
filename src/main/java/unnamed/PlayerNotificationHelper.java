/*
 * Supplies content text for a player notification, which is always null regardless of the adapter
 * and player passed in.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

public final class PlayerNotificationHelper {

    @Nullable
    public static CharSequence getContentText(PlayerNotificationManager.MediaDescriptionAdapter adapter, Player player) {
        return null;
    }
}
