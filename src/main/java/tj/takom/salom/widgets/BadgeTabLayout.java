/*
 * A TabLayout whose tabs carry a RowBadgeTab custom view with a title and a count badge.
 * setupBages must run after the tabs exist, because it only fills tabs that getTabAt returns;
 * setCount then updates the badge of one tab. Both methods catch and print any exception instead
 * of throwing it.
 */
package tj.takom.salom.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import tj.takom.salom.widgets.rows.RowBadgeTab;

public class BadgeTabLayout extends TabLayout {
    public BadgeTabLayout(Context context) {
        super(context);
    }

    @Override
    public Tab newTab() {
        return super.newTab();
    }

    /**
     * i is the count and i2 the tab index. A count below 1 hides the badge, and a count above 99
     * shows capped text, so 150 shows as 99+ while 7 stays 7. A missing tab or a custom view of
     * another type ends in the catch.
     */
    public void setCount(int i, int i2) {
        try {
            RowBadgeTab rowBadgeTab = (RowBadgeTab) getTabAt(i2).getCustomView();
            if (rowBadgeTab != null) {
                if (i < 1) {
                    rowBadgeTab.countView.setVisibility(8);
                    return;
                }
                rowBadgeTab.countView.setVisibility(0);
                if (i > 99) {
                    rowBadgeTab.countView.setText("99+");
                } else {
                    rowBadgeTab.countView.setText(String.valueOf(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupBages(FragmentStatePagerAdapter fragmentStatePagerAdapter) {
        if (fragmentStatePagerAdapter != null) {
            try {
                // Each adapter page gets one badge view, titled with its page title, with the
                // badge hidden until setCount is called; pages without a matching tab are skipped.
                for (int i = 0; i < fragmentStatePagerAdapter.getCount(); i++) {
                    RowBadgeTab rowBadgeTab = new RowBadgeTab(getContext());
                    rowBadgeTab.countView.setVisibility(8);
                    rowBadgeTab.titleView.setText(fragmentStatePagerAdapter.getPageTitle(i));
                    if (getTabAt(i) != null) {
                        getTabAt(i).setCustomView(rowBadgeTab);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public BadgeTabLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BadgeTabLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
