/*
 * Shows a splash screen with a version line, then opens MainActivity after a 4-second delay.
 * Without extras, the first launch stacks an intro screen on top of MainActivity, choosing the TV
 * intro when App.androidTvDevice is set. When extras carry a message, loadSharedMovie fetches one
 * movie from the backend, records the notification in the database, and after the delay hands the
 * movie to MainActivity; an empty, malformed or failed response goes to MainActivity without it.
 * Each path ends by finishing this activity so it is not left on the back stack.
 */
package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.NotificationItem;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

	/** Duration of wait **/
	private final static int SPLASH_DISPLAY_LENGTH = 4000;
	TextView versionText;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		versionText = (TextView) findViewById(R.id.version);

		// The year comes from the current calendar and " Pro" is added when data saver is on;
		// NameNotFoundException leaves the layout's text, while any other exception sets a
		// fallback line.
		try {
			PackageInfo pInfo = null;

				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			String versionName = pInfo.versionName;
			String year = "" + Calendar.getInstance().get(Calendar.YEAR) ;
			String suffix = "";
			if (App.dataSaverEnabled) {
				suffix = " Pro";
			}
			versionText.setText("©" + year + " Example Player, v"+ versionName + suffix)  ;


		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			versionText.setText("© Sample Studio");

		}

		String message;
		String title;
		String server;
		String movieID;

		//check if this open from notification

		if (getIntent().getExtras() != null && ! getIntent().getExtras().isEmpty()) {
			Bundle bundle  = getIntent().getExtras();

			bundle.getString("not_type");
			title = bundle.getString("title");
			movieID = bundle.getString("movie_id");
			server = bundle.getString("server");
			message = bundle.getString("message");

			if (message == null) {
				/* New Handler to start the Menu-Activity
				 * and close this Splash-Screen after some seconds.*/
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						/* Create an Intent that will start the Menu-Activity. */
						Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
						SplashScreenActivity.this.startActivity(mainIntent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						SplashScreenActivity.this.finish();
					}
				}, SPLASH_DISPLAY_LENGTH);
			} else {
				loadSharedMovie(message, movieID, server, title);
			}



		} else {
			/* New Handler to start the Menu-Activity
			 * and close this Splash-Screen after some seconds.*/
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					try {
						// FSIntro defaults to true and is cleared before the activities start, so
						// later launches skip the intro even if starting fails here.
						if (App.getInstance().prefs.getBoolean("FSIntro", true)) {
							App.getInstance().prefs.edit().putBoolean("FSIntro", false).apply();

							if (App.androidTvDevice || App.androidTvDevice) {
								// MainActivity sits below the intro in the task, so backing out of
								// the intro lands on MainActivity.
								TaskStackBuilder.create(SplashScreenActivity.this)
										.addNextIntentWithParentStack(new Intent(SplashScreenActivity.this, MainActivity.class))
										.addNextIntent(new Intent(SplashScreenActivity.this, IntroActivityFireTV.class))
										.startActivities();
							} else {
								TaskStackBuilder.create(SplashScreenActivity.this)
										.addNextIntentWithParentStack(new Intent(SplashScreenActivity.this, MainActivity.class))
										.addNextIntent(new Intent(SplashScreenActivity.this, IntroActivity.class))
										.startActivities();
							}

						} else {
							Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
							SplashScreenActivity.this.startActivity(mainIntent);
							overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

						}
					} catch (Exception e) {
						// Any exception in the intro path falls back to a plain MainActivity
						// start.
						Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
						SplashScreenActivity.this.startActivity(mainIntent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}


					SplashScreenActivity.this.finish();
				}
			}, SPLASH_DISPLAY_LENGTH);


		}



	}


	/**
	 * Builds a GET URL from App.backendServer with server and id as query parameters and expects a
	 * JSON array whose first object is the movie.
	 */
	void loadSharedMovie(String msg, String id, String server, String title) {

		Movie movie = new Movie();

		String url = App.backendServer + "/api_v2/code/get_single_movie_by_id.php?server=" + server + "&id=" + id;
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
				(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {

						// An empty array opens MainActivity right away, without a movie and
						// without the delay.
						if (response.length() < 1) {
							/* Create an Intent that will start the Menu-Activity. */
							Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
							SplashScreenActivity.this.startActivity(mainIntent);
							overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							SplashScreenActivity.this.finish();

						} else {
							try {

								JSONObject jsonChannel = response.getJSONObject(0);
								movie.setServer(jsonChannel.getString("server"));


								// For "cafemovie", url_android is kept only if it contains ">>";
								// otherwise url is used, e.g. a url_android without ">>" is
								// replaced by url.
								if (movie.getServer().equals("cafemovie")) {
									movie.setUrl(jsonChannel.getString("url_android"));

									if (! movie.getUrl().contains(">>")) {
										movie.setUrl(jsonChannel.getString("url"));
									}
								} else {
									movie.setUrl(jsonChannel.getString("url"));
								}

								// getString throws JSONException for a missing key; the outer
								// catch then opens MainActivity without a movie, and no
								// notification is saved.
								movie.setTitle(jsonChannel.getString("title_with_year"));
								movie.setCast(jsonChannel.getString("cast"));
								movie.setInfoUrl(jsonChannel.getString("info_url"));
								movie.setImageUrl(jsonChannel.getString("img_url"));
								movie.setId(jsonChannel.getString("id"));
								movie.setQuality(jsonChannel.getString("quality"));
								movie.setRating(jsonChannel.getString("rating"));
								movie.setPlot(jsonChannel.getString("plot"));


								//save to shared history
								try {
									// Saving has its own try so a database failure does not stop
									// navigation; the date is the epoch time in milliseconds as a
									// string, and this runs before the image URL rewrite below.
									NotificationItem notificationItem = new NotificationItem();
									notificationItem.setMessage(msg);
									notificationItem.setMovie(movie);
									notificationItem.setTitle(title);
									String time = "" + System.currentTimeMillis();
									notificationItem.setDate(time);
									App.getInstance().dbHelper.addNotification(notificationItem);

								} catch (Exception e) {
									e.printStackTrace();
								}


								// Four server values replace img_url with a path built from
								// App.imageServer and the id, e.g. "fmovies_io" with id "55" gives
								// imageServer + "/images22/55.jpg"; other servers keep img_url.
								if (movie.getServer().equals("xmovies")) {
									String url = App.imageServer + "/images_new/movies_xmovies/" + movie.getId() + ".jpg";
									movie.setImageUrl(url);
								} else if (movie.getServer().equals("fmovies_io")) {
									String url = App.imageServer + "/images22/" + movie.getId() + ".jpg";
									movie.setImageUrl(url);
								} else if (movie.getServer().equals("fmovies_series_io")) {
									String url = App.imageServer + "/images22/" + movie.getId() + ".jpg";
									movie.setImageUrl(url);
								} else if (movie.getServer().equals("xmovies_series")) {
									String url = App.imageServer + "/images_new/series_xmovies/" + movie.getId() + ".jpg";
									movie.setImageUrl(url);
								}



								// The full splash delay starts only after the response arrives, so
								// the total wait is network time plus 4 seconds.
								new Handler().postDelayed(new Runnable(){
									@Override
									public void run() {


										/* Create an Intent that will start the Menu-Activity. */
										Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
										mainIntent.putExtra("movie", movie);
										SplashScreenActivity.this.startActivity(mainIntent);

										SplashScreenActivity.this.finish();
									}
								}, SPLASH_DISPLAY_LENGTH);

							} catch (Exception e) {
								Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
								SplashScreenActivity.this.startActivity(mainIntent);
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								SplashScreenActivity.this.finish();
							}

						}



					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors and timeouts, once the retry is used up, open
						// MainActivity without a movie.
						Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
						SplashScreenActivity.this.startActivity(mainIntent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						SplashScreenActivity.this.finish();
					}


				});

		// One retry with multiplier 1 doubles the timeout for the second try, e.g. a 10000 ms
		// first timeout becomes 20000 ms.
		jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs, 1, 1f));
		App.getInstance().addToRequestQueue(jsonArrayRequest, "MOVIES_SEARCH");

	}
}
