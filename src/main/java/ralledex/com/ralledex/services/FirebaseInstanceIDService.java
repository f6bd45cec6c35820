/*
 * Reacts to a refreshed Firebase messaging token by marking the user as registered in the app
 * preferences and then sending the token, with a random identifier, to the backend. The request is
 * a GET queued on the app's Volley queue. Each step sits in its own try block, so a failure to
 * write the flag does not stop the registration request.
 */
package ralledex.com.ralledex.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ralledex.com.ralledex.App;

import java.util.UUID;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        try {
            App.getInstance().prefs.edit().putBoolean("user_registered", true).apply();
        }catch (Exception e){
            e.printStackTrace();}
        try {
            registerDevice(token);
        }catch (Exception e){
            e.printStackTrace();}
    }



    private void registerDevice(String token) {

        String uniqueID = UUID.randomUUID().toString();
        // A guid and the token are stored only when no guid exists yet, with the string "null"
        // standing for an absent value. The first refresh saves both values, and later refreshes
        // leave the saved ones as they are.
        if(App.getInstance().prefs.getString("guid","null").equals("null")) {
            App.getInstance().prefs.edit().putString("guid",uniqueID).apply();
            App.getInstance().prefs.edit().putString("token_fcm",token).apply();
        }
        // The query carries the freshly generated identifier and the token; both listeners are
        // empty, so the response and any error are dropped.
        String url = App.baseUrl+"/projects/scripts/api/register_device_freeflix.php?token="+token+"&guid="+uniqueID;

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        App.getInstance().addToRequestQueue(stringRequest,"MOVIES_FCM");
    }
}
