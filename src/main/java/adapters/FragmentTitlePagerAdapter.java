package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager that keeps pages and their tab titles in two parallel lists. The entry at index n in one
 * belongs to index n in the other.
 */
public class FragmentTitlePagerAdapter extends FragmentPagerAdapter{

    private final List<Fragment> fragments = new ArrayList<>();
    

    private final List<String> titles = new ArrayList<>();

    public FragmentTitlePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    // Add the fragment and its title to the lists
    public void addFragment(Fragment fragment, String title) {
        // Pages are only ever added in pairs and never removed, so both lists keep the same length
        // and getPageTitle matches getItem.
        fragments.add(fragment);
        titles.add(title);
    }

    // The first page in the ViewPager is referred to as 0
    // The second page is referred to as 1
    // The third page is referred to as 2
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
