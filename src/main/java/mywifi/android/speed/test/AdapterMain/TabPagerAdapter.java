/*
 * Supplies a ViewPager2 with two pages: SpeedFragment at position 0 and HistoryFragment at any
 * other position, which with a count of 2 means position 1.
 */
package mywifi.android.speed.test.AdapterMain;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import mywifi.android.speed.test.HistoryFragment;
import mywifi.android.speed.test.fragment.speed.SpeedFragment;

public class TabPagerAdapter extends FragmentStateAdapter {
    public TabPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return new SpeedFragment();
        } else {
            return new HistoryFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must match createFragment; a larger count would add more HistoryFragment pages.
        return 2;
    }
}
