/*
 * Turns Firebase data messages into saved and shown notifications about one movie. A message with
 * a "message" field triggers a Volley lookup of the movie by server and id. The response is mapped
 * into a Movie, saved through the app's database helper and announced on the EventBus.
 * PosterLoader then fetches a poster on a background thread, and showNotification builds the
 * system notification on the main thread. The title, message and movie reach the loader through
 * the fields notificationTitle, notificationMessage and lastMovie, which hold the values of the
 * latest handled response when the poster arrives.
 */
package ralledex.com.ralledex.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.NotificationItemActivity;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.NotificationItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMSService extends FirebaseMessagingService {
    /**
     * Title and message of the latest handled response, read by showPoster once the poster
     * download ends.
     */
    String notificationTitle="";
    String notificationMessage="";
    /**
     * Movie built from the latest response; it becomes the "movie" extra of the notification's
     * intent.
     */
    Movie lastMovie;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only data payloads lead to a lookup, and only when they carry a message. Server and id
        // select the movie, title goes on the stored item and the notification, and year decides
        // whether a poster search is made.
        if (remoteMessage.getData().size() > 0) {
             String  type = remoteMessage.getData().get("not_type");
            String title= remoteMessage.getData().get("title");
            String id= remoteMessage.getData().get("movie_id");
            String server= remoteMessage.getData().get("server");
            String message= remoteMessage.getData().get("message");
            String year= remoteMessage.getData().get("year");

            if(message!=null)
            fetchMovieAndNotify(message,id,server,title,year);
        }


        if (remoteMessage.getNotification() != null) {
        }
    }
    /**
     * All parsing runs in the Volley response callback. A parsing exception there is swallowed,
     * and so is a request error, so in those cases nothing is stored or shown.
     */
    void  fetchMovieAndNotify(final String message, final  String id, final  String server, final  String title, final String year ){
        String url = App.backendServer+ "/api_v2/code/get_single_movie_by_id.php?server="+server+"&id="+id;
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(com.android.volley.Request.Method.GET,
                url,null,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            // Only the first element of the array is used; an empty array throws
                            // and ends the callback silently.
                            JSONObject currentMovie = response.getJSONObject(0);
                            Movie m = new Movie();
                            m.setServer(currentMovie.getString("server"));
                            // For cafemovie the Android URL is kept only when it contains ">>";
                            // otherwise the general url field replaces it.
                            if( m.getServer().equals("cafemovie")) {
                                m.setUrl(currentMovie.getString("url_android"));
                                if(!m.getUrl().contains(">>"))
                                    m.setUrl(currentMovie.getString("url"));
                            }
                            else
                                m.setUrl(currentMovie.getString("url"));
                            m.setTitle(currentMovie.getString("title_with_year").replace("\\",""));
                            m.setCast(currentMovie.getString("cast"));
                            m.setInfoUrl(currentMovie.getString("info_url"));
                            m.setImageUrl(currentMovie.getString("img_url"));
                            m.setId(currentMovie.getString("id"));
                            m.setQuality(currentMovie.getString("quality"));
                            m.setRating(currentMovie.getString("rating"));
                            m.setPlot(currentMovie.getString("plot"));

                            // The image URL is rewritten per server. For xmovies, the fmovies_io
                            // servers and xmovies_series the path is built from the movie id, e.g.
                            // id 42 on xmovies gives baseUrl + /images/movies_xmovies/42.jpg. For
                            // the gomovies, solar, yes and mv families, img_url is a file name
                            // appended to a per-server folder. Servers not listed keep img_url as
                            // sent.
                            if(m.getServer().equals("xmovies")) {
                                String im= App.baseUrl+"/images/movies_xmovies/"+m.getId()+".jpg";
                                m.setImageUrl(im);
                            }
                            if(m.getServer().equals("fmovies_io")) {
                                String im= App.baseUrl+"/images/movies_fmovies_io/"+m.getId()+".jpg";
                                m.setImageUrl(im);
                            }  else if (m.getServer().equals("fmovies_series_io")) {
                                String im = App.baseUrl + "/images/series_fmovies_io/" + m.getId() + ".jpg";
                                m.setImageUrl(im);
                            }else if (m.getServer().equals("xmovies_series")) {
                                String im = App.baseUrl + "/images/series_xmovies/" + m.getId() + ".jpg";
                                m.setImageUrl(im);
                            }  else if (m.getServer().equals("gomovies")) {
                                String im=App.baseUrl+"/images/gomovies/"+m.getImageUrl();
                                m.setImageUrl(im);
                            } else  if (m.getServer().equals("goseries")) {
                                String im=App.baseUrl+"/images/goseries/"+m.getImageUrl();
                                m.setImageUrl(im);
                            }else  if (m.getServer().equals("solar_movies")) {
                                String im=App.baseUrl+"/images/solar_movies/"+m.getImageUrl();
                                m.setImageUrl(im);
                            } else  if (m.getServer().equals("solar_series")) {
                                String im=App.baseUrl+"/images/solar_series/"+m.getImageUrl();
                                m.setImageUrl(im);
                            }else  if (m.getServer().equals("yes_movies")) {
                                String im=App.baseUrl+"/images/yes_movies/"+m.getImageUrl();
                                m.setImageUrl(im);
                            } else  if (m.getServer().equals("yes_series")) {
                                String im=App.baseUrl+"/images/yes_series/"+m.getImageUrl();
                                m.setImageUrl(im);
                            }  else  if (m.getServer().equals("mv_movies")) {
                                String im=App.baseUrl+"/images/mv_movies/"+m.getImageUrl();
                                m.setImageUrl(im);
                            } else  if (m.getServer().equals("solar_st_movies")) {
                                String im=App.baseUrl+"/images/solar_st_movies/"+m.getImageUrl();
                                m.setImageUrl(im);
                            } else  if (m.getServer().equals("solar_st_series")) {
                                String im=App.baseUrl+"/images/solar_st_series/"+m.getImageUrl();
                                m.setImageUrl(im);
                            } else  if (m.getServer().equals("mv_series")) {
                                String im=App.baseUrl+"/images/mv_series/"+m.getImageUrl();
                                m.setImageUrl(im);
                            }else  if (m.getServer().equals("se_fmovies")||m.getServer().equals("se_fseries")) {
                                try {
                                    String mu = currentMovie.getString("img_url");
                                    String nn = "url=";
                                    String[] mm = mu.split(nn);
                                    String uu = mm[mm.length - 1];
                                    m.setImageUrl(uu);
                                }catch (Exception e){e.printStackTrace();}
                            } else  if (m.getServer().equals("solar_movies_2")) {
                                String im=App.baseUrl+"/images/solar_movies_3/"+m.getImageUrl();
                                m.setImageUrl(im);
                            }
                            // Kept in a field so that showPoster, running later on the main
                            // thread, can attach it to the notification intent.
                            lastMovie = m;

                            try{
                                NotificationItem n = new NotificationItem();
                                n.setMessage(message);
                                n.setMovie(m);
                                n.setTitle(title);
                                // The date is stored as epoch milliseconds in text form.
                                String t=""+ System.currentTimeMillis();
                                n.setDate(t);
                                App.getInstance().dbHelper.addNotification(n);
                                // Posted sticky, so a subscriber that registers later still
                                // receives the new-notification signal.
                                EventBus.getDefault().postSticky(App.APP_EVENT_DOWNLOAD.NEW_NOTIFICATION);
                                notificationTitle=title;
                                notificationMessage=message;
                                String uu = "";
                                // The database entry and event above happen regardless of the
                                // "notifications" preference, which defaults to true and gates
                                // only the notification. Without a year the loader gets no lookup
                                // URL and downloads img_url directly. With a year it first
                                // searches OMDb by title and year, with spaces in the title
                                // encoded as %20.
                                if(year==null){
                                    if(App.getInstance().prefs.getBoolean("notifications",true))
                                        new PosterLoader().execute(new String[]{m.getImageUrl(),null});
                                }else{
                                    uu ="http://www.omdbapi.com/?t="+title.replace(" ","%20")+"&y="+year+"&plot=full&r=json&tomatoes=true";
                                    if(App.getInstance().prefs.getBoolean("notifications",true))
                                        new PosterLoader().execute(new String[]{m.getImageUrl(),uu});
                                }

                            }catch (Exception e){e.printStackTrace();}
                        } catch (Exception e) {
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        App.getInstance().addToRequestQueue(jsonObjReq, "MOVIES_SEARCH_NOTIFICATIONS");
    }

    /**
     * Tapping the notification opens NotificationItemActivity with the movie as the "movie" extra.
     * Request code 0 and notification id 0 are fixed, so each new notification replaces the
     * previous one, and FLAG_UPDATE_CURRENT puts the new movie into the existing PendingIntent.
     * FLAG_ONE_SHOT lets that intent fire only once.
     */
    private void showNotification(String title, String messageBody,Bitmap image, Movie mm) {
        Intent intent = new Intent(this, NotificationItemActivity.class);
        intent.putExtra("movie",mm );
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.mini)
                 .setContentText(messageBody)
                .setContentTitle(title)
                .setSubText("BOX IPTV")
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 , notificationBuilder.build());
    }



    /**
     * Fetches and decodes an image synchronously, so it has to run off the main thread. Any
     * failure, including bytes BitmapFactory cannot decode, yields null.
     */
    public Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        try{
        URL url = new URL(imageUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream input = connection.getInputStream();
        bitmap = BitmapFactory.decodeStream(input);
        }catch (Exception e){e.printStackTrace();}
        return bitmap;
    }

    /**
     * Raw AsyncTask: execute receives a String[], which itself becomes the varargs array, so the
     * cast in doInBackground holds. The returned Bitmap is passed to showPoster on the main thread
     * by onPostExecute.
     */
    private class PosterLoader extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadPoster((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showPoster((Bitmap) o  );
        }

        // params[0] is the fallback image URL, params[1] an optional OMDb lookup URL for a bigger poster
        protected Bitmap loadPoster(String... params) {
            Bitmap bitmap = null;
            // With a lookup URL, the response is read whole and its imdbID forms a poster request
            // 600 pixels high. Every failure path falls back to params[0]: a non-200 status, JSON
            // without imdbID, an I/O error, or a poster download that returns null.
            if(params[1]==null)
                bitmap = downloadBitmap(params[0]);
            else {
            System.out.println("doInBackground");
            HttpURLConnection urlConnection = null;
            String result = "";
            try {



                URL url = new URL(params[1]);

                urlConnection = (HttpURLConnection) url.openConnection();

                    int code = urlConnection.getResponseCode();
                    if (code == 200) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                        if (in != null) {
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                            String line = "";


                            // Lines are joined without separators, which is enough for parsing one
                            // JSON object.
                            while ((line = bufferedReader.readLine()) != null)
                                result += line;
                            try {
                                JSONObject main = new JSONObject(result);
                                String id = main.getString("imdbID");
                                String BIG_POSTER_URL = "http://img.omdbapi.com/?i=" + id + "&apikey=YOUR_OMDB_API_KEY&h=600";
                                bitmap = downloadBitmap(BIG_POSTER_URL);
                            }catch (JSONException jx){
                                jx.printStackTrace();
                                bitmap = downloadBitmap(params[0]);
                            }
                        }
                        in.close();
                    }else {
                        bitmap = downloadBitmap(params[0]);
                    }

            }  catch (MalformedURLException e) {
                e.printStackTrace();
                bitmap = downloadBitmap(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = downloadBitmap(params[0]);
            } finally {
                urlConnection.disconnect();
            }
            // Covers a poster download that failed after a successful lookup.
            if(bitmap==null){
                bitmap = downloadBitmap(params[0]);
            }
            }
            return bitmap;
        }

        /**
         * Reads the shared title, message and movie fields at the moment the poster arrives; the
         * bitmap may be null when every download failed.
         */
        protected void showPoster (Bitmap bitmap){
            showNotification(notificationTitle, notificationMessage, bitmap,lastMovie);
        }
    }



}
