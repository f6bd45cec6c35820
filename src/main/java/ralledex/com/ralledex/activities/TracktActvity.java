/*
 * Runs Trakt's OAuth authorization page in a WebView and picks up the token JSON that the redirect
 * endpoint shows as page text. onCreate hands authUrl to startAuthorization, which configures the
 * WebView, registers HtmlBridge as the JavaScript object "HtmlViewer" and installs
 * LoginWebViewClient. When a matching page finishes loading, the client records its URL in
 * loadedUrl and injects script that sends the page HTML back to HtmlBridge.parseHTML. That method
 * runs on the bridge thread and checks loadedUrl again. It saves the tokens to the app's
 * preferences, then fetches the profile in an AsyncTask and finishes the activity.
 */
package ralledex.com.ralledex.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.uwetrottmann.trakt5.TraktV2;
import com.uwetrottmann.trakt5.entities.User;
import com.uwetrottmann.trakt5.entities.UserSlug;
import com.uwetrottmann.trakt5.enums.Extended;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import retrofit2.Response;

public class TracktActvity extends AppCompatActivity {
    WebView webView;
    /**
     * authUrl is both the first page loaded and, through its redirect_uri query parameter, the
     * source of the host that isRedirectPage accepts.
     */
    String authUrl = "https://api.trakt.tv/oauth/authorize?response_type=code&client_id=YOUR_TRAKT_CLIENT_ID%20&redirect_uri=https://app.example/projects/scripts/api/trakt/oauth";
    LinearLayout loaderLayout ;
    /**
     * Written by the WebViewClient callbacks on the UI thread and read by the bridge on its own
     * thread, hence volatile; it is null while a page is loading.
     */
    volatile String loadedUrl;

    /**
     * Compares only scheme and host, not path. The redirect_uri parameter is decoded by
     * getQueryParameter, trimmed and parsed, and the page matches when it is https and its host
     * equals the redirect host, ignoring case. A page on that host over http gives false, and so
     * does a null URL such as loadedUrl during a load.
     */
    private boolean isRedirectPage(String url) {
        String redirectUri = Uri.parse(authUrl).getQueryParameter("redirect_uri");
        if (url == null || redirectUri == null) return false;
        Uri redirect = Uri.parse(redirectUri.trim());
        Uri page = Uri.parse(url);
        return "https".equalsIgnoreCase(page.getScheme())
                && redirect.getHost() != null
                && redirect.getHost().equalsIgnoreCase(page.getHost());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trackt_actvity);

        // Both views must be found before startAuthorization runs, since the client callbacks set
        // their visibility.
        webView = findViewById(R.id.webview);
        loaderLayout = findViewById(R.id.loader);

