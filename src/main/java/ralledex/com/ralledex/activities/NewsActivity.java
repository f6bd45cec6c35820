/*
 * Sets up a ViewPager with one NewsFragment per entry of TABS and links it to the tab strip; the
 * fragments call back into openNews to show an item. A tab's index decides both its title and the
 * category number its fragment loads.
 */
package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import dialogs.NewsFragment;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.NewsItem;

/**
 * Movie news, series news and trailers, one NewsFragment tab each (categories 1, 2 and 3).
 */
public class NewsActivity extends AppCompatActivity {

    /**
     * Order matters: index 0 is category 1, index 1 is category 2 and index 2 is category 3.
     */
    static final int[] TABS = {R.string.movie_news_tab, R.string.series_news_tab, R.string.trailers_tab};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.news_label);

        ViewPager pager = findViewById(R.id.htab_viewpager);
        // A limit equal to the tab count keeps every tab's fragment alive, so switching tabs does
        // not rebuild or reload them.
        pager.setOffscreenPageLimit(TABS.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                NewsFragment fragment = new NewsFragment();
                // Category numbers start at 1: position 0 gives 1 and position 2 gives 3.
                fragment.setCategory(position + 1);
                return fragment;
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TABS[position]);
            }
        });
        TabLayout tabs = findViewById(R.id.htab_tabs);
        tabs.setupWithViewPager(pager);
    }

    /**
     * A news item opens its article in the web view; a trailer (no url) plays in the YouTube
     * player, its video id taken from its YouTube thumbnail address (.../vi/<id>/...).
     */
    public void openNews(View image, NewsItem item) {
        // A null or empty url falls through to the trailer path.
        if (item.url != null && !item.url.isEmpty()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", item.url);
            startActivity(intent);
            return;
        }
        // String.valueOf turns a null imageUrl into the text null, which has no vi segment, so
        // nothing opens.
        Uri thumbnail = Uri.parse(String.valueOf(item.imageUrl));
        int vi = thumbnail.getPathSegments().indexOf("vi");
        // Path segments vi, abc and 0.jpg give index 0, and the segment after it, abc, becomes the
        // id. With no vi segment, or nothing after it, the tap does nothing.
        if (vi >= 0 && vi + 1 < thumbnail.getPathSegments().size()) {
            Intent intent = new Intent(this, YouTubePlayerActivity.class);
            intent.putExtra("id", thumbnail.getPathSegments().get(vi + 1));
            startActivity(intent);
        }
    }
}
