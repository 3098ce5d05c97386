package unnamed;

import android.os.Bundle;

/**
 * The chat's GIFs tab (messages of type 11), listed like the other media tabs.
 */
public class MediaFragment extends ChannelMediaFragment {

    public static MediaFragment newInstance(String localChannelId) {
        MediaFragment fragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putString("localChannelId", localChannelId);
        args.putInt("type", 11);
        fragment.setArguments(args);
        return fragment;
    }
}
