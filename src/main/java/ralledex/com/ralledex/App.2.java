package ralledex.com.ralledex;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import ralledex.com.ralledex.events.MovieEvent;
import ralledex.com.ralledex.helpers.CastAction;
import ralledex.com.ralledex.models.ChannelEntry;
import ralledex.com.ralledex.models.ChannelGroup;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.Subtitle;
import ralledex.com.ralledex.tv.StreamResolver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class App extends MultiDexApplication {
    public static String baseUrl;
    public static String apiKey;
    public static String apiKey2;
    public static String imdbStreamHost;
    public static String currentSearchText;
    public static ArrayList<ChannelGroup> pendingItems = new ArrayList<>();
    public static boolean busy = false;
    public static String autoIptvUrl = "";
    public static int maxRetries = 8;
    public static boolean adsEnabled2 = false;
    public static int connectionTimeout = 6;
    public static String backendServer = "";
    public static ArrayList<ChannelEntry> channelList2 = new ArrayList<>();
    public static boolean addRequestsEnabled = false;

    public static String subUserAgent = "OPENSUBTITLES_USER_AGENT";
    public SharedPreferences prefs;
    public ArrayList<Subtitle> subtitles;
    public boolean castOverWifi = false;
    String extractDir = "";
    boolean isLoading = false;
    public void addMovieView(Movie movie) {
        if (addRequestsEnabled) {
            try {
                String url = backendServer + "/api_v2/code/main/add_view_android.php?server=" + movie.getServer() + "&id=" + movie.getId();
                if (movie.usesDefaultServer()) {
                    url = backendServer + "/api_v2/code/main/add_view_android.php?server=-1&id=" + movie.getId();
                }
                StringRequest stringRequest = new StringRequest(0, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse( String response) {
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse( VolleyError error) {

                            }
                        });
                App.getInstance().addToRequestQueue(stringRequest, "MOVIES_App_Update_versionShowHot_ADDVIEW");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void downloadSubtitle(final String fileURL, final String subFileName, final Subtitle sub, final String movie_title) {
        if (sub.type == Subtitle.SUB_TYPE.SUBSCENE) {
            downloadSubtitle(sub);
        } else{
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] os){
                    return downloadInBackground((String[])os);
                }

                final String downloadInBackground(String... params){
                    try {

                        downloadSubtitleFile(fileURL, subFileName, sub, movie_title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            }.execute(new String[]{""});
    }}
    public boolean downloadSubtitleFile(final String fileURL, final String subFileName, final Subtitle sub, String movie_title) throws IOException {
        try {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == -1) {
                Toast.makeText(getBaseContext(), "Storage Permissions needed to Download Subtitles", Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        String full_sub_file = extractDir + sub.fileName;
        if (sub.type == Subtitle.SUB_TYPE.SUBSCENE){
            try{

                full_sub_file = extractDir + sub.fileName.replace(" ", "."   ) + ".srt";

            } catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }

        if (!isInsideDir(extractDir, full_sub_file)) {
            return false;
        }

        File file_sub = new File(full_sub_file);
        if (file_sub.exists()){
            CastAction castAction = new CastAction();
            castAction.filePath = full_sub_file;
            castAction.subtitle = sub;
            castAction.title = movie_title;
            castAction.action = CastAction.Action.SERVE_SUB;
            castAction.encoding = sub.encoding;
            EventBus.getDefault().post(castAction);
            castOverWifi = true;
            return true;
        }
        URL url = new URL(fileURL);
        HttpURLConnection httpConn;
        int responseCode;
        try {
            httpConn = (HttpURLConnection) url.openConnection();
            responseCode = httpConn.getResponseCode();
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String saveFilePath;
            String fileName = "";
            String disposition = httpConn.getHeaderField("Content-Disposition");
            httpConn.getContentType();
            httpConn.getContentLength();

            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                if (index > 0) {
                    fileName = disposition.substring(index + 10,
                            disposition.length() - 1);
                }
            } else {
                // extracts file name from URL
                fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1,
                        fileURL.length());
            }

            // opens input stream from the HTTP connection
            InputStream inputStream = httpConn.getInputStream();
            saveFilePath =   extractDir + fileName;
            if (saveFilePath.endsWith(".zi")){
                saveFilePath += "p";
            }
            if (!isInsideDir(extractDir, saveFilePath)) {
                inputStream.close();
                httpConn.disconnect();
                return false;
            }
            // opens an output stream to save into file
            FileOutputStream outputStream = new FileOutputStream(saveFilePath);

            int bytesRead = -1;
            byte[] buffer = new byte[4096];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.close();
            inputStream.close();

            System.out.println("File downloaded");
            httpConn.disconnect();
            if (sub.type == Subtitle.SUB_TYPE.SUBSCENE) {
                unzipSubtitle(saveFilePath, full_sub_file, sub);
            } else{
                gunzipSubtitle(saveFilePath, full_sub_file, sub);
            }
            return true;
        } else {
            httpConn.disconnect();
            return false;
        }

    }
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        File base = new File(baseDir == null || baseDir.isEmpty() ? "." : baseDir).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return new File(path).getCanonicalFile().getPath().startsWith(basePath);
    }

    String parseToken(String xml2) {
        String token = "";
        Elements struct_s = Jsoup.parse(xml2).a("member");
        for (Element data : struct_s) {
            try {
                Element elName = data.a("name").c();
                if (elName.m().equals("token")) {
                    Element elValue = data.a("string").c();
                    String link2 = elValue.m();
                    if (link2 != null && link2.length() > 3) {
                        App.getInstance().prefs.edit().putString("opensub_token", link2).apply();
                        token = link2;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    void logIn(){
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] os){
                return performLogin((String[])os);
            }

            final String performLogin(String...params){
                String URL = "https://api.opensubtitles.org:443/xml-rpc";
                String payload = "<methodCall> <methodName>LogIn</methodName><params><param><value><string></string></value></param><param><value><string></string></value></param><param><value><string></string></value></param><param><value><string>" + App.subUserAgent + "</string></value></param></params></methodCall>";
                try {
                    String response = App.postRequest(URL, payload, getApplicationContext());
                    parseToken(response);
                } catch (Exception ex){
                    ex.printStackTrace();
                    return "";
                }
                return "Success";
            }
        }.execute(new String[]{""});
    }

    public void searchSubtitles(String query, String ss, String episode, String movie_title){
        ss = ss.trim();
        subtitles.clear();
        isLoading = false;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] os){
                return searchInBackground((String[]) os);
            }

            final String searchInBackground(String... params){
                int cnt = 0;
                String query = params[0];
                String query_payload = "";
                if (query.startsWith("tt")){
                    query_payload = "<member><name>imdbid</name><value><string>" + query.replace("tt", "") + "</string></value></member>";
                } else {
                    query_payload = "<member><name>query</name><value><string>" + TextUtils.htmlEncode(query) + "</string></value></member>";
                }
                String season = "<member><name>season</name><value><string>" + params[1] + "</string></value></member>";
                String episode = "<member><name>episode</name><value><string>" + params[2] + "</string></value></member>";
                Set<String> default_set = new HashSet<String>();
                default_set.add("eng--English");

                Set<String> set = App.getInstance().prefs.getStringSet("prefs_sub_lang_set", default_set);
                String lang_code = "";
                for (String ssii: set){
                    String tmp = ssii;
                    try{
                        ssii = ssii.split("--")[0];
                    } catch (Exception e){
                        e.printStackTrace();
                        ssii = tmp;
                    }
                    if (lang_code.length() > 0) {
                        lang_code = lang_code + "," + ssii;
                    } else {
                        lang_code = ssii;
                    } 
                }
                
                String URL = "http://api.opensubtitles.org:80/xml-rpc";
                String payload = "<methodCall>\n" +
                        "   <methodName>SearchSubtitles</methodName>\n" +
                        "      <params>\n" +
                        "        <param>\n" +
                        "            <value><string>" + App.getInstance().prefs.getString("opensub_token", "") +"</string></value>\n" +
                        "            </param>\n" +
                        "            <param>\n" +
                        "            <value>\n" +
                        "                <array>\n" +
                        "                <data>\n" +
                        "                <value>\n" +
                        "                <struct>\n" +
                        "                    <member>\n" +
                        "                    <name>sublanguageid</name>\n" +
                        "                    <value><string>"+ lang_code +"</string>\n" +
                        "                    </value>\n" +
                        "                    </member>\n" + "\n" +
                        "                    <member>\n" +
                        "                    <name>SubFormat</name>\n" +
                        "                    <value><string></string>\n" +
                        "                    </value>\n" +
                        "                    </member>\n" + "\n" + query_payload + "\n" + season + "\n" + episode + "\n\n" +

                        "                    <member>\n" +
                        "                    </member>\n" +
                        "                </struct>\n" +
                        "                </value>\n" +
                        "                </data>\n" +
                        "                </array>\n" +
                        "            </value>\n" +
                        "            </param>\n" +
                        "      </params>\n" +
                        "</methodCall>";
                try {
                    String response = App.postRequest(URL, payload, getApplicationContext());
                    
                    if (response.contains("401 Unauthorized")) {
                        return "";
                    } else {
                        // an expired session answers with a token field: log in again and repeat the search
                        if (response.contains("<name>token</name>") && !response.contains("414 Unknown User Agent") && !response.contains("414")) {
                            logIn();
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e){
                                e.printStackTrace();
                            }
                            searchSubtitlesForMovie(null, query, movie_title);
                            return "";
                        }
                    }
                    Document doc_tmp = Jsoup.parse(response);
                    Elements struct_s_tmp = doc_tmp.a("array");
                    if (struct_s_tmp == null) {
                        return "";
                    }

                    Element arr_tmp = struct_s_tmp.c();
                    if (arr_tmp == null) {
                        return "";
                    }
                    
                    for (Element struct : arr_tmp.a("struct")) {
                        Subtitle sub = new Subtitle();
                        
                        Elements members = struct.a("member");
                        if (members.size() < 5) {
                            continue;
                        }
                        for (Element member : members) {
                            Element elName = member.a("name").c();
                            if (elName.m().equals("SubFileName")) {
                                Element elValue = member.a("string").c();
                                String link = elValue.m();
                                if (link != null) {
                                    if (link.length() > 3 && link.contains("srt")){
                                        sub.fileName = link;
                                    }

                                }
                            }

                            if (elName.m().equals("LanguageName")) {
                                Element elValue = member.a("string").c();
                                String link = elValue.m();
                                if (link != null) {
                                    if (link.length() > 0){
                                        sub.language = link;
                                    }

                                }
                            }

                            if (elName.m().equals("SubEncoding")) {
                                Element elValue = member.a("string").c();
                                String link = elValue.m();
                                if (link != null) {
                                    if (link.length() > 3){
                                        sub.encoding = link;
                                    }

                                }
                            }

                            if (elName.m().equals("SubDownloadLink")) {
                                Element elValue = member.a("string").c();
                                String link = elValue.m();
                                if (link != null) {
                                    if (link.length() > 3){
                                        sub.downloadLink = link;
                                    }

                                }
                            }

                            if (sub.downloadLink != null && sub.downloadLink.length() > 5 && sub.fileName !=null && sub.language != null && sub.encoding != null){
                                sub.localPath = extractDir + sub.fileName;
                                
                                cnt++;
                                if (cnt > 1) {
                                    if (!sub.fileName.contains("trailer") && !sub.fileName.contains("Trailer")) {
                                        if (!subtitles.contains(sub)) {
                                            subtitles.add(sub);
                                            
                                            // the first match found is downloaded right away
                                            if (subtitles.size() == 1) {
                                                try{
                                                    extractDir = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/subs/";
                                                    File dir_ = new File(extractDir);
                                                    if (!dir_.exists()){
                                                        dir_.mkdir();
                                                    }
                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                
                                                try {
                                                    downloadSubtitleFile(sub.downloadLink, sub.fileName, sub, movie_title);
                                                    isLoading = true;
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    isLoading = false;
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            if (subtitles.size() > 30){
                                return "";
                            }
                        }
                    }

                } catch (IOException ex){
                    ex.printStackTrace();
                    return "";
                }
                return "Success";
            }
        }.execute(new String[]{query, ss, episode});

    }

    public void searchSubtitlesForMovie(final Movie movie_, String query, final String movie_title){

        subtitles.clear();
        isLoading = false;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] os){
                return searchInBackground((String[]) os);
            }
            @Override
            protected void onPostExecute(Object o){
                handleResult((String) o);
            }

            final String searchInBackground(String... params){
                int cnt = 0;
                String query = params[0];
                String query_payload = "";
                if (query.startsWith("tt")){
                    query_payload = "<member><name>imdbid</name><value><string>" + query.replace("tt", "") + "</string></value></member>";
                } else {
                    query_payload = "<member><name>query</name><value><string>" + TextUtils.htmlEncode(query) + "</string></value></member>";
                }
                Set<String> default_set = new HashSet<String>();
                default_set.add("eng--English");

                Set<String> set = App.getInstance().prefs.getStringSet("prefs_sub_lang_set", default_set);
                String lang_code = "";
                for (String ssii: set){
                    String tmp = ssii;
                    try{
                        ssii = ssii.split("--")[0];
                    } catch (Exception e){
                        e.printStackTrace();
                        ssii = tmp;
                    }
                    if (lang_code.length() > 0) {
                        lang_code = lang_code + "," + ssii;
                    } else {
                        lang_code = ssii;
                    }
                }

                String URL = "http://api.opensubtitles.org:80/xml-rpc";
                String payload = "<methodCall>\n" +
                        "   <methodName>SearchSubtitles</methodName>\n" +
                        "      <params>\n" +
                        "        <param>\n" +
                        "            <value><string>" + App.getInstance().prefs.getString("opensub_token", "") +"</string></value>\n" +
                        "            </param>\n" +
                        "            <param>\n" +
                        "            <value>\n" +
                        "                <array>\n" +
                        "                <data>\n" +
                        "                <value>\n" +
                        "                <struct>\n" +
                        "                    <member>\n" +
                        "                    <name>sublanguageid</name>\n" +
                        "                    <value><string>"+ lang_code +"</string>\n" +
                        "                    </value>\n" +
                        "                    </member>\n" + "\n" +
                        "                    <member>\n" +
                        "                    <name>SubFormat</name>\n" +
                        "                    <value><string></string>\n" +
                        "                    </value>\n" +
                        "                    </member>\n" + "\n" + query_payload + "\n" +

                        "                    <member>\n" +
                        "                    </member>\n" +
                        "                </struct>\n" +
                        "                </value>\n" +
                        "                </data>\n" +
                        "                </array>\n" +
                        "            </value>\n" +
                        "            </param>\n" +
                        "      </params>\n" +
                        "</methodCall>";
                try {
                    String response = App.postRequest(URL, payload, getApplicationContext());


                    if (response.contains("401 Unauthorized") || response == null) {
                        MovieEvent movieEvent = new MovieEvent();
                        movieEvent.movie = movie_;
                        EventBus.getDefault().post(movieEvent);
                        return "";
                    } else {
                        // an expired session answers with a token field: log in again and repeat the search
                        if (response.contains("<name>token</name>") && !response.contains("414 Unknown User Agent") && !response.contains("414")) {
                            logIn();
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e){
                                e.printStackTrace();
                            }
                            searchSubtitlesForMovie(movie_, query, movie_title);
                            return "";
                        }
                    }
                    Document doc_tmp = Jsoup.parse(response);
                    Elements struct_s_tmp = doc_tmp.a("array");
                    if (struct_s_tmp == null) {
                        return "";
                    }

                    Element arr_tmp = struct_s_tmp.c();
                    if (arr_tmp == null) {
                        return "";
                    }

                    for (Element struct : arr_tmp.a("struct")) {
                        Subtitle sub = new Subtitle();

                        Elements members = struct.a("member");
                        if (members.size() < 5) {
                            continue;
                        }
                        for (Element member : members) {
                            Element elName = member.a("name").c();
                            if (elName.m().equals("SubFileName")) {
                                Element elValue = member.a("string").c();
                                String link = elValue.m();
                                if (link != null) {
                                    if (link.length() > 3 && link.contains("srt")){
                                        sub.fileName = link;
                                    }

                                }
                            }

                            if (elName.m().equals("LanguageName")) {
                                Element elValue = member.a("string").c();
                                String link = elValue.m();
                                if (link != null) {
                                    if (link.length() > 0){
                                        sub.language = link;
                                    }

                                }
                            }

                            if (elName.m().equals("SubEncoding")) {
                                Element elValue = member.a("string").c();
                                String link = elValue.m();
                                if (link != null) {
                                    if (link.length() > 3){
                                        sub.encoding = link;
                                    }

                                }
                            }

                            if (elName.m().equals("SubDownloadLink")) {
                                Element elValue = member.a("string").c();
                                String link = elValue.m();
                                if (link != null) {
                                    if (link.length() > 3){
                                        sub.downloadLink = link;
                                    }

                                }
                            }

                            if (sub.downloadLink != null && sub.downloadLink.length() > 5 && sub.fileName !=null && sub.language != null && sub.encoding != null){
                                sub.localPath = extractDir + sub.fileName;

                                cnt++;
                                if (cnt > 1) {
                                    if (!sub.fileName.contains("trailer") && !sub.fileName.contains("Trailer")) {
                                        if (!subtitles.contains(sub)) {
                                            subtitles.add(sub);

                                            // the first match found is downloaded right away
                                            if (subtitles.size() == 1) {
                                                try{
                                                    extractDir = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/subs/";
                                                    File dir_ = new File(extractDir);
                                                    if (!dir_.exists()){
                                                        dir_.mkdir();
                                                    }
                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    downloadSubtitleFile(sub.downloadLink, sub.fileName, sub, movie_title);
                                                    isLoading = true;
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    isLoading = false;
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            if (subtitles.size() > 30){
                                return "";
                            }
                        }
                    }

                } catch (IOException ex){
                    ex.printStackTrace();
                    return "";
                }
                return "Success";
            }

            protected void handleResult(String string) {
                super.onPostExecute(string);
               if (subtitles.size() == 0){
                   MovieEvent movieEvent = new MovieEvent();
                   movieEvent.movie = movie_;
                   EventBus.getDefault().post(movieEvent);
               }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{query});

    }
    private class ChannelFetchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return StreamResolver.fetchChannelLink(params[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (result != null && result.length() != 0) {
                String new_url = currentChannel.url + result;
                try{
                    currentChannel.url = new_url;
                    castChannel(null, currentChannel, null);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    private class AltStreamLinkTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return StreamResolver.fetchAltLink(params[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (result != null && result.length() != 0) {
                String new_url = currentChannel.url + result;
                try{
                    currentChannel.url = new_url;
                    castChannel(null, currentChannel, null);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    private class BackupStreamLinkTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return StreamResolver.fetchBackupLink(params[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (result != null && result.length() != 0) {
                String new_url = currentChannel.url + result;
                try{
                    currentChannel.url = new_url;
                    castChannel(null, currentChannel, null);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}
