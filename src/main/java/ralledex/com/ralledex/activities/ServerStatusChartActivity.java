/*
 * Fetches per-server request statistics from the backend and draws each server's success rate as a
 * bar chart. The response is a JSON array of objects holding total_request and success counts. A
 * request error is ignored, so the chart stays empty.
 */
package ralledex.com.ralledex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import im.dacer.androidcharts.BarView;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerStatusChartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_status_chart);
        String url=App.backendServer+"/api_v2/code/main/get_servers_stats.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Responses shorter than 10 characters are ignored.
                        if(response.length()>=10){
                            try{
                                BarView barView=(BarView)findViewById(R.id.bar_view);
                                ArrayList<String> strList = new ArrayList<>();
                                ArrayList<Integer> dataList = new ArrayList<>();
                                // The labels are fixed at S1 through S10, whatever length the
                                // array has.
                                for(int i=1;i<11;i++){
                                    strList.add("S"+i);
                                }
                                try{
                                    JSONArray array=new JSONArray(response);
                                    for(int i=0;i<array.length();i++){
                                        JSONObject o=array.getJSONObject(i);
                                        // The percentage is truncated, so 37 of 40 gives 92.5 and
                                        // then 92. When total is 0, the double division gives NaN,
                                        // cast to 0, or Infinity, cast to Integer.MAX_VALUE.
                                        double total=o.getInt("total_request");
                                        double success=o.getInt("success");
                                        double val=(success/total)*100;
                                        dataList.add((int)val);
                                    }
                                }
                                catch (JSONException e){e.printStackTrace();}
                                barView.setBottomTextList(strList);
                                // The chart maximum is 100 because the values are percentages.
                                barView.setDataList(dataList,100);
                            }
                            catch (Exception e){e.printStackTrace();}
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Uses the app-wide timeout with one retry and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs, 1, 1f));
        App.getInstance().addToRequestQueue(stringRequest, "MOVIES_App_UpdateFFHQ_FLIXANITYADDSUCCESS");
    }
}
