/*
 * Links a Real-Debrid account through the OAuth device flow. onCreate asks the device-code
 * endpoint for a device code, a user code, a poll interval and a lifetime, then shows the user
 * code and verification URL and starts a countdown. Each time the countdown runs out, it posts the
 * device code to the token endpoint and restarts, until a reply holds tokens or the lifetime runs
 * out. The code reply must set deviceCode, pollIntervalSeconds and expiresInMillis before
 * startCountdown and pollAccessToken read them, and the linked flag stops both polling and token
 * saving once it is set.
 */
package ralledex.com.ralledex.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.tuyenmonkey.mkloader.MKLoader;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealDebridActivationActivity extends AppCompatActivity {
    CountDownTimer countDownTimer;
    TextView verificationUrlView, counterView, activationCodeView;
    /**
     * Replaced by the verification_url from the device-code reply before it is shown.
     */
    String verificationUrl = "https://real-debrid.com/device";
    String deviceCode, userCode;
    /**
     * Both come from the device-code reply; expiresInMillis then drops by 1000 on every timer tick
     * and every finish.
     */
    int pollIntervalSeconds, expiresInMillis;
    /**
     * Set once tokens are stored; it is checked before a poll is sent and again when a reply
     * arrives.
     */
    boolean linked = false;
    LinearLayout mainContent;
    MKLoader loader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_debrid_activation_activity);
        mainContent = (LinearLayout) findViewById(R.id.main_content);
        counterView = (TextView) findViewById(R.id.counter_view);
        loader = (MKLoader) findViewById(R.id.loader);
        verificationUrlView = (TextView) findViewById(R.id.verif_url_textview);
        activationCodeView = (TextView) findViewById(R.id.activation_code_text);
        // Only the code reply hides the loader, shows the content and starts polling; if that
        // request fails, nothing further happens on this screen.
        requestDeviceCode();
    }

    void requestDeviceCode(){
        final String url = "https://api.real-debrid.com/oauth/v2/device/code?client_id=" + App.rdClientId;
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                final JSONObject ss = response;
                try {
                    String device_code = ss.getString("device_code");
                    String user_code = ss.getString("user_code");
                    int expires_in = ss.getInt("expires_in");
                    int interval = ss.getInt("interval");
                    String verif_url = ss.getString("verification_url");
                    verificationUrl = verif_url;
                    deviceCode = device_code;
                    userCode = user_code;
                    pollIntervalSeconds = interval;
                    // Seconds become milliseconds, e.g. expires_in 600 gives 600000, which the
                    // counter shows as 599 after the first tick.
                    expiresInMillis = expires_in * 1000;
                    activationCodeView.setText(""+userCode);
                    verificationUrlView.setText(verif_url);
                    loader.setVisibility(View.GONE);
                    mainContent.setVisibility(View.VISIBLE);
                    // Started only after every field above is set, since the timer reads the
                    // interval and lifetime and each poll sends deviceCode.
                    startCountdown();
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception ee){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        App.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * Sends one token request and does nothing once linked; replies arrive asynchronously, so
     * several polls may be in flight when linking succeeds.
     */
    void pollAccessToken(){
        if (!linked) {
            String url = "https://api.real-debrid.com/oauth/v2/token";
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Checked again because a reply to an earlier poll may arrive after
                        // another reply has already linked the account; only the first success
                        // stores tokens.
                        if (!linked) {
                            JSONObject ss = null;
                            try {
                                ss = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A reply without access_token throws here and is caught, and so does
                            // one that failed to parse and left ss null; linked stays false, so
                            // the next round polls again.
                            try {
                                String access_token = ss.getString("access_token");
                                String refresh_token = ss.getString("refresh_token");
                                String expires_in = ss.getString("expires_in");
                                // The tokens and the lifetime are saved as text under rd_* keys,
                                // each with its own apply.
                                App.getInstance().prefs.edit().putString("rd_access_token", access_token).apply();
                                App.getInstance().prefs.edit().putString("rd_refresh_token", refresh_token).apply();
                                App.getInstance().prefs.edit().putString("rd_expires_in", expires_in).apply();
                                linked = true;
                                Toast.makeText(getBaseContext(), "Account successfully linked", Toast.LENGTH_LONG).show();
                                // rd_signed_in is written only after all three token values are
                                // stored.
                                App.getInstance().prefs.edit().putBoolean("rd_signed_in", true).apply();
                                App.getInstance().startRdExpiryTimer();
                                finish();
                                // Cancelling stops the timer from reaching onFinish and sending
                                // more polls after the screen closes.
                                countDownTimer.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("client_id", App.rdClientId);
                    params.put("client_secret", App.realDebridSecret);
                    // deviceCode must already be set by the code reply; it is read when Volley
                    // builds the body.
                    params.put("code", deviceCode);
                    params.put("grant_type", "http://oauth.net/grant_type/device/1.0");
                    return params;
                }
            };
            App.getInstance().getRequestQueue().add(postRequest);
        }
    }

    // Restarts every poll interval, asking for the token until linked or the code expires.
    void startCountdown(){
        // The timer lasts one poll interval and ticks each second, e.g. an interval of 5 gives a
        // 5000 ms timer, and each tick takes 1000 off the remaining lifetime shown by the counter.
        countDownTimer = new CountDownTimer(pollIntervalSeconds*1000, 1000) {
            @Override
            public void onTick(long l) {
                expiresInMillis = expiresInMillis - 1000;
                counterView.setText(""+expiresInMillis/1000);
            }

            @Override
            public void onFinish() {
                expiresInMillis = expiresInMillis - 1000;
                counterView.setText(""+expiresInMillis/1000);
                // A poll goes out on every finish, including the one that detects expiry, because
                // it is sent before the lifetime is checked.
                pollAccessToken();
                // Once the lifetime drops below zero, the screen shows a toast and closes;
                // otherwise the same timer object restarts for the next interval.
                if (expiresInMillis< 0) {
                    countDownTimer.cancel();
                    Toast.makeText(getBaseContext(), "Time out", Toast.LENGTH_LONG).show();
                    finish();
                }else {
                    countDownTimer.start();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // countDownTimer is still null if back is pressed before the code reply arrives; the
            // catch absorbs that case.
            countDownTimer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
