/*
 * Shows a grid of IPTV category servers and sends a chosen server to a channel list screen.
 * onCreate loads a background image and ads, fills the shared App.altIptvServers list with
 * hard-coded entries when it is empty, copies it into servers through an adult-content filter, and
 * gives that copy to a ServerAdapter. onServerSelected routes a choice: type "6" needs one of two
 * player packages, entries matching the adult tests pass a warning or passcode gate, and the rest
 * open the channel list directly. adultUnlocked holds a passed passcode check for this activity.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.ServerAdapter;
import ralledex.com.ralledex.models.ServerItem;
import ralledex.com.ralledex.tv.ChannelsListActivity2;

import java.util.ArrayList;

public class ServersIPTVActivityMore extends AppCompatActivity {

	AdView adView;
	RecyclerView recyclerView;
	ImageView backImage;
	ServerAdapter adapter;
	/**
	 * Filtered copy of App.altIptvServers that the adapter displays; it is filled once, in
	 * onCreate.
	 */
	ArrayList<ServerItem> servers = new ArrayList<>();
	/**
	 * Set to true only in showPasscodeDialog after a matching passcode; nothing in this class sets
	 * it back to false.
	 */
	boolean adultUnlocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servers_iptv);

		backImage = (ImageView) findViewById(R.id.back_image);

		try {
			// OutOfMemoryError is an Error, not an Exception, so the outer catch would not see it;
			// the inner catch handles bitmap memory failure and the outer one any other exception.
			try {
				Picasso.with(getBaseContext())
						.load(R.drawable.tv_back)
						.fit()
						.centerCrop()
						.into(backImage);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//ads
		MobileAds.initialize(this , getResources().getString(R.string.admob_app_id));
		adView = (AdView) findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		// With data saver on, the ad view stays in the layout but no request is sent.
		if (!  App.dataSaverEnabled)  {
			adView.loadAd(adRequest);
		}

		//setup views
		recyclerView = (RecyclerView) findViewById(R.id.listview);

		//calculate grid spans
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density  = getResources().getDisplayMetrics().density;
		float dpWidth  = outMetrics.widthPixels / density;
		// Target about 200 dp per column, e.g. 1080 px at density 3 gives 360 dp, 360/200 = 1.8,
		// rounded to 2 columns.
		int columns = Math.round(dpWidth/200);

		//init layout manager
		GridLayoutManager mLayoutManager = new GridLayoutManager(this, columns);
		recyclerView.setLayoutManager(mLayoutManager);

		//parse items


		if (App.altIptvServers.size() == 0) {

			ServerItem iptvServer1 = new ServerItem();
			iptvServer1.name = "IPTV [2]";
			iptvServer1.url = "https://streams.example/normal.php";
			iptvServer1.type = "2";
			iptvServer1.logoUrl = "http://media.example/iptv/logo/tv2.png";
			App.altIptvServers.add(iptvServer1);

			if (App.getInstance().prefs.getBoolean("pref_show_adult_cat", true)) {
				ServerItem iptvServerAdult = new ServerItem();
				iptvServerAdult.name = "Sport";
				iptvServerAdult.url = "https://streams.example/sport.php";
				iptvServerAdult.type = "2";
				iptvServerAdult.logoUrl = "http://media.example/iptv/logo/sport.png";
				App.altIptvServers.add(iptvServerAdult);
			}


			// This sits inside the empty-list branch, so the interstitial and banner load only
			// when the shared list is first built, not on every launch.
			if (! App.dataSaverEnabled) {
				BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
				BribeTra.Interstitial.load(this);
				BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
				BribeTra.Banner.load(bannerView);
			}

			ServerItem movies = new ServerItem();
			movies.name = "MOVIES";
			movies.url = "https://streams.example/movie.php";
			movies.type = "2";
			movies.logoUrl = "http://media.example/iptv/logo/movies.png";
			App.altIptvServers.add(movies);

			ServerItem sports = new ServerItem();
			sports.name = "SPORT";
			sports.url = "https://streams.example/sport.php";
			sports.type = "2";
			sports.logoUrl = "http://media.example/iptv/logo/sport.png";
			App.altIptvServers.add(sports);

			ServerItem kids = new ServerItem();
			kids.name = "KIDS";
			kids.url = "https://streams.example/kids.php";
			kids.type = "2";
			kids.logoUrl = "http://media.example/iptv/logo/kids.png";
			App.altIptvServers.add(kids);

			ServerItem news = new ServerItem();
			news.name = "NEWS";
			news.url = "https://streams.example/news.php";
			news.type = "2";
			news.logoUrl = "http://media.example/iptv/logo/news.png";
			App.altIptvServers.add(news);

			ServerItem music = new ServerItem();
			music.name = "MUSIC";
			music.url = "https://streams.example/music.php";
			music.type = "2";
			music.logoUrl = "http://media.example/iptv/logo/music.png";
			App.altIptvServers.add(music);

			ServerItem radio = new ServerItem();
			radio.name = "RADIO";
			radio.url = "https://streams.example/radio.php";
			radio.type = "2";
			radio.logoUrl = "http://media.example/iptv/logo/radio.png";
			App.altIptvServers.add(radio);
		}

		// The filter re-reads pref_show_adult_cat on every onCreate; the tests are case-sensitive,
		// and none of the entries added above match them.
		for (ServerItem serverItem : App.altIptvServers) {
			if ((serverItem.name.contains("Adult") || serverItem.logoUrl.contains("porn")) && !App.getInstance().prefs.getBoolean("pref_show_adult_cat", true)) {
				//remove
			} else  {
				servers.add(serverItem);
			}
		}

		//parse items to server
		adapter = new ServerAdapter(this, servers);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Puts focus on the grid so key navigation starts there.
		recyclerView.requestFocus();
	}



	/**
	 * True if either package is found; the first name is checked before the second.
	 */
	public boolean isMxPlayerInstalled(){
		return isPackageInstalled("com.mxtech.videoplayer.pro") || isPackageInstalled("com.mxtech.videoplayer.ad");
	}

	/**
	 * found starts true and is cleared only on NameNotFoundException; any other exception from the
	 * lookup propagates.
	 */
	public boolean isPackageInstalled(String pack) {
		boolean found = true;
		try {
			getBaseContext().getPackageManager().getPackageInfo(pack, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			found = false;
		}
		return found;
	}

	/**
	 * Order matters: type "6" is tested before the adult test, so a type "6" entry goes through
	 * the player check only.
	 */
	public void onServerSelected(final ServerItem server) {

		if (server.type.equals("6")) {

			if (! isMxPlayerInstalled()) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(getString(R.string.app_not_installed_label));
				alertDialog.setIcon(R.drawable.ic_action_live_help);
				alertDialog.setMessage(getString(R.string.mx_player_install));
				// Set the Buttons
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.later_label),
						(dialog, which) -> dialog.dismiss());

				// The store page opened is always for the second package name, whichever one is
				// missing.
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.install_now_label),
						(dialog, which1) -> {
							dialog.dismiss();

							// A failure to start the view intent, such as no app able to handle
							// it, is ignored and nothing opens.
							try {

								String packageName = "com.mxtech.videoplayer.ad";
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
							} catch (Exception e) {
							}

						});

				try {
					// show() can throw if the activity's window is no longer valid, so the failure
					// is only logged.
					alertDialog.show();
				} catch (Exception eee) {
					eee.printStackTrace();
				}


			} else {
				// Only this path uses ChannelsListActivity2; the others use ChannelsListActivity
				// with the same four extras.
				Intent intent = new Intent(this, ChannelsListActivity2.class);
				intent.putExtra("is_file", false);
				intent.putExtra("url", server.url);
				intent.putExtra("type", server.type);
				intent.putExtra("label", server.name);
				startActivity(intent);
			}


		}





		else if (server.name.contains("Adult") || server.url.contains("porn") || server.logoUrl.contains("porn")) {
			// This adult check tests the URL as well as the logo the list filter tests. With
			// parental control off, a yes/no warning appears every time. With it on, the passcode
			// is asked once per activity instance.
			if (! App.getInstance().prefs.getBoolean("parental_control", false)) {

				// Each tap on an adult entry shows this warning; Yes opens the list and No only
				// closes the dialog.
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("Adult Content");
				alertDialog.setIcon(R.drawable.ic_action_icons8_not_suitable_for_children_under_age_x_100);
				alertDialog.setMessage(getString(R.string.adult_content_warning));
				// Set the Buttons
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label),
						(dialog, which) -> {
							dialog.dismiss();
							Intent intent = new Intent(ServersIPTVActivityMore.this, ChannelsListActivity.class);
							intent.putExtra("is_file", false);
							intent.putExtra("url", server.url);
							intent.putExtra("type", server.type);
							intent.putExtra("label", server.name);
							startActivity(intent);
						});

				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no_label),
						(dialog, which) -> {

							dialog.dismiss();

						});

				try {
					alertDialog.show();
				} catch (Exception eee) {
					eee.printStackTrace();
				}
			}

			else {
				//the user check pass
				if (! adultUnlocked) {
					showPasscodeDialog(server);
				} else {
					Intent intent  = new Intent(ServersIPTVActivityMore.this, ChannelsListActivity.class);
					intent.putExtra("is_file", false);
					intent.putExtra("url", server.url);
					intent.putExtra("type", server.type);
					intent.putExtra("label", server.name);
					startActivity(intent);
				}
			}
		} else {
			Intent intent  = new Intent(ServersIPTVActivityMore.this, ChannelsListActivity.class);
			intent.putExtra("is_file", false);
			intent.putExtra("url", server.url);
			intent.putExtra("type", server.type);
			intent.putExtra("label", server.name);
			startActivity(intent);
		}


	}

	/**
	 * Compares the typed code with the int stored under nsfk_passcode and, on a match, sets
	 * adultUnlocked and opens the server's channel list.
	 */
	void showPasscodeDialog(final ServerItem server) {
		View mView = LayoutInflater.from(this).inflate(R.layout.dialog_enter_nsfk_passcode,null);

		AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
		alertDialogBuilderUserInput.setView(mView);
		final EditText userInputDialogEditText1 = (EditText) mView.findViewById(R.id.userInputDialog1);
		alertDialogBuilderUserInput
				.setCancelable(true)
				.setPositiveButton(R.string.enter_label, (dialogBox, id) -> {
					String passInput = userInputDialogEditText1.getText().toString();

					// Input must be exactly 4 characters; shorter or longer entries get the
					// wrong-passcode toast.
					if (passInput.length() != 4) {
						Toast.makeText( ServersIPTVActivityMore.this.getBaseContext(), R.string.wrong_passcode_label, Toast.LENGTH_LONG).show();

					} else {
						int passSaved = App.getInstance().prefs.getInt("nsfk_passcode", 0);
						// Comparison is numeric, so leading zeros drop out: "0042" parses to 42
						// and matches a stored 42.
						int pass = Integer.parseInt(passInput);

						if (pass != passSaved) {
							Toast.makeText( ServersIPTVActivityMore.this.getBaseContext(), getString(R.string.wrong_passcode_label), Toast.LENGTH_LONG).show();

						} else {
							//password is ok
							dialogBox.dismiss();
							adultUnlocked = true;
							Intent intent  = new Intent(ServersIPTVActivityMore.this, ChannelsListActivity.class);
							intent.putExtra("is_file", false);
							intent.putExtra("url", server.url);
							intent.putExtra("type", server.type);
							intent.putExtra("label", server.name);
							startActivity(intent);
						}
					}
				})
				.setOnDismissListener(dialog -> {
					if (App.getInstance().prefs.getBoolean("parental_control", false)) {

					}
				})
				.setNegativeButton(getString(R.string.cancel_label),
						(dialogBox, id) -> dialogBox.cancel());

		AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
		alertDialogAndroid.show();
	}

}
