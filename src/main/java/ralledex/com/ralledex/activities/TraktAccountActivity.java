/*
 * Shows the linked Trakt account: the stored user name and avatar in a collapsing header, and a
 * tabbed pager of collection, watchlist and history fragments. The name and avatar come from
 * preference keys that the login activities in this package write. The toolbar acts as the action
 * bar, where up finishes the screen and a menu item opens TraktTvSettingsActivity. On the first
 * visit a help dialog about long presses is posted after two seconds.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.FragmentTitlePagerAdapter;
import ralledex.com.ralledex.dialogs.CollectionFragment;
import ralledex.com.ralledex.dialogs.HistoryFragment;
import ralledex.com.ralledex.dialogs.WatchlistFragment;
import ralledex.com.ralledex.helpers.BitmapHelper;

public class TraktAccountActivity extends AppCompatActivity {

    ImageView avatarView;
    ViewPager viewPager;
    TextView userNameView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trakt_account);

        avatarView = findViewById(R.id.avatar);
        userNameView = findViewById(R.id.trakt_user_name);
        // Falls back to a fixed default name when none is stored; the "@" is added in front here.
        userNameView.setText("@"+App.getInstance().prefs.getString("trakt_user_name","john_doe"));
        try {
            // With no stored avatar the path is empty, which Picasso rejects with an exception
            // that the empty catch swallows, so no image is requested. An out-of-memory error
            // during setup is logged instead of crashing the screen.
            Picasso.with(this)
                    .load(App.getInstance().prefs.getString("trakt_avatar",""))
                    .fit()
                    .transform(new BitmapHelper())
                    .placeholder(R.drawable.trakt_logp)
                    .centerCrop().into(avatarView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }catch (Exception e){}

        Toolbar toolbar= (Toolbar) findViewById(R.id.htab_toolbar);
        // The toolbar must be set as the action bar before getSupportActionBar is used below.
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)getSupportActionBar().setTitle("Trakt.Tv");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.htab_viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.htab_tabs);
        // The adapter must be attached before setupWithViewPager, which builds the tabs from it.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        CollapsingToolbarLayout collapseToolbar=(CollapsingToolbarLayout)findViewById(R.id.htab_collapse_toolbar);
        collapseToolbar.setContentScrimColor(ContextCompat.getColor(TraktAccountActivity.this,R.color.colorPrimary));
        collapseToolbar.setStatusBarScrimColor(ContextCompat.getColor(TraktAccountActivity.this,R.color.colorPrimaryDark));

        // Selecting a tab moves the pager to the same position; positions follow the order in
        // which setupViewPager adds the fragments.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                switch (tab.getPosition()) {
                    case 1:
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        try {
            // The flag is set right after the dialog is scheduled, not when it appears, so leaving
            // within the two-second delay still counts as shown.
            if (!App.getInstance().prefs.getBoolean("help_long_press_shown_trakt", false)) {
                // A Handler created here posts to the main thread, so the dialog is built on the
                // UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().prefs.edit().putBoolean("help_long_press_shown", true).apply();

                        AlertDialog alertDialog = new AlertDialog.Builder(TraktAccountActivity.this).create();
                        alertDialog.setTitle("Long press");
                        // Not cancelable, so only the button dismisses it.
                        alertDialog.setCancelable(false);
                        alertDialog.setIcon(R.drawable.ic_action_icons8_menu_100);
                        alertDialog.setMessage(getString(R.string.long_press_mess_trakt));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.got_it),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        try {
                            // If the activity has gone during the delay, show can throw; the
                            // exception is only logged.
                            alertDialog.show();
                        }catch (Exception eee){eee.printStackTrace();}
                    }
                }, 2000);

                App.getInstance().prefs.edit().putBoolean("help_long_press_shown_trakt", true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupViewPager(ViewPager viewPager) {
        // Pages are added in tab order: collection at 0, watchlist at 1, history at 2.
        FragmentTitlePagerAdapter adapter = new FragmentTitlePagerAdapter(getSupportFragmentManager());

        HistoryFragment historyFragment = new HistoryFragment();
        historyFragment.setViewPager(viewPager);

        adapter.addFragment(new CollectionFragment(), getString(R.string.collection_label));
        adapter.addFragment(new WatchlistFragment(), getString(R.string.watchlist_label));
        adapter.addFragment(historyFragment, getString(R.string.history_label));

        // A limit of 2 keeps up to two pages on each side alive, so all three fragments stay
        // created while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // status is true for the two items handled here and is whatever the superclass returns for
        // any other item.
        boolean status = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();


                break;
            case R.id.action_config_trakt:


                Intent i = new Intent(this,TraktTvSettingsActivity.class);
                startActivity(i);

                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.trakt_account_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }
}
