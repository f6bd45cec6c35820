/*
 * Hosts three tabs of DiscoverMoviesFragment pages, for categories 1, 2 and 3, labelled popular,
 * now playing and upcoming, with a search view whose submissions open SearchActivityDiscover.
 * onCreate sets up the toolbar, the BribeTra and AdMob banners (both only when data saver is off),
 * the pager and its tabs, then the search listeners. Typing fetches no suggestions, and no search
 * history is kept.
 */
package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.FragmentTitlePagerAdapter;
import dialogs.DiscoverMoviesFragment;
import ralledex.com.ralledex.materialsearchview.MaterialSearchView;

public class DiscoverActivity extends AppCompatActivity {

	MaterialSearchView searchView;
	ViewPager viewPager;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstsnceState) {
		super.onCreate(savedInstsnceState);
		setContentView(R.layout.discover_activity_layout);

		MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

		adView = (AdView) findViewById(R.id.ad_view);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("Discover");
		}

		//set up support action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		viewPager = (ViewPager) this.findViewById(R.id.htab_viewpager);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.htab_tabs);

		// The BribeTra key, interstitial and banner are set up only with data saver off.
		if (!App.dataSaverEnabled) {
			com.bribetra.sdk.BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
			com.bribetra.sdk.BribeTra.Interstitial.load(this);
			com.bribetra.sdk.BannerView bannerView = (com.bribetra.sdk.BannerView) findViewById(R.id.bannerView);
			com.bribetra.sdk.BribeTra.Banner.load(bannerView);
		}

		// The pager gets its adapter first, so setupWithViewPager can build one tab per page from
		// the adapter's titles.
		setupViewPager(viewPager);
		tabLayout.setupWithViewPager(viewPager);


		// The AdMob banner is made visible even with data saver on, though it is only loaded when
		// data saver is off. Any exception is printed and the screen continues.
		try {
			adView.setVisibility(View.VISIBLE);
			//Load adMob AdsIfNeccessary
			AdRequest adRequest = new AdRequest.Builder().build();
			if (!App.dataSaverEnabled) {
				adView.loadAd(adRequest);
			}
		} catch (Exception eee) {
			eee.printStackTrace();
		}



		searchView = (MaterialSearchView)findViewById(R.id.search_view);
		// History is off and the tint is set to fully opaque. Text changes return false without
		// fetching anything, so only submitted text or a clicked suggestion starts a search.
		searchView.setShouldKeepHistory(false);
		searchView.setTintAlpha(1);

		searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				if (query != null && query.length() >= 1) {
					Intent i = new Intent(DiscoverActivity.this, SearchActivityDiscover.class);
					i.putExtra("query", query);
					startActivity(i);
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String query = searchView.getSuggestionAtPosition(position);
				if (query != null && query.length() >= 1) {
					Intent i = new Intent(DiscoverActivity.this, SearchActivityDiscover.class);
					i.putExtra("query", query);
					startActivity(i);
				}
			}
		});
	}

	/**
	 * Each fragment receives its category number before it is added, paired with its tab title in
	 * this order: 1 popular, 2 now playing, 3 upcoming.
	 */
	private void setupViewPager(ViewPager viewPager) {
		FragmentTitlePagerAdapter adapter = new FragmentTitlePagerAdapter(getSupportFragmentManager());
		DiscoverMoviesFragment popularFragment = new DiscoverMoviesFragment();
		popularFragment.setCategory(1);
		adapter.addFragment(popularFragment, getString(R.string.popular_label));

		DiscoverMoviesFragment nowPlayingFragment = new DiscoverMoviesFragment();
		nowPlayingFragment.setCategory(2);
		adapter.addFragment(nowPlayingFragment, getString(R.string.now_playing_label));

		DiscoverMoviesFragment upcomingFragment = new DiscoverMoviesFragment();
		upcomingFragment.setCategory(3);
		adapter.addFragment(upcomingFragment, getString(R.string.upcoming_label));

		// A limit of 2 keeps up to two pages on each side of the current one. With three tabs, all
		// three fragments stay alive while the user switches between them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			// Search opens the search view and home closes the screen. Both, like any other item,
			// still fall through to the superclass.
			case R.id.action_search:
				//show search view
				searchView.openSearch();
				break;
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_discover, menu);
		return super.onCreateOptionsMenu(menu);
	}

}
