/*
 * Runs a local NanoHTTPD server on App.localPort that serves one movie file and one subtitle file,
 * so a player or a Cast receiver can fetch them over HTTP. Paths and the subtitle encoding come
 * from CastAction events handled on the main thread, while serve runs on the server's own threads
 * and reads the same fields. A SERVE_SUB action sets the subtitle path, converted to VTT when a
 * Cast session is active, and announces SUB_READY as a sticky PlayerAction. The server starts in
 * onCreate and is started again by later events whenever it is not alive.
 */
package ralledex.com.ralledex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

import fi.iki.elonen.NanoHTTPD;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.activities.PlayerActivity;
import ralledex.com.ralledex.helpers.CastAction;
import ralledex.com.ralledex.helpers.PlayerAction;
import ralledex.com.ralledex.models.Subtitle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubWebServerService extends Service {

    SubFileServer server;
    String movieUrl="";
    String subtitleUrl="";
    /**
     * Charset used when reading the subtitle text; null is replaced by UTF-8 both when it is set
     * from an event and when a file is served.
     */
    String subtitleEncoding = "UTF-8";
    Subtitle subtitle;
    NanoHTTPD.IHTTPSession session;
    private CastSession castSession;
    private SessionManager sessionManager;
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CastAction action) {
        // PLAY_MOVIE records the movie path and subtitle and restarts the server if it has
        // stopped. The subtitle path is left as it was.
        if (action.action == CastAction.Action.PLAY_MOVIE) {
            subtitle=action.subtitle;
            movieUrl = action.filePath;
            if (!server.isAlive())
                try {
                    server.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }

        } else if (action.action == CastAction.Action.CLEAR_SUB_URL) {
            // With a null subtitle path, serve builds no response for any request whose URI lacks
            // "movie".
            subtitleUrl=null;

        }else if (action.action == CastAction.Action.SERVE_SUB) {
            subtitleEncoding=action.encoding;
            if(subtitleEncoding ==null)
                subtitleEncoding = "UTF-8";

           subtitle=action.subtitle;

            // The current Cast session decides the format. Without one the file is served as
            // given. With one it goes through App.convertSrtToVtt, and a null result shows a toast
            // and skips SUB_READY. If the session lookup throws, the session found by the previous
            // SERVE_SUB is used.
            try {
                 sessionManager = CastContext.getSharedInstance(this).getSessionManager();
                castSession = sessionManager.getCurrentCastSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(castSession==null) {
                subtitleUrl=action.filePath;
            } else {
                // Chromecast needs the subtitle converted before it can be served
                subtitleUrl=App.getInstance().convertSrtToVtt(action.filePath);
                if(subtitleUrl==null){
                    Toast.makeText(getBaseContext(),"Error Converting Subtitle for Chromecast", Toast.LENGTH_SHORT).show();
                }
            }




            if(subtitleUrl!=null){
                PlayerAction playerAction= new PlayerAction();
                playerAction.subtitle=action.subtitle;
                playerAction.action=PlayerAction.Action.SUB_READY;
                // Sticky, so a player that subscribes after this event still learns that the
                // subtitle is ready.
                EventBus.getDefault().postSticky(playerAction);
                if (!server.isAlive())
                    try {
                        server.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

            }


        }



    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // Starting can fail, e.g. when the port is already taken. The exception is only logged,
        // and later PLAY_MOVIE or SERVE_SUB events try again when isAlive is false.
        server = new SubFileServer();
        try {
            server.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
       session = new NanoHTTPD.IHTTPSession() {
           @Override
           public void parseBody(Map<String, String> map) throws IOException, NanoHTTPD.ResponseException {

           }

           @Override
           public Map<String, String> getHeaders() {
               return null;
           }

           @Override
           public Map<String, String> getParms() {
               return null;
           }

           @Override
           public String getUri() {
               return null;
           }

           @Override
           public String getQueryParameterString() {
               return null;
           }

           @Override
           public NanoHTTPD.Method getMethod() {
               return null;
           }

           @Override
           public void execute() throws IOException {

           }

           @Override
           public NanoHTTPD.CookieHandler getCookies() {
               return null;
           }

           @Override
           public java.io.InputStream getInputStream() {
               return null;
           }

           @Override
           public Map<String, java.util.List<String>> getParameters() {
               return null;
           }

           @Override
           public String getRemoteIpAddress() {
               return null;
           }

           @Override
           public String getRemoteHostName() {
               return null;
           }
       };
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stopping the server releases its port, so a later instance of the service can bind it
        // again.
        server.stop();
        super.onDestroy();
    }

    public class SubFileServer extends NanoHTTPD {

       /**
        * Holds the stream opened by the latest serveFile call, shared by all requests.
        */
       FileInputStream currentStream = null;
        public SubFileServer() {
            // App.localPort is parsed as a decimal string; a non-numeric value throws
            // NumberFormatException when the service is created.
            super(Integer.parseInt(App.localPort));
        }

        @Override
        public Response serve(String uri, Method method, Map<String, String> header, Map<String, String> parameters, Map<String, String> files) {
            Response res = null;

            // Requests are routed by substrings of the URI. One containing "movie" gets the video;
            // otherwise one containing "sub" gets the subtitle, as long as a subtitle path is set.
            // Any other request leaves res null.
            if(uri.contains("movie") || subtitleUrl != null && !subtitleUrl.isEmpty()) {
                if (uri.contains("movie")) {
                    String mimeTypeForFile = "video/mp4";
                    String currentUri = movieUrl;
                    if (currentUri != null) {
                        String ifRange = null;
                        // The range header is looked up under its lower-case name.
                        for (String key : header.keySet()) {
                            if ("range".equals(key)) {
                                ifRange = header.get(key);
                            }
                        }

                        try {
                            // A missing range or "bytes=0-" gets the whole file with 200 OK. Any
                            // other range goes to serveRange, e.g. "bytes=1000-" yields 206 from
                            // byte 1000 to the end.
                            if (ifRange!=null&& !ifRange.equals("bytes=0-"))
                                res = serveRange(mimeTypeForFile, ifRange, movieUrl);
                            else
                                res = newFixedLengthResponse(Response.Status.OK, mimeTypeForFile, new FileInputStream(movieUrl), new File(movieUrl).length());

                        } catch (IOException e) {
                            Log.e(PlayerActivity.TAG, "Exception serving file: " + movieUrl, e);
                        }
                    }

                    // Reached when the path is null or opening the file failed, e.g. with a
                    // FileNotFoundException, which is an IOException.
                    if (res == null) {
                        res = newFixedLengthResponse(Response.Status.NOT_FOUND, mimeTypeForFile, "File not found");
                    }
                } else if (uri.contains("sub")) {
                    String mimeTypeForFile = "text/vtt";
                    String currentUri = subtitleUrl;
                    if (currentUri != null) {
                        String ifRange = null;
                        for (String key : header.keySet()) {
                            if ("range".equals(key)) {
                                ifRange = header.get(key);
                            }
                        }

                        try {
                            if (ifRange!=null&& !ifRange.equals("bytes=0-"))
                                res = serveRange(mimeTypeForFile, ifRange, subtitleUrl);
                            else
                                res = serveFile(mimeTypeForFile, subtitleUrl);

                        } catch (IOException e) {
                            Log.e(PlayerActivity.TAG, "Exception serving file: " + subtitleUrl, e);
                        }
                    }

                    if (res == null) {
                        res = newFixedLengthResponse(Response.Status.NOT_FOUND, mimeTypeForFile, "File not found");
                    }

                }
            }
            return res;
        }

        /**
         * Reads the whole file as text in subtitleEncoding and returns it as one fixed-length
         * response. An unsupported charset name falls back to the platform default. Each line is
         * rejoined with "\n", so CRLF files come out with LF endings only.
         */
        private Response serveFile(String mimeType, String fileUri)
                throws FileNotFoundException {
            if(subtitleEncoding==null)
                subtitleEncoding="UTF-8";
            currentStream = null;
            BufferedReader reader = null;

                try {
                    currentStream = new FileInputStream(fileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            try {
                reader = new BufferedReader(new InputStreamReader(currentStream, subtitleEncoding));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                reader = new BufferedReader(new InputStreamReader(currentStream));
            }
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // Calculate etag
            File actualFile = new File(fileUri);
            String etag = Integer.toHexString((actualFile.getAbsolutePath() + actualFile.lastModified() + "" + actualFile.length()).hashCode());
            Response rep= newFixedLengthResponse(Response.Status.OK, mimeType, sb.toString());
            // The header names text/vtt with a UTF-8 charset, and CORS allows any origin so a Cast
            // receiver page can load the track.
            rep.addHeader("Content-Type","text/vtt ;charset=utf-8");
            rep.addHeader("Access-Control-Allow-Origin","*");

            return rep;
        }

        /**
         * Handles one range of the form "bytes=a-b". A suffix "-n" means the last n bytes, e.g.
         * "bytes=-500" of a 2000-byte file gives 1500-1999. An open end or an end past the file is
         * clamped to length minus one, e.g. "bytes=100-5000" gives 100-1999. When start exceeds
         * end, the reply is 416 with the range text as its body.
         */
        private Response serveRange(String mimeType, String ifRange, String fileUri)
                throws IOException {


            File file = new File(fileUri);
            String range = ifRange;
            range = range.trim();
            String rangeValue = range.substring("bytes=".length());
            long fileLength = file.length();
            long start, end;
            if (rangeValue.startsWith("-")) {
                end = fileLength - 1;
                start = fileLength
                        - Long.parseLong(rangeValue.substring("-".length()));
            } else {
                String[] rangeValues = rangeValue.split("-");
                start = Long.parseLong(rangeValues[0]);
                if (rangeValues.length > 1) {
                    end = Long.parseLong(rangeValues[1]);
                } else {
                    end = fileLength - 1;
                }
            }
            if (end > fileLength - 1) {
                end = fileLength - 1;
            }
            if (start <= end) {
                long contentLength = end - start + 1;

                FileInputStream rangeStream = new FileInputStream(file);


                // The stream is advanced to start and only contentLength bytes are sent, e.g.
                // 100-1999 sends 1900.
                rangeStream.skip(start);
                Response rep=newFixedLengthResponse(Response.Status.PARTIAL_CONTENT,mimeType,rangeStream,contentLength);
                rep.addHeader("Content-Length", contentLength + "");
                // Content-Range tells the client which slice this is and the full file size, as a
                // 206 reply requires.
                rep.addHeader("Content-Range",
                        "bytes " + start + "-" + end + "/" + fileLength);
                rep.addHeader("Content-Type", mimeType);
                rep.addHeader("Accept-Encoding", "*");
                rep.addHeader("Range", "*");
                rep.addHeader("Access-Control-Allow-Methods", "GET, POST, HEAD");
                rep.addHeader("Access-Control-Allow-Origin","*");
                rep.addHeader("Access-Control-Allow-Headers","DNT,X-CustomHeader,Keep-Alive,User-Agent,X-Requested-With,If-Modified-Since,Cache-Control,Content-Type,Content-Range,Range");



                return rep;
            } else {
                return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE,
                        "text/html", ifRange);
            }
        }
    }
}
