package ralledex.com.ralledex;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import android.webkit.ValueCallback;
import ralledex.com.ralledex.events.SourceEvent;
import ralledex.com.ralledex.events.SourcesFoundEvent;
import ralledex.com.ralledex.models.ChannelEntry;
import ralledex.com.ralledex.models.ChannelGroup;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.VideoSource;
import ralledex.com.ralledex.tv.StreamResolver;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class App extends MultiDexApplication {

    public static ArrayList<ChannelGroup> pendingItems = new ArrayList<ChannelGroup>();
    public static boolean busy = false;
    public String ajaxToken = "";
    public static String currentSearchText;
    Activity hostActivity;
    String downloadTitle = "";
    String currentTitle;
    public static String hostUrl;
    public static String searchPath;
    public static String baseUrl;
    public static String baseIptvUrl;
    public static String autoIptvUrl;
    public static String apiKey = "";
    public static String apiKey2 = "";
    public static int maxRetries = 8;
    public static boolean adsEnabled = false;
    public static boolean adsEnabled2 = false;
    public static String fallbackUrl = "";

    String flenixId = "";
    public static String flenixBaseUrl = "";

    public static XWalkView primaryWebView;
    public static XWalkView secondaryWebView;
    public static XWalkView embedWebView;

    public static String openloadStreamId = "DtsBlkVFQx";
    public static ArrayList<ChannelEntry> channelList2 = new ArrayList<ChannelEntry>();

    Movie currentMovie = null;
    boolean downloadDirectPending = false;
    boolean downloadSubPending = false;
    boolean rdLoading = false;

    public ArrayList<VideoSource> videoSources2 = new ArrayList<>();

    class PageLoadClient extends XWalkResourceClient {
        public PageLoadClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
        }
    }

    class LinkScrapeClient extends XWalkResourceClient {

        public LinkScrapeClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            if(embedWebView==null || !embedWebView.getUrl().contains("fmovies")){
                return;
            }

            if(videoSources2.size() > 0){
                return;
            }

            final String script = "(function(){\n" +
                    " var value = '';\n" +
                    " var scripts = document.getElementsByTagName('SCRIPT'); \n" +
                    " for(var i=0; i<scripts.length; i++)\n" +
                    " {\n" +
                    "    value = value + ' ' + scripts[i].outerHTML;\n" +
                    " }\n" +
                    " return value;\n" +
                    "}())";

            embedWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String s){
                    ArrayList<String> RawLinks = new ArrayList<>();

                    if(videoSources2.size() > 0){
                        return;
                    }
                    if(s == null || s.length() < 100){
                        return;
                    }
                    String value = "";
                    try{
                        value = StringEscapeUtils.unescapeJava(s);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        return;
                    }

                    if(!value.contains("link_server_f1")){
                        return;
                    }

                    Document doc = Jsoup.a(value);
                    Elements scripts = doc.a("SCRIPT");

                    if(scripts.size() < 1){
                        return;
                    }

                    for (Element d : scripts){
                        if(d.n().contains("link_server_f1")){
                            String t = d.n();
                            t = t.replace("</script>","").replace("<script>","").replace("\\n","").replace("\\t", "").trim();
                            String[] statements = t.split(";");

                            // each statement carries a quoted link
                            for(String aStatement : statements){
                                if(aStatement.length() < 10){
                                    continue;
                                }
                                try{
                                    String[] links = aStatement.split("\"");
                                    if(links.length < 2){
                                        links = aStatement.split("'");
                                    }
                                    t = links[1];

                                    if(t.startsWith("//")){
                                        t = "http:" + t;
                                    }
                                    RawLinks.add(t);
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    String theLink = "";

                    for (String l : RawLinks){

                        if(App.getInstance().isSupportedHost(l) && !l.contains("fmovie")){
                            VideoSource source = new VideoSource();

                            try{
                                String host = l.split("/")[2].toUpperCase();
                                source.label = host;
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }

                            if(l.contains("id=") && l.contains("vidnode.")){
                                continue;
                            }

                            if(!App.getInstance().isKnownVideoHost(l)) {
                                if (!l.contains("thevideo.")) {
                                    source.url = l;
                                    source.label = App.getInstance().buildStreamLabel(source.url);

                                    videoSources2.add(source);
                                }
                            }
                            else{
                                unrestrictLink(l);
                            }
                        }
                        if(l.contains("streaming.php")){
                            theLink = l;
                        }
                    }

                    if(theLink != null && theLink.length() > 2){
                        VideoSource source = new VideoSource();
                        source.label = App.getInstance().buildStreamLabel(theLink);
                        source.url = theLink;

                        videoSources2.add(source);
                    }

                    if(videoSources2.size() > 0){
                        Collections.reverse(videoSources2);
                    }

                    if(videoSources2.size() > 0){
                        SourcesFoundEvent result = new SourcesFoundEvent();
                        result.sources.addAll(videoSources2);

                        EventBus.getDefault().post(result);
                        if(embedWebView!=null){
                            embedWebView.loadUrl(fallbackUrl);
                        }
                    }
                }
            });
            super.onDocumentLoadedInFrame(view, frameId);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            if(url.contains("foo.txt")){
                return;
            }

            if(url.contains("watchfree")){
                scrapeSecondaryPlayer();
                return;
            }

            if(url.contains("openload.") || url.contains("oload.")){
                final String scrPre = "(function(){var el = document.getElementById('";
                final String scrPost = "'); var xml = el.innerHTML; return xml;})()";

                embedWebView.evaluateJavascript(scrPre+ openloadStreamId + scrPost, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }

                    public void handleValue(String s){
                        if(s==null || s.length() < 6){
                            return;
                        }
                        if(s.contains(" ")){
                            return;
                        }
                        if(s.length() > 5){
                            String link = "https://openload.co/stream/" + s;
                            link = link.replace("\"","");

                            SourceEvent sourceEvent = new SourceEvent();
                            VideoSource source = new VideoSource();
                            source.url = link;
                            source.label = buildStreamLabel(link);

                            sourceEvent.sources.add(source);
                            EventBus.getDefault().post(sourceEvent);

                            embedWebView.loadUrl(fallbackUrl);
                        }
                    }
                });
                return;
            }

            final ArrayList<String> RawLinks = new ArrayList<>();

            if(url.contains("tv-release.pw/?s=")){
                if (!rdLoading){
                    return;
                }

                embedWebView.evaluateJavascript("document.documentElement.innerHTML", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }

                    public void handleValue(String s){
                        if(s == null || s.length() < 5000){
                            return;
                        }

                        if(!rdLoading){
                            return;
                        }

                        if(s.contains("Checking your browser before accessing")){
                            return;
                        }

                        RawLinks.clear();
                        String searchResults = "";
                        try{
                            searchResults = StringEscapeUtils.unescapeJava(s);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            return;
                        }

                        Document doc = Jsoup.a(searchResults);
                        Elements showliRs = doc.c("posts_table");

                        for (Element ad: showliRs){
                            if(RawLinks.size() > 3){
                                break;
                            }
                            try {
                                Element catA = ad.c("w18").get(0);
                                if(catA.m().contains("Movies")){
                                    Element TitleA = ad.c("w64 release").get(0);
                                    String r = stripIllegalChars(currentMovie.getTitle()) + " " + currentMovie.year;
                                    if(TitleA.m().contains(r)){
                                        String result = TitleA.a("a").get(0).f("href");
                                        RawLinks.add(result);
                                    }
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(RawLinks.size() > 0){
                            embedWebView.loadUrl(RawLinks.get(0));
                            RawLinks.remove(0);
                        }
                    }
                });

                return;
            }
            if(!url.contains("tv-release.")){
                return;
            }

            if(!rdLoading){
                return;
            }

            embedWebView.evaluateJavascript("document.documentElement.innerHTML", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String s){
                    if (s == null || s.length() < 5000) {
                        return;
                    }

                    if(!rdLoading){
                        return;
                    }

                    final ArrayList<String> RawLinks2 = new ArrayList<>();

                    if (s.contains("Checking your browser before accessing")) {
                        return;
                    }

                    String value = "";
                    try{
                        value = StringEscapeUtils.unescapeJava(s);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        return;
                    }
                    try {
                        Document doc = Jsoup.a(value);
                        Elements ld = doc.c("td_col").get(0).a("a");
                        for (Element e : ld) {
                            RawLinks2.add(e.f("href"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(RawLinks2.size() > 0){
                        resolveLinks(RawLinks2);
                    }

                    if(RawLinks.size() > 0){
                        embedWebView.loadUrl(RawLinks.get(0));
                        RawLinks.remove(0);
                    }
                }
            });
        }
    }

    class SceneResourceClient extends XWalkResourceClient {
        public SceneResourceClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            if(url.contains("dopeware")){
                return;
            }

            if(url.contains("flenix.")){
                String fullPath = flenixBaseUrl + "&id=" + flenixId;

                String identityJs = "(function()\n" +
                        "{\n" +
                        "    var xhr = new XMLHttpRequest();\n" +
                        "    xhr.open('POST', '" + fullPath +
                        "', false);\n" +
                        "    xhr.setRequestHeader('accept','*/*');" +
                        "    xhr.send(null);\n" +
                        "    return xhr.response;\n" +
                        "\n" +
                        "})();";

                secondaryWebView.evaluateJavascript(identityJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }

                    public void handleValue(String s){
                        if(s == null || s.length() < 10){
                            return;
                        }

                        VideoSource source = new VideoSource();
                        source.label = "1080p [CDN]";
                        source.url = s.replace("\"","");
                        EventBus.getDefault().post(source);
                        secondaryWebView.loadUrl(fallbackUrl);
                    }
                });
                return;
            }

            final ArrayList<String> RawLinks = new ArrayList<>();

            final String script = "(function(){\n" +
                    " var value = '';\n" +
                    " var scripts = document.getElementsByClassName('post'); \n" +
                    " for(var i=0; i<scripts.length; i++)\n" +
                    " {\n" +
                    "    value = value + ' ' + scripts[i].outerHTML;\n" +
                    " }\n" +
                    " return value;\n" +
                    "}())";

            if(!url.contains("scene-rls.")){
                return;
            }
            if(!rdLoading){
                return;
            }
            secondaryWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String s){
                    if(s == null || s.length() < 100){
                        return;
                    }
                    if(!rdLoading){
                        return;
                    }

                    RawLinks.clear();
                    String searchResults = "";
                    try{
                        searchResults = StringEscapeUtils.unescapeJava(s);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        return;
                    }

                    Document doc = Jsoup.a(searchResults);
                    Elements showliRs = doc.c("post");

                    for (Element ad: showliRs){
                        Element TitleA = ad.c("postTitle").get(0);
                        String r = stripIllegalChars(currentMovie.getTitle()) + " " + currentMovie.year;
                        if(TitleA.m().contains(r)){
                                for(Element k : ad.a("h2")){
                                    if(k.f("style").equalsIgnoreCase("text-align: center;") ||
                                            k.m().contains("RapidGaToR") ||
                                            k.m().contains("NitroFlare")){
                                        for(Element lk : k.a("a")){
                                            if(!lk.f("href").contains("scene-rls")){
                                                RawLinks.add(lk.f("href"));
                                            }
                                        }
                                    }
                                }
                        }
                    }
                    if(RawLinks.size() > 0){
                        resolveLinks(RawLinks);
                    }
                    secondaryWebView.loadUrl(fallbackUrl);
                }
            });
        }
    }

    public static class WEB_EVENT {
        public String title = "";
        public String url ="";
        public STATUS status;
        public enum STATUS{
            SUCCESS,
            ERROR
        }
    }

    class FlixResourceClient extends XWalkResourceClient {
        boolean loadFlag = false;
        String lastStartedUrl = "";

        public FlixResourceClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
            lastStartedUrl = url;
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            if(url.contains("flixanity")){
                final String scrPre = "(function(){var el = document.documentElement; var xml = el.innerHTML; return xml;})()";
                primaryWebView.evaluateJavascript(scrPre, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }

                    public void handleValue(String s){
                        if(s == null || s.length() < 100){
                            return;
                        }
                        if(ajaxToken!=null && ajaxToken.length() > 0){
                            return;
                        }
                        String value = "";
                        try{
                            value = StringEscapeUtils.unescapeJava(s);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            return;
                        }

                        Document doc = Jsoup.a(value);
                        Elements ads = doc.a("script");

                        // the token is the value of the first assignment in a script mentioning it
                        for (Element ad : ads){
                            String scriptTxt = ad.n();
                            if(scriptTxt.contains("token")){
                                String[] chunks = scriptTxt.split(";");
                                if(chunks.length > 0){
                                    scriptTxt = chunks[0];
                                    if(scriptTxt.contains("=")){
                                        chunks = scriptTxt.split("=");
                                        if(chunks.length > 0) {
                                            scriptTxt = chunks[chunks.length - 1];
                                            ajaxToken = scriptTxt.trim().replace("'","");
                                            primaryWebView.loadUrl(fallbackUrl);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                return;
            }
            if(url.contains("/foo.txt.")){
                return;
            }

            if(url.contains("watchfree.")){
                scrapePlayerSource();
            }
            if(primaryWebView == null) {
                primaryWebView = new XWalkView(App.this);
                primaryWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                primaryWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                primaryWebView.getSettings().setAllowContentAccess(true);
                primaryWebView.getSettings().setJavaScriptEnabled(true);
                primaryWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                FlixResourceClient flixResourceClient = new FlixResourceClient(primaryWebView);
                primaryWebView.setResourceClient(flixResourceClient);
            }

            // Download direct
            if(downloadDirectPending){
                downloadDirectPending = false;
                final String scrPre = "(function(){var el = document.getElementById('";
                final String scrPost = "'); var xml = el.innerHTML; return xml;})()";
                primaryWebView.evaluateJavascript(scrPre+ openloadStreamId + scrPost, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }
                    public void handleValue(String s){
                        if(s==null || s.length() < 6){
                            return;
                        }
                        if(s.contains(" ")){
                            return;
                        }
                        if(s.length() > 5) {
                            String link = "https://openload.co/stream/" + s + "?mime=true";
                            link = link.replace("\"", "");
                            downloadMovie(hostActivity, Uri.parse(link), downloadTitle, currentTitle);
                        }
                    }
                });
                return;
            }
            if(downloadSubPending){
                downloadSubPending = false;
                final String scrPre = "(function(){var el = document.getElementsByTagName('video')[0]; var xml = el.outerHTML; return xml;})()";
                primaryWebView.evaluateJavascript(scrPre, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }

                    public void handleValue(String s){
                        if(s==null || s.length() < 6){
                            return;
                        }
                        String value = "";
                        try{
                            value = StringEscapeUtils.unescapeJava(s);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            return;
                        }
                        Document doc = Jsoup.a(value);
                        Elements ads = doc.a("video");
                        if(ads.size() > 0){
                            String result = ads.get(0).f("src");
                            result = URLDecoder.decode(result);
                            if(result.startsWith("//")){
                                result = "http:" + result;
                            }

                            if(result != null && result.length() > 3){
                                downloadMovie(hostActivity, Uri.parse(result), downloadTitle, currentTitle);
                            }
                        }
                    }
                });
                return;
            }

            final String scrPre = "(function(){var el = document.getElementById('";
            final String scrPost = "'); var xml = el.innerHTML; return xml;})()";
            primaryWebView.evaluateJavascript(scrPre+ openloadStreamId + scrPost, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }
                public void handleValue(String s){
                    if(s==null || s.length() < 6){
                        return;
                    }

                    WEB_EVENT event = new WEB_EVENT();
                    event.title = lastStartedUrl;
                    if(s.contains(" ")){
                        EventBus.getDefault().post(event);
                        return;
                    }
                    if(s.length() > 5) {
                        String link = "https://openload.co/stream/" + s + "?mime=true";
                        link = link.replace("\"", "");
                        event.url = link;
                        event.status = WEB_EVENT.STATUS.SUCCESS;
                    }
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    static public enum TRAKT_TV_EVENT{
        USER_LOGGED_IN,
        USER_LOGGED_OUT
    }

    static public enum APP_EVENT_DOWNLOAD{
        NEW_DOWNLOAD_STARTED,
        NEW_NOTIFICATION;
    }


    private class AltStreamLinkTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            return StreamResolver.fetchAltLinkSuffix(params[0]);
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            if (result.length() == 0) {
                return;
            }

            String olds = currentChannel.url + result;

            try {
                currentChannel.url = olds;
                castChannel(null, currentChannel, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class BackupStreamLinkTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return StreamResolver.fetchBackupLinkSuffix(params[0]);
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            if (result.length() == 0) {
                return;
            }

            String olds = currentChannel.url + result;

            try {
                currentChannel.url = olds;
                castChannel(null, currentChannel, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

        private class ChannelFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return StreamResolver.fetchChannelSuffix(params[0]);
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            if (result.length() == 0) {
                return;
            }

            String olds = currentChannel.url + result;

            try {
                currentChannel.url = olds;
                castChannel(null, currentChannel, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
