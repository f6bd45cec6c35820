/*
 * Links a Trakt account by the device-code flow. It asks Trakt for a device code and a short user
 * code, shows the user code, then polls the token endpoint until a token arrives or the code
 * expires. requestDeviceCode fills deviceCode, intervalSeconds and remainingMillis and starts the
 * countdown; each countdown round calls pollForToken and lowers remainingMillis by one interval. A
 * successful token response starts an AsyncTask that stores the tokens, fetches the profile, saves
 * name and avatar, sets loggedIn and finishes the screen. Volley requests go through the app's
 * shared request queue, and their listeners run on the main thread.
 */
package ralledex.com.ralledex.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tuyenmonkey.mkloader.MKLoader;
import com.uwetrottmann.trakt5.TraktV2;
import com.uwetrottmann.trakt5.entities.User;
import com.uwetrottmann.trakt5.entities.UserSlug;
import com.uwetrottmann.trakt5.enums.Extended;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class TraktActivationActivity extends AppCompatActivity {
    LinearLayout contentLayout;
    MKLoader loader;
    TextView codeText;
    String userCode;
    String deviceCode;
    /**
     * Milliseconds left before the device code expires, lowered by one interval after each poll.
     */
    int remainingMillis;
    int intervalSeconds;
    CountDownTimer countDownTimer;
    /**
     * Set only after the profile has been fetched; until then every poll and response goes ahead.
     */
    boolean loggedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trakt_activation);

        contentLayout = findViewById(R.id.main_content);
        loader = findViewById(R.id.loader);
        codeText = findViewById(R.id.activation_code_text);

        requestDeviceCode();
    }

    void requestDeviceCode()
    {
        // A body that fails to parse leaves jsonBody null, and no request is sent.
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject(
                    "{\n" +
                            "    \"client_id\": \"YOUR_TRAKT_CLIENT_ID\"\n" +
                            "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonBody!=null) {
            String url = "https://api.trakt.tv/oauth/device/code";
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url,jsonBody,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONObject ss = response;
                            try {
                                String device_code = ss.getString("device_code");
                                String user_code = ss.getString("user_code");
                                // A missing key throws JSONException before any field is changed,
                                // so the loader stays shown and no countdown starts.
                                int expires_in = ss.getInt("expires_in");
                                int interval = ss.getInt("interval");

                                deviceCode = device_code;
                                userCode = user_code;
                                intervalSeconds = interval;
                                // For example, expires_in 600 gives 600000 ms.
                                remainingMillis = expires_in*1000;

                                codeText.setText(""+userCode);
                                loader.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);
                                // Started only after the fields above are set, as each round reads
                                // intervalSeconds and remainingMillis and each poll sends
                                // deviceCode.
                                startCountdown();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e){}

                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Sent as the only extra header on each request.
                    params.put("Content-Type", "application/json");
                    return params;
                }
            };

            App.getInstance().getRequestQueue().add(postRequest);
        }

    }

    void pollForToken()
    {
        // Stops polls that the timer fires after the profile step has succeeded.
        if(loggedIn)return;
        // deviceCode is pasted into the JSON text as it is, so it must not contain quotes or
        // backslashes.
        String jsonText =
                "{\n" +
                "    \"code\": \""+deviceCode+"\",\n" +
                "    \"client_id\": \"YOUR_TRAKT_CLIENT_ID\",\n" +
                "    \"client_secret\": \"YOUR_TRAKT_CLIENT_SECRET\"\n" +
                "}";
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject(
                    jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonBody!=null) {
            String url = "https://api.trakt.tv/oauth/device/token";
            // Volley hands non-2xx statuses to the error listener, which does nothing, so a
            // pending or refused poll is simply repeated on the next round.
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url,jsonBody,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(!loggedIn) {
                                final JSONObject ss = response;
                                try {

                                    new AsyncTask() {
                                        @Override
                                        protected Object doInBackground(Object[] objects) {
                                            // The cast holds because execute receives an empty
                                            // String array, which becomes the params array itself.
                                            return fetchAndSaveProfile((String[]) objects);
                                        }

                                        // Runs on a background thread. The tokens are saved before
                                        // the profile call, so they stay stored even if the
                                        // profile fails and loggedIn stays false. Any exception,
                                        // including a missing token key or avatar, is logged, and
                                        // the result is true in every case.
                                        protected Boolean fetchAndSaveProfile(String... params) {
                                            try {
                                                String access_token = ss.getString("access_token");
                                                String refresh_token = ss.getString("refresh_token");

                                                App.getInstance().prefs.edit().putString("trakt_access_token", access_token).apply();
                                                App.getInstance().prefs.edit().putString("trakt_refresh_token", refresh_token).apply();

                                                TraktV2 TRAKT = new TraktV2(getString(R.string.trakt_client_id));
                                                TRAKT.accessToken(access_token);
                                                TRAKT.refreshToken(refresh_token);
                                                TRAKT.apiKey(getString(R.string.trakt_client_id));
                                                Response<User> pp = TRAKT.users().profile(UserSlug.ME, Extended.FULL).execute();
                                                if (pp.isSuccessful()) {
                                                    String user_name = pp.body().username;
                                                    String avatar = pp.body().images.avatar.full;

                                                    App.getInstance().prefs.edit().putString("trakt_user_name", user_name).apply();
                                                    App.getInstance().prefs.edit().putString("trakt_avatar", avatar).apply();
                                                    App.getInstance().prefs.edit().putBoolean("trakt_user_logged_in",true).apply();

                                                    EventBus.getDefault().post(App.TRAKT_TV_EVENT.USER_LOGGED_IN);
                                                    // loggedIn is set before finish and cancel, so a
                                                    // poll the timer fires afterwards returns early.
                                                    loggedIn = true;

                                                    finish();
                                                    countDownTimer.cancel();

                                                }
                                            }catch (Exception e){e.printStackTrace();}
                                            return true;
                                        }
                                    }.execute(new String[0]);
                                }catch (Exception e){}

                            }

                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json");
                    return params;
                }
            };

            App.getInstance().getRequestQueue().add(postRequest);
        }
    }

    // Polls for the token once per interval until the device code expires
    void startCountdown()
    {
        // The timer lasts one interval and ticks every second, but onTick is empty; it serves as a
        // delay that onFinish restarts.
        countDownTimer = new CountDownTimer(intervalSeconds*1000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The poll is sent before the time is checked, so the last round still polls. With
                // expires_in 600 and interval 5, remainingMillis falls by 5000 each round and is
                // exactly 0 after round 120, so the timer restarts; round 121 takes it to -5000,
                // giving 121 polls before the time-out toast and finish.
                pollForToken();
                remainingMillis = remainingMillis - intervalSeconds*1000;
                if(remainingMillis<0)
                {
                    countDownTimer.cancel();
                    Toast.makeText(getBaseContext(),"Time out",Toast.LENGTH_LONG).show();
                    finish();
                }
                else{
                    countDownTimer.start();
                }
            }
        };

        countDownTimer.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try
        {
            // countDownTimer is null until the device code arrives, so backing out earlier throws
            // here and is only logged; otherwise the cancel stops further polls once the screen
            // closes.
            countDownTimer.cancel();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
