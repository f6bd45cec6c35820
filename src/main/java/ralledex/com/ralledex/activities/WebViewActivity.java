/*
 * Shows the "url" intent extra in a full-screen Crosswalk XWalkView, with the same self-restarting
 * interstitial ad timer and exit confirmation as WebPlayerActivity, but without download, cast or
 * remote-key handling. The timer is cancelled on a confirmed exit and again in onDestroy. The
 * progress layout is hidden when a page finishes loading.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class WebViewActivity extends AppCompatActivity
{

	XWalkView webView;
	String url;
	View decorView;

	TextView loadingText;
	InterstitialAd interstitialAd;

	CountDownTimer adTimer;
	/**
	 * Counts finished timer cycles. Once it reaches App.maxRetries, the timer is not started
	 * again.
	 */
	int adCounter = 0;

	LinearLayout progressLayout;

	boolean remoteHintShown=false;
	/**
	 * Starts loading an interstitial only when data saver is off. If it is on, nothing is loaded
	 * and so nothing is ever shown.
	 */
	private void requestAd() {

		if (!App.dataSaverEnabled) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		loadingText = (TextView) findViewById(R.id.loading);
		webView = (XWalkView) findViewById(R.id.webview);
		MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersticial_ad));
		progressLayout= (LinearLayout) findViewById(R.id.progress_web);


		decorView = getWindow().getDecorView();
		try {
			sessionManager = CastContext.getSharedInstance(this).getSessionManager();
			castSession = sessionManager.getCurrentCastSession();
		}catch (Exception e){
			e.printStackTrace();
		}
		int uiOptions =View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);


		// The first finish can only request an ad, because no load has begun yet. Later finishes
		// show the ad if it loaded, then restart until adCounter reaches App.maxRetries; with
		// maxRetries 2, onFinish runs twice.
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




		// Blocks file-scheme pages from reading other files or cross-origin content, while
		// allowing JavaScript, web storage and windows opened by script.
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		webView.setResourceClient(new WebViewResourceClient(webView));

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);


		url = getIntent().getStringExtra("url");


		if (webView != null)
			webView.loadUrl(url);


	}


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
	 * Yes stops the ad timer, loads App.fallbackUrl to replace the current page, and then performs
	 * the normal back action. No only dismisses the dialog.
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
		alertDialog.setMessage("Do You want to exit the web page?");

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

							// Calls the superclass back handling directly so this override and its
							// dialog are not entered again.
							WebViewActivity.super.onBackPressed();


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
	 * Cancels the timer so it cannot finish, restart or show an ad after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (adTimer != null) {
			adTimer.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Tracking state is reset on every stop. Any exception is logged so super.onStop, which
		// Android requires, still runs.
		try {

			App.getInstance().resetTrackingState();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
	}


	/**
	 * Set in onCreate inside a try block. A failed Cast lookup leaves both null and the page still
	 * loads.
	 */
	private CastSession castSession;
	private SessionManager sessionManager;

	class WebViewResourceClient extends XWalkResourceClient {


		boolean loaded = false;

		public WebViewResourceClient(XWalkView xwalkView) {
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

			// Swaps the progress layout for the loaded page after every finished load, including
			// the fallback URL.
			progressLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);

			if(remoteHintShown)
			{
			}

		}

	}



}
