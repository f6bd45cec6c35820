/*
 * Shows the page from the "url" intent extra in a full-screen Crosswalk XWalkView, with an
 * interstitial ad driven by a countdown timer that restarts itself. When the page starts a
 * download, the listener offers one of two choices. If a Cast session existed when the activity
 * was created, it offers casting or downloading. Otherwise, if the "change_player" preference is
 * on, it offers an external player or downloading. Remote input that InputCodeMapper turns into
 * direction 0, 4 or 5 becomes a synthetic tap on the page. Back asks for confirmation, then stops
 * the timer and loads App.fallbackUrl before leaving.
 */
package ralledex.com.ralledex.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.helpers.InputCodeMapper;

import java.util.HashSet;
import java.util.Set;

import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class WebPlayerActivity extends AppCompatActivity
{

	XWalkView webView;
	String url;
	View decorView;

	TextView loadingText;
	InterstitialAd interstitialAd;

	CountDownTimer adTimer;
	/**
	 * Counts finished timer cycles. The timer restarts only while this stays below App.maxRetries.
	 */
	int adCounter = 0;

	LinearLayout progressLayout;

	/**
	 * Set once the remote-control hint has been shown, so later page loads in this activity skip
	 * it. It lasts only for this activity instance, unlike the done_shown_remote_helps preference.
	 */
	boolean remoteHintShown=false;
	/**
	 * Starts loading a new interstitial unless data saver is on. The timer calls this when no ad
	 * is ready, so any ad loaded here can only be shown on a later cycle.
	 */
	private void requestAd() {

		if (!App.dataSaverEnabled) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}

	}

	/**
	 * Turns key and generic motion events into the direction codes that onKeyDown and
	 * onGenericMotionEvent switch on.
	 */
	InputCodeMapper keyMapper = new InputCodeMapper();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_player);

		loadingText = (TextView) findViewById(R.id.loading);
		webView = (XWalkView) findViewById(R.id.webview);
		MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
		progressLayout= (LinearLayout) findViewById(R.id.progress_web);


		decorView = getWindow().getDecorView();
		// getSharedInstance can throw. The catch leaves castSession null, so downloads then take
		// the external-player or no-dialog path.
		try {
			sessionManager = CastContext.getSharedInstance(this).getSessionManager();
			castSession = sessionManager.getCurrentCastSession();
		}catch (Exception e){
			e.printStackTrace();
		}
		int uiOptions =View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);


		// Calls onFinish every App.adInterstitialTimeout ms. No ad load starts before the first
		// finish, so that finish always requests one and the earliest show is on the second cycle.
		// Example with maxRetries 3: adCounter becomes 1, 2 and then 3, and the third finish does
		// not restart, so onFinish runs three times in all.
		adTimer = new CountDownTimer(App.adInterstitialTimeout, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {

				if (interstitialAd.isLoaded() && !App.dataSaverEnabled) {

					interstitialAd.show();

				} else {

					requestAd();
				}

				adCounter++;

				if (adCounter < App.maxRetries) {

					adTimer.start();
				}
			}
		};
		adTimer.start();




		// File-scheme pages may not read other files or cross-origin content. JavaScript, web
		// storage and windows opened by script are allowed.
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		// The client hides the progress layout once a page finishes and may schedule the
		// remote-control hint.
		webView.setResourceClient(new WebPlayerResourceClient(webView));

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);


		url = getIntent().getStringExtra("url");

		// Receives each download the page starts. The id is passed on as a string and later
		// recorded under "dls". If there is no Cast session and change_player is off, the request
		// is dropped without a dialog.
		webView.setDownloadListener(new XWalkDownloadListener(this){
			@Override
			public void onDownloadStart(String url, String user_agent,
										String file_name, String mimeType, long download_id)
			{
				if (castSession != null)
				{

					showCastOrDownloadDialog(url, "" + download_id);

				}
				else if (App.getInstance().prefs.getBoolean("change_player", false))
				{



					showPlayOrDownloadDialog(url, "" + download_id);


				}


			}

		});

		if (webView != null)
			webView.loadUrl(url);


	}


	/**
	 * Reapplies the immersive sticky full-screen flags whenever the window regains focus, because
	 * the flags set in onCreate do not persist once dialogs or system bars take focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {

			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Back does not leave at once. Yes cancels the ad timer, replaces the playing page with
	 * App.fallbackUrl and then runs the normal back action. No only closes the dialog.
	 */
	@Override
	public void onBackPressed() {


		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.exit_label));


		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		alertDialog.setMessage(getString(R.string.stop_playback_exit_mess));

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes_label),

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						try {


							try {

								if (adTimer != null) {
									adTimer.cancel();
								}


							} catch (Exception e) {
								e.printStackTrace();
							}

							try {

								adTimer.cancel();

							} catch (Exception e) {
								e.printStackTrace();
							}

							try {

								if (webView != null) {

									webView.loadUrl(App.fallbackUrl);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

							// WebPlayerActivity.super calls AppCompatActivity's back handling
							// directly, bypassing this override so the dialog does not open again.
							WebPlayerActivity.super.onBackPressed();


						} catch (Exception e) {

							e.printStackTrace();
						}


					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.no_label),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		try {
			alertDialog.show();
		} catch (Exception eee) {

			eee.printStackTrace();

		}

	}

	/**
	 * Clears the app-wide tracking state each time the activity stops. The catch makes sure
	 * super.onStop is still reached, which Android requires.
	 */
	@Override
	protected void onStop() {
		try {

			App.getInstance().resetTrackingState();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
	}


	/**
	 * Offers to download the URL or to open it in an external player.
	 */
	void showPlayOrDownloadDialog(final String url, final String download_id)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.play_or_download_label));
		alertDialog.setIcon(R.drawable.play_circle);
		alertDialog.setMessage(getString(R.string.looks_activated_external_player_play_or_download_mess));



		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.download_label),

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();


						try
						{

							// Only the write permission is checked. When it is denied, read and
							// write are requested under code 100, and the snackbar asks the user
							// to tap Download again once granted.
							int permissionCheck = ContextCompat.checkSelfPermission(WebPlayerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

							if (permissionCheck == PackageManager.PERMISSION_DENIED)
							{
								{
									// in case no permissions we show the Snack and then call request
									Snackbar snackbar = Snackbar
											.make(findViewById(R.id.activity_web_player), R.string.please_grant_permissions_retry_mess, Snackbar.LENGTH_LONG);
									snackbar.show();
									ActivityCompat.requestPermissions(WebPlayerActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
											100);

								}
							}
							else if (permissionCheck == PackageManager.PERMISSION_GRANTED)
							{
								// run downloader


										Set<String> dls = new HashSet<String>(App.getInstance().prefs.getStringSet("dls", new HashSet<String>()));
										// The set from getStringSet is copied before this add,
										// because SharedPreferences forbids changing the returned
										// set. The id is saved under "dls" and App.downloadMovie
										// then starts the download using the title and img_url
										// extras.
										dls.add("" + download_id);
										App.getInstance().prefs.edit().putStringSet("dls", dls).apply();

										App.getInstance().downloadMovie(WebPlayerActivity.this, Uri.parse(url), getIntent().getStringExtra("title"),  getIntent().getStringExtra("img_url"));

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});


		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.play_external_player_mess),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						// The launch is posted 200 ms after the dialog is dismissed. The Handler
						// is created on the main thread, so the Runnable runs there too.
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									final Intent iv = new Intent(Intent.ACTION_VIEW);

									//we try to open with the external player if set

									int ind = App.getInstance().prefs.getInt("player_index", 4);

									if (ind == 0)
									{
										iv.setPackage("com.mxtech.videoplayer.ad");
									}
									else if (ind == 1)
									{
										iv.setPackage("org.videolan.vlc");
									}
									else if (ind == 2)
									{
										iv.setPackage("com.mxtech.videoplayer.pro");
									}
									else if (ind == 3)
									{
										iv.setPackage("com.bsplayer.bspandroid.free");
									}

									// The type is always sent as video/mp4, whatever the real
									// format of the stream.
									iv.setDataAndType(Uri.parse(url), "video/mp4");

									// If no app can handle the intent, startActivity throws and
									// the catch shows a toast. The timer is cancelled and the
									// activity finishes only after a successful start.
									startActivity(iv);

									adTimer.cancel();
									finish();

								}
								catch (Exception e)
								{
									e.printStackTrace();

									Toast.makeText(getBaseContext(), getString(R.string.could_not_start_ext_player_mess), Toast.LENGTH_LONG).show();
								}
							}
						}, 200);
					}
				});






		try {
			alertDialog.show();
		} catch (Exception eee) {

			eee.printStackTrace();

		}


	}

	/**
	 * Both fields are set only in onCreate. castSession is the session current at that moment and
	 * does not follow later connects or disconnects.
	 */
	private CastSession castSession;
	private SessionManager sessionManager;

	/**
	 * Uses the same download branch as showPlayOrDownloadDialog. Its negative button sends the URL
	 * to the Cast receiver instead of an external player.
	 */
	void showCastOrDownloadDialog(final String url, final String download_id)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.cast_or_download_label));
		alertDialog.setIcon(R.drawable.ic_action_cast);
		alertDialog.setMessage(getString(R.string.looks_connected_chromecast_play_or_download_mess));



		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.download_label),

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						try
						{

							int permissionCheck = ContextCompat.checkSelfPermission(WebPlayerActivity.this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE);
							if (permissionCheck == PackageManager.PERMISSION_DENIED)
							{
								{
									// in case no permissions we show the Snack and then call request
									Snackbar snackbar = Snackbar
											.make(findViewById(R.id.activity_web_player), getString(R.string.please_grant_permissions_retry_mess), Snackbar.LENGTH_LONG);
									snackbar.show();
									ActivityCompat.requestPermissions(WebPlayerActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
											100);

								}
							}
							else if( permissionCheck == PackageManager.PERMISSION_GRANTED)
							{
								// run downloader

										Set<String> dls = new HashSet<String>(App.getInstance().prefs.getStringSet("dls", new HashSet<String>()));
										dls.add("" + download_id);
										App.getInstance().prefs.edit().putStringSet("dls", dls).apply();

										App.getInstance().downloadMovie(WebPlayerActivity.this, Uri.parse(url),  getIntent().getStringExtra("title"), getIntent().getStringExtra("img_url"));



							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});


		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.play_on_chromecast_label),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						Toast.makeText(getBaseContext(), R.string.connecting_to_chromecast_label, Toast.LENGTH_LONG).show();

						castToChromecast(url);
					}
				});






		try {
			alertDialog.show();
		} catch (Exception eee) {

			eee.printStackTrace();

		}


	}
	/**
	 * With no session the activity just closes. With a session but no RemoteMediaClient, it only
	 * shows a toast and stays open.
	 */
	void castToChromecast(String url)
	{


		if(castSession== null)
		{

			adTimer.cancel();
			finish();
		}
		else
		{

			final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();


			if(remoteMediaClient == null)
			{


				Toast.makeText(getBaseContext(),R.string.no_chromecast_found_mess,Toast.LENGTH_LONG).show();

			}
			else {



				// On the first status update after the load request, opens
				// ExpandedCastControlsActivity and removes itself so later updates do not open it
				// again. It then stops the ad timer and finishes.
				final RemoteMediaClient.Listener  listener = new RemoteMediaClient.Listener() {
					@Override
					public void onStatusUpdated() {

						Intent tEie = new Intent(WebPlayerActivity.this, ExpandedCastControlsActivity.class);
						startActivity(tEie);
						remoteMediaClient.removeListener(this);
						adTimer.cancel();
						WebPlayerActivity.this.finish();
					}

					@Override
					public void onMetadataUpdated() {

					}

					@Override
					public void onQueueStatusUpdated() {

					}

					@Override
					public void onPreloadStatusUpdated() {

					}

					@Override
					public void onSendingRemoteMediaRequest() {

					}

					@Override
					public void onAdBreakStatusUpdated() {

					}
				};

				remoteMediaClient.addListener(listener);



				// The title comes from "title_simple", while the download path uses "title".
				String title = getIntent().getStringExtra("title_simple");
				String img_url = getIntent().getStringExtra("img_url");

				MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

				movieMetadata
						.putString(MediaMetadata.KEY_TITLE, title);

				// The subtitle is a fixed label unless an "episode" extra is present.
				String subb = "BOX IPTV";
				if (getIntent().getStringExtra("episode") != null) {
					subb = getIntent().getStringExtra("episode");
				}

				movieMetadata
						.putString(MediaMetadata.KEY_SUBTITLE, subb);




				movieMetadata.addImage(new WebImage(Uri.parse(img_url)));

				String BIG_POSTER_URL= getIntent().getStringExtra("BIG_POSTER_URL");

				// The second image is added only if the value is longer than 15 characters and
				// contains "http", which filters out short or non-URL values.
				if(BIG_POSTER_URL != null && BIG_POSTER_URL.length() > 15 &&  BIG_POSTER_URL.contains("http"))
				{
					movieMetadata.addImage(new WebImage(Uri.parse(BIG_POSTER_URL)));

				}

				// The receiver is told the stream is buffered, with content type video/mp4.
				MediaInfo mediaInfo = new MediaInfo.Builder(url)
						.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
						.setContentType("video/mp4")
						.setMetadata(movieMetadata)
						.build();

				// Autoplay starts at position 0. The status update this triggers reaches the
				// listener registered above.
				remoteMediaClient.load(mediaInfo, true, 0);
			}
		}
	}



	/**
	 * Shows the page once loading ends and schedules the one-time remote-control hint.
	 */
	class WebPlayerResourceClient extends XWalkResourceClient {


		boolean loaded = false;

		public WebPlayerResourceClient(XWalkView xwalkView) {
			super(xwalkView);
		}

		@Override
		public void onLoadStarted(XWalkView view, String url) {
			super.onLoadStarted(view, url);
		}

		@Override
		public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {

			return super.shouldInterceptLoadRequest(view, url);
		}


		@Override
		public void onLoadFinished(XWalkView view, final String url) {
			super.onLoadFinished(view, url);

			// Runs on every finished load, including the fallback URL loaded when leaving.
			progressLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);

			// The hint is scheduled only if it has not appeared in this activity and has not been
			// turned off for good. The check runs 6 s later on the main thread, using the url
			// captured for this load.
			if(!remoteHintShown && !App.getInstance().prefs.getBoolean("done_shown_remote_helps",false))
			{
				Handler handler= new Handler();
				handler.postDelayed(new Runnable(){

					@Override
					public void run()
					{

						// The hint applies only to URLs containing "openload" while the device is an
						// Amazon or Android TV one, and only when the remote-control app's package is not
						// installed.
						if((url.contains("openload") && (App.amazonDevice || App.androidTvDevice)))
						{
							if(!isPackageInstalled("com.cetusplay.remotephone"))
							{
								// Set before the dialog appears, so loads that finish later in
								// this activity do not schedule another hint.
								remoteHintShown = true;
								AlertDialog alertDialog = new AlertDialog.Builder(WebPlayerActivity.this).create();
								alertDialog.setTitle(getString(R.string.firetv_remote_title));

								alertDialog.setIcon(R.drawable.ic_stat_settings_remote);
								alertDialog.setMessage(getString(R.string.openload_firetv_remote_needed));
								// Opens the remote app's store page through ACTION_VIEW. If that
								// fails, for example because no app can handle it, the error is
								// only logged.
								alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
										getString(R.string.download_cetus_player_label),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {

												dialog.dismiss();
												try {
													final Intent iv = new Intent(Intent.ACTION_VIEW);
													String gplay = "https://play.google.com/store/apps/details?id=com.cetusplay.remotephone";
													iv.setData(Uri.parse(gplay));
													startActivity(iv);
												} catch (Exception e) {
													e.printStackTrace();
												}

											}
										});
								// Stores done_shown_remote_helps, so the hint check at the start
								// of onLoadFinished stops scheduling the hint in every later
								// activity.
								alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.do_not_show_this_again_label),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

												dialog.dismiss();
												App.getInstance().prefs.edit().putBoolean("done_shown_remote_helps",true).apply();

											}
										});


								alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel_label),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

												dialog.dismiss();


											}
										});


								// Back and outside taps cannot close the dialog, so the user must
								// choose one of the three buttons.
								alertDialog.setCancelable(false);
								try {
									alertDialog.show();
								} catch (Exception eee) {

									eee.printStackTrace();

								}


							}

						}

					}
				}, 6000);
			}

		}

	}

	/**
	 * Returns true when PackageManager can resolve the package. NameNotFoundException leaves the
	 * result false.
	 */
	private boolean isPackageInstalled(String packagename) {
		boolean retr = false;

		try {
			PackageManager pm = getPackageManager();
			pm.getPackageInfo(packagename, 0);
			retr = true;

		} catch (PackageManager.NameNotFoundException e) {

		}

		return retr;
	}

	// sends a synthetic touch to the player view
	void sendTouch()
	{
		// Both events share downTime, so the up closes the gesture that the down opened.
		final long downTime = SystemClock.uptimeMillis();
		final long eventTime = SystemClock.uptimeMillis() + 100;

		float x = 0.0f;
		float y = 0.0f;

		final int metaState = 0;

		// An ACTION_DOWN at the view's top-left corner (0, 0), then an ACTION_UP 100 ms later.
		final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, metaState);
		webView.dispatchTouchEvent(downEvent);
		final MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime,  MotionEvent.ACTION_UP, x, y, metaState);

		Toast.makeText(getBaseContext(), "touch",Toast.LENGTH_SHORT).show();
		// Dispatch touch event to view
		webView.dispatchTouchEvent(motionEvent);

	}



	/**
	 * Mapper codes 0, 4 and 5 each become a tap on the page and the key is reported as handled.
	 * Every other code goes to AppCompatActivity's handling and returns its result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;

		int press = keyMapper.toDirection(event);
		switch (press)
		{

			case 0:
			{
				sendTouch();

			}
			break;
			case 4:
			{
				sendTouch();

			}
			break;
			case 5:
			{
				sendTouch();
			}
			break;
			default:

				ret = super.onKeyDown(keyCode, event);

		}//switch

		return ret;


	}// onKeyDown




	/**
	 * Applies the same mapping as onKeyDown to generic motion input, such as joystick or hover
	 * events.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {

		boolean ret = true;

		int press = keyMapper.toDirection(event);
		switch (press) {

			case 0: {

				sendTouch();

			}
			break;


			case 4: {


				sendTouch();

			}
			break;
			case 5: {
				sendTouch();
			}
			break;
			default:

				ret = super.onGenericMotionEvent(event);

		}//switch


		return ret;
	}


}