        startAuthorization(authUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    void startAuthorization(String url)
    {
        // All settings, the bridge and the client are set before loadUrl, because an object added
        // with addJavascriptInterface only appears to pages loaded after the call.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The name "HtmlViewer" must match window.HtmlViewer in the script built in
        // onPageFinished.
        webView.addJavascriptInterface(new HtmlBridge(this),  "HtmlViewer");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setWebViewClient(new LoginWebViewClient());
        webView.loadUrl(url);
    }

    class HtmlBridge {
        private Context context;

        /**
         * parsed makes parseHTML act at most once per bridge, even if the redirect page is
         * injected again.
         */
        boolean parsed = false,handled = false;
        /** Instantiate the interface and set the context */
        HtmlBridge(Context c) {
            context = c;
        }
        /**
         * Called from JavaScript on a WebView background thread, not the UI thread; the annotation
         * and public access are what expose it to the page.
         */
        @JavascriptInterface
        public void parseHTML(String html)
        {
            // Checking loadedUrl again ties the call to the page that just finished; during a new
            // load it is null and the call is ignored.
            if(!parsed && isRedirectPage(loadedUrl)) {
                parsed = true;
                // The redirect page's text holds the token response as JSON
                Document doc = Jsoup.parse(html);
                String ss = doc.text().trim();
                try {
                    // Text that is not JSON, or a missing token key, throws JSONException and goes
                    // to the catch below.
                    JSONObject jObject = new JSONObject(ss);
                    final String access_token = jObject.getString("access_token");
                    final String refresh_token = jObject.getString("refresh_token");

                    if(access_token!=null && access_token.length()>=5)
                    {
                        // Each apply updates the in-memory preferences at once, so loadProfile,
                        // which runs later, reads these tokens back.
                        App.getInstance().prefs.edit().putBoolean("trakt_user_logged_in",true).apply();
                        App.getInstance().prefs.edit().putString("trakt_access_token",access_token).apply();
                        App.getInstance().prefs.edit().putString("trakt_refresh_token",refresh_token).apply();

                                // The raw AsyncTask receives the empty String array given to
                                // execute as its params array, which is why the cast to String[]
                                // in doInBackground holds; calling execute with no arguments would
                                // pass an Object[] and fail the cast.
                                new AsyncTask() {
                                    @Override
                                    protected Object doInBackground(Object[] objects) {
                                        return loadProfile((String[]) objects);
                                    }

                                    @Override
                                    protected void onPostExecute(Object o) {
                                        showResultAndFinish((String) o);
                                    }

                                    // Returns the username only when the profile call succeeds. A
                                    // failed response, a missing body, images or avatar, or any
                                    // thrown exception yields null. Name and avatar are stored
                                    // before the event is posted, so subscribers can read them.
                                    protected String loadProfile(String... params) {
                                        TraktV2 TRAKT = new TraktV2(getString(R.string.trakt_client_id));
                                        TRAKT.accessToken(App.getInstance().prefs.getString("trakt_access_token",""));
                                        TRAKT.apiKey(getString(R.string.trakt_client_id));
                                        TRAKT.refreshToken(App.getInstance().prefs.getString("trakt_refresh_token",""));

                                        try {


                                            Response<User> pp = TRAKT.users().profile(UserSlug.ME, Extended.FULL).execute();
                                            if (pp.isSuccessful() ) {
                                                String username = pp.body().username;
                                                String avatar = pp.body().images.avatar.full;


                                                App.getInstance().prefs.edit().putString("trakt_user_name",username).apply();
                                                App.getInstance().prefs.edit().putString("trakt_avatar",avatar).apply();
                                                EventBus.getDefault().post(App.TRAKT_TV_EVENT.USER_LOGGED_IN);
                                                return username;
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    // Runs on the UI thread through onPostExecute. The activity
                                    // finishes whether or not a name came back, and the stored
                                    // tokens and logged-in flag stay set either way.
                                    protected void showResultAndFinish(String s) {
                                        super.onPostExecute(s);
                                        if(s!=null) {
                                            Toast.makeText(getBaseContext(), getString(R.string.hello_label) + s.toUpperCase() + getString(R.string.successfully_linked_trakt_tv_account_mess), Toast.LENGTH_LONG).show();
                                        }
                                        finish();
                                    }
                                }.execute(new String[0]);
                    }
                    else
                    {
                        Toast.makeText(getBaseContext(),R.string.error_retry_later_mess,Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a JSON failure the page is shown again and the loader hidden, on the UI
                    // thread, as the bridge is called on another. Because parsed stays true, this
                    // screen never tries again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.VISIBLE);
                            loaderLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    public class LoginWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the default, so the WebView follows every link and redirect itself and each
            // page reaches onPageStarted and onPageFinished.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing loadedUrl here means a bridge call that arrives while the next page loads
            // is rejected by isRedirectPage.
            loadedUrl = null;
            loaderLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            try {
                // Hides the keyboard left up from the login form; any failure is only logged.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loaderLayout.setVisibility(View.GONE);

            // Set before the script is injected so that parseHTML, which checks loadedUrl, sees
            // this page.
            loadedUrl = url;

            if(url.contains("/foo.txt") && isRedirectPage(url))
            {
                // The loader stays shown while the bridge parses and the profile loads; the JSON
                // failure path hides it again.
                loaderLayout.setVisibility(View.VISIBLE);

                // Hand the page's HTML to the JavaScript bridge for parsing
                String javascript = "javascript:window.HtmlViewer.parseHTML ('<html>'+document.documentElement.innerHTML+'</html>');";

                try
                {
                    // Loading a javascript: URL runs the script in the current page instead of
                    // navigating away.
                    webView.loadUrl(javascript);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
