package unnamed;

import tj.takom.salom.activities.settings.BlockListActivity;

/**
 * Hands a tap on a blocked user's row to the block-list screen, which unblocks that user.
 */
public final class BlockListListener implements AdapterListener {
    public final BlockListActivity activity;

    public BlockListListener(BlockListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(Object item, int position, String info) {
        activity.onItemClick(item, position, info);
    }
}
