package ralledex.com.ralledex;

import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import ralledex.com.ralledex.events.SourcesFoundEvent;
import ralledex.com.ralledex.events.SystemEvent;
import ralledex.com.ralledex.models.ChannelEntry;
import ralledex.com.ralledex.models.ChannelGroup;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.tv.StreamResolver;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class App extends MultiDexApplication {

	public static String currentLink;
	public static String currentImage;
	public static String currentName;
	public static String currentQuery;
	public static String currentType;
	public static String currentServer;
	public static XWalkView mainWebView;
	public static XWalkView helperWebView;
	public static XWalkView embedWebView;
	public static ArrayList<ChannelGroup> channelGroups = new ArrayList<>();
	public static boolean loaded = false;
	public static String sourceMode = "BACKUP";
	public static String extraQuery = "";
	public static String extraToken = "";
	public static int defaultLimit = 8;
	public static boolean refreshPending = false;

	// base address of the API server
	public static String baseUrl = "";

	public static ArrayList<ChannelEntry> channelList2 = new ArrayList<>();

	public String ajaxToken = "";

	public DownloadManager downloadManager;
	public SharedPreferences prefs;

	public ArrayList<VideoSource> videoSources2 = new ArrayList<>();

	class PageLoadClient extends XWalkResourceClient {
		public PageLoadClient(XWalkView view) {
			super(view);
		}

		@Override
		public void onLoadFinished(final XWalkView view, final String url) {
			super.onLoadFinished(view, url);
		}

	}

	private class ChannelFetchTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... lpmp) {
			return StreamResolver.fetchLinkSuffix(lpmp[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.length() == 0) {
				return;
			}

			String mWebUrl = "" + currentChannel.url + result;
			try {
				currentChannel.url = mWebUrl;
				castChannel(null, currentChannel, null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private class AltStreamLinkTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... lpms) {
			return StreamResolver.fetchAltLinkSuffix(lpms[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.length() == 0) {
				return;
			}

			String mWebUrl = "" + currentChannel.url + result;
			try {
				currentChannel.url = mWebUrl;
				castChannel(null, currentChannel, null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private class BackupStreamLinkTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... lpms) {
			return StreamResolver.fetchBackupLinkSuffix(lpms[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.length() == 0) {
				return;
			}

			String mWebUrl = "" + currentChannel.url + result;
			try {
				currentChannel.url = mWebUrl;
				castChannel(null, currentChannel, null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	public void resolveLinks(final ArrayList<String> foundUrls) {

		if (rdLoading == false) {
			return;
		}

		if (getInstance().prefs.getBoolean("rd_signed_in", false)) {
			String rdUnrestrictUrl = "https://api.real-debrid.com/rest/1.0/unrestrict/link";

			for (final String link : foundUrls) {

				if (rdLoading == false) {
					break;
				}

				StringRequest stringRequest = new StringRequest(Request.Method.POST, rdUnrestrictUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						if (rdLoading == false) {
							return;
						}

						JSONObject obj = null;
						try {
							obj = new JSONObject(response);
						}
						catch (JSONException e2) {
							e2.printStackTrace();
						}
						try {
							String fileSize = obj.getString("filesize");
							String downloadUrl = obj.getString("download");
							String fileName = obj.getString("filename");
							int streamable = obj.getInt("streamable");

							if (streamable == 1) {
								String host = obj.getString("host");
								try {
									if (host.contains(".")) {
										String[] splitHost = host.split("\\.");
										host = splitHost[0].toUpperCase();
									}
								}
								catch (Exception e3) {
									e3.printStackTrace();
								}
								// detect video quality
								String quality = "1080p";
								long fileSize2 = Long.parseLong(fileSize);
								if (fileSize2 < (1500 * 1000 * 1000)) {
									quality = "720p";
								}

								// detect again from filename
								try {
									if (fileName.contains("720p")) {
										quality = "720p";
									}

									if (fileName.contains("1080p")) {
										quality = "1080p";
									}

									if (fileName.contains("360p")) {
										quality = "360p";
									}

									if (fileName.contains("480p")) {
										quality = "480p";
									}

								}
								catch (Exception e3) {
									e3.printStackTrace();
								}

								VideoSource source = new VideoSource();
								if (fileSize.length() > 3) {
									fileSize = formatSize(Long.parseLong(fileSize));
									source.label = quality + " [" + fileSize + "][" + host.toUpperCase() + "][RDebrid]";
								}
								else {
									source.label = quality + " - [RDebrid]";
								}
								source.realDebrid = true;
								source.url = downloadUrl;
								EventBus.getDefault().post(source);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						SharedPreferences prefs2 = getInstance().prefs;
						String tokenStr = prefs2.getString("rd_access_token", "");
						params.put("Authorization", "Bearer " + tokenStr);
						return params;
					}

					@Override
					public Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("link", link);
						return params;
					}

				};
				getInstance().addToRequestQueue(stringRequest, link);
			}

		}

		else {

			for (final String link : foundUrls) {

				if (!link.contains("openload.") && !link.contains("oload.")) {
					continue;
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						VideoSource source = new VideoSource();
						source.url = link;
						source.label = App.this.buildStreamLabel(link);
						EventBus.getDefault().post(source);

					}
				}, 1000);
			}
		}
	}

	boolean rdLoading = false;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(SystemEvent event) {
		if (event.action == SystemEvent.ACTION.STOP_LOADING_RD) {
			rdLoading = false;
		}
	}

	public void loadSimilarMovies(final Movie m) {

		String movieName = m.getTitle();
		try {
			movieName = URLEncoder.encode(movieName, "UTF-8");
		}
		catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		movieName = movieName.replace("'", "ffhq");

		String urlStr = baseUrl + "/api_v2/code/main/get_similar_movies_v3.php?server=" + m.getServer() + "&q=" + movieName + "&year=" + m.year;
		JsonArrayRequest jsObjRequest = new JsonArrayRequest(urlStr, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				for (int i = 0; i < response.length(); i++) {
					try {
						JSONObject obj = response.getJSONObject(i);
						String documentTitle = obj.getString("title");
						String documentImageUrl = obj.getString("url");
						String documentServer = obj.getString("server");
						String documentQuality = obj.getString("quality");

						if (documentServer.equalsIgnoreCase("is_movies") && m.getTitle().equalsIgnoreCase(documentTitle)) {
							Movie mv = new Movie();
							mv.setUrl(documentImageUrl);
							mv.setQuality(documentQuality);

							loadEmbedSources(mv);
						}
						else if (documentServer.equalsIgnoreCase("fmovies_io")) {
							if (!getInstance().prefs.getBoolean("rd_signed_in", false)) {
								videoSources2.clear();
								embedWebView.loadUrl(documentImageUrl);

							}
						}
					}
					catch (JSONException e2) {
						e2.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		getInstance().addToRequestQueue(jsObjRequest, urlStr);
	}

	public static String cartoonHdAjaxUrl = "https://cartoonhd.global/ajax";
	public static String flixanityAjaxUrl = "https://flixanity.mobi/ajax";
	public static String tnEmbedsPath = "tnembeds.php";
	public static String flixEmbedScript = "gonlflhyad.php";
	public static String episodeEmbedAction = "getEpisodeEmb";
	public static String movieEmbedAction = "getMovieEmb";

	void loadEmbedSources(final Movie m) {
		String url = flixanityAjaxUrl + "/" + flixEmbedScript;
		if (m.getUrl().contains("cartoonhd")) {
			url = cartoonHdAjaxUrl + "/" + tnEmbedsPath;
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ArrayList<VideoSource> sourceList = new ArrayList<VideoSource>();
				if (response.length() > 20) {

					try {
						JSONObject obj = new JSONObject(response);
						if (response.contains("google") || response.contains("blogspot.com") || response.contains("akamaized.")) {
							JSONArray mNames = obj.names();

							for (int x = 0; x < mNames.length(); x++) {

								try {
									String key = mNames.getString(x);
									JSONObject jsonObject = obj.getJSONObject(key);
									String embedUrl = jsonObject.getString("embed");
									String type = jsonObject.getString("type");

									if (type.contains("-")) {
										try {
											String[] split = type.split("-");
											type = split[1];
										}
										catch (Exception e1) {
											e1.printStackTrace();
										}
									}
									if (type.contains("blogspot") || type.contains("google") || type.contains("akamaized.")) {
										Document iframeDocument = Jsoup.parse(embedUrl);
										Elements iframes = iframeDocument.a("IFRAME");
										String iframeSourceUrl = iframes.get(0).f("src");

										VideoSource source = new VideoSource();
										source.url = iframeSourceUrl.replace("\\", "");
										source.label = type + " - [" + App.getInstance().extractDomain(source.url) + "]";
										if (!sourceList.contains(source)) {
											sourceList.add(source);
										}
									}
								}
								catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}

						JSONArray names = obj.names();

						for (int i = 0; i < names.length(); i++) {

							try {
								String key = names.getString(i);
								JSONObject jsonObject = obj.getJSONObject(key);
								String embedUrl = jsonObject.getString("embed");
								String type = jsonObject.getString("type");

								if (type.contains("blogspot") || type.contains("google") || response.contains("akamaized.")) {
									continue;
								}

								Document iframeDocument = Jsoup.parse(embedUrl);
								Elements iframes = iframeDocument.a("IFRAME");
								String iframeSourceUrl = iframes.get(0).f("src");

								VideoSource source = new VideoSource();
								source.label = type;
								source.url = iframeSourceUrl.replace("\\", "");
								source.label = getInstance().buildStreamLabel(source.url);
								if (!sourceList.contains(source)) {
									sourceList.add(source);
								}
							}
							catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					catch (Exception e1) {
						e1.printStackTrace();
					}

					if (sourceList.size() > 0) {
						SourcesFoundEvent event = new SourcesFoundEvent();
						for (VideoSource ev : sourceList) {
							event.sources.add(ev);
						}
						EventBus.getDefault().post(event);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", movieEmbedAction);
				params.put("idEl", m.getId());
				params.put("token", ajaxToken);
				params.put("nopop", "");
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				params.put("x-requested-with", "XMLHttpRequest");
				params.put("referer", m.getUrl());
				params.put("cookie", "BDC=2244c21a9db5723c5b71e11e24498db4; expires=Thu, 31-Dec-37 23:55:55 GMT; path=/");
				return params;
			}
		};

		getInstance().getRequestQueue().add(stringRequest);
	}

	void loadEpisodeLink(final String show_title, String season, final String episode_number) {

		String movieName = show_title;
		try {
			movieName = URLEncoder.encode(movieName, "UTF-8");
		}
		catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		String urlStr = baseUrl + "/api_v2/code/main/get_episode_link.php?q=" + movieName + "&season=" + season;
		JsonArrayRequest jsObjRequest = new JsonArrayRequest(urlStr, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				for (int i = 0; i < response.length(); i++) {
					try {
						JSONObject obj = response.getJSONObject(i);
						obj.getString("title");
						String documentImageUrl = obj.getString("url");

						if (documentImageUrl == null || documentImageUrl.length() <= 10) {
							continue;
						}

						documentImageUrl += "?p=" + episode_number + "&s=4";
						embedWebView.loadUrl(documentImageUrl);
						return;

					}
					catch (JSONException e2) {
						e2.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		getInstance().addToRequestQueue(jsObjRequest, urlStr);
	}

	private void checkDownloadStatus() {

		if (downloadId != -1) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = c.getInt(columnIndex);
				int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
				int reason = c.getInt(columnReason);

				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					Toast.makeText(this, "DOWNLOAD SUCCESSFUL", 1).show();
					break;
				case DownloadManager.STATUS_FAILED:
					String errorMessage = "";
					switch (reason) {
					case DownloadManager.ERROR_CANNOT_RESUME:
						errorMessage = "ERROR_CANNOT_RESUME";
						break;
					case DownloadManager.ERROR_DEVICE_NOT_FOUND:
						errorMessage = "ERROR_DEVICE_NOT_FOUND";
						break;
					case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
						errorMessage = "ERROR_FILE_ALREADY_EXISTS";
						break;
					case DownloadManager.ERROR_FILE_ERROR:
						errorMessage = "ERROR_FILE_ERROR";
						break;
					case DownloadManager.ERROR_HTTP_DATA_ERROR:
						errorMessage = "ERROR_HTTP_DATA_ERROR";
						break;
					case DownloadManager.ERROR_INSUFFICIENT_SPACE:
						errorMessage = "ERROR_INSUFFICIENT_SPACE";
						break;
					case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
						errorMessage = "ERROR_TOO_MANY_REDIRECTS";
						break;
					case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
						errorMessage = "ERROR_UNHANDLED_HTTP_CODE";
						break;
					case DownloadManager.ERROR_UNKNOWN:
						errorMessage = "ERROR_UNKNOWN";
						break;
					}
					Toast.makeText(this, "DOWNLOAD FAILED: " + errorMessage, 1).show();
					break;
				}
			}
		}
	}

	void unrestrictLink(final String link) {

		if (getInstance().prefs.getBoolean("rd_signed_in", false)) {
			String rdUnrestrictUrl = "https://api.real-debrid.com/rest/1.0/unrestrict/link";

			StringRequest stringRequest = new StringRequest(Request.Method.POST, rdUnrestrictUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(response);
					}
					catch (JSONException e2) {
						e2.printStackTrace();
					}
					try {
						String fileSize = obj.getString("filesize");
						String downloadUrl = obj.getString("download");
						String fileName = obj.getString("filename");
						int streamable = obj.getInt("streamable");

						if (streamable == 1) {

							// detect video quality
							String quality = "1080p";
							long fileSize2 = Long.parseLong(fileSize);
							if (fileSize2 < (1500 * 1000 * 1000)) {
								quality = "720p";
							}

							// detect video quality from download file name
							try {

								if (fileName.contains("720p")) {
									quality = "720p";
								}
								if (fileName.contains("1080p")) {
									quality = "1080p";
								}
							}
							catch (Exception e4) {
								e4.printStackTrace();
							}

							VideoSource source = new VideoSource();

							String host = obj.getString("host");
							try {
								if (host.contains(".")) {
									String[] splitHost = host.split("\\.");
									host = splitHost[0].toUpperCase();
								}
							}
							catch (Exception e3) {
								e3.printStackTrace();
							}

							if (fileSize.length() > 3) {
								fileSize = formatSize(Long.parseLong(fileSize));
								source.label = quality + "[" + fileSize + "][" + host.toUpperCase() + "][RDebrid]";
							}
							else {
								source.label = quality + " - [RDebrid]";
							}
							source.realDebrid = true;
							source.url = downloadUrl;
							EventBus.getDefault().post(source);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					SharedPreferences prefs2 = getInstance().prefs;
					String tokenStr = prefs2.getString("rd_access_token", "");
					params.put("Authorization", "Bearer " + tokenStr);
					return params;
				}

				@Override
				public Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("link", link);
					return params;
				}

			};
			getInstance().addToRequestQueue(stringRequest, link);
		}
	}

	public static long downloadId = -1;

	public static void playEpisode(String season, String episode_numb) {
		if (channelList2.size() == 0) {
			return;
		}

		boolean found = false;

		for (ChannelEntry ch : channelList2) {
			if (ch.matches(season, episode_numb)) {
				if (!found) {
					found = true;
					fetchGcdnLinks(ch.id);
				}
			}
		}
	}
}
