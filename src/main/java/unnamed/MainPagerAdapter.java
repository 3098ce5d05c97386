package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The four tabs of the main screen: 0 chats, 1 calls, 2 contacts, 3 profile. Keeps the fragment
 * of each page once the pager has made it.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public final Fragment[] fragments = new Fragment[4];

    public MainPagerAdapter(Context context, FragmentManager manager) {
        super(manager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ChatsFragment();
            case 1:
                return new CallsFragment();
            case 2:
                return new ContactsFragment();
            default:
                return new ProfileFragment();
        }
    }

    @Override
    public Object instantiateItem(android.view.ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }

    /**
     * The fragment shown on a page, or null before the pager has made it.
     */
    public Fragment getFragment(int position) {
        return fragments[position];
    }
}
